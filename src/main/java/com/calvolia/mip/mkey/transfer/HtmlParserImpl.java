/*
 * Converts a dom4j tree of HTML, plus WML tags such as card, anchor, go and postfield, into a
 * second dom4j tree in a reduced markup, one element at a time. parseChildNodes walks a source
 * element's child nodes and looks up each element's lower-cased name in mapTags. It hands the
 * element, wrapped in a ParseInput with the shared data source, to the matching IParser, which
 * appends output under the given target parent and usually calls parseChildNodes again for its own
 * children. Text nodes are copied with tabs removed, and elements with no map entry are dropped
 * together with their subtree. Besides writing under the local parent, several parsers set shared
 * state on the target document's root element: the action attribute (button-like inputs, form,
 * anchor) and head/title (card), so the order in which tags are met decides which value is kept.
 */
package com.calvolia.mip.mkey.transfer;

import com.calvolia.mip.mkey.util.CssStyleUtil;
import com.calvolia.mip.mkey.util.ParseUtil;
import com.calvolia.mip.mkey.util.URLUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class HtmlParserImpl {

	/**
	 * Used only for debug messages about unsupported font sizes and node types that are skipped.
	 */
	private static Logger log = Logger.getLogger(HtmlParserImpl.class);
	
	/**
	 * Shared parser instances that the static block below registers in mapTags. Each parser class
	 * declares no fields, so one instance per class serves every lookup. Java runs static
	 * initializers in textual order and the static block comes last, so all of these are set
	 * before they are put into the map.
	 */
	public static final IParser DEFAULT = new DefaultParser();
	public static final IParser P = new PParser();
	public static final IParser DIV = new DivParser();
	public static final IParser BR = new BrParser();
	public static final IParser H = new HParser();
	public static final IParser HR = new HrParser();
	public static final IParser BUTTON = new ButtonParser();
	public static final IParser INPUT = new InputParser();
	public static final IParser TEXTAREA = new TextAreaParser();
	public static final IParser SELECT = new SelectParser();
	public static final IParser TABLE = new TableParser();
	public static final IParser A = new AParser();
	public static final IParser II = new IIParser();
	public static final IParser U = new UParser();
	public static final IParser STRONG = new StrongParser();
	public static final IParser FONT = new FontParser();
	public static final IParser IMG = new ImgParser();
	public static final IParser FRAME = new FrameParser();
	public static final IParser THEAD = new THeadParser();
	public static final IParser TFOOT = new TFootParser();
	public static final IParser TBODY = new TBodyParser();
	public static final IParser TR = new TrParser();
	public static final IParser TH = new ThParser();
	public static final IParser TD = new TdParser();
	public static final IParser UL = new UlParser();
	public static final IParser OL = new OlParser();
	public static final IParser DL = new DlParser();
	public static final IParser LI = new LiParser();
	public static final IParser DT = new DtParser();
	public static final IParser DD = new DdParser();
	public static final IParser FORM = new FormParser();
	public static final IParser BLOCKQUOTE = new BlockQuoteParser();
	public static final IParser BIG = new BigParser();
	public static final IParser SMALL = new SmallParser();
	public static final IParser CENTER = new CenterParser();
	public static final IParser EM = new EmParser();
	public static final IParser FIELDSET = new FieldSetParser();
	public static final IParser LABEL = new LabelParser();
	public static final IParser LEGEND = new LegendParser();
	public static final IParser SUB = new SubParser();
	public static final IParser SUP = new SupParser();
	public static final IParser CARD = new CardParser();
	public static final IParser GO = new GoParser();
	public static final IParser ANCHOR = new AnchorParser();
	public static final IParser POSTFIELD = new PostfieldParser();
	public static final IParser XMP = new XmpParser();
	public static final IParser ISINDEX = new IsindexParser();
	public static final IParser Q = new QParser();
	
	/**
	 * Maps tag names to parsers and is filled once by the static block. Keys must be lower case
	 * because parseChildNodes lower-cases element names before the lookup. A tag with no entry is
	 * skipped together with all its children. ConcurrentHashMap rejects null values, so putting a
	 * parser constant that is not yet initialized would throw.
	 */
	public static ConcurrentHashMap<String, IParser> mapTags = new ConcurrentHashMap<String, IParser>();
	
	/**
	 * Fallback for tags kept only for their content: the children go into a plain span, so their
	 * text and any mapped nested tags survive without styling of their own. The span is added even
	 * when the source element is empty.
	 */
	public static class DefaultParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			Element elemSpan = elemParent.addElement("span");
			if(elemSrc.hasContent()){
				parseChildNodes(elemSpan, elemSrc, input.getDataSource());
			}
		}
	}
	
	/**
	 * Emits output only when the paragraph has content, so an empty p leaves nothing in the target
	 * tree.
	 */
	public static class PParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			//当标签中有内容的时候再转换
			if(elemSrc.hasContent()){		
				Element elemSpan = elemParent.addElement("span");
				// text-align: is looked up in the stylesheet text with the element's id as the key
				// passed to CssStyleUtil; the element's own style attribute is not consulted here.
				String align=CssStyleUtil.getValueFromStyleCss(elemSrc.attributeValue("id"), source.getStyleCss(), "text-align:");
				elemSpan.addAttribute("align", align);
				elemSpan.addAttribute("width", "100%");
					parseChildNodes(elemSpan, elemSrc, input.getDataSource());
			}
		}
	}
	/**
	 * Maps a div to a span carrying width, visibility, background image and background colour,
	 * then parses the children into that span.
	 */
	public static class DivParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemDiv = input.getCurrentElement();
			// Falls back to an empty stylesheet string when the data source is null, so the CSS
			// helpers below receive a non-null string.
			String styleCss="";
			HTMLDataSource dataSource=(HTMLDataSource)input.getDataSource();
			if(dataSource!=null){
				styleCss=dataSource.getStyleCss();
			}
			Element elemSpan = elemParent.addElement("span");
			// The value CssStyleUtil returns for the width attribute name and the width: style key
			// is copied only when it is non-empty.
			String width = CssStyleUtil.getValueFromAttributeOrStyle(elemDiv, "width", "width:", styleCss);
			if(StringUtils.isNotEmpty(width)){
				elemSpan.addAttribute("width", width);
			}
			boolean isVisible=CssStyleUtil.isVisible(elemDiv, ((HTMLDataSource)input.getDataSource()).getStyleCss());
			// Only a hidden div is marked; a visible one carries no visible attribute at all.
			if(!isVisible){
				elemSpan.addAttribute("visible", "false");
			}
			//处理背景图片
			CssStyleUtil.processBackground(elemDiv, elemSpan, styleCss, dataSource.getBaseUrl());
			//处理背景颜色
			CssStyleUtil.processBackgroundColor(elemDiv, elemSpan, styleCss);
			// Copies the source id onto the span as it is.
			elemSpan.addAttribute("id", elemDiv.attributeValue("id"));
			parseChildNodes(elemSpan, elemDiv,dataSource);
		}
	}
	
	/**
	 * Emits an empty br; the source element's attributes and children are ignored.
	 */
	public static class BrParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			elemParent.addElement("br");
		}
	}
	
	public static class HParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			String tag=elemSrc.getName();
			String flag = "";
			String size="m";
			// flag is the text after the first 'h' in the tag name, for example "h3" gives "3".
			flag = tag.substring(tag.indexOf("h")+1);
			Element elemFont = elemParent.addElement("font");
			// h1 and h2 map to xl, h3 to l, h5 to s and h6 to xs; h4 keeps the initial "m". size
			// is never empty, so the size attribute is always written.
			if(flag.equals("1")|| flag.equals("2")){
				size = "xl";
			}else if(flag.equals("3")){
				size = "l";
			}else if(flag.equals("5")){
				size = "s";
			}else if(flag.equals("6")){
				size = "xs";
			}
			if(StringUtils.isNotEmpty(size)){
				elemFont.addAttribute("size",size);
			}
				parseChildNodes(elemFont, elemSrc, input.getDataSource());
			// The br after the heading makes the following content start on a new line.
			elemParent.addElement("br");
		}
	}
	
	public static class HrParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			Element elemH = elemParent.addElement("hr");  
			String size="1", color="#000000";
			// A size is written only when the element has a size attribute or a style containing
			// font-size:. An hr with neither gets no size attribute, even though size starts as
			// "1".
			if(elemSrc.attributeValue("size") != null || (elemSrc.attributeValue("style")!=null && elemSrc.attributeValue("style").contains("font-size:"))){
				// The inline style wins over the size attribute. The value is everything after
				// "font-size:" up to the next ';', for example style "font-size:3;color:red" gives
				// "3".
				if(elemSrc.attributeValue("style")!=null && elemSrc.attributeValue("style").contains("font-size:")){
					size=elemSrc.attributeValue("style").substring(elemSrc.attributeValue("style").indexOf("font-size:")+10);
					if(size.contains(";")){
						size=size.substring(0, size.indexOf(";"));
					}
					
				}else if(elemSrc.attributeValue("size")!=null){
					size = elemSrc.attributeValue("size");
				}
				if(StringUtils.isNotEmpty(size)){
					elemH.addAttribute("size", size);
				}
			}
			// Colour follows the same pattern: style color: first, then the color attribute. For
			// example "color:red" yields "red" before conversion, and an hr with neither gets no
			// color attribute.
			if(elemSrc.attributeValue("color") != null || (elemSrc.attributeValue("style")!=null && elemSrc.attributeValue("style").contains("color:"))){
				if(elemSrc.attributeValue("style")!=null && elemSrc.attributeValue("style").contains("color:")){
					color=elemSrc.attributeValue("style").substring(elemSrc.attributeValue("style").indexOf("color:")+6);
					if(color.contains(";")){
						color=color.substring(0, color.indexOf(";"));
					}
				}else if(elemSrc.attributeValue("color")!=null){
					color = elemSrc.attributeValue("color");
				}
				//目前暂不支持一些颜色的转换
				color = ParseUtil.transferColorNameToHexString(color, "#000000");
				if(StringUtils.isNotEmpty(color)){
					elemH.addAttribute("color",color);
				}
			}
		}
	}
	
	/**
	 * Turns a button into a submit input named dh_operate_xpath whose value is an XPath built to
	 * find the source button again in the source tree.
	 */
	public static class ButtonParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			Element elemButton = elemParent.addElement("input");
			// 解析按钮ID
			String id = "";
			String name = "";
			if (elemSrc.attributeValue("id") != null) {
				id = elemSrc.attributeValue("id");
			}
			if (elemSrc.attributeValue("name") != null) {
				name = elemSrc.attributeValue("name");
			}

			// 解析按钮的说明文字
			String caption = elemSrc.getStringValue();
			String value = "";
			if (elemSrc.attributeValue("value") != null) {
				value = elemSrc.attributeValue("value");
			}
			if (caption.equals("")) {
				caption = "确定";
			}
			// A non-empty id replaces name, so the name branch below is reached only for buttons
			// that have no id.
			if (StringUtils.isNotEmpty(id)) {
				name = id;
			} 
			
			// 设置按钮类型
			String type = "";
			if (elemSrc.attributeValue("type") != null) {
				type = elemSrc.attributeValue("type");
			}
			elemButton.addAttribute("caption", caption);
			// The source type is never copied; the output is always a submit input named
			// dh_operate_xpath.
			elemButton.addAttribute("type", "submit");
			elemButton.addAttribute("name", "dh_operate_xpath");
			Element  elemSrcParent=elemSrc.getParent();
			String xpath="/";
			// Walks from the button's parent up to the root and prepends "//name[n]" for each
			// ancestor. n is the 1-based position among same-named elements under that ancestor's
			// own parent, and the root gets [1] because it has no parent. A button in the second
			// div of body under html yields "//html[1]//body[1]//div[2]/".
			while(elemSrcParent !=null){
				//计算节点在父节点中的位置
				int index=0;
				if(elemSrcParent.getParent()!=null){
					Element elemParentParent=elemSrcParent.getParent();
					List list=elemParentParent.selectNodes(elemSrcParent.getName());
					index=list.indexOf(elemSrcParent);
				}
				xpath = "//"+elemSrcParent.getName()+"["+(index+1)+"]"+xpath;
				elemSrcParent=elemSrcParent.getParent();
			}
			// The predicate uses the first non-empty of id, name, value and type; for example id
			// "ok" gives ".../button[@id='ok']". With none of these set, no value attribute is
			// written.
			if(StringUtils.isNotEmpty(id)){
				elemButton.addAttribute("value", xpath+"button[@id='"+id+"']");
			}else if(StringUtils.isNotEmpty(name)){
				elemButton.addAttribute("value", xpath+"button[@name='"+name+"']");
			}else if(StringUtils.isNotEmpty(value)){
				elemButton.addAttribute("value", xpath+"button[@value='"+value+"']");
			}else if(StringUtils.isNotEmpty(type)){
				elemButton.addAttribute("value", xpath+"button[@type='"+type+"']");
			}
		}
	}
	
	/**
	 * Turns a link into one output a or img per child node, all sharing the resolved href and
	 * target.
	 */
	public static class AParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			String baseUrl=source.getBaseUrl();
			String href = "";
			// The target defaults to _blank when the attribute is absent.
			String target = "_blank";
			if (elemSrc.attributeValue("href") != null) {
				href = elemSrc.attributeValue("href");
			}
			//解析target属性值
			if (elemSrc.attributeValue("target") != null) {
				target = elemSrc.attributeValue("target");
			}
			String onclick="";
			if (elemSrc.attributeValue("onclick") != null) {
					onclick = elemSrc.attributeValue("onclick");
			}
			// A bare "#" href becomes empty and then goes through URLUtil.TransferUrl like any
			// other plain href.
			if(href.equals("#")){
				href="";
			}
			// A javascript: href is stripped by processScriptCode, URL-escaped and wrapped in a
			// bs-script request that carries the document id. For example "javascript:return go()"
			// sends script "go()".
			if (href.startsWith("javascript:")) {
				//去掉return关键字
				href = processScriptCode(href);
				href="?action=bs-script@mdp&script="+URLUtil.EncodeUrlSpecialChar(href)+"&dh_documentId="+source.getDocumentId();
			}else if(StringUtils.isNotEmpty(onclick)){
				onclick = processScriptCode(onclick);
				onclick="?action=bs-script@mdp&script="+URLUtil.EncodeUrlSpecialChar(onclick)+"&dh_documentId="+source.getDocumentId();
				href=onclick;
			}else {
				href=URLUtil.TransferUrl(href,baseUrl,false,"utf-8");
			}
			
			//一个A里面可以有N个文字、图片夹杂
			List<Node> list = elemSrc.content();
			for(Node node : list){
				if(node.getNodeType()==Node.ELEMENT_NODE){
					if(node.getName().equalsIgnoreCase("img")){
						processImgElement(elemParent, (Element) node, href, target, input);
					} else {
						processAElement(elemParent, node, href, target);
					}
				}else{
					processAElement(elemParent, node, href, target);
				}
			}
		}
	}
	
	/**
	 * Appends one a holding the node's full string value. An empty href leaves the link without an
	 * href attribute, and an empty target falls back to _blank.
	 */
	public static void processAElement(Element elemParent, Node node, String href, String target){
		Element elemA = elemParent.addElement("a");
		if(StringUtils.isNotEmpty(href)) {
			elemA.addAttribute("href", href);
		}
		if(StringUtils.isNotEmpty(target)) {
			elemA.addAttribute("target", target);
		} else {
			elemA.addAttribute("target", "_blank");
		}
		elemA.setText(node.getStringValue());		
	}
	
	/**
	 * Appends an img carrying the link's href and target, with _self as the target fallback, then
	 * adds the resolved src and the size.
	 */
	public static void processImgElement(Element elemParent, Element elemSrc, String href, String target, ParseInput input){
		Element elemImg = elemParent.addElement("img");
		HTMLDataSource source=(HTMLDataSource)input.getDataSource();
		
		if(StringUtils.isNotEmpty(href)) {
			elemImg.addAttribute("href", href);
		}
		if(StringUtils.isNotEmpty(target)) {
			elemImg.addAttribute("target", target);
		} else {
			elemImg.addAttribute("target", "_self");
		}
		
		String src = elemSrc.attributeValue("src");
		// The img has already been added, so a child img without src still leaves an img with href
		// and target but no src.
		if (StringUtils.isEmpty(src)) {
			return;
		}
		src=URLUtil.TransferUrl(src,source.getBaseUrl());
		elemImg.addAttribute("src", src);

		// 解析图片的宽度
		String width = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc,
				"width", "width:", source.getStyleCss());
		// 解析图片的高度
		String height = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc,
				"height", "height:", source.getStyleCss());
		// Surrounding whitespace and every "px" are removed from width and height, for example "
		// 120px" gives "120".
		if (width != null) {
			elemImg.addAttribute("width", width.trim().replace("px", ""));
		}
		if (height != null) {
			elemImg.addAttribute("height", height.trim().replace("px", ""));
		}		
	}


	
	/**
	 * Copies an image with its src resolved against the base URL, a random suffix on the src, and
	 * width and height without "px".
	 */
	public static class ImgParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			// The output img is added before the src check, so an img without src still leaves an
			// empty img element.
			Element elemImg = elemParent.addElement("img");

			String src = elemSrc.attributeValue("src");
			if (StringUtils.isEmpty(src)) {
				return;
			}
			src=URLUtil.TransferUrl(src,source.getBaseUrl());
			//在地址后追加随机数，避免使用缓存
			Random rnd=new Random();
			if(src.indexOf("?")>-1){
				src=src+"&"+rnd.nextFloat();
			}else{
				src=src+"?"+rnd.nextFloat();
			}
			elemImg.addAttribute("src", src);

			// 解析图片的宽度
			String width = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc,
					"width", "width:", source.getStyleCss());
			// 解析图片的高度
			String height = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc,
					"height", "height:", source.getStyleCss());
			if (width != null) {
				elemImg.addAttribute("width", width.trim().replace("px", ""));
			}
			if (height != null) {
				elemImg.addAttribute("height", height.trim().replace("px", ""));
			}
		}
	}
	
	
	/**
	 * Maps HTML and CSS font sizes onto the five-step scale xs, s, m, l, xl, converts colour names
	 * to hex, and parses the children into the font.
	 */
	public static class FontParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			Element elemFont = elemParent.addElement("font");
			// The raw value is whatever CssStyleUtil returns for the size attribute name and the
			// font-size: style key.
			String size = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc, "size", "font-size:", source.getStyleCss());
			if (StringUtils.isNotEmpty(size)) {	
				try {
				// px and pt values share one scale, applied to the integer before the unit: up to
				// 5 is xs, 6 to 12 is s, 16 to 19 is l, and everything else (13 to 15, and 20 and
				// up) is xl. For example "14px" gives xl and "18pt" gives l.
				if (size.indexOf("px") > -1) {
					size = size.substring(0, size.indexOf("px"));
					if (Integer.parseInt(size) <= 5) {
						size = "xs";
					} else if (Integer.parseInt(size) <= 12 && Integer.parseInt(size) > 5) {
						size = "s";
					} else if (Integer.parseInt(size) >= 16 && Integer.parseInt(size) < 20) {
						size = "l";
					} else {
						size = "xl";
					}

				} else if (size.indexOf("pt") > -1) {
					size = size.substring(0, size.indexOf("pt"));
					if (Integer.parseInt(size) <= 5) {
						size = "xs";
					} else if (Integer.parseInt(size) <= 12 && Integer.parseInt(size) > 5) {
						size = "s";
					} else if (Integer.parseInt(size) >= 16 && Integer.parseInt(size) < 20) {
						size = "l";
					} else {
						size = "xl";
					}

				} else if (size.equals("xx-large")) {
					size = "xl";
				} else if (size.equals("xx-small")) {
					size = "xs";
				} else if (size.equals("small") || size.equals("smaller")) {
					size = "s";
				} else if (size.equals("large") || size.equals("larger")) {
					size = "l";
				} else if (size.indexOf("+") > -1) {
					size = size.substring(size.indexOf("+") + 1);
					if (Integer.parseInt(size) <= 4) {
						size = "l";
					} else {
						size = "xl";
					}
				} else if (size.indexOf("-") > -1) {
					size = size.substring(size.indexOf("-") + 1);
					if (Integer.parseInt(size) <= 4) {
						size = "s";
					} else {
						size = "xs";
					}

				} else if (Integer.parseInt(size) <= 4) {
					size = "l";
				} else {
					size = "xl";
				}
				elemFont.addAttribute("size",size);
				} catch (NumberFormatException e) {
					log.debug("Unsupported font size: " + size);
				}
			}
			String color = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc, "color", "color:", source.getStyleCss());
			if(StringUtils.isNotEmpty(color)){
				// Named colours go through getHexColorByColorName; values that already start with
				// '#' pass through unchanged.
				color = getHexColorByColorName(color);
				elemFont.addAttribute("color",color);
			}
				//处理内容
			parseChildNodes(elemFont, elemSrc, input.getDataSource());
		}
	}
	
	/**
	 * Also registered for b. The colour is looked up in the stylesheet text with the class
	 * attribute as key. When a colour is found, the children go into a font inside the strong;
	 * otherwise they go straight into the strong.
	 */
	public static class StrongParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			String styleCss=((HTMLDataSource)input.getDataSource()).getStyleCss();
			Element elemSrc = input.getCurrentElement();
			Element elemStrong = elemParent.addElement("strong");
			String className = elemSrc.attributeValue("class");
			String color = CssStyleUtil.getValueFromStyleCss(className, styleCss, "color:");
			if (StringUtils.isNotEmpty(color)) {
				Element elemFont = elemStrong.addElement("font");
				// The colour is widened by transferShortColorToLongColor and prefixed with '#',
				// for example "f0c" becomes "#ff00cc".
				elemFont.addAttribute("color", "#"+transferShortColorToLongColor(color));
				parseChildNodes(elemFont, elemSrc, input.getDataSource());
			}else{
				parseChildNodes(elemStrong, elemSrc, input.getDataSource());
			}
		}
	}
	
	/**
	 * Values of six or more characters are returned unchanged. Shorter ones have every character
	 * except '#' doubled, for example "#abc" gives "#aabbcc" and "abc" gives "aabbcc".
	 */
	public static String transferShortColorToLongColor(String shortColor){
		if(shortColor.length() >= 6){
			return shortColor;
		}
		char[] chars = shortColor.toCharArray();
		StringBuffer sb = new StringBuffer();
		for(char ch : chars){
			if(ch =='#'){
				sb.append("#");
			}else{
				sb.append(String.valueOf(ch));
				sb.append(String.valueOf(ch));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Also registered for ins. Wraps the children in u and adds visible=false when CssStyleUtil
	 * reports the element as hidden.
	 */
	public static class UParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemU = elemParent.addElement("u");
			Element elemSrc=input.getCurrentElement();
			boolean isVisible=CssStyleUtil.isVisible(elemSrc, ((HTMLDataSource)input.getDataSource()).getStyleCss());
			if(!isVisible){
				elemU.addAttribute("visible", "false");
			}
			parseChildNodes(elemU, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Works like UParser but emits i. It is also registered for i, address, dfn, var and cite.
	 */
	public static class IIParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemI = elemParent.addElement("i");
			Element elemSrc=input.getCurrentElement();
			boolean isVisible=CssStyleUtil.isVisible(elemSrc, ((HTMLDataSource)input.getDataSource()).getStyleCss());
			if(!isVisible){
				elemI.addAttribute("visible", "false");
			}
			parseChildNodes(elemI, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Adds no wrapper element: the item's children go straight into the parent, followed by a br.
	 * When the item has a non-empty float value, a single space follows instead, so floated items
	 * run on one line.
	 */
	public static class LiParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
			String strFloat=CssStyleUtil.getValueFromAttributeOrStyle(elemSrc, "float", "float:", ((HTMLDataSource)input.getDataSource()).getStyleCss());			
			if(StringUtils.isEmpty(strFloat)){
				elemParent.addElement("br");
			}else{
				elemParent.addText(" ");
			}
		}
	}
	
	public static class InputParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			// A missing or empty type attribute is treated as text.
			String type = "text";
			if(elemSrc.attributeValue("type")!=null){
				type=elemSrc.attributeValue("type");
			}
			if(StringUtils.isEmpty(type)){
				type="text";
			}
			//如果file标签就直接转到fileset标签
			if(type.equalsIgnoreCase("file")){
				Element elemFileSet = elemParent.addElement("fileset");
				String name = "";
				if(elemSrc.attributeValue("name")!=null){
					name=elemSrc.attributeValue("name");
				}
				if(StringUtils.isNotEmpty(name)){
					elemFileSet.addAttribute("name", name);
				}
			}else{
				
				Element elemInput = elemParent.addElement("input");
				// 获取id,name,value,class和size属性的值
				String id = "";
				String name = "";
				String value = "";
				String width="";
				String size = "";
				String cssClass="";
				//平台默认是启用
				boolean enable=true;
				if (elemSrc.attributeValue("id") != null) {
					id = elemSrc.attributeValue("id");
				}
				if (elemSrc.attributeValue("name") != null) {
					name = elemSrc.attributeValue("name");
				}
				if (elemSrc.attributeValue("value") != null) {
					value = elemSrc.attributeValue("value");
				}
				if (elemSrc.attributeValue("class") != null) {
					cssClass = elemSrc.attributeValue("class");
				}
				// A non-empty id overrides name, as in ButtonParser.
				if (StringUtils.isNotEmpty(id)){
					name=id;
				}
				//isVisible是true不加可见属性,false再加可见属性
				boolean isVisible=CssStyleUtil.isVisible(elemSrc, ((HTMLDataSource)input.getDataSource()).getStyleCss());
				if(!isVisible){
					elemInput.addAttribute("visible", "false");
				}
				if (elemSrc.attributeValue("size") != null) {
					size = elemSrc.attributeValue("size");
				}
				// 解析是否禁止该文本框
				if(elemSrc.attributeValue("disabled") != null){
					// disabled counts only when it equals "true" or "disabled", ignoring case.
					if(elemSrc.attributeValue("disabled").equalsIgnoreCase("true") || elemSrc.attributeValue("disabled").equalsIgnoreCase("disabled") ){
						enable=false;
					}
				}
				// type is written here and overwritten later for button-like inputs, because
				// dom4j's addAttribute replaces an existing attribute of the same name.
				elemInput.addAttribute("type",type);
				if (StringUtils.isNotEmpty(name)) {
					elemInput.addAttribute("name",name);
				}
				if (StringUtils.isNotEmpty(value)) {
					elemInput.addAttribute("value",value);
				}
				// 解析文本型输入框
				if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password")){
					boolean readonly = false;
					// 解析是否只读该文本框
					if(elemSrc.attributeValue("readonly") != null){
						if(elemSrc.attributeValue("readonly").equalsIgnoreCase("true") || elemSrc.attributeValue("readonly").equalsIgnoreCase("readonly") ){
							readonly = true;
						}
					}
					// 解析输入框的宽度
					width=CssStyleUtil.getValueFromAttributeOrStyle(elemSrc, "width", "width:",source.getStyleCss());
					if(width!=null){
						width=width.trim().replace("px", "");
					}
					// An explicit width wins. Otherwise a numeric size is multiplied by 15, so
					// size "20" gives width "300"; a non-numeric size adds no width.
					if (StringUtils.isNotEmpty(width)) {
						elemInput.addAttribute("width",width);
					} else if (StringUtils.isNotEmpty(size)) {
						//当width样式没有时按照size来计算width属性
						if (StringUtils.isNumeric(size)) {
							int intWidth = Integer.parseInt(size) * 15;
							elemInput.addAttribute("width", String.valueOf(intWidth));
						}
					}
					if(readonly){
						elemInput.addAttribute("readonly", "true");
					}
					//如果不可用
					if(!enable){
						elemInput.addAttribute("enable", "false");
					}
				}else if(type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("button") || type.equalsIgnoreCase("image") || type.equalsIgnoreCase("reset")){
					elemInput.addAttribute("type", "submit");
					// Every button-like input sets the target root's action to a bs-execute
					// request, replacing any action set earlier, for example by FormParser.
					elemInput.getDocument().getRootElement().addAttribute("action","?action=bs-execute@mdp");
					//根据elemSrc计算XPATH作为按钮的值
					elemInput.addAttribute("name", "dh_operate_xpath");
					String xpath="";
					// The index is the element's zero-based position among all same-named elements
					// in the data source's source document, so the third input in the page yields
					// "//input[2]". This XPath replaces the value attribute written above.
					xpath="//"+elemSrc.getName()+"["+(source.getData().selectNodes("//"+elemSrc.getName()).indexOf(elemSrc))+"]";
					elemInput.addAttribute("value",xpath);
					String caption="";
					// The caption is the original value, else the title attribute, else "按钮".
					if(StringUtils.isNotEmpty(value)){
						caption=value;
					}
					if(StringUtils.isEmpty(caption)){
						if(elemSrc.attributeValue("title")!=null){
							caption=elemSrc.attributeValue("title");
						}else{
							caption="按钮";
						}
					}
					if(!enable){
						elemInput.addAttribute("enable", "false");
					}
					if(StringUtils.isNotEmpty(caption)){
						elemInput.addAttribute("caption", caption);
					}
				}else if(type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("radio")){
					String caption="";
					if (elemSrc.attributeValue("caption") != null) {
						if(!"".equals(elemSrc.attributeValue("caption"))){
							caption = elemSrc.attributeValue("caption");
						}
					}
					String checked="false";
					if(elemSrc.attributeValue("checked")!=null){
						// checked is matched case-sensitively, unlike disabled. Because checked is
						// never empty, the checked attribute is always written as "true" or
						// "false".
						if(elemSrc.attributeValue("checked").equals("true") || elemSrc.attributeValue("checked").equals("checked")){
							checked="true";
						}
					}
					if(!enable){
						elemInput.addAttribute("enable", "false");
					}
					if(StringUtils.isNotEmpty(checked)){
						elemInput.addAttribute("checked", checked);
					}
					if(StringUtils.isNotEmpty(caption)){
						elemInput.addAttribute("caption", caption);
					}
				}
			}
		}
	}
	
	/**
	 * Copies a textarea's name, rows, disabled and readonly state, visibility and own text into a
	 * textarea element.
	 */
	public static class TextAreaParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			Element elemTextarea = elemParent.addElement("textarea");
			String name = "", enable = "", readonly = "", lines = "";
			// 解析文件描述框的name属性
			name = elemSrc.attributeValue("name");
			if(StringUtils.isEmpty(name)){
				name = elemSrc.attributeValue("id");
				if(name==null){
					name = "";
				}
			}
			// 解析文件描述框的行数
			lines = elemSrc.attributeValue("rows");
			// "%" and ";" are removed from rows, and a missing or empty value defaults to 3. The
			// result is written as the line attribute.
			if(lines!=null){
				lines = lines.replace("%", "").replace(";", "");
			}
			if(StringUtils.isEmpty(lines)){
				lines = "3";
			}
			// 解析是否启用该文本框
			enable = elemSrc.attributeValue("disabled");
			// Both enable and readonly always end up as "true" or "false", so both attributes are
			// always written.
			if(StringUtils.isNotEmpty(enable) && ("disabled".equalsIgnoreCase(enable) || "true".equalsIgnoreCase(enable))){
				enable = "false";
			}else{
				enable = "true";
			}
			// 解析是否只读该文本框
			readonly = elemSrc.attributeValue("readonly");
			if(StringUtils.isNotEmpty(readonly) && ("readonly".equalsIgnoreCase(readonly) || "true".equalsIgnoreCase(readonly))){
				readonly = "true";
			}else{
				readonly = "false";
			}
			boolean isVisible=CssStyleUtil.isVisible(elemSrc, ((HTMLDataSource)input.getDataSource()).getStyleCss());
			if(!isVisible){
				elemTextarea.addAttribute("visible", "false");
			}
			if (StringUtils.isNotEmpty(name)){
				elemTextarea.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(readonly)){
				elemTextarea.addAttribute("readonly", readonly);
			}
			if (StringUtils.isNotEmpty(lines)){
				elemTextarea.addAttribute("line", lines);
			}
			if (StringUtils.isNotEmpty(enable)){
				elemTextarea.addAttribute("enable", enable);
			}
			// getText returns only the textarea's direct text, so text inside child elements is
			// not copied into the CDATA section.
			elemTextarea.addCDATA(StringUtils.isEmpty(elemSrc.getText()) ? "" : elemSrc.getText());
			name = null;
			enable = null;
			readonly = null;
			lines = null;
			elemTextarea = null;
		}
	}
	
	/**
	 * Maps a select to a select of options, or a multiple select to a combotree of treeitems,
	 * copying name, width, disabled state, visibility and every option.
	 */
	public static class SelectParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			//判断是否多选
			boolean isMultiple=false;
			String strMultiple=elemSrc.attributeValue("multiple");
			if(StringUtils.isNotEmpty(strMultiple) && ("true".equalsIgnoreCase(strMultiple)||"multiple".equalsIgnoreCase(strMultiple))){
				isMultiple=true;
			}
			// 解析name属性
			String name = elemSrc.attributeValue("name");
			if(StringUtils.isEmpty(name)){
				name = elemSrc.attributeValue("id");
				if(name==null){
					name = "";
				}
			}
			// 先解析宽度
			String width = CssStyleUtil.getValueFromAttributeOrStyle(elemSrc, "width", "width:", source.getStyleCss());
			if(width != null){
				width = width.replace("px", "");
			}
			// 解析是否启用该选择框
			String readonly = elemSrc.attributeValue("disabled");
			// A disabled select is marked with readonly="false"; otherwise no readonly attribute
			// is written.
			if(StringUtils.isNotEmpty(readonly) && ("disabled".equalsIgnoreCase(readonly) || "true".equalsIgnoreCase(readonly))){
				readonly = "false";
			}else{
				readonly = "";
			}
			boolean isVisible=CssStyleUtil.isVisible(elemSrc, ((HTMLDataSource)input.getDataSource()).getStyleCss());
			Element elemContent = null;
			//增加对应节点，通过节点属性设置选择框信息
			if(!isMultiple){
				elemContent = elemParent.addElement("select");
			}else{
				elemContent = elemParent.addElement("combotree");
			}
			
			if (StringUtils.isNotEmpty(name)){
				elemContent.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(readonly)){
				elemContent.addAttribute("readonly", readonly);
			}
			if (StringUtils.isNotEmpty(width)){
				elemContent.addAttribute("width", width);
			}
			if(!isVisible){
				elemContent.addAttribute("visible", "false");
			}
			//获取到所有的option再循环
			List<Element> listOption = elemSrc.selectNodes("option");
			if (listOption != null && listOption.size() > 0) {
				Element elemOption =null;
				for (Element elemSrcOption : listOption) {
					elemOption =null;
					if(!isMultiple){
						elemOption = elemContent.addElement("option");
					}else{
						elemOption = elemContent.addElement("treeitem");
					}					
					//设置option属性
					String value = elemSrcOption.attributeValue("value");
					// The option's onclick text is copied as it is into href.
					String href = elemSrcOption.attributeValue("onclick");					
					String text = elemSrcOption.getText();
					String selected = elemSrcOption.attributeValue("selected");
					//解析是否被选中，如果为空或者非法，设置为空
					if(StringUtils.isNotEmpty(selected) && ("true".equalsIgnoreCase(selected) || "selected".equalsIgnoreCase(selected))){
						selected = "true";
					}else{
						selected = "";
					}
					//将属性依次解析
					if (StringUtils.isNotEmpty(value)){
						elemOption.addAttribute("value", value);
					}
					//选择框中的链接地址
					if (StringUtils.isNotEmpty(href)){
						elemOption.addAttribute("href", href);
					}
					if (StringUtils.isNotEmpty(selected) && "true".equalsIgnoreCase(selected)){
						elemOption.addAttribute("selected", "true");
					}
					//text主要为选项卡的说明，单选框只显示为标签
					if(!isMultiple){
						if (StringUtils.isNotEmpty(text)) {
							elemOption.setText(text);
						}else if(StringUtils.isNotEmpty(value)){
							elemOption.setText(value);
						}
					}else{
						//多选框
						if (StringUtils.isNotEmpty(text)) {
							elemOption.addAttribute("caption", text);
						}else if(StringUtils.isNotEmpty(value)){
							elemOption.addAttribute("caption", value);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * A table becomes a span with its rows flattened inside by TrParser and TdParser.
	 */
	public static class TableParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemChild=elemParent.addElement("span");
			// The br is appended right after the span, before the children are parsed into the
			// span, so it always follows the whole table in the output.
			elemParent.addElement("br");
			parseChildNodes(elemChild, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	
	/**
	 * Adds no element of its own; the label's children go straight into the parent.
	 */
	public static class LabelParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Children go straight into the parent, followed by a br so the legend stands on its own line.
	 */
	public static class LegendParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
			elemParent.addElement("br");
		}
	}
	
	/**
	 * Wraps the children in i, without the visibility check that IIParser applies.
	 */
	public static class EmParser implements IParser{
		public void parse(Element elemParent, ParseInput input) {
			Element elemI = elemParent.addElement("i");
			parseChildNodes(elemI, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * A fieldset becomes a full-width span with a border of 1.
	 */
	public static class FieldSetParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemFieldSet = elemParent.addElement("span");
			elemFieldSet.addAttribute("width", "100%");
			elemFieldSet.addAttribute("border", "1");
			parseChildNodes(elemFieldSet, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * tbody adds no element of its own; its rows go straight into the parent. THeadParser and
	 * TFootParser behave the same way.
	 */
	public static class TBodyParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	public static class TFootParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	public static class THeadParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * A hidden row is dropped together with all its cells. A visible row's cells are flattened
	 * into the parent and ended with a br, so each row becomes one line.
	 */
	public static class TrParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			//先判断是否可见
			if(!CssStyleUtil.isVisible(elemSrc, source.getStyleCss())){
				return;
			}
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
			elemParent.addElement("br");
		}
	}
	
	/**
	 * Each cell becomes a span with the cell's background colour and image applied. Cells of one
	 * row sit side by side until the row's br.
	 */
	public static class TdParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			//临时变量
			Element elemSrc = input.getCurrentElement();
			HTMLDataSource source=(HTMLDataSource)input.getDataSource();
			Element elemSpan = elemParent.addElement("span");
			//处理背景色
			CssStyleUtil.processBackgroundColor(elemSrc,elemSpan, source.getStyleCss());
			CssStyleUtil.processBackground(elemSrc, elemSpan,source.getStyleCss(),source.getBaseUrl());
			parseChildNodes(elemSpan, elemSrc, input.getDataSource());
		}
	}
	
	/**
	 * Header cells are wrapped in strong, without the span and background handling that TdParser
	 * applies.
	 */
	public static class ThParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemStrong = elemParent.addElement("strong");
			parseChildNodes(elemStrong, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * A full-width span; the line breaks come from the list items, through LiParser.
	 */
	public static class UlParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemUL = elemParent.addElement("span");
			elemUL.addAttribute("width", "100%");
			parseChildNodes(elemUL, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Same as UlParser; no numbering is added to the items.
	 */
	public static class OlParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemOL = elemParent.addElement("span");
			elemOL.addAttribute("width", "100%");
			parseChildNodes(elemOL, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * A plain span with no width.
	 */
	public static class DlParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemDL = elemParent.addElement("span");
			parseChildNodes(elemDL, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * A full-width span per term.
	 */
	public static class DtParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemDT = elemParent.addElement("span");
			elemDT.addAttribute("width", "100%");
			parseChildNodes(elemDT, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	public static class DdParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemDD = elemParent.addElement("span");
			elemDD.addAttribute("width", "100%");
			// A font holding two full-width spaces indents the definition text.
			elemDD.addElement("font").setText("　　");
			parseChildNodes(elemDD, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Three spans of 10%, 79% and 10% width give the children a margin on each side; the outer two
	 * hold one full-width space each. Also registered for dir and menu.
	 */
	public static class BlockQuoteParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSpan = elemParent.addElement("span");
			elemSpan.addAttribute("width", "100%");
			elemSpan.addElement("span").addAttribute("width", "10%").addAttribute("align", "left").setText("　");
			Element elemCenter = elemSpan.addElement("span");
			elemCenter.addAttribute("width", "79%");
			elemSpan.addElement("span").addAttribute("width", "10%").addAttribute("align", "right").setText("　");
			parseChildNodes(elemCenter, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	public static class FrameParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			String src = elemSrc.attributeValue("src");
			// A frame with no src, or with a src starting with about:, produces nothing.
			if(StringUtils.isEmpty(src) || src.startsWith("about:")){
			}else{
				Element elemFrame = elemParent.addElement("a");
				if(StringUtils.isNotEmpty(src)){
					src=URLUtil.TransferUrl(src, ((HTMLDataSource)input.getDataSource()).getBaseUrl());
				}
				// Otherwise the resolved URL is both the link target and its visible text,
				// followed by a br. The frame's own children are never parsed.
				elemFrame.addAttribute("href", src).addAttribute("target", "_blank").setText(src);
				elemParent.addElement("br");
			}
		}
	}
	
	
	/**
	 * A full-width, centred span around the children.
	 */
	public static class CenterParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSpan = elemParent.addElement("span");
			elemSpan.addAttribute("width", "100%").addAttribute("align", "center");
			parseChildNodes(elemSpan, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Text is only shrunk to xs; nothing is raised or lowered.
	 */
	public static class SubParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemFont = elemParent.addElement("font");
			elemFont.addAttribute("size", "xs");
			parseChildNodes(elemFont, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Identical to SubParser.
	 */
	public static class SupParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemFont = elemParent.addElement("font");
			elemFont.addAttribute("size", "xs");
			parseChildNodes(elemFont, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	public static class FormParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();			
			if(elemParent.getDocument()!=null && elemParent.getDocument().getRootElement()!=null){
				Element elemRoot=elemParent.getDocument().getRootElement();
				//如果已经有action就不处理。
				if(StringUtils.isEmpty(elemRoot.attributeValue("action"))){
					String action=elemSrc.attributeValue("action");
					String method=elemSrc.attributeValue("method");
					// A form without an action leaves the root untouched.
					if(StringUtils.isNotEmpty(action)){
						//对地址进行替换
						action=URLUtil.TransferUrl(action, ((HTMLDataSource)input.getDataSource()).getBaseUrl());
						// For post forms, "&method=post" is appended to the resolved URL before
						// the whole URL is encoded into the url parameter of a bs-transfer
						// request.
						if(StringUtils.isNotEmpty(method) && "post".equalsIgnoreCase(method)){
							//方法存在并且是post方式
							action=action+"&method=post";
						}
						action="?action=bs-transfer@mdp&url="+URLUtil.encodeUrl(action);
						elemRoot.addAttribute("action", action);
					}
				}
			}
			// The form adds no element of its own; its children go directly into the parent.
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Nests font size l inside strong.
	 */
	public static class BigParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemFont = elemParent.addElement("strong").addElement("font");
			elemFont.addAttribute("size", "l");
			parseChildNodes(elemFont, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Also registered for listing and rt.
	 */
	public static class SmallParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemFont = elemParent.addElement("font");
			elemFont.addAttribute("size", "s");
			parseChildNodes(elemFont, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	/**
	 * Outputs nothing and skips its children; AnchorParser reads the go child itself.
	 */
	public static class GoParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			//go标签统一给anchor标签处理
		}
	}
	
	public static class AnchorParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			// The caption is the anchor's own direct text, trimmed.
			String title = elemSrc.getText();
			if(StringUtils.isNotEmpty(title)){
				title = title.trim();
			}
			String action="";
			String method="GET";
			// href and method come from the first go child. method is POST only when that
			// attribute equals POST, ignoring case; otherwise it is GET. Without a go child the
			// empty action is still resolved and wrapped.
			if(elemSrc.element("go")!=null){
				if(elemSrc.element("go").attributeValue("href")!=null){
					action=elemSrc.element("go").attributeValue("href");
				}
				if(elemSrc.element("go").attributeValue("method")!=null){
					if(elemSrc.element("go").attributeValue("method").equalsIgnoreCase("POST")){
						method="POST";
					}
				}
			}
			action=URLUtil.TransferUrl(action, ((HTMLDataSource)input.getDataSource()).getBaseUrl());
			action="?action=bs-transfer@mdp&url="+URLUtil.encodeUrl(action)+"&method="+method;
			if(StringUtils.isNotEmpty(title)){
				// A submit input is added only when there is a caption.
				elemParent.addElement("input").addAttribute("type", "submit").addAttribute("caption", title);
			}
			if(elemParent.getDocument()!=null && elemParent.getDocument().getRootElement()!=null){
				Element elemRoot=elemParent.getDocument().getRootElement();
				// The root action is overwritten unconditionally, so the last anchor processed
				// decides it.
				elemRoot.addAttribute("action", action);
			}
		}
	}
	
	
	
	public static class CardParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			String title = elemSrc.attributeValue("title");
			// The card title updates an existing head/title, adds a title to an existing head, or
			// creates both. When several cards have titles, the last one processed wins.
			if(StringUtils.isNotEmpty(title)){
				if(elemParent.getDocument()!=null && elemParent.getDocument().getRootElement()!=null){
					Element elemRoot=elemParent.getDocument().getRootElement();
					if(elemRoot.element("head")==null){
						elemRoot.addElement("head").addElement("title").setText(title);
					}else if(elemRoot.element("head").element("title")  !=null){
						elemRoot.element("head").element("title").setText(title);
					}else{
						elemRoot.element("head").addElement("title").setText(title);
					}
				}
			}
			// The card's content is parsed straight into the parent, with no wrapper.
			parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
		}
	}
	
	public static class PostfieldParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			String name = elemSrc.attributeValue("name");
			String value = elemSrc.attributeValue("value");
			// A missing value becomes an empty hidden value.
			if(value==null){
				value="";
			}
			// Values starting with '$', such as "$(user)", produce no hidden input.
			if(!value.startsWith("$")){//去除变量类的hidden值
				Element elemInput = elemParent.addElement("input");
				elemInput.addAttribute("type", "hidden").addAttribute("name", name).addAttribute("value", value);
			}
		}
	}
	
	public static class XmpParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input) {
			Element elemSrc = input.getCurrentElement();
			// Empty xmp elements produce nothing.
			if(elemSrc.hasContent() && elemSrc.getName().equalsIgnoreCase("xmp")){
				// The element is serialized to XML, and its opening tag (with any attributes) and
				// closing tag are removed, so the inner markup shows as literal text. For example
				// <xmp a="1"><b>x</b></xmp> gives "<b>x</b>".
				String text = elemSrc.asXML();
				text = text.replaceAll("<xmp([^>]*)>", "").replace("</xmp>", "");
				if(StringUtils.isNotEmpty(text)){
					Element elemSpan = elemParent.addElement("span");
					elemSpan.setText(text);
				}
			}
		}
	}
	
	public static class IsindexParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input){
			// Builds a bordered search box: the prompt text, a line break, a 65% wide text input,
			// and a "确定" button that links to the resolved action in a new window.
			Element elemSpan = elemParent.addElement("span");
			elemSpan.addAttribute("width", "100%").addAttribute("border", "1");
			Element elemSrc = input.getCurrentElement();
			String caption = elemSrc.attributeValue("prompt");
			String action = elemSrc.attributeValue("action");
			
			// A missing action becomes "" before it is resolved against the base URL.
			if(StringUtils.isEmpty(action)){
				action="";
			}
			action=URLUtil.TransferUrl(action,((HTMLDataSource)input.getDataSource()).getBaseUrl());
			if(StringUtils.isNotEmpty(caption)){
				elemSpan.addText(caption);
			}
			elemSpan.addElement("br");
			elemSpan.addElement("input").addAttribute("type","text").addAttribute("width","65%");
			elemSpan.addElement("input").addAttribute("type","button").addAttribute("caption", "确定")
			.addAttribute("href",action).addAttribute("target","_blank");
		}
	}
	
	public static class QParser implements IParser{
		@Override
		public void parse(Element elemParent, ParseInput input){
			Element elemSrc = input.getCurrentElement();
			// Curly quotes surround the content, directly in the parent; an empty q emits nothing,
			// not even the quotes.
			if(elemSrc.hasContent()){
				elemParent.addText("“");
				HtmlParserImpl.parseChildNodes(elemParent, input.getCurrentElement(), input.getDataSource());
				elemParent.addText("”");
			}
		}
	}
	
	/**
	 * The recursive step shared by all the parsers: visits the source element's child nodes in
	 * document order and appends each result under elemParent.
	 */
	public static void parseChildNodes(Element elemParent, Element srcElemParent, DataSource dataSource){
		Iterator iter = srcElemParent.nodeIterator();
		while(iter.hasNext()){
			Node node = (Node) iter.next();
			if(node.getNodeType()==Node.ELEMENT_NODE){
				// Lookup is by lower-cased name, so "DIV" and "div" share a parser. Elements
				// without an entry are dropped with their subtrees.
				IParser parser = mapTags.get(node.getName().toLowerCase());
				if(parser != null && node!=null){
					// Each child gets a fresh ParseInput that shares the same data source, which
					// is how the stylesheet text, base URL and source document reach every level.
					parser.parse(elemParent, new ParseInput((Element)node, dataSource));
				}
			}else if(node.getNodeType()==Node.TEXT_NODE){
				// Empty text nodes are skipped. Tabs are removed, but spaces and newlines are
				// kept.
				if(StringUtils.isNotEmpty(node.getText())){
					String strText=node.getText();
					elemParent.addText(strText.replace("\t", ""));
				}
			}else{
				// Other node types, such as comments, CDATA sections and processing instructions,
				// are logged and skipped.
				log.debug("忽略Node:"+node.asXML());
			}
		}
	}
	
	//处理脚本代码
	public static String processScriptCode(String script){
		// Strips one leading "javascript:" (11 characters) or "script:" (7 characters), then one
		// leading "return " (7 characters); the prefixes are matched case-sensitively. For example
		// "javascript:return check(1)" gives "check(1)".
		if(script.startsWith("javascript:")){
			script=script.substring(11);
		}else if(script.startsWith("script:")){
			script=script.substring(7);
		}
		if(script.startsWith("return ")){
			script=script.substring(7);
		}
		return script;
	}
	
	//目前暂时只支持这些颜色转换 
	public static String getHexColorByColorName(String colorName){
		// Values starting with '#' are returned as given. Eleven names (red, black, blue, yellow,
		// navy, green, lime, olive, teal, gray, white) are matched ignoring case. Any other name,
		// such as "orange", is returned unchanged, and an empty string becomes "#000000".
		if(colorName.startsWith("#")){
		}else if(StringUtils.isNotEmpty(colorName)){ 
			if(colorName.toLowerCase().equals("red")){
				colorName="#FF0000";
			}else if(colorName.toLowerCase().equals("black")){
				colorName="#000000";
			}else if(colorName.toLowerCase().equals("blue")){
				colorName="#0000FF";
			}else if(colorName.toLowerCase().equals("yellow")){
				colorName="#FFFF00";
			}else if(colorName.toLowerCase().equals("navy") ){
				colorName="#000080";
			}else if(colorName.toLowerCase().equals("red") ){
				colorName="#FF0000";
			}else if(colorName.toLowerCase().equals("green")){
				colorName="#008000";
			}else if(colorName.toLowerCase().equals("lime")){
				colorName="#00FF00";
			}else if(colorName.toLowerCase().equals("olive")){
				colorName="#808000";
			}else if(colorName.toLowerCase().equals("teal")){
				colorName="#008080";
			}else if(colorName.toLowerCase().equals("gray")){
				colorName="#808080";
			}else if(colorName.toLowerCase().equals("white")){
				colorName="#FFFFFF";
			}
		}else{
			colorName="#000000";
		}
		return colorName;
	}
	
	static {
		// For repeated keys the last put wins: "ilayer" is first mapped to FRAME and later to
		// DEFAULT, so lookups get DEFAULT, and "nolayer" is put twice with the same parser.
		mapTags.put("head", DEFAULT);
		mapTags.put("title", DEFAULT);
		mapTags.put("base", DEFAULT);
		mapTags.put("link", DEFAULT);
		mapTags.put("meta", DEFAULT);
		mapTags.put("style", DEFAULT);
		mapTags.put("script", DEFAULT);
		mapTags.put("server", DEFAULT);
		// Tags that have dedicated parsers; b shares StrongParser with strong, and all six heading
		// levels share HParser.
		mapTags.put("p", P);
		mapTags.put("div", DIV);
		mapTags.put("button", BUTTON);
		mapTags.put("input", INPUT);
		mapTags.put("a", A);
		mapTags.put("br", BR);
		mapTags.put("img", IMG);
		mapTags.put("font", FONT);
		mapTags.put("b", STRONG);
		mapTags.put("strong", STRONG);
		mapTags.put("h1", H);
		mapTags.put("h2", H);
		mapTags.put("h3", H);
		mapTags.put("h4", H);
		mapTags.put("h5", H);
		mapTags.put("h6", H);
		mapTags.put("textarea", TEXTAREA);
		mapTags.put("i", II);
		mapTags.put("u", U);
		mapTags.put("select", SELECT);
		// iframe and frame both become plain links through FrameParser.
		mapTags.put("iframe", FRAME);
		mapTags.put("frame", FRAME);
		mapTags.put("frameset", DEFAULT);
		mapTags.put("table", TABLE);
		mapTags.put("thead", THEAD);
		mapTags.put("tfoot", TFOOT);
		mapTags.put("tbody", TBODY);
		mapTags.put("tr", TR);
		mapTags.put("td", TD);
		mapTags.put("th", TH);
		mapTags.put("fieldset", FIELDSET);
		mapTags.put("legend", LEGEND);
		mapTags.put("hr", HR);
		mapTags.put("ul", UL);
		mapTags.put("ol", OL);
		mapTags.put("dl", DL);
		mapTags.put("form", FORM);
		mapTags.put("blockquote", BLOCKQUOTE);
		mapTags.put("li", LI);
		mapTags.put("dt", DT);
		mapTags.put("dd", DD);
		mapTags.put("center", CENTER);
		mapTags.put("big", BIG);
		mapTags.put("small", SMALL);
		mapTags.put("em", EM);
		mapTags.put("label", LABEL);
		mapTags.put("sub", SUB);
		mapTags.put("sup", SUP);
		mapTags.put("marquee", DEFAULT);
		mapTags.put("span", DEFAULT);
		mapTags.put("code", DEFAULT);
		// Wap属性
		mapTags.put("card", CARD);
		mapTags.put("go", GO);
		mapTags.put("anchor", ANCHOR);
		mapTags.put("postfield", POSTFIELD);
		// Wap2属性
		mapTags.put("access", DEFAULT);
		mapTags.put("template", DEFAULT);
		mapTags.put("dir", BLOCKQUOTE);
		mapTags.put("menu", BLOCKQUOTE);
		// IE/Netscape 属性
		mapTags.put("pre", DEFAULT);
		mapTags.put("listing", SMALL);
		mapTags.put("xmp", XMP);
		mapTags.put("plaintext", DEFAULT);
		mapTags.put("address", II);
		mapTags.put("isindex", ISINDEX);
		mapTags.put("multicol", DEFAULT);
		mapTags.put("nosave", DEFAULT);
		// layer links out through FrameParser; the ilayer entry here is replaced by the later
		// DEFAULT entry.
		mapTags.put("layer", FRAME);
		mapTags.put("ilayer", FRAME);
		// 不定义属性
		mapTags.put("align", DEFAULT);
		mapTags.put("ins", U);
		mapTags.put("del", DEFAULT);
		mapTags.put("caption", DEFAULT);
		mapTags.put("q", Q);
		mapTags.put("dfn", II);
		mapTags.put("var", II);
		mapTags.put("cite", II);
		mapTags.put("ruby", DEFAULT);
		mapTags.put("rt", SMALL);
		mapTags.put("embed", DEFAULT);
		// 以下是专业打印的属性
		mapTags.put("tt", DEFAULT);
		mapTags.put("s", DEFAULT);
		mapTags.put("strike", DEFAULT);
		mapTags.put("samp", DEFAULT);
		mapTags.put("kbd", DEFAULT);
		mapTags.put("abbr", DEFAULT);
		mapTags.put("acronym", DEFAULT);
		mapTags.put("blink", DEFAULT);
		mapTags.put("nobr", DEFAULT);
		mapTags.put("wbr", DEFAULT);
		mapTags.put("bgsound", DEFAULT);
		// 注释掉的属性
		mapTags.put("comment", DEFAULT);
		// 其它属性
		mapTags.put("spacer", DEFAULT);
		mapTags.put("keygen", DEFAULT);
		// Netscape 属性
		mapTags.put("nolayer", DEFAULT);
		mapTags.put("ilayer", DEFAULT);
		mapTags.put("map", DEFAULT);
		mapTags.put("area", DEFAULT);
		// This entry matters only for option elements found outside a select, because SelectParser
		// reads options itself without calling parseChildNodes.
		mapTags.put("option", DEFAULT);
		// 可能的属性
		mapTags.put("optgroup", DEFAULT);
		mapTags.put("basefont", DEFAULT);
		mapTags.put("bdo", DEFAULT);
		mapTags.put("rbc", DEFAULT);
		mapTags.put("rtc", DEFAULT);
		mapTags.put("rb", DEFAULT);
		mapTags.put("rp", DEFAULT);
		mapTags.put("noembed", DEFAULT);
		// 没有见过的属性
		mapTags.put("noframes", DEFAULT);
		mapTags.put("noscript", DEFAULT);
		mapTags.put("object", DEFAULT);
		mapTags.put("applet", DEFAULT);
		mapTags.put("servlet", DEFAULT);
		mapTags.put("param", DEFAULT);
		//最新加入的无用属性
		mapTags.put("nolayer", DEFAULT);
		mapTags.put("colgroup", DEFAULT);
		mapTags.put("col", DEFAULT);
	}
}
