/*
 * Converts an HTML page, held as a dom4j tree by an HTMLDataSource, into a simpler XML document
 * under an msc root. Transfer creates the output document and hands the source root to toMsc2,
 * which walks the tree recursively and appends everything to the same output element. Each element
 * is handled by its lower-cased tag name: links, form controls, headings and fonts become a small
 * set of output elements such as a, input, select, textarea, font, img and br, while most other
 * elements are flattened into their text and their children. An alignment string and the page's
 * base URL travel down the recursion; the base URL is passed to URLUtil.TransferUrl with every
 * link and image address.
 */
package com.calvolia.mip.mkey.transfer;

import com.calvolia.mip.mkey.util.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class MSCTransfer extends Transfer {

	public MSCTransfer(DataSource dataSource) {
		super(dataSource);
	}
	
	/**
	 * Only an HTMLDataSource with non-null data is converted; any other source, or null data,
	 * yields a document holding just an empty msc element. The walk starts at the source root with
	 * left alignment.
	 */
	@Override
	public Document Transfer() {
		
		Document document = DocumentHelper.createDocument();
		Element elemMsc = document.addElement("msc");

		if(dataSource instanceof HTMLDataSource) {
			HTMLDataSource htmlDataSource = (HTMLDataSource)dataSource;
			Document docSourc = (Document)dataSource.getData();
			if(docSourc != null) {
				
				Element root = docSourc.getRootElement();
				toMsc2(root,elemMsc,"left",htmlDataSource.getBaseUrl());
			}
		}
		
		return document;
	}

	/**
	 * Shared by all calls; it supplies the jsrnd value, 0 to 999, appended to button script links.
	 */
	static Random rnd = new Random();

	/**
	 * URL-encodes as UTF-8. A null value becomes the text "null" via String.valueOf, and if UTF-8
	 * were unsupported the value is returned unencoded.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Appends the converted form of element to returnXml. Each branch either returns or falls
	 * through to the generic handling at the end. align is written on emitted elements and can
	 * become null once a child without an align attribute sets it. A div whose style contains
	 * display:none is dropped with its whole subtree; the style match ignores case but needs no
	 * space after the colon.
	 */
	public static void toMsc2(Element element, Element returnXml, String align,String baseUrl) {
		if (element.attributeValue("style") != null && element.attributeValue("style").toLowerCase().indexOf("display:none") > -1 && element.getQualifiedName().toLowerCase().equals("div")) {
			return;
		}
		String tag = element.getQualifiedName().toLowerCase();
		if (tag.equals("a")) {
			String href = "";
			if (element.attributeValue("href") != null) {
				href = element.attributeValue("href");
			}

			// Empty hrefs, hrefs containing javascript in any case, and mailto links keep only
			// their text, e.g. href "JavaScript:void(0)" gives plain text.
			if (href.equals("") || (href.toLowerCase().indexOf("javascript") > -1) || href.startsWith("mailto")) {
				returnXml.addText(element.getStringValue());
				return;
			}

			// Only the first child that is an element or non-blank text decides the output; the
			// method returns right after handling it.
			Iterator iter = element.nodeIterator();
			if (iter.hasNext()) {
				while (iter.hasNext()) {
					Node node = (Node) iter.next();
					// skip whitespace-only text nodes
					if (node.getName() == null && node.getText().trim().equals("")) {
						continue;
					}
					// A child element's own target attribute wins; otherwise links open with
					// _blank.
					String target = "_blank";
					String nodeName = node.getName();
					if (nodeName != null) {
						Element ele = (Element) node;
						if (ele.attributeValue("target") != null) {
							target = ele.attributeValue("target");
						}

						// An image inside the link goes to the img case below, which takes href
						// and target from its parent, this a element.
						if (nodeName.toLowerCase().equals("img")) {
							toMsc2(ele, returnXml, align,baseUrl);
						} else {
							if (href.equals("") || href.equals("#")) {
								returnXml.addText(element.getStringValue().trim());
							} else {
								href = URLUtil.TransferUrl(href, baseUrl);
								// The link text is only the child element's text, not the whole
								// anchor's.
								returnXml.addElement("a").addAttribute("target", target).addAttribute("href", href).addAttribute("align", align).addText(ele.getStringValue());
							}
						}
						return;
					}
					// When the first child is text, the target comes from the a element itself.
					if (element.attributeValue("target") != null) {
						target = element.attributeValue("target");
					}
					// An href of # produces no real link: with onclick it becomes an a with an
					// empty href, otherwise plain text.
					if (!href.equals("") && !href.equals("#")) {
						href = URLUtil.TransferUrl(href, baseUrl);
						returnXml.addElement("a").addAttribute("target", target).addAttribute("href", href).addAttribute("align", align).addText(element.getStringValue().trim() + "");
					} else if (element.attributeValue("onclick") != null) {
						String function = element.attributeValue("onclick");
						function = function.replaceAll("javascript:", "");
						function = function.replaceAll(";", "");
						function = function.replaceAll("\\(.*\\)", "");
						returnXml.addElement("a").addAttribute("target", target).addAttribute("href", "").addAttribute("align", align).addText(element.getStringValue().trim() + "");
					} else {
						returnXml.addText(element.getStringValue().trim());
					}
					return;
				}
				return;
			} else {
				// Covers an a with no child nodes at all; the link here carries no target
				// attribute.
				if (!href.equals("") && !href.equals("#")) {
					href = URLUtil.TransferUrl(href, baseUrl);
					returnXml.addElement("a").addAttribute("href", href).addAttribute("align", align).addText(element.getStringValue().trim());
				} else if (element.attributeValue("onclick") != null) {
					String function = element.attributeValue("onclick");
					function = function.replaceAll("javascript:", "");
					function = function.replaceAll(";", "");
					function = function.replaceAll("\\(.*\\)", "");
					returnXml.addElement("a").addAttribute("href", "").addAttribute("align", align).addText(element.getStringValue().trim() + "");
				} else {
					returnXml.addText(element.getStringValue().trim());
				}
				return;
			}
		}
		else if (tag.equals("anchor")) {
			// Fixed default caption for an anchor without text; whitespace-only text gives an
			// empty caption after trimming.
			String caption = "确定";
			if (element.getText() != null) {
				caption = element.getText().trim();
			}
			// Each postfield descendant becomes a hidden input with its name and value, followed
			// by one submit input named btnOk showing the caption.
			List list = element.selectNodes(".//postfield");
			for (int i = 0; i < list.size(); i++) {
				Element elemNode = (Element) list.get(i);
				String name = elemNode.attributeValue("name");
				String value = elemNode.attributeValue("value");
				returnXml.addElement("input").addAttribute("name", name).addAttribute("type", "hidden").addAttribute("value", value);
			}
			returnXml.addElement("input").addAttribute("name", "btnOk").addAttribute("type", "submit").addAttribute("value", caption).addAttribute("caption", caption);
			return;
		}
		else if (tag.equals("url") || tag.equals("cookies")) {
			// url and cookies elements are dropped with their content; iframe and frame get no
			// special output and fall through to the generic handling.
			return;
		}
		else if (tag.equals("iframe") || tag.equals("frame")) {
		}
		else if (tag.equals("select")) {
			// Here id, read last, overrides name; the input case reads them in the reverse order.
			String selName = "";
			if (element.attributeValue("name") != null) {
				selName = element.attributeValue("name");
			}
			if (element.attributeValue("id") != null) {
				selName = element.attributeValue("id");
			}
			Element elemSelect = DocumentHelper.createElement("select");
			elemSelect.addAttribute("name", selName);
			// The XPath starts with //, so it matches option elements anywhere in the source
			// document, not only under this select. Each one lacking a value gets its text as
			// value, e.g. an option with text Red gains value "Red".
			List optionList = element.selectNodes("//option");
			for (int i = 0; i < optionList.size(); i++) {
				Element elemOption = (Element) optionList.get(i);
				if (elemOption.attributeValue("value") == null || elemOption.attributeValue("value").equals("")) {
					elemOption.addAttribute("value", elemOption.getText());
				}
			}
			// No return follows, so control reaches the generic branch, which walks the same
			// children again: option children return at once and text between them is appended
			// trimmed.
			elemSelect.appendContent(element);
			returnXml.add(elemSelect);
		}
		else if (tag.equals("option")) {
			// Options produce output only as part of their select.
			return;
		}
		else if (tag.equals("input")) {
			String selName = "";
			String checked = "false";
			if (element.attributeValue("id") != null) {
				selName = element.attributeValue("id");
			}
			// name is read after id, so it wins when both exist.
			if (element.attributeValue("name") != null) {
				selName = element.attributeValue("name");
			}
			String caption = "";
			if (element.attributeValue("caption") != null) {
				caption = element.attributeValue("caption");
			}
			String inputType = "text";
			if (element.attributeValue("type") != null) {
				inputType = element.attributeValue("type");
			}
			// Any input styled display:none becomes hidden, whatever its type.
			if (element.attributeValue("style") != null && element.attributeValue("style").toLowerCase().indexOf("display:none") > -1) {
				inputType = "hidden";
			}

			String inputValue = "";
			if (element.attributeValue("value") != null) {
				inputValue = element.attributeValue("value");
			}
			// Image inputs act as submit; a submit without a value gets a fixed default value, and
			// submit or button inputs without a caption reuse the value. E.g. type image with no
			// value ends as submit with that default as both value and caption.
			if (inputType.equals("image")) {
				inputType = "submit";
			}
			if (inputValue.equals("") && (inputType.equals("submit"))) {
				inputValue = "提交";
			}
			if (caption.equals("") && (inputType.equals("submit") || inputType.equals("button"))) {
				caption = inputValue;
			}

			// endsWith matches any type ending in radio. checked becomes true only for the exact
			// values true or checked; any other value leaves it false.
			if (inputType.endsWith("radio") || inputType.equals("checkbox")) {
				if (element.attributeValue("name") != null) {
					selName = element.attributeValue("name");
				}

				if (element.attributeValue("checked") != null) {
					if (("true".equals(element.attributeValue("checked")) || "checked".equals(element.attributeValue("checked"))))
						checked = "true";
				}

				returnXml.addElement("input").addAttribute("name", selName).addAttribute("type", inputType).addAttribute("value", inputValue).addAttribute("caption", caption).addAttribute("checked", checked);
				return;
			} else {
				// A submit with onclick is written with only type and caption, without name or
				// value.
				if (element.attributeValue("onclick") != null && inputType.equals("submit")) {
					String function = element.attributeValue("onclick");
					function = function.replaceAll("javascript:", "");
					function = function.replaceAll(";", "");
					function = function.replaceAll("\\(.*\\)", "");
					returnXml.addElement("input").addAttribute("type", "submit").addAttribute("caption", caption);
				}
				else {
					returnXml.addElement("input").addAttribute("name", selName).addAttribute("type", inputType).addAttribute("value", inputValue).addAttribute("caption", caption);
				}
				return;
			}
		}
		else if (tag.equals("button")) {
			String selName = "";
			if (element.attributeValue("name") != null) {
				selName = element.attributeValue("name");
			}
			if (element.attributeValue("id") != null) {
				selName = element.attributeValue("id");
			}
			// The caption is all descendant text; when empty it falls back to the fixed default.
			String caption = element.getStringValue();
			String inputValue = "";
			if (element.attributeValue("value") != null) {
				inputValue = element.attributeValue("value");
			}

			if (caption.equals("")) {
				caption = "确定";
			}

			// onclick becomes a link carrying the base URL and the bare function name. E.g.
			// "javascript:doSave(1);" loses javascript:, then the semicolon, then the
			// parenthesised part, leaving doSave. The greedy pattern removes everything from the
			// first ( to the last ).
			if (element.attributeValue("onclick") != null) {
				String function = element.attributeValue("onclick");
				function = function.replaceAll("javascript:", "");
				function = function.replaceAll(";", "");
				function = function.replaceAll("\\(.*\\)","");
				returnXml.addElement("a").addAttribute("href", "?action=bs-runjavascript@mdp&baseurl=" + encodeParam(baseUrl) + "&function=" + encodeParam(function)+"&jsrnd="+rnd.nextInt(1000)).addAttribute("align",align).addText(caption);
			} else {
				returnXml.addElement("input").addAttribute("name", selName).addAttribute("type", "button").addAttribute("value", inputValue).addAttribute("caption", caption);
			}
			return;
		}
		else if (tag.equals("textarea")) {
			String selName = "";
			if (element.attributeValue("name") != null) {
				selName = element.attributeValue("name");
			}
			if (element.attributeValue("id") != null) {
				selName = element.attributeValue("id");
			}
			String inputValue = "";
			// Line endings are normalised to CRLF: "a\r\nb\nc" becomes "a\nb\nc" and then
			// "a\r\nb\r\nc". Replacing CRLF first keeps existing pairs from turning into a CR
			// followed by CRLF.
			if (!element.getText().equals("")) {
				inputValue = element.getText();
				inputValue = inputValue.replace("\r\n", "\n").replace("\n", "\r\n");
			}
			returnXml.addElement("textarea").addAttribute("name", selName).setText(inputValue);

			return;
		}

		else if (tag.equals("br")) {
			returnXml.addElement("br");
			return;
		}
		else if (tag.equals("hr")) {
			returnXml.addElement("hr");
			return;
		}
		else if (tag.equals("h1")) {
			// h1, h2 and h3 map to font sizes large, normal and small, using only the element's
			// direct text.
			returnXml.addElement("font").addAttribute("size", "large").addAttribute("align", align).addText(element.getText().trim());
			return;
		} else if (tag.equals("h2")) {
			returnXml.addElement("font").addAttribute("size", "normal").addAttribute("align", align).addText(element.getText().trim());
			return;
		} else if (tag.equals("h3")) {
			returnXml.addElement("font").addAttribute("size", "small").addAttribute("align", align).addText(element.getText().trim());
			return;
		}
		else if (tag.equals("strong")) {
			// strong always becomes bold font from its direct text; b does so only when it holds
			// text alone, otherwise it takes the generic path.
			returnXml.addElement("font").addAttribute("bold", "true").addText(element.getText().trim());
			return;
		} else if (tag.equals("b") && element.isTextOnly()) {
			returnXml.addElement("font").addAttribute("bold", "true").addText(element.getText().trim());
			return;
		}

		// Only a text-only font gets color and size mapping; a font with child elements is
		// flattened by the generic branch.
		if (tag.equals("font") && element.isTextOnly()) {
			String color = "";
			if (element.attributeValue("color") != null) {
				color = element.attributeValue("color");
			}
			String size = "";
			if (element.attributeValue("size") != null) {
				size = element.attributeValue("size");
			}

			// Known color names in any case map to hex; an unknown name is kept as written and a
			// missing color becomes black.
			if (!color.equals("")) {
				if (color.toLowerCase().equals("red")) {
					color = "#ff0000";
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
			} else if (color.equals("")) {
				color = "#000000";
			}

			// "+" and "px" are stripped before parsing. Below 2 gives small, above 2 gives large,
			// and exactly 2 keeps "2". For example, "+3" and "12px" give large and "1" gives
			// small. A value that still is not an integer, such as "big", gives normal.
			if (size.equals("")) {
				size = "normal";
			} else {
				size = size.replace("+", "");
				size = size.replace("px", "");
				try {
				int iSize = Integer.parseInt(size);
				if (iSize < 2) {
					size = "small";
				} else if (iSize > 2) {
					size = "large";
				}
				} catch (NumberFormatException e) {
					size = "normal";
				}
			}
			// The text is the full string value, untrimmed.
			returnXml.addElement("font").addAttribute("color", color).addAttribute("size", size).addText(element.getStringValue());
			return;
		}
		else {
			// An element holding only non-empty text is reduced to that text, trimmed.
			if (element.isTextOnly() && !element.getText().equals("")) {
				if (element.getText() != null) {
					returnXml.addText(element.getText().trim());
				}
				return;
			}

			Iterator iter = element.nodeIterator();
			if (iter.hasNext()) {
				while (iter.hasNext()) {
					Node node = (Node) iter.next();
					// Text nodes: inside p they become an aligned font when non-blank, inside
					// select they are trimmed, elsewhere only tabs are removed so spaces and
					// newlines remain.
					if (node.getName() == null) {
						if (node.getParent() != null && node.getParent().getName().equals("p")) {
							if (node.getText() != null) {
								if (node.getText() != null && node.getText().trim().length() > 0) {
									returnXml.addElement("font").addAttribute("align", align).addText(node.getText().trim());
								}
							}
						}
						else if (node.getParent() != null && node.getParent().getName().equals("select")) {
							returnXml.addText(node.getText().trim());
						}
						else {
							if (node.getText() != null) {
								returnXml.addText(node.getText().replace("\t", ""));
							}
						}
					} else {
						Element ele = (Element) node;
						// align is reassigned, not copied, so the value carries over to later
						// siblings as well as into this child's subtree; e.g. a td with align
						// right followed by a b keeps right for the b. Tag names in this loop are
						// compared case-sensitively.
						if (ele.getQualifiedName().equals("td") || ele.getQualifiedName().equals("th") || ele.getQualifiedName().equals("span") || ele.getQualifiedName().equals("div") || ele.getQualifiedName().equals("p")) {
							align = ele.attributeValue("align");
						} else if (ele.getQualifiedName().equals("center")) {
							align = "center";
						} else if (ele.getQualifiedName().equals("body")) {
							// A body child adds an empty body element before its content is
							// appended.
							returnXml.addElement("body");
						}
						tag = ele.getQualifiedName();
						// Children p, li, tr and div are each preceded by a br to keep line
						// breaks.
						if (tag.equals("p") || tag.equals("li") || tag.equals("tr") || tag.equals("div")) {
							returnXml.addElement("br");
						}
						toMsc2(ele, returnXml, align,baseUrl);
					}
				}
				return;
			} else {
				// Leaf elements, with no child nodes at all, are mapped by tag here.
				String text = element.getText().trim();
				if (tag.equals("a")) {
					String href = "";
					if (element.attributeValue("href") != null) {
						href = element.attributeValue("href");
					}
					href = URLUtil.TransferUrl(href, baseUrl);
					returnXml.addElement("a").addAttribute("href", href).addAttribute("align", align).addText(element.getStringValue());
				} else if (tag.equals("font")) {
					if (!text.equals("")) {
						returnXml.addElement("font").addAttribute("color", element.attributeValue("color")).addAttribute("size", element.attributeValue("size")).addText(text);
					}
				} else if (tag.equals("p")) {
					if (!element.getStringValue().trim().equals("")) {
						returnXml.addElement("font").addAttribute("align", align).addText(element.getStringValue().trim());
					}
				} else if (tag.equals("div")) {
					if (!text.equals("")) {
						returnXml.addElement("font").addText(text);
					}
				} else if (tag.equals("center")) {
					if (!text.equals("")) {
						returnXml.addElement("font").addAttribute("align", "center").addText(text);
					}
				} else if (tag.equals("span")) {
					if (!text.equals("")) {
						returnXml.addElement("font").addAttribute("align", align).addText(text);
					}
				} else if (tag.equals("img")) {
					String src = "";
					if (element.attributeValue("src") != null) {
						src = element.attributeValue("src");
					}
					src = URLUtil.TransferUrl(src, baseUrl);
					String width = "";
					if (element.attributeValue("width") != null) {
						width = element.attributeValue("width");
					}
					String height = "";
					if (element.attributeValue("height") != null) {
						height = element.attributeValue("height");
					}
					// The img's own href overrides its parent's; an href beginning with ?action=
					// is kept as is, others go through TransferUrl.
					String imgHref = null;
					if (element.getParent() != null && element.getParent().attributeValue("href") != null) {
						imgHref = element.getParent().attributeValue("href");
					}
					if(element.attributeValue("href") != null){
						imgHref = element.attributeValue("href");
					}

					String target = "_blank";
					if (element.getParent() != null && element.getParent().attributeValue("target") != null) {
						target = element.getParent().attributeValue("target");
					}
					Element elemImg = returnXml.addElement("img");
					if (imgHref != null) {
						if (!imgHref.startsWith("?action=")) {
							imgHref = URLUtil.TransferUrl(imgHref, baseUrl);
						}
						elemImg.addAttribute("src", URLUtil.TransferUrl(src.trim(), baseUrl)).addAttribute("alt", element.attributeValue("alt")).addAttribute("href", imgHref).addAttribute("align", align).addAttribute("target", target);
					} else {
						elemImg.addAttribute("src", URLUtil.TransferUrl(src.trim(), baseUrl)).addAttribute("alt", element.attributeValue("alt")).addAttribute("align", align).addAttribute("target", target);
					}
					// width and height are both written when either is non-empty, e.g. width 80
					// with no height gives an empty height attribute.
					if (StringUtils.isNotEmpty(width + height)) {
						elemImg.addAttribute("width", width).addAttribute("height", height);
					}
				} else if (tag.equals("br")) {
					returnXml.addElement("br");
				} else if (tag.equals("hr")) {
					returnXml.addElement("hr");
				} else if (tag.equals("h1")) {
					returnXml.addElement("font").addAttribute("size", "large").addAttribute("align", align).addText(text);
				} else if (tag.equals("h2")) {
					returnXml.addElement("font").addAttribute("size", "normal").addAttribute("align", align).addText(text);
				} else if (tag.equals("h3")) {
					returnXml.addElement("font").addAttribute("size", "small").addAttribute("align", align).addText(text);
				} else if (tag.equals("strong")) {
					returnXml.addElement("strong").addText(text);
				} else if (tag.equals("b")) {
					returnXml.addElement("strong").addText(text);
				} else {
					// Unknown leaf elements leave just their trimmed text.
					returnXml.addText(element.getText().trim());
				}
				return;
			}
		}
	}
}
