/*
 * Converts a dom4j tree of a fetched page into msc markup by appending elements and text to a
 * caller-supplied output element. The two converters, toMsc2 and toMsc3, are separate recursive
 * walkers, and neither calls the other. Each one switches on the element's tag name, emits a
 * matching msc element or plain text, and recurses into children with the same output element,
 * alignment and base URL. Links, form actions and image sources are resolved against baseUrl with
 * SpiderUtil.TransferUrl and wrapped in ?action= URLs for the bs-transfer or viewimageremote
 * handlers. toMsc3 can also read class rules from a stylesheet string, and for form, anchor, title
 * and card it writes to the msc element found in the output document. The only state shared
 * between calls is a static Random used by toMsc2.
 */
package com.calvolia.mip.plugin.mdp.bs;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.XmlUtil;
import com.calvolia.mip.util.HttpHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Converts a parsed page tree into msc markup. Links are rewritten to
 * "?action=bs-transfer@mdp&url=..." and images to the "?action=viewimageremote@mdp" proxy.
 */
public class TransferToMsc
{
  /**
   * This is used only by toMsc2, for the jsrnd number on javascript links. java.util.Random is
   * thread-safe, so concurrent conversions may share this one instance.
   */
  private static Random rnd = new Random();

  /**
   * Appends the msc form of element to retXml. align is inherited from enclosing blocks. baseUrl
   * is passed to SpiderUtil.TransferUrl with every link and image source.
   */
  public static void toMsc2(Element element, Element retXml, String align, String baseUrl)
  {
    // Divs hidden with display:none are dropped together with all their content before anything
    // else is checked.
    if ((element.attributeValue("style") != null) && (element.attributeValue("style").toLowerCase().indexOf("display:none") > -1) && (element.getQualifiedName().toLowerCase().equals("div")))
      return;
    // Every tag test in the branches below uses this lowercased name, so <A> and <a> take the same
    // path. Inside the child loop further down, the variable is reassigned to each child's name,
    // which is not lowercased.
    String qName = element.getQualifiedName().toLowerCase();

    // Every path through the link branch ends in a return. A link's children are therefore never
    // walked by the generic loop, and apart from a leading img, any markup inside a link is
    // reduced to text.
    if (qName.equals("a")) {
      String href = "";
      if (element.attributeValue("href") != null) {
        href = element.attributeValue("href");
      }
      // Empty, javascript and mailto hrefs are reduced to the link's plain text.
      if ((href.equals("")) || (href.toLowerCase().indexOf("javascript") > -1) || (href.startsWith("mailto")))
      {
        retXml.addText(element.getStringValue());
        return;
      }
      Iterator iter = element.nodeIterator();
      if (iter.hasNext()) {
        // If the link holds only whitespace text, the loop returns and nothing at all is emitted
        // for it.
        Node node;
        // skip leading whitespace-only text nodes
        do {
          if (!iter.hasNext()) {
            return;
          }
          node = (Node)iter.next();
        } while ((node.getName() == null) && (node.getText().trim().equals("")));
        // Links in toMsc2 default to a "_blank" target, while toMsc3 defaults to "_self".
        String target = "_blank";
        String name = node.getName();
        // When the first non-blank child is an element, only that child is used. Any later
        // children of the link are ignored.
        if (name != null) {
          Element subElement = (Element)node;
          // In this branch the target comes from the first child element, not from the link
          // element itself.
          if (subElement.attributeValue("target") != null) {
            target = subElement.attributeValue("target");
          }
          // The img branch reads href and target from this link as the image's parent, so the
          // image itself becomes the link.
          if (name.toLowerCase().equals("img")) {
            toMsc2(subElement, retXml, align, baseUrl);
          }
          else if ((!href.equals("")) && (!href.equals("#"))) {
            href = SpiderUtil.TransferUrl(href, baseUrl);
            // The resolved address is passed through URLEncoderHref and appended as the url
            // parameter of the bs-transfer action. The visible text is only the child's string
            // value.
            retXml.addElement("a").addAttribute("target", target).addAttribute("href", "?action=bs-transfer@mdp&url=" + SpiderUtil.URLEncoderHref(href)).addAttribute("align", align).addText(subElement.getStringValue());
          }
          else {
            // An href of "#" reaches this branch when the first child is an element. It produces
            // the whole link's trimmed text rather than the child's.
            retXml.addText(element.getStringValue().trim());
          }
          return;
        }
        // Here the first non-blank child is text, so the target is read from the link element
        // itself.
        if (element.attributeValue("target") != null) {
          target = element.attributeValue("target");
        }
        // An href of "#" skips both link forms and goes to the onclick test. If there is no
        // onclick either, only the link's trimmed text remains.
        if ((!href.equals("")) && (!href.equals("#")))
        {
          // Hrefs already addressed to an ?action= handler are kept as they are, not sent through
          // the transfer proxy.
          if (href.startsWith("?action=")) {
            // Such hrefs are written exactly as they are. They are neither resolved against
            // baseUrl nor encoded.
            Element elem_a = retXml.addElement("a");
            // getStringValue gathers the text of all descendants, so text inside nested tags is
            // part of the link label.
            String linktext = element.getStringValue().trim();
            elem_a.addAttribute("target", target).addAttribute("href", href).addAttribute("align", align).addText(linktext);
          }
          else {
            href = SpiderUtil.TransferUrl(href, baseUrl);
            String linktext = element.getStringValue().trim();
            Element elem_a = retXml.addElement("a");
            elem_a.addAttribute("target", target).addAttribute("href", "?action=bs-transfer@mdp&url=" + SpiderUtil.URLEncoderHref(href)).addAttribute("align", align).addText(linktext);
          }
        } else if (element.attributeValue("onclick") != null) {
          // The onclick value is reduced to a bare function name. For example, "javascript:doIt(1,
          // 2);" becomes "doIt". The greedy pattern removes everything from the first "(" to the
          // last ")".
          String function = element.attributeValue("onclick");
          // replaceAll treats its first argument as a regular expression. Neither "javascript:"
          // nor ";" contains a special character, so both are removed literally.
          function = function.replaceAll("javascript:", "");
          function = function.replaceAll(";", "");
          function = function.replaceAll("\\(.*\\)", "");

          // jsrnd adds a value from 0 to 999, so successive renders produce different link URLs.
          retXml.addElement("a").addAttribute("target", target).addAttribute("href", "?action=bs-runjavascript@mdp&baseurl=" + SpiderUtil.URLEncoderHref(baseUrl) + "&function=" + SpiderUtil.URLEncoderHref(function) + "&jsrnd=" + rnd.nextInt(1000)).addAttribute("align", align).addText(element.getStringValue().trim());
        } else
          retXml.addText(element.getStringValue().trim());
        return;
      }
      // This point is reached only when the link has no child nodes at all. The link is then
      // emitted without a target.
      Element link;
      // A link with no child nodes has an empty string value, so whichever element is emitted here
      // has empty text.
      if ((!href.equals("")) && (!href.equals("#")))
      {
        href = SpiderUtil.TransferUrl(href, baseUrl);
        link = retXml.addElement("a");
        link.addAttribute("href", "?action=bs-transfer@mdp&url=" + SpiderUtil.URLEncoderHref(href)).addAttribute("align", align).addText(element.getStringValue().trim());
      }
      else if (element.attributeValue("onclick") != null) {
        // This reduces onclick to a bare function name in the same way as the branch above for
        // links that have children.
        String function = element.attributeValue("onclick");
        function = function.replaceAll("javascript:", "");
        function = function.replaceAll(";", "");
        function = function.replaceAll("\\(.*\\)", "");
        link = retXml.addElement("a");
        link.addAttribute("href", "?action=bs-runjavascript@mdp&baseurl=" + SpiderUtil.URLEncoderHref(baseUrl) + "&function=" + SpiderUtil.URLEncoderHref(function) + "&jsrnd=" + rnd.nextInt(1000)).addAttribute("align", align).addText(element.getStringValue().trim());
      }
      else {
        retXml.addText(element.getStringValue().trim());
      }
      return;
    }
    // The anchor becomes one hidden input per postfield plus a submit button labelled with the
    // anchor text.
    if (qName.equals("anchor")) {
      // The default label is replaced whenever getText is non-null. The label then comes from the
      // anchor's own direct text, trimmed, and not from text in its descendants.
      String button_text = LocaleUtils.mdp_Resources_42;
      if (element.getText() != null) {
        button_text = element.getText().trim();
      }

      // The leading dot keeps the search inside this anchor. It finds postfield elements at any
      // depth, in document order.
      List list = element.selectNodes(".//postfield");
      for (int i = 0; i < list.size(); i++) {
        Element elem = (Element)list.get(i);
        String var = elem.attributeValue("name");
        String value = elem.attributeValue("value");
        retXml.addElement("input").addAttribute("name", var).addAttribute("type", "hidden").addAttribute("value", value);
      }

      // The submit button is always named btnOk, and its value and caption are the same label
      // text.
      retXml.addElement("input").addAttribute("name", "btnOk").addAttribute("type", "submit").addAttribute("value", button_text).addAttribute("caption", button_text);
      return;
    }
    // url and cookies elements are dropped together with their content.
    if ((qName.equals("url")) || (qName.equals("cookies")))
    {
      return;
    }
    // iframe and frame skip the tag-specific block and fall through to the generic text and child
    // handling below.
    if ((!qName.equals("iframe")) && (!qName.equals("frame"))) {
      // Unlike the other controls, the new select is built as a detached element and is added to
      // retXml only after the source content has been put into it.
      if (qName.equals("select")) {
        String name = "";
        if (element.attributeValue("name") != null) {
          name = element.attributeValue("name");
        }
        // In toMsc2 the id overrides name for select, button and textarea, but name overrides id
        // for input. In toMsc3 name always wins.
        if (element.attributeValue("id") != null) {
          name = element.attributeValue("id");
        }
        Element selectElem = DocumentHelper.createElement("select");
        selectElem.addAttribute("name", name);
        // For example, <option>Red</option> is given value "Red", and so is <option
        // value="">Red</option>. getText is not trimmed, so " Red " keeps its spaces.
        List list = element.selectNodes("//option");

        for (int i = 0; i < list.size(); i++) {
          Element elem = (Element)list.get(i);
          if ((elem.attributeValue("value") == null) || (elem.attributeValue("value").equals(""))) {
            // This writes the missing value attribute into the source document's option elements.
            // Line 160 then copies them into the new select.
            elem.addAttribute("value", elem.getText());
          }

        }

        // appendContent takes all the content of the source select, including the option values
        // filled in above and any nested markup.
        selectElem.appendContent(element);

        retXml.add(selectElem);
      } else {
        // Options are output only through their enclosing select.
        if (qName.equals("option")) {
          return;
        }
        if (qName.equals("input")) {
          String name = "";
          String checked = "false";
          if (element.attributeValue("id") != null) {
            name = element.attributeValue("id");
          }
          if (element.attributeValue("name") != null) {
            name = element.attributeValue("name");
          }
          String caption = "";
          if (element.attributeValue("caption") != null) {
            caption = element.attributeValue("caption");
          }

          // A missing type attribute is treated as "text".
          String type = "text";
          if (element.attributeValue("type") != null) {
            type = element.attributeValue("type");
          }

          // An input hidden with display:none is emitted as type hidden.
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").toLowerCase().indexOf("display:none") > -1))
          {
            type = "hidden";
          }
          String value = "";
          if (element.attributeValue("value") != null) {
            value = element.attributeValue("value");
          }
          // An image input is rendered as a submit button and gets the default caption when it has
          // no value.
          if (type.equals("image"))
          {
            type = "submit";
          }
          // Image inputs have already been turned into submit by this point, so they also receive
          // the default value when they have none.
          if ((value.equals("")) && (type.equals("submit"))) {
            value = LocaleUtils.mdp_Resources_43;
          }
          // For submit and button types the value is used as the caption when there is no caption
          // attribute. A plain button with no value therefore ends up with an empty caption,
          // because only submit gets a default value.
          if ((caption.equals("")) && ((type.equals("submit")) || (type.equals("button"))))
          {
            caption = value;
          }
          // endsWith accepts any type that ends in "radio", while "checkbox" must match exactly.
          // Both comparisons are case-sensitive, so "CHECKBOX" goes to the generic input branch.
          if ((type.endsWith("radio")) || (type.equals("checkbox"))) {
            if (element.attributeValue("name") != null) {
              name = element.attributeValue("name");
            }
            // checked becomes "true" only for the literal values "true" or "checked". Any other
            // value, including an empty string, stays "false".
            if ((element.attributeValue("checked") != null) && (("true".equals(element.attributeValue("checked"))) || ("checked".equals(element.attributeValue("checked")))))
            {
              checked = "true";
            }

            retXml.addElement("input").addAttribute("name", name).addAttribute("type", type).addAttribute("value", value).addAttribute("caption", caption).addAttribute("checked", checked);
          }
          else if ((element.attributeValue("onclick") != null) && (type.equals("submit")))
          {
            String function = element.attributeValue("onclick");
            function = function.replaceAll("javascript:", "");
            function = function.replaceAll(";", "");
            function = function.replaceAll("\\(.*\\)", "");

            // The input emitted for a submit with onclick carries only a type and a caption, with
            // no name or value.
            retXml.addElement("input").addAttribute("type", "submit").addAttribute("caption", caption);
          }
          else {
            // All other types, such as hidden, password, text and button, keep the name, type,
            // value and caption computed above.
            retXml.addElement("input").addAttribute("name", name).addAttribute("type", type).addAttribute("value", value).addAttribute("caption", caption);
          }
          return;
        }
        if (qName.equals("button")) {
          String name = "";
          if (element.attributeValue("name") != null) {
            name = element.attributeValue("name");
          }
          if (element.attributeValue("id") != null) {
            name = element.attributeValue("id");
          }

          // The caption is all of the button's descendant text, untrimmed.
          String caption = element.getStringValue();

          String value = "";
          if (element.attributeValue("value") != null) {
            value = element.attributeValue("value");
          }

          // Only an empty caption is replaced by the default. A caption made of whitespace only is
          // kept as it is.
          if (caption.equals("")) {
            caption = LocaleUtils.mdp_Resources_43;
          }
          // A button with onclick is emitted as a javascript link whose text is the caption, not
          // as an input.
          if (element.attributeValue("onclick") != null)
          {
            String function = element.attributeValue("onclick");
            function = function.replaceAll("javascript:", "");
            function = function.replaceAll(";", "");
            function = function.replaceAll("\\(.*\\)", "");

            retXml.addElement("a").addAttribute("href", "?action=bs-runjavascript@mdp&baseurl=" + SpiderUtil.URLEncoderHref(baseUrl) + "&function=" + SpiderUtil.URLEncoderHref(function) + "&jsrnd=" + rnd.nextInt(1000)).addAttribute("align", align).addText(caption);
          }
          else
          {
            retXml.addElement("input").addAttribute("name", name).addAttribute("type", "button").addAttribute("value", value).addAttribute("caption", caption);
          }
          return;
        }
        if (qName.equals("textarea")) {
          String name = "";
          if (element.attributeValue("name") != null) {
            name = element.attributeValue("name");
          }
          if (element.attributeValue("id") != null) {
            name = element.attributeValue("id");
          }

          String value = "";
          // getText returns only the textarea's direct text. Text inside any markup nested in the
          // textarea is left out.
          if (!element.getText().equals("")) {
            value = element.getText();
            // Line endings are normalised to CRLF. The first replace keeps an existing CRLF from
            // becoming CR CR LF. For example, "a\nb\r\nc" becomes "a\r\nb\r\nc".
            value = value.replace("\r\n", "\n").replace("\n", "\r\n");
          }
          retXml.addElement("textarea").addAttribute("name", name).setText(value);
          return;
        }
        if (qName.equals("br")) {
          retXml.addElement("br");
          return;
        }
        if (qName.equals("hr")) {
          retXml.addElement("hr");
          return;
        }
        // Headings use only their direct text, so text inside nested tags of the heading is
        // dropped.
        if (qName.equals("h1")) {
          retXml.addElement("font").addAttribute("size", "large").addAttribute("align", align).addText(element.getText().trim());
          return;
        }
        if (qName.equals("h2")) {
          retXml.addElement("font").addAttribute("size", "normal").addAttribute("align", align).addText(element.getText().trim());
          return;
        }
        if (qName.equals("h3")) {
          retXml.addElement("font").addAttribute("size", "small").addAttribute("align", align).addText(element.getText().trim());
          return;
        }
        // strong returns here even when it has child elements, and the text of those children is
        // lost.
        if (qName.equals("strong")) {
          retXml.addElement("font").addAttribute("bold", "true").addText(element.getText().trim());
          return;
        }
        // A b element with child elements is not handled here and falls through to the generic
        // walk.
        if ((qName.equals("b")) && (element.isTextOnly())) {
          retXml.addElement("font").addAttribute("bold", "true").addText(element.getText().trim());
          return;
        }
      }
    }
    // A font element with child elements skips this block and goes to the generic child walk,
    // which loses its colour and size.
    if ((qName.equals("font")) && (element.isTextOnly())) {
      String fontColor = "";
      if (element.attributeValue("color") != null) {
        fontColor = element.attributeValue("color");
      }
      String fontSize = "";
      if (element.attributeValue("size") != null) {
        fontSize = element.attributeValue("size");
      }

      // Only the listed colour names are converted, and the name comparison ignores case. Any
      // other value, such as "#123456" or "purple", is written as given.
      if (!fontColor.equals(""))
      {
        if (fontColor.toLowerCase().equals("red")) {
          fontColor = "#ff0000";
        }
        else if (fontColor.toLowerCase().equals("black")) {
          fontColor = "#000000";
        }
        else if (fontColor.toLowerCase().equals("blue")) {
          fontColor = "#0000FF";
        }
        else if (fontColor.toLowerCase().equals("yellow")) {
          fontColor = "#FFFF00";
        }
        else if (fontColor.toLowerCase().equals("navy")) {
          fontColor = "#000080";
        }
        else if (fontColor.toLowerCase().equals("red")) {
          fontColor = "#FF0000";
        }
        else if (fontColor.toLowerCase().equals("green")) {
          fontColor = "#008000";
        }
        else if (fontColor.toLowerCase().equals("limi")) {
          fontColor = "#00FF00";
        }
        else if (fontColor.toLowerCase().equals("olive")) {
          fontColor = "#808000";
        }
        else if (fontColor.toLowerCase().equals("teal")) {
          fontColor = "#008080";
        }
        else if (fontColor.toLowerCase().equals("gray")) {
          fontColor = "#808080";
        }
        else if (fontColor.toLowerCase().equals("white")) {
          fontColor = "#FFFFFF";
        }

      }
      else if (fontColor.equals("")) {
        // A font with no colour attribute is written out as black rather than left without a
        // colour.
        fontColor = "#000000";
      }

      // "+" and "px" are stripped before parsing. Values below 2 become small, above 2 become
      // large, and exactly 2 keeps the digit string. A non-integer such as "1.5" or "medium"
      // becomes normal.
      if (fontSize.equals(""))
        fontSize = "normal";
      else {
        // For example, "+3" becomes 3 and gives "large", "12px" gives "large", "-1" gives "small",
        // and both "2" and "+2" end up as the string "2".
        fontSize = fontSize.replace("+", "");
        fontSize = fontSize.replace("px", "");
        try {
        int iSize = Integer.parseInt(fontSize);
        if (iSize < 2) {
          fontSize = "small";
        } else if (iSize > 2) {
          fontSize = "large";
        }
        } catch (NumberFormatException e) {
          fontSize = "normal";
        }
      }
      // The text here is the element's string value, untrimmed.
      retXml.addElement("font").addAttribute("color", fontColor).addAttribute("size", fontSize).addText(element.getStringValue());
      return;
    }
    // A text-only element with non-empty text emits just its trimmed text and drops the tag.
    if ((element.isTextOnly()) && (!element.getText().equals("")))
    {
      if (element.getText() != null)
        retXml.addText(element.getText().trim());
      return;
    }

    // Children are handled in document order. Text nodes are added directly. For element children,
    // align is adjusted first, then a br may be added, and then the child is converted
    // recursively.
    Iterator iter = element.nodeIterator();
    if (iter.hasNext())
    {
      while (iter.hasNext())
      {
        Node node = (Node)iter.next();
        if (node.getName() == null) {
          // Text directly inside a p is wrapped in a font element carrying the current align. Text
          // inside a select is trimmed. Other text keeps its spacing with tabs removed.
          if ((node.getParent() != null) && (node.getParent().getName().equals("p")))
          {
            if ((node.getText() != null) && (node.getText().trim().length() > 0))
              retXml.addElement("font").addAttribute("align", align).addText(node.getText().trim());
            continue;
          }
          if ((node.getParent() != null) && (node.getParent().getName().equals("select")))
          {
            retXml.addText(node.getText().trim());
            continue;
          }
          if (node.getText() != null)
            retXml.addText(node.getText().replace("\t", ""));
          continue;
        }
        Element subElement = (Element)node;
        String subName = subElement.getQualifiedName();

        // subName is not lowercased, so <TD> or <DIV> does not change align. A block child with no
        // align attribute sets align to null, which clears any alignment inherited from outside.
        if ((subName.equals("td")) || (subName.equals("th")) || (subName.equals("span")) || (subName.equals("div")) || (subName.equals("p")))
        {
          // The reassigned align stays in effect for this child and for every later sibling in the
          // loop, not only for this subtree.
          align = subElement.attributeValue("align");
        } else if (subName.equals("center")) {
          align = "center";
        } else if (subName.equals("body")) {
          // body is emitted as an empty marker element. Its content goes to retXml beside it, not
          // inside it.
          retXml.addElement("body");
        }
        // qName now holds the child's raw name. It is used only for the br test just below,
        // because this element's own branches have already run.
        qName = subElement.getQualifiedName();
        // A br is emitted before each p, li, tr and div child so that each block starts on a new
        // line.
        if ((qName.equals("p")) || (qName.equals("li")) || (qName.equals("tr")) || (qName.equals("div")))
        {
          retXml.addElement("br");
        }
        // The current align, which may have just been changed, is passed down to the child.
        toMsc2(subElement, retXml, align, baseUrl);
      }
      return;
    }

    // This point is reached only for elements with no child nodes, such as img, br or an empty
    // link.
    String text = element.getText().trim();
    if (qName.equals("a")) {
      String href = "";
      if (element.attributeValue("href") != null) {
        href = element.attributeValue("href");
      }
      // An empty href is still passed through TransferUrl and wrapped as a bs-transfer link.
      href = SpiderUtil.TransferUrl(href, baseUrl);
      retXml.addElement("a").addAttribute("href", "?action=bs-transfer@mdp&url=" + SpiderUtil.URLEncoderHref(href)).addAttribute("align", align).addText(element.getStringValue());
    }
    else if (qName.equals("font")) {
      if (!text.equals(""))
        retXml.addElement("font").addAttribute("color", element.attributeValue("color")).addAttribute("size", element.attributeValue("size")).addText(text);
    }
    else if (qName.equals("p")) {
      if (!element.getStringValue().trim().equals("")) {
        retXml.addElement("font").addAttribute("align", align).addText(element.getStringValue().trim());
      }
    }
    else if (qName.equals("div")) {
      if (!text.equals(""))
        retXml.addElement("font").addText(text);
    }
    else if (qName.equals("center")) {
      if (!text.equals(""))
        retXml.addElement("font").addAttribute("align", "center").addText(text);
    }
    else if (qName.equals("span")) {
      if (!text.equals(""))
        retXml.addElement("font").addAttribute("align", align).addText(text);
    }
    else if (qName.equals("img")) {
      String src = "";
      if (element.attributeValue("src") != null) {
        src = element.attributeValue("src");
      }
      // The resolved src is trimmed and passed through TransferUrl again when the proxy URL is
      // built below.
      src = SpiderUtil.TransferUrl(src, baseUrl);
      String width = "";
      if (element.attributeValue("width") != null) {
        width = element.attributeValue("width");
      }
      String height = "";
      if (element.attributeValue("height") != null) {
        height = element.attributeValue("height");
      }

      String imgHref = null;
      // An image takes its href from the enclosing element first, and its own href attribute then
      // overrides that.
      if ((element.getParent() != null) && (element.getParent().attributeValue("href") != null))
      {
        imgHref = element.getParent().attributeValue("href");
      }
      if (element.attributeValue("href") != null) {
        imgHref = element.attributeValue("href");
      }
      // The target comes only from the parent element and defaults to "_blank". An img element's
      // own target attribute is not read.
      String target = "_blank";
      if ((element.getParent() != null) && (element.getParent().attributeValue("target") != null))
      {
        target = element.getParent().attributeValue("target");
      }
      Element elem_img = retXml.addElement("img");

      if (imgHref != null)
      {
        // An href that already starts with ?action= is kept as it is. Any other href is resolved
        // against baseUrl and wrapped for bs-transfer.
        if (!imgHref.startsWith("?action=")) {
          imgHref = "?action=bs-transfer@mdp&url=" + SpiderUtil.URLEncoderHref(SpiderUtil.TransferUrl(imgHref, baseUrl));
        }
        // The alt attribute is copied from the source image. In the linked case, href and target
        // are written next to src on the same img element.
        elem_img.addAttribute("src", "?action=viewimageremote@mdp&url=" + SpiderUtil.URLEncoderHref(SpiderUtil.TransferUrl(src.trim(), baseUrl))).addAttribute("alt", element.attributeValue("alt")).addAttribute("href", imgHref).addAttribute("align", align).addAttribute("target", target);
      }
      else {
        elem_img.addAttribute("src", "?action=viewimageremote@mdp&url=" + SpiderUtil.URLEncoderHref(SpiderUtil.TransferUrl(src.trim(), baseUrl))).addAttribute("alt", element.attributeValue("alt")).addAttribute("align", align).addAttribute("target", target);
      }
      // Width and height are both written when either one is set. The missing one is written as an
      // empty string.
      if (StringUtils.isNotEmpty(width + height)) {
        elem_img.addAttribute("width", width).addAttribute("height", height);
      }
    }
    else if (qName.equals("br")) {
      retXml.addElement("br");
    } else if (qName.equals("hr")) {
      retXml.addElement("hr");
    } else if (qName.equals("h1")) {
      retXml.addElement("font").addAttribute("size", "large").addAttribute("align", align).addText(text);
    } else if (qName.equals("h2")) {
      retXml.addElement("font").addAttribute("size", "normal").addAttribute("align", align).addText(text);
    } else if (qName.equals("h3")) {
      retXml.addElement("font").addAttribute("size", "small").addAttribute("align", align).addText(text);
    } else if (qName.equals("strong")) {
      retXml.addElement("strong").addText(text);
    } else if (qName.equals("b")) {
      retXml.addElement("strong").addText(text);
    }
    else
      retXml.addText(element.getText().trim());
  }

  /**
   * Same as the full overload, with no stylesheet text.
   */
  public static void toMsc3(Element element, Element retXml, String align, String baseUrl, String transfer_type)
  {
    toMsc3(element, retXml, align, baseUrl, transfer_type, null);
  }

  /**
   * css is stylesheet text searched for class rules and may be null. With transfer_type "xslt",
   * the element is transformed by the default stylesheet instead of being walked. Transform errors
   * are printed and leave retXml unchanged.
   */
  public static void toMsc3(Element element, Element retXml, String align, String baseUrl, String transfer_type, String css)
  {
    // transfer_type is checked first, so a null value throws NullPointerException here. The xslt
    // branch does not recurse, so this mode matters only for the element passed in by the caller.
    if (transfer_type.equals("xslt")) {
      System.out.println(LocaleUtils.mdp_Resources_44 + "...");

      String xsltPath = "";
      Document doc2 = null;
      try
      {
        // The stylesheet path is built under the web root as mdp/defaultxslt/mdp_default.xsl,
        // using the platform's file separator.
        xsltPath = ServerConfig.WWWROOT + File.separatorChar + "mdp" + File.separatorChar + "defaultxslt" + File.separatorChar + "mdp_default.xsl";

        if ((xsltPath == null) || ("".equals(xsltPath)))
        {
          doc2 = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>" + LocaleUtils.mdp_Resources_45 + "</msg></msc>");
        }
        else
        {
          // asXML followed by parseText gives the transform a new document whose root is this
          // element. The source tree is not changed.
          doc2 = XmlUtil.IntelXsltTransferXml(DocumentHelper.parseText(element.asXML()), xsltPath);
        }
        xsltPath = null;
        retXml.add(doc2.getRootElement());
      }
      catch (DocumentException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      doc2 = null;
    } else {
      // This is the same early exit as in toMsc2. A div whose style contains "display:none",
      // written without a space and compared in lower case, is skipped together with all its
      // content.
      if ((element.attributeValue("style") != null) && (element.attributeValue("style").toLowerCase().indexOf("display:none") > -1) && (element.getQualifiedName().toLowerCase().equals("div")))
      {
        return;
      }
      Element subElement = null;
      String qName = element.getQualifiedName().toLowerCase();

      String visible = "true";
      if ((element.attributeValue("style") != null) && ((element.attributeValue("style").contains("visibility:hidden")) || (element.attributeValue("style").contains("display:none"))))
      {
        visible = "false";
      }
      Iterator iter;
      Node node;
      String nodeName;
      // Images inside the link are emitted before the a element, as its siblings. The a element
      // then carries the link's full string value as text.
      if (qName.equals("a")) {
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          // Only direct children named exactly img are emitted. An img wrapped in another element
          // inside the link is not included here.
          if ((nodeName != null) && (nodeName.equals("img"))) {
            toMsc3((Element)node, retXml, align, baseUrl, transfer_type, css);
          }
        }
        subElement = retXml.addElement("a");

        String href = "";
        String target = "_self";
        if (element.attributeValue("href") != null) {
          href = element.attributeValue("href");
        }
        if (element.attributeValue("target") != null) {
          target = element.attributeValue("target");
        }

        // javascript: hrefs are cleared, and the a element is emitted without an href.
        if (href.startsWith("javascript:")) {
          href = "";
        }
        // An empty href is still passed through TransferUrl. The a element receives an href only
        // if the result is non-empty.
        href = SpiderUtil.TransferUrl(href, baseUrl);
        if (StringUtils.isNotEmpty(href)) {
          // Here the resolved URL is escaped with EncodeUrlSpecialChar, which handles only & and
          // =. toMsc2 uses URLEncoderHref at the same point.
          subElement.addAttribute("href", "?action=bs-transfer@mdp&url=" + EncodeUrlSpecialChar(href));
          // Only a "_blank" target is written out. Any other target is left off.
          if ((StringUtils.isNotEmpty(target)) && ("_blank".equals(target)))
          {
            subElement.addAttribute("target", target);
          }
        }
        // The link text is the untrimmed string value of the whole link, including text that sits
        // next to any images emitted above.
        subElement.setText(element.getStringValue());
        href = null;
        target = null;
      }
      else if (qName.equals("img")) {
        subElement = retXml.addElement("img");

        String src = "";
        String width = "";
        String height = "";
        if (element.attributeValue("src") != null) {
          src = element.attributeValue("src");
        }

        // A width in style wins over the width attribute. For example, style
        // "height:20px;width:100px" gives "100px". The same rule applies to height below.
        if ((element.attributeValue("width") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("width:"))))
        {
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("width:")))
          {
            width = element.attributeValue("style").substring(element.attributeValue("style").indexOf("width:") + 6);
            if (width.contains(";")) {
              width = width.substring(0, width.indexOf(";"));
            }
          } else if (element.attributeValue("width") != null) {
            width = element.attributeValue("width");
          }
        }

        if ((element.attributeValue("height") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("height:"))))
        {
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("height:")))
          {
            height = element.attributeValue("style").substring(element.attributeValue("style").indexOf("height:") + 7);
            if (height.contains(";")) {
              height = height.substring(0, height.indexOf(";"));
            }
          } else if (element.attributeValue("height") != null) {
            height = element.attributeValue("height");
          }
        }
        src = SpiderUtil.TransferUrl(src, baseUrl);
        // HttpHelper.encode runs before the proxy prefix test, so the startsWith check sees the
        // encoded form of the resolved URL.
        src = HttpHelper.encode(src);

        // A src that already points at the image proxy is not wrapped again. A new proxy URL gets
        // scale=1.
        if (!src.startsWith("?action=viewimageremote@mdp")) {
          src = "?action=viewimageremote@mdp&url=" + src + "&scale=1";
        }
        subElement.addAttribute("src", src);

        Element eParent = null;
        if (element.getParent() != null) {
          eParent = element.getParent();
        }
        // An image inside a link takes its href and target from that link, matching the img
        // children emitted at line 580.
        if ((eParent != null) && (eParent.getName().equals("a"))) {
          String href = "";
          String target = "_self";
          if (eParent.attributeValue("href") != null) {
            href = eParent.attributeValue("href");
          }
          if (eParent.attributeValue("target") != null) {
            target = eParent.attributeValue("target");
          }
          // An image inside a link whose href is empty or missing gets no href or target.
          if (StringUtils.isNotEmpty(href)) {
            href = SpiderUtil.TransferUrl(href, baseUrl);
            subElement.addAttribute("href", "?action=bs-transfer@mdp&url=" + EncodeUrlSpecialChar(href));
            if ((StringUtils.isNotEmpty(target)) && ("_blank".equals(target)))
            {
              subElement.addAttribute("target", target);
            }
          }
          href = null;
          target = null;
        }
        src = null;
        width = null;
        height = null;
        eParent = null;
        subElement = null;
      }
      else if (qName.equals("font")) {
        subElement = retXml.addElement("font");

        // These are defaults. size is written only when a size attribute or a font-size style is
        // present, and color only when a color attribute or style is present.
        String size = "m";

        String color = "#000000";

        if ((element.attributeValue("size") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("font-size:"))))
        {
          String temp = "";
          try {
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("font-size:")))
          {
            // 10 is the length of "font-size:". For example, "font-size:10px;color:red" gives
            // "10px", then 10, then "s". Only an integer before "px" parses. "12.5px" gives "m".
            temp = element.attributeValue("style").substring(element.attributeValue("style").indexOf("font-size:") + 10);
            if (temp.contains(";")) {
              temp = temp.substring(0, temp.indexOf(";"));
            }
            temp = temp.trim();

            if (temp.indexOf("px") > -1) {
              temp = temp.substring(0, temp.indexOf("px"));
              // The pixel ranges are: 5 or less gives xs, 6 to 12 gives s, 13 to 15 gives m, 16 to
              // 19 gives l, and 20 or more gives xl. For example, 14px gives m and 24px gives xl.
              if (Integer.parseInt(temp) <= 5) {
                size = "xs";
              } else if ((Integer.parseInt(temp) <= 12) && (Integer.parseInt(temp) > 5))
              {
                size = "s";
              } else if ((Integer.parseInt(temp) > 12) && (Integer.parseInt(temp) < 16))
              {
                size = "m";
              } else if ((Integer.parseInt(temp) >= 16) && (Integer.parseInt(temp) < 20))
              {
                size = "l";
              }
              else size = "xl";
            }
            else if (temp.equals("xx-large")) {
              size = "xl";
            }
            else if (temp.equals("xx-small")) {
              size = "xs";
            } else if ((!(temp.equals("small"))) && (!(temp.equals("smaller")))) {
              if ((temp.equals("large")) || (temp.equals("larger"))) {
                size = "l";
              }

            }
            else
              size = "s";
          }
          else if (element.attributeValue("size") != null) {
            temp = element.attributeValue("size");
            // The size attribute maps as follows: "+3" to l, "+5" to xl, "-2" to s, "-5" to xs. A
            // plain "3" maps to l and a plain "5" to xl. A non-numeric value such as "medium" gives
            // m.
            if (temp.indexOf("+") > -1) {
              temp = temp.substring(temp.indexOf("+") + 1);
              if (Integer.parseInt(temp) <= 4)
                size = "l";
              else
                size = "xl";
            }
            else if (temp.indexOf("-") > -1) {
              temp = temp.substring(temp.indexOf("-") + 1);
              if (Integer.parseInt(temp) <= 4)
                size = "s";
              else {
                size = "xs";
              }
            }
            else {
              // A plain number follows the same rule as "+N", so "1" or "0" also gives l.
              if (Integer.parseInt(temp) <= 4)
                size = "l";
              else {
                size = "xl";
              }
            }

          }
          } catch (NumberFormatException e) {
            size = "m";
          }

          temp = null;

          // size is never empty here, so the size attribute is always written once this block has
          // been entered.
          if (StringUtils.isNotEmpty(size)) {
            subElement.addAttribute("size", size);
          }

        }

        // For example, the style "font-size:12px;color:blue" yields "blue", which CheckColor turns
        // into "#0000FF". A color attribute is used only when the style has no color: entry.
        if ((element.attributeValue("color") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("color:"))))
        {
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("color:")))
          {
            color = element.attributeValue("style").substring(element.attributeValue("style").indexOf("color:") + 6);
            if (color.contains(";")) {
              color = color.substring(0, color.indexOf(";"));
            }
          }
          else if (element.attributeValue("color") != null) {
            color = element.attributeValue("color");
          }

          if ((color != null) && (!"".equals(color)))
          {
            color = CheckColor(color);
          } else {
            color = "#000000";
          }
          if (StringUtils.isNotEmpty(color)) {
            subElement.addAttribute("color", color);
          }
        }

        size = null;
        color = null;

        // Text nodes that contain only whitespace are dropped. Other text is kept with tabs
        // removed and spaces untouched. Child elements are converted into the font wrapper, so
        // nesting is preserved.
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;
      }
      else if (qName.equals("u")) {
        // Underline keeps its u wrapper, and its children are converted inside it with the same
        // text rules as font.
        subElement = retXml.addElement("u");

        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;
      }
      else if (qName.equals("i")) {
        // Italic keeps its i wrapper, and its children are converted inside it with the same text
        // rules as font.
        subElement = retXml.addElement("i");

        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;
      }
      else if (qName.equals("li")) {
        // A list item becomes a line break followed by its content, with no wrapper element.
        retXml.addElement("br");
        // subElement is retXml itself, so the loop appends the item's content straight into the
        // output after the br.
        subElement = retXml;

        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;
      }
      else if ((qName.equals("strong")) || (qName.equals("b"))) {
        subElement = retXml.addElement("strong");
        // The class attribute is split on spaces. The first class with a "#name { ... }" or ".name
        // { ... }" rule in css wins. For example, class "a b" with css ".b{color:#f00;}" gives
        // color "#ff0000".
        if (element.attributeValue("class") != null) {
          String currentClass = element.attributeValue("class");

          String currentClassCss = "";
          if (currentClass.indexOf(" ") > -1) {
            String[] classes = currentClass.split(" ");
            for (String cla : classes) {
              // For class "title", the pattern matches ".title {color:#333;}" or
              // "#title{color:#333;}", and group 1 is the text between the braces.
              currentClassCss = SpiderUtil.getContentByRegex(css, "[#.]" + cla + "\\s*\\{([^}]+)\\}", 1);
              if (StringUtils.isNotEmpty(currentClassCss)) {
                break;
              }
            }
          } else {
            currentClassCss = SpiderUtil.getContentByRegex(css, "[#.]" + currentClass + "\\s*\\{([^}]+)\\}", 1);
          }
          if (StringUtils.isNotEmpty(currentClassCss))
          {
            // The colour rule must end with a semicolon. "color:#f00}" without one yields no font
            // wrapper.
            String newColor = SpiderUtil.getContentByRegex(currentClassCss, "color:\\s*#([^;]+);", 1);
            if (StringUtils.isNotEmpty(newColor)) {
              Element tmpElem = subElement.addElement("font");
              // A six-character capture such as "a1b2c3" is kept unchanged. A three-character
              // capture such as "f00" is expanded to "ff0000".
              tmpElem.addAttribute("color", "#" + TransferShortColor(newColor));

              // Children are appended inside the font wrapper, which sits inside the strong
              // element.
              subElement = tmpElem;
            }
          }
        }
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;
      } else if ((qName.equals("h1")) || (qName.equals("h2")) || (qName.equals("h3")) || (qName.equals("h4")) || (qName.equals("h5")) || (qName.equals("h6")))
      {
        String flag = "";
        String size = "m";
        // For example, "h4" gives flag "4", which keeps the default size "m". A br is always
        // emitted after the heading.
        flag = qName.substring(qName.indexOf("h") + 1);
        subElement = retXml.addElement("font");
        if ((flag.equals("1")) || (flag.equals("2"))) {
          size = "xl";
        } else if (flag.equals("3")) {
          size = "l";
        } else if (flag.equals("5")) {
          size = "s";
        } else if (flag.equals("6")) {
          size = "xs";
        }

        if (StringUtils.isNotEmpty(size)) {
          subElement.addAttribute("size", size);
        }
        flag = null;
        size = null;

        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;

        retXml.addElement("br");
      } else if ((qName.equals("span")) || (qName.equals("p"))) {
        subElement = retXml.addElement("span");
        String text_align = "";
        String img_align = "";
        String bgimg = "";
        String bgcolor = "";
        String width = "";
        String height = "";

        String style = element.attributeValue("style");
        // Each style property is cut from just after its name up to the next semicolon and is not
        // trimmed. For example, "width: 50%;height:20px" gives " 50%" for width and "20px" for
        // height.
        if ((StringUtils.isNotEmpty(style)) && (style.contains("width:")))
        {
          width = style.substring(style.indexOf("width:") + 6);
          if (width.contains(";")) {
            width = width.substring(0, width.indexOf(";"));
          }

          if (StringUtils.isNotEmpty(width)) {
            subElement.addAttribute("width", width);
          }
        }

        if ((StringUtils.isNotEmpty(style)) && (style.contains("height:")))
        {
          height = style.substring(style.indexOf("height:") + 7);
          if (height.contains(";")) {
            height = height.substring(0, height.indexOf(";"));
          }

          if (StringUtils.isNotEmpty(height)) {
            subElement.addAttribute("height", height);
          }
        }

        if ((StringUtils.isNotEmpty(style)) && (style.contains("background-color:")))
        {
          // 17 is the length of "background-color:". For example, "background-color:red" gives
          // "red", which CheckColor turns into "#FF0000".
          bgcolor = style.substring(style.indexOf("background-color:") + 17);
          if (bgcolor.contains(";")) {
            bgcolor = bgcolor.substring(0, bgcolor.indexOf(";"));
          }
          bgcolor = CheckColor(bgcolor);

          if (StringUtils.isNotEmpty(bgcolor)) {
            subElement.addAttribute("bgcolor", bgcolor);
          }
        }

        if ((StringUtils.isNotEmpty(style)) && (style.contains("background-image:")))
        {
          // The background-image value is written unchanged, so "url(a.png)" keeps its url( )
          // wrapper and is not resolved against baseUrl.
          bgimg = style.substring(style.indexOf("background-image:") + 17);
          if (bgimg.contains(";")) {
            bgimg = bgimg.substring(0, bgimg.indexOf(";"));
          }

          if (StringUtils.isNotEmpty(bgimg)) {
            subElement.addAttribute("background", bgimg);
          }
        }

        // The align attribute is copied exactly as given.
        if (element.attributeValue("align") != null) {
          text_align = element.attributeValue("align");

          if (StringUtils.isNotEmpty(text_align)) {
            subElement.addAttribute("align", text_align);
          }
        }
        if ((StringUtils.isNotEmpty(style)) && (style.contains("text-align:")))
        {
          text_align = style.substring(style.indexOf("text-align:") + 11);
          if (text_align.contains(";")) {
            text_align = text_align.substring(0, text_align.indexOf(";"));
          }

        }

        if ((StringUtils.isNotEmpty(style)) && (style.contains("background:")))
        {
          // The "background:" shorthand never matches "background-color:" or "background-image:",
          // because the colon must come right after "background". Its whole value, such as "#fff
          // url(x.png) no-repeat", is written as backgroundalign.
          img_align = style.substring(style.indexOf("background:") + 11);
          if (img_align.contains(";")) {
            img_align = img_align.substring(0, img_align.indexOf(";"));
          }

          if (StringUtils.isNotEmpty(img_align)) {
            subElement.addAttribute("backgroundalign", img_align);
          }

        }

        // The paragraph's children are converted inside the span, with the same text rules as
        // font.
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        subElement = null;

        // Only p gets a trailing line break. span does not.
        if (qName.equalsIgnoreCase("p"))
          retXml.addElement("br");
      }
      else if (qName.equals("br")) {
        retXml.addElement("br");
      } else if (qName.equals("hr")) {
        subElement = retXml.addElement("hr");
        String size = "1";
        String color = "#000000";

        // The hr size is taken from a font-size style or, failing that, from the size attribute.
        if ((element.attributeValue("size") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("font-size:"))))
        {
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("font-size:")))
          {
            // The hr size is copied raw from the style, for example "2px", and is not mapped to a
            // size keyword the way font sizes are.
            size = element.attributeValue("style").substring(element.attributeValue("style").indexOf("font-size:") + 10);
            if (size.contains(";")) {
              size = size.substring(0, size.indexOf(";"));
            }
          }
          else if (element.attributeValue("size") != null) {
            size = element.attributeValue("size");
          }
          if (StringUtils.isNotEmpty(size)) {
            subElement.addAttribute("size", size);
          }
        }
        if ((element.attributeValue("color") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("color:"))))
        {
          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("color:")))
          {
            color = element.attributeValue("style").substring(element.attributeValue("style").indexOf("color:") + 6);
            if (color.contains(";")) {
              color = color.substring(0, color.indexOf(";"));
            }
          }
          else if (element.attributeValue("color") != null) {
            color = element.attributeValue("color");
          }

          // For example, "color:gray" gives "#808080", while a hex colour passes through
          // unchanged.
          color = CheckColor(color);

          if (StringUtils.isNotEmpty(color)) {
            subElement.addAttribute("color", color);
          }
        }

        size = null;
        color = null;
      }
      else if (qName.equals("input")) {
        subElement = retXml.addElement("input");
        String type = "text";
        String name = "";
        String value = "";
        String width = "";
        String enable = "true";
        String size = "";

        // id is read first and then replaced by name, so name wins when both are present.
        if (element.attributeValue("id") != null) {
          name = element.attributeValue("id");
        }
        if (element.attributeValue("name") != null) {
          name = element.attributeValue("name");
        }

        if (element.attributeValue("value") != null) {
          value = element.attributeValue("value");
        }

        if (element.attributeValue("size") != null) {
          size = element.attributeValue("size");
        }

        // disabled counts only when it is "true" or "disabled". Any other value leaves the control
        // enabled.
        if ((element.attributeValue("disabled") != null) && ((element.attributeValue("disabled").equals("true")) || (element.attributeValue("disabled").equals("disabled"))))
        {
          enable = "false";
        }

        if (element.attributeValue("type") != null) {
          type = element.attributeValue("type");
        }
        // An empty type attribute is treated as text. Types not handled below, such as file,
        // produce an input with no attributes.
        if ((type != null) && (type.equals(""))) {
          type = "text";
        }
        if ((type.equals("text")) || (type.equals("password")))
        {
          String readonly = "false";
          if ((element.attributeValue("readonly") != null) && ((element.attributeValue("readonly").equals("true")) || (element.attributeValue("readonly").equals("readonly"))))
          {
            readonly = "true";
          }
          // A width in the style wins over the width attribute, in the same way as for img.
          if ((element.attributeValue("width") != null) || ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("width:"))))
          {
            if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("width:")))
            {
              width = element.attributeValue("style").substring(element.attributeValue("style").indexOf("width:") + 6);
              if (width.contains(";")) {
                width = width.substring(0, width.indexOf(";"));
              }

            }
            else if (element.attributeValue("width") != null) {
              width = element.attributeValue("width");
            }

          }

          if (StringUtils.isNotEmpty(type)) {
            subElement.addAttribute("type", type);
          }

          if (StringUtils.isNotEmpty(value)) {
            subElement.addAttribute("value", value);
          }

          if (StringUtils.isNotEmpty(width)) {
            subElement.addAttribute("width", width);
          }
          else {
            int intWidth;
            // Without a width, the size in characters is scaled by 15. For example, size "20"
            // gives width "300". isNumeric rejects "", "-1" and "2.5", which leaves width unset.
            if ((StringUtils.isNotEmpty(size)) && (StringUtils.isNumeric(size)))
            {
              // A digit string beyond int range makes parseInt throw NumberFormatException, which
              // is not caught here and leaves toMsc3.
              intWidth = Integer.parseInt(size) * 15;
              subElement.addAttribute("width", String.valueOf(intWidth));
            }
          }

          if (StringUtils.isNotEmpty(name)) {
            subElement.addAttribute("name", name);
          }

          if (StringUtils.isNotEmpty(readonly)) {
            subElement.addAttribute("readonly", readonly);
          }

          if (StringUtils.isNotEmpty(enable)) {
            subElement.addAttribute("enable", enable);
          }

          readonly = null;
        }
        else if (type.equals("hidden")) {
          if (StringUtils.isNotEmpty(type)) {
            subElement.addAttribute("type", type);
          }
          if (StringUtils.isNotEmpty(name)) {
            subElement.addAttribute("name", name);
          }
          if (StringUtils.isNotEmpty(value)) {
            subElement.addAttribute("value", value);
          }
        }
        else if ((type.equals("submit")) || (type.equals("button")) || (type.equals("reset")))
        {
          // The caption is the value. reset keeps no name or value, and button keeps no value.
          String caption = "";
          if ((value != null) && (!(value.equals(""))))
          {
            caption = value;
          }

          if (type.equals("submit")) {
            if (StringUtils.isNotEmpty(type)) {
              subElement.addAttribute("type", type);
            }

            if (StringUtils.isNotEmpty(name)) {
              subElement.addAttribute("name", name);
            }

            if (StringUtils.isNotEmpty(value)) {
              subElement.addAttribute("value", value);
            }
            if (StringUtils.isNotEmpty(enable)) {
              subElement.addAttribute("enable", enable);
            }
            if (StringUtils.isNotEmpty(caption)) {
              subElement.addAttribute("caption", caption);
            }
          }
          else if (type.equals("reset")) {
            if (StringUtils.isNotEmpty(type)) {
              subElement.addAttribute("type", type);
            }
            if (StringUtils.isNotEmpty(enable)) {
              subElement.addAttribute("enable", enable);
            }
            if (StringUtils.isNotEmpty(caption)) {
              subElement.addAttribute("caption", caption);
            }
          }
          else if (type.equals("button")) {
            if (StringUtils.isNotEmpty(type)) {
              subElement.addAttribute("type", type);
            }
            if (StringUtils.isNotEmpty(name)) {
              subElement.addAttribute("name", name);
            }
            if (StringUtils.isNotEmpty(enable)) {
              subElement.addAttribute("enable", enable);
            }
            if (StringUtils.isNotEmpty(caption)) {
              subElement.addAttribute("caption", caption);
            }
          }
        } else if ((type.equals("checkbox")) || (type.equals("radio")))
        {
          // The caption for checkbox and radio comes only from a caption attribute, never from the
          // value.
          String caption = "";
          if ((element.attributeValue("caption") != null) && (!"".equals(element.attributeValue("caption"))))
          {
            caption = element.attributeValue("caption");
          }
          String checked = "false";
          // checked becomes "true" only for "true" or "checked", the same rule as in toMsc2.
          if ((element.attributeValue("checked") != null) && ((element.attributeValue("checked").equals("true")) || (element.attributeValue("checked").equals("checked"))))
          {
            checked = "true";
          }
          if (StringUtils.isNotEmpty(type)) {
            subElement.addAttribute("type", type);
          }
          if (StringUtils.isNotEmpty(name)) {
            subElement.addAttribute("name", name);
          }
          if (StringUtils.isNotEmpty(enable)) {
            subElement.addAttribute("enable", enable);
          }
          if (StringUtils.isNotEmpty(value)) {
            subElement.addAttribute("value", value);
          }
          if (StringUtils.isNotEmpty(checked)) {
            subElement.addAttribute("checked", checked);
          }
          if (StringUtils.isNotEmpty(caption)) {
            subElement.addAttribute("caption", caption);
          }
          checked = null;
        }

        type = null;
        name = null;
        value = null;
        width = null;
        enable = null;
      }
      else if (qName.equals("select")) {
        String name = "";
        String width = "";
        String enable = "true";
        boolean isMultiple = false;

        if (element.attributeValue("id") != null) {
          name = element.attributeValue("id");
        }
        if (element.attributeValue("name") != null) {
          name = element.attributeValue("name");
        }

        if ((element.attributeValue("disabled") != null) && ((element.attributeValue("disabled").equals("true")) || (element.attributeValue("disabled").equals("disabled"))))
        {
          enable = "false";
        }

        // multiple is recognised only as "multiple" or "true". Any other value gives a plain
        // select.
        if ((element.attributeValue("multiple") != null) && ((element.attributeValue("multiple").equals("multiple")) || (element.attributeValue("multiple").equals("true"))))
        {
          isMultiple = true;
        }

        // A multi-select becomes a combotree with checkboxes. An option without a value uses its
        // text as both value and caption.
        if (isMultiple)
        {
          subElement = retXml.addElement("combotree");

          subElement.addAttribute("name", name).addAttribute("enable", enable).addAttribute("checkbox", "true");

          Element newsub = null;
          Element elem_temp = null;
          // The leading dot keeps the search inside this select but reaches any depth, so options
          // inside an optgroup are also collected.
          List list = element.selectNodes(".//option");
          for (int i = 0; i < list.size(); i++) {
            newsub = DocumentHelper.createElement("treeitem");

            elem_temp = (Element)list.get(i);
            // An option whose value attribute exists, even when empty, gets only that value and no
            // caption. The string value is used only when the attribute is missing.
            if (elem_temp.attributeValue("value") != null) {
              newsub.addAttribute("value", elem_temp.attributeValue("value"));
            } else if (elem_temp.getStringValue() != null) {
              newsub.addAttribute("value", elem_temp.getStringValue());
              newsub.addAttribute("caption", elem_temp.getStringValue());
            }

            subElement.add((Element)newsub.clone());

            newsub = null;
            elem_temp = null;
          }

          newsub = null;
          elem_temp = null;
          list = null;
        }
        else
        {
          subElement = retXml.addElement("select");

          if ((element.attributeValue("style") != null) && (element.attributeValue("style").contains("width:")))
          {
            width = element.attributeValue("style").substring(element.attributeValue("style").indexOf("width:") + 6);
            if (width.contains(";")) {
              width = width.substring(0, width.indexOf(";"));
            }

          }

          if (StringUtils.isNotEmpty(name)) {
            subElement.addAttribute("name", name);
          }

          if (StringUtils.isNotEmpty(width)) {
            subElement.addAttribute("width", width);
          }

          if (StringUtils.isNotEmpty(enable)) {
            subElement.addAttribute("enable", enable);
          }

          Element newsub = null;
          // The relative path "option" selects only direct children. Options nested in another
          // element under the select are not included.
          List list = element.selectNodes("option");
          String onpick = "";
          for (int i = 0; i < list.size(); i++) {
            // The source option elements are modified in place, then cloned into the output
            // select.
            newsub = (Element)list.get(i);
            if ((newsub.attributeValue("value") != null) && (!(newsub.attributeValue("value").equals("")))) {
              newsub.addAttribute("value", newsub.attributeValue("value"));
            }
            else {
              // An option with a missing or empty value is given its whole untrimmed string value
              // as its value.
              newsub.addAttribute("value", newsub.getStringValue());
            }
            // Other selected values, such as an empty string, are left as they are on the option.
            if ((newsub.attributeValue("selected") != null) && ((newsub.attributeValue("selected").equals("true")) || (newsub.attributeValue("selected").equals("selected"))))
            {
              newsub.addAttribute("selected", "true");
            }
            if ((newsub.attributeValue("onpick") != null) && (!(newsub.attributeValue("onpick").equals(""))))
            {
              // The onpick value is carried over between iterations, so an option without onpick
              // keeps the value computed for an earlier option.
              onpick = SpiderUtil.TransferUrl(newsub.attributeValue("onpick"), baseUrl);
            }

            // Links already pointing at an ?action= URL are not wrapped a second time.
            if ((onpick != null) && (!(onpick.startsWith("?action="))) && (!("".equals(onpick))))
            {
              onpick = "?action=bs-transfer@mdp&url=" + EncodeUrlSpecialChar(onpick);
            }

            if ((onpick != null) && (!("".equals(onpick))))
            {
              newsub.addAttribute("href", onpick).addAttribute("target", "_self");
            }
            subElement.add((Element)newsub.clone());

            newsub = null;
          }
          newsub = null;
          list = null;
        }

        name = null;
        width = null;
        enable = null;
        subElement = null;
      } else if (qName.equals("option")) {
        return;
      } else if ((qName.equals("url")) || (qName.equals("cookies")) || (qName.equals("parenturl")) || (qName.equals("request")) || (qName.equalsIgnoreCase("statuCode")) || (qName.equals("date")))
      {
        return;
      }
      else if (qName.equals("textarea")) {
        subElement = retXml.addElement("textarea");
        String name = "";
        String enable = "true";
        String readonly = "false";
        String lines = "3";
        if (element.attributeValue("id") != null) {
          name = element.attributeValue("id");
        }
        if (element.attributeValue("name") != null) {
          name = element.attributeValue("name");
        }
        // rows is copied as given, with no check that it is a number.
        if (element.attributeValue("rows") != null) {
          lines = element.attributeValue("rows");
        }

        if ((element.attributeValue("disabled") != null) && ((element.attributeValue("disabled").equals("true")) || (element.attributeValue("disabled").equals("disabled"))))
        {
          enable = "false";
        }

        if ((element.attributeValue("readonly") != null) && ((element.attributeValue("readonly").equals("true")) || (element.attributeValue("readonly").equals("readonly"))))
        {
          readonly = "true";
        }

        if (StringUtils.isNotEmpty(name)) {
          subElement.addAttribute("name", name);
        }
        if (StringUtils.isNotEmpty(readonly)) {
          subElement.addAttribute("readonly", readonly);
        }
        if (StringUtils.isNotEmpty(lines)) {
          // The HTML rows attribute is emitted as "line", defaulting to 3.
          subElement.addAttribute("line", lines);
        }
        if (StringUtils.isNotEmpty(enable)) {
          subElement.addAttribute("enable", enable);
        }

        subElement.addText(((element.getText() == null) && (element.getText().equals("")) ? "" : element.getText()));

        name = null;
        enable = null;
        readonly = null;
        lines = null;
        subElement = null;
      }
      else if (qName.equals("form")) {
        // A form element emits nothing of its own. Its action is set on the document's msc
        // element, and its children are flattened into retXml. The output document must contain an
        // msc element, or line 1516 throws NullPointerException.
        String formPath = "";
        if (element.attributeValue("action") != null) {
          formPath = element.attributeValue("action");
        }

        // The ampersand is escaped before TransferUrl and again by EncodeUrlSpecialChar. The
        // second pass only touches & and =, so an existing %26 is not encoded twice. For example,
        // "do?a=1&b=2" ends up as "do?a%3d1%26b%3d2" after the proxy prefix.
        formPath = formPath.replace("&", "%26");
        // The msc element is looked up anywhere in retXml's document, not just under retXml.
        Element subForm = (Element)retXml.selectSingleNode("//msc");

        formPath = SpiderUtil.TransferUrl(formPath, baseUrl);

        if (!formPath.startsWith("?action=bs-transfer@mdp&url=")) {
          formPath = "?action=bs-transfer@mdp&url=" + EncodeUrlSpecialChar(formPath);
        }

        if (element.attributeValue("method") != null) {
          // The method is appended after encoding, so it reaches the proxy as its own parameter
          // rather than as part of the target URL.
          formPath = formPath + "&method=" + element.attributeValue("method");
        }

        // addAttribute replaces an existing value, so when a page has several forms or go anchors,
        // the last one converted decides the action.
        subForm.addAttribute("action", formPath).addAttribute("target", "_self");

        formPath = null;
        subForm = null;
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                retXml.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, retXml, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
      }
      else if (qName.equals("div")) {
        // A div with display:none has already returned at line 557, so only visibility:hidden
        // reaches the false branch here.
        boolean isVisible = true;
        if ((element.attributeValue("style") != null) && ((element.attributeValue("style").contains("visibility:hidden")) || (element.attributeValue("style").contains("display:none"))))
        {
          isVisible = false;
        }

        if (isVisible) {
          subElement = retXml.addElement("span");
          // A visible div becomes a full-width span. Its class rule can supply a background image
          // and a background colour.
          subElement.addAttribute("width", "100%");

          if (element.attributeValue("class") != null) {
            String currentClass = element.attributeValue("class");

            String currentClassCss = "";
            if (currentClass.indexOf(" ") > -1) {
              String[] classes = currentClass.split(" ");
              for (String cla : classes) {
                currentClassCss = SpiderUtil.getContentByRegex(css, "[#.]" + cla + "\\s*\\{([^}]+)\\}", 1);
                if (StringUtils.isNotEmpty(currentClassCss)) {
                  break;
                }
              }
            }
            else
            {
              currentClassCss = SpiderUtil.getContentByRegex(css, "[#.]" + currentClass + "\\s*\\{([^}]+)\\}", 1);
            }

            if (StringUtils.isNotEmpty(currentClassCss))
            {
              // For example, ".box{background:url(bg.png) no-repeat;}" gives "bg.png", which is
              // then resolved against baseUrl.
              String backgroundUrl = SpiderUtil.getContentByRegex(currentClassCss, "background:\\s*url\\(([^\\)]+)\\)", 1);
              if (StringUtils.isNotEmpty(backgroundUrl)) {
                backgroundUrl = SpiderUtil.TransferUrl(backgroundUrl, baseUrl);
                subElement.addAttribute("background", backgroundUrl);
              }

              String newColor = SpiderUtil.getContentByRegex(currentClassCss, "background:\\s*#([^;]+);", 1);
              if (StringUtils.isNotEmpty(newColor)) {
                if (newColor.length() == 3) {
                  newColor = newColor + newColor;
                }
                subElement.addAttribute("bgcolor", "#" + TransferShortColor(newColor));
              }
            }
          }

          iter = element.nodeIterator();
          node = null;
          nodeName = "";
          while (iter.hasNext()) {
            node = (Node)iter.next();
            nodeName = node.getName();
            if ((nodeName == null) || (nodeName.equals(""))) {
              // comment nodes (type 8) are skipped
              if ((node.getNodeType() != 8) &&
                (node.getText() != null)) {
                if (node.getText().trim().length() > 0) {
                  subElement.addText(node.getText().replace("\t", ""));
                }
              }
            }
            else
            {
              toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
            }
          }
          iter = null;
          node = null;
          nodeName = null;

          // no line break after the last child of an enclosing div
          Element elem = element.getParent();
          // Whitespace text nodes count in indexOf and content(). A div followed by trailing
          // whitespace inside its parent therefore still gets a br.
          if ((elem == null) || (!(elem.getName().equalsIgnoreCase("div"))) || (elem.indexOf(element) != elem.content().size() - 1))
            retXml.addElement("br");
        }
      }
      else if (qName.equals("anchor")) {
        // A go child supplies the form action. Its method is POST only when it says post in any
        // case, otherwise GET. Like form, this needs an msc element in the output document.
        String button_text = LocaleUtils.mdp_Resources_42;
        if (element.getText() != null) {
          button_text = element.getText().trim();
        }
        String go_url = "";
        String go_method = "GET";

        // Only direct go children are searched, and the first one found supplies both the href and
        // the method.
        if ((element.selectSingleNode("go") != null) && (((Element)element.selectSingleNode("go")).attributeValue("href") != null) && (!(((Element)element.selectSingleNode("go")).attributeValue("href").equals(""))))
        {
          go_url = ((Element)element.selectSingleNode("go")).attributeValue("href");
        }

        if ((element.selectSingleNode("go") != null) && (((Element)element.selectSingleNode("go")).attributeValue("method") != null) && (((Element)element.selectSingleNode("go")).attributeValue("method").toLowerCase().equals("post")))
        {
          go_method = "POST";
        }

        if ((go_url != null) && (!(go_url.equals("")))) {
          Element subForm = (Element)retXml.selectSingleNode("//msc");

          go_url = SpiderUtil.TransferUrl(go_url, baseUrl);
          // The URL is encoded before the prefix test, as for images.
          go_url = HttpHelper.encode(go_url);

          if (!go_url.startsWith("?action=bs-transfer@mdp&url=")) {
            go_url = "?action=bs-transfer@mdp&url=" + EncodeUrlSpecialChar(go_url);
          }

          // &method= is always appended, with GET as the default. A form adds it only when its
          // source has a method attribute.
          go_url = go_url + "&method=" + go_method;

          subForm.addAttribute("action", go_url).addAttribute("target", "_self");

          subForm = null;
        }
        go_url = null;
        go_method = null;

        // Each postfield under the anchor, at any depth, becomes a hidden input. This is the same
        // output as in toMsc2.
        List list = element.selectNodes(".//postfield");
        subElement = null;
        String var = "";
        String value = "";
        for (int i = 0; i < list.size(); i++) {
          subElement = (Element)list.get(i);
          var = subElement.attributeValue("name");
          value = subElement.attributeValue("value");
          retXml.addElement("input").addAttribute("name", var).addAttribute("type", "hidden").addAttribute("value", value);
        }

        retXml.addElement("input").addAttribute("name", "btnOk").addAttribute("type", "submit").addAttribute("value", button_text).addAttribute("caption", button_text);

        button_text = null;
        list = null;
        subElement = null;
        var = null;
        value = null;
      }
      else if (qName.equals("button")) {
        // Unlike toMsc2, a button with onclick still becomes an input here, and the onclick value
        // is not read.
        String name = "";
        if (element.attributeValue("id") != null) {
          name = element.attributeValue("id");
        }
        if (element.attributeValue("name") != null) {
          name = element.attributeValue("name");
        }

        String caption = element.getStringValue();

        String value = "";
        if (element.attributeValue("value") != null) {
          value = element.attributeValue("value");
        }

        if (caption.equals("")) {
          caption = LocaleUtils.mdp_Resources_43;
        }
        retXml.addElement("input").addAttribute("name", name).addAttribute("type", "button").addAttribute("value", value).addAttribute("caption", caption);

        name = null;
        caption = null;
        value = null;
      }
      else if (qName.equals("tr")) {
        // Table cells are flattened into retXml, with one br after each row.
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                retXml.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, retXml, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
        retXml.addElement("br");
      }
      else if ((qName.equals("body")) || (qName.equals("wml"))) {
        // Both body and wml become a body element, and their children are converted inside it.
        // toMsc2 instead leaves its body marker empty.
        subElement = retXml.addElement("body");
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                subElement.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, subElement, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
      }
      else if (qName.equals("label")) {
        // A label emits no element of its own. Its text and child controls go straight into
        // retXml.
        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                retXml.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, retXml, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
      }
      else if (qName.equals("title")) {
        // The head and title are reused when present, so a later title or card replaces the text
        // set by an earlier one.
        Element head = (Element)retXml.selectSingleNode("//msc/head");
        if (head == null) {
          // The output document must contain an msc element, and the head is created under the
          // first one found.
          head = ((Element)retXml.selectSingleNode("//msc")).addElement("head");
        }

        Element title = null;
        if (head.element("title") == null) {
          title = head.addElement("title");
        } else {
          title = head.element("title");
        }

        // The title uses the element's direct text, untrimmed. An empty title gets the default
        // text.
        String title_text = element.getText();
        if ((title_text == null) || ("".equals(title_text)))
        {
          title_text = LocaleUtils.mdp_Resources_26;
        }
        title.setText(title_text);
      } else if (qName.equals("card")) {
        Element head = (Element)retXml.selectSingleNode("//msc/head");
        if (head == null) {
          head = ((Element)retXml.selectSingleNode("//msc")).addElement("head");
        }

        Element title = null;
        if (head.element("title") == null) {
          title = head.addElement("title");
        } else {
          title = head.element("title");
        }

        // A card's title comes from its title attribute, and its content is then flattened into
        // retXml.
        String title_text = element.attributeValue("title");
        if ((title_text == null) || ("".equals(title_text)))
        {
          title_text = LocaleUtils.mdp_Resources_26;
        }
        title.setText(title_text);

        iter = element.nodeIterator();
        node = null;
        nodeName = "";
        while (iter.hasNext()) {
          node = (Node)iter.next();
          nodeName = node.getName();
          if ((nodeName == null) || (nodeName.equals(""))) {
            if (node.getText() != null) {
              if (node.getText().trim().length() > 0) {
                retXml.addText(node.getText().replace("\t", ""));
              }
            }
          }
          else
            toMsc3((Element)node, retXml, align, baseUrl, transfer_type, css);
        }
        iter = null;
        node = null;
        nodeName = null;
      }
      else
      {
        // Unknown elements are unwrapped and their children go straight into retXml. Hidden ones
        // are dropped together with their children.
        boolean isVisible = true;
        if ((element.attributeValue("style") != null) && ((element.attributeValue("style").contains("visibility:hidden")) || (element.attributeValue("style").contains("display:none"))))
        {
          isVisible = false;
        }

        if (isVisible) {
          iter = element.nodeIterator();
          node = null;
          nodeName = "";
          while (iter.hasNext()) {
            node = (Node)iter.next();
            nodeName = node.getName();
            if ((nodeName == null) || (nodeName.equals(""))) {
              if (node.getText() != null) {
                if (node.getText().trim().length() > 0) {
                  retXml.addText(node.getText().replace("\t", ""));
                }
              }
            }
            else
              toMsc3((Element)node, retXml, align, baseUrl, transfer_type, css);
          }
          iter = null;
          node = null;
          nodeName = null;
        }
      }
    }
  }

  /**
   * Named colours are matched case-insensitively and mapped to hex. Unknown names and hex values
   * pass through unchanged. Null or empty input becomes "#000000".
   */
  private static String CheckColor(String color)
  {
    if ((color != null) && (!("".equals(color)))) {
      // Each test lowercases the input again. For example, "Navy" gives "#000080", while "#abc" or
      // "purple" is returned as it is.
      if (color.toLowerCase().equals("red")) {
        color = "#FF0000";
      } else if (color.toLowerCase().equals("black")) {
        color = "#000000";
      } else if (color.toLowerCase().equals("blue")) {
        color = "#0000FF";
      } else if (color.toLowerCase().equals("yellow")) {
        color = "#FFFF00";
      } else if (color.toLowerCase().equals("navy")) {
        color = "#000080";
      } else if (color.toLowerCase().equals("red")) {
        color = "#FF0000";
      } else if (color.toLowerCase().equals("green")) {
        color = "#008000";
      } else if (color.toLowerCase().equals("limi")) {
        color = "#00FF00";
      } else if (color.toLowerCase().equals("olive")) {
        color = "#808000";
      } else if (color.toLowerCase().equals("teal")) {
        color = "#008080";
      } else if (color.toLowerCase().equals("gray")) {
        color = "#808080";
      } else if (color.toLowerCase().equals("white")) {
        color = "#FFFFFF";
      }
    }
    else {
      color = "#000000";
    }
    return color;
  }

  /**
   * This expands shorthand hex by doubling each character and keeping '#' single. For example,
   * "f0a" becomes "ff00aa" and "#f0a" becomes "#ff00aa". Input of 6 or more characters is returned
   * unchanged.
   */
  public static String TransferShortColor(String scolor)
  {
    // A null argument throws NullPointerException at this length check.
    if (scolor.length() >= 6) {
      return scolor;
    }
    char[] chars = scolor.toCharArray();
    StringBuffer sb = new StringBuffer();
    // Every non-'#' character is doubled, whatever the length below 6, so "ab" becomes "aabb".
    for (char c : chars) {
      if (c == '#') {
        sb.append("#");
      } else {
        sb.append(String.valueOf(c));
        sb.append(String.valueOf(c));
      }
    }
    return sb.toString();
  }

  /**
   * Only & and = are escaped, so a target URL's own query separators are not read as parameters of
   * the outer ?action= link. For example, "a=1&b=2" becomes "a%3d1%26b%3d2".
   */
  public static String EncodeUrlSpecialChar(String t)
  {
    // Neither replacement produces the other character, so the order of the two steps does not
    // matter. Characters such as ?, # and spaces are left as they are, so "p?q=a b" becomes
    // "p?q%3da b". A null argument throws NullPointerException.
    t = t.replace("&", "%26");
    t = t.replace("=", "%3d");
    return t;
  }
}
