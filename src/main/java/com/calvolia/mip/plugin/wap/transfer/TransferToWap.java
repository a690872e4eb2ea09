/*
 * Converts a dom4j tree of msc markup into an XHTML-style dom4j tree for WAP pages, writing into a
 * destination element in place. TraverseElementForMsc3 walks each source element's element
 * children and picks a Handle method by lowercase tag name. That method appends output under the
 * current destination and returns the element that the source element's own children should be
 * written into. The walk then recurses with that element. HandleUrl and HandleUrl2 rewrite
 * attribute URLs into local image paths or default.do/m.do routes, and listbox items are built as
 * markup strings and parsed back into elements. Msc3ToXhtml is a separate converter that keys on
 * the qualified name and renders icon, body, select and login itself. All members are static; the
 * logger is the only shared state.
 */
package com.calvolia.mip.plugin.wap.transfer;

import com.calvolia.mip.plugin.wap.util.URLEscape;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * This class wraps the data to a Wap format.
 */
public class TransferToWap {
	
	/**
	 * Used only to trace, at debug level, each tag name the traversal dispatches on.
	 */
	public static Logger log = Logger.getLogger(TransferToWap.class);

	/**
	 * Traverse the Element Tree to make tranformation.
	 * 
	 * @param elemMsc
	 * @param elemDesk
	 */
	public static void TraverseElementForMsc3(
			Element elemMsc, Element elemDesk) {
		// Starts as the caller's destination. It is replaced per child below, so it only decides
		// where children go within one loop pass.
		Element elemTarget = elemDesk;
		Node node = null;
		String tagName = null;
		Element element = null;
		// 处理 msc(根)
		if (elemMsc.getName().equals("msc")) {
			// Runs only when the source element itself is msc. HandleMsc adds a body/form wrapper
			// under elemDesk. The per-child reset below means its return value never becomes a
			// child's destination. The form is found again later when HandleBody looks up the
			// root's body.
			elemTarget = HandleMsc(elemMsc, elemDesk);
		}
		// 处理 msc 下的子元素
		List list = elemMsc.elements();
		for (Iterator i = list.iterator(); i.hasNext();) {

			node = (Node) i.next();

			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// Lowercasing makes the match case-insensitive, so "Body" and "BODY" both reach
				// HandleBody.
				tagName = node.getName().toLowerCase();
				element = (Element) node;
				// Reset for every sibling, so a tag without a handler (table, div, tree, picbox
				// and the like) passes its children straight into the caller's destination. The
				// effect is to flatten that wrapper out of the output.
				elemTarget = elemDesk;
				log.debug("tagName:"+tagName);
				if (tagName.equals("head")) {
					elemTarget = HandleHead(element, elemDesk);
				} else if (tagName.equals("title")) {
					elemTarget = HandleTitle(element, elemDesk);
				} else if (tagName.equals("script")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("body")) {
					elemTarget = HandleBody(element, elemDesk);
				} else if (tagName.equals("foot")) {
					elemTarget = HandleFoot(element, elemDesk);
				} else if (tagName.equals("grid")) {
					// The return value is ignored, so any children of grid are still recursed into
					// with elemDesk as destination. The item elements match no branch. Their
					// font/u/i/strong descendants are converted again unless they sit under a
					// listitem.
					HandleGrid(element, elemDesk);
				} else if (tagName.equals("listbox")) {
					// Listbox renders its items itself as parsed markup. The recursion that still
					// follows is why HandleFont, HandleU, HandleI and HandleStrong skip elements
					// whose path contains listitem.
					HandleListBox(element, elemDesk);
				} else if (tagName.equals("table")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("combotree")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("tree")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("contentmenu")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("picbox")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("date_time")) {
					HandleDateTime(element, elemDesk);
				} else if (tagName.equals("login")) {
					HandleLogin(element, elemDesk);
				} else if (tagName.equals("fileset")) {
					// fileset 的子元素不再处理
					HandleFileset(element, elemDesk);
					// Skips the recursion at the bottom of the loop, so nothing inside fileset is
					// converted.
					continue;
				} else if (tagName.equals("object")) {
					elemTarget = HandleObject(element, elemDesk);
				} else if (tagName.equals("div")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("script")) {
					// 不转换，继续处理子元素
				} else if (tagName.equals("span")) {
					elemTarget = HandleSpan(element, elemDesk);
				} else if (tagName.equals("font")) {
					elemTarget = HandleFont(element, elemDesk);
				} else if (tagName.equals("u")) {
					elemTarget = HandleU(element, elemDesk);
				} else if (tagName.equals("i")) {
					elemTarget = HandleI(element, elemDesk);
				} else if (tagName.equals("strong")) {
					elemTarget = HandleStrong(element, elemDesk);
				} else if (tagName.equals("input")) {
					elemTarget = HandleInput(element, elemDesk);
				} else if (tagName.equals("br")) {
					// Handled inline; elemTarget stays elemDesk, and br never has children to
					// place.
					elemDesk.addElement("br");
				} else if (tagName.equals("hr")) {
					elemTarget = HandleHR(element, elemDesk);
				} else if (tagName.equals("a")) {
					elemTarget = HandleA(element, elemDesk);
				} else if (tagName.equals("img")) {
					elemTarget = HandleImg(element, elemDesk);
				} else if (tagName.equals("select")) {
					elemTarget = HandleSelect(element, elemDesk);
				} else if (tagName.equals("textarea")) {
					elemTarget = HandleTextarea(element, elemDesk);
				}
				// Recursion only when there are element children. A leaf element needs nothing
				// more once its handler has copied its text.
				List nodes = element.elements();
				if (nodes != null && nodes.size() > 0) {
					// Recursion
					TraverseElementForMsc3(element, elemTarget);
				}
				// Only ELEMENT_NODE has a case; the switch has no default.
				break;
			}
		}
	}

	/**
	 * Handle msc
	 */
	private static Element HandleMsc(Element element, Element elemDesk) {
		// <body><form action="" method="post" name="">
		Element elemForm = null;
		// An absent or empty type is treated as "form", so a bare msc root still gets a body and
		// form.
		String type = element.attributeValue("type");
		if (StringUtils.isEmpty(type)) {
			type = "form";
		}
		// 数据表单
		if (type.equals("form")) {
			// 增加body
			elemForm = elemDesk.addElement("body");
			// 增加form
			elemForm = elemForm.addElement("form");
			// action
			String action = element.attributeValue("action");
			if (StringUtils.isNotEmpty(action)) {
				action = HandleUrl(action, "getXml", "bs-transfer");
				// 增加到form节点
				elemForm.addAttribute("action", action);// 增加到form节点
			}
			// target 只保留 "_blank" 和 "_self"
			String target = "_self";
			// Only the exact value "_blank" survives; null, "_parent" or any other value gives
			// "_self".
			if (element.attributeValue("target") != null && "_blank".equals(element.attributeValue("target"))) {
				target = "_blank";
			}
			// 增加到form节点
			elemForm.addAttribute("target", target);
			// id
			String id = element.attributeValue("id");
			// The msc id becomes the form's name attribute; no name is added when id is empty.
			if (StringUtils.isNotEmpty(id)) {
				// 增加到form节点
				elemForm.addAttribute("name", id);// name属性值用id属性值代替，应该一致
			}
			// Clearing locals has no effect on the output tree.
			action = null;
			target = null;
			id = null;
			elemForm = null;
			// Returns elemDesk rather than the new form. HandleBody reaches the form later through
			// the root's body element.
			return elemDesk;
		}
		// 服务方提示
		else if (type.equals("servermsg")) {
			// servermsg adds no output; the caller receives null.
			return null;
		}
		// 图片视图
		else if (type.equals("imageview")) {
			// TODO 图片视图

		}
		// 数据表格
		else if (type.equals("table")) {
			// TODO 数据表格
		}
		// 加载动画
		else if (type.equals("loading")) {
			// TODO 加载动画
		}
		// Every type other than form ends here with no output and a null result.
		return null;
	}

	/**
	 * Handle <head>
	 */
	private static Element HandleHead(Element element, Element elemDesk) {
		// Head is created under the destination and returned, so anything nested in the source
		// head lands inside it.
		elemDesk = elemDesk.addElement("head");
		// icon 节点内容为图标名称
		String icon = element.attributeValue("icon");
		// 增加style css样式表 link部分
		// <link type="text/css" href="xslt/cssformsc3.css" rel="stylesheet" />
		elemDesk.addElement("link").addAttribute("href",
				"xslt/cssformsc3.css").addAttribute("rel",
				"stylesheet").addAttribute("type",
				"text/css");

		// 图标,需忽略null空节点
		if (StringUtils.isNotEmpty(icon)) {
			// The icon value itself is never used. Its presence alone adds a fixed favicon.ico
			// link after the stylesheet link.
			elemDesk.addElement("link").addAttribute("rel",
					"Shortcut Icon").addAttribute("href",
					"favicon.ico").addAttribute("type",
					"image/x-icon");
		}
		icon = null;
		return elemDesk;
	}

	/**
	 * Handle <title>
	 */
	private static Element HandleTitle(Element element, Element elemDesk) {

		// Title is returned as the new destination, so child elements of the source title nest
		// inside it.
		elemDesk = elemDesk.addElement("title");
		String text = element.getText();
		// Empty or missing text leaves the title element empty rather than setting an empty text
		// node.
		if (StringUtils.isNotEmpty(text)) {// 忽略null
			elemDesk.setText(text);
		}
		text = null;
		return elemDesk;
	}

	/**
	 * Handle <body>
	 */
	private static Element HandleBody(Element element, Element elemDesk) {
		// Looks under the document root, not under elemDesk, so it reuses the body that HandleMsc
		// created when the root is the destination. That avoids a second body. A new body is added
		// only when the root has none.
		Element elemReturn = elemDesk.getDocument().getRootElement().element("body");
		if (elemReturn == null) {
			elemReturn = elemDesk.addElement("body");
		}

		// 背景
		String value = element.attributeValue("background");
		// Background wins over bgcolor; bgcolor is read only when background is missing or empty.
		if (StringUtils.isNotEmpty(value)) {
			// Image route. For example, "res:bg.png" becomes "images/bg.png", while a plain
			// "bg.png" becomes "images/bg.png" as well.
			value = HandleUrl(value, "ImageView", "viewimageremote");
			// 增加到body节点-可以
			elemReturn.addAttribute("background", value);// 增加到body节点-可以
		} else {
			// 背景色
			value = element.attributeValue("bgcolor");
			if (StringUtils.isNotEmpty(value)) {
				// 增加到body节点-可以
				elemReturn.addAttribute("bgcolor", value);// 增加到body节点-可以
			}
		}
		value = null;
		// 跳过form节点，继续向内层遍历Element Tree
		elemReturn = (Element) elemReturn.selectSingleNode("form");
		if (elemReturn == null) {
			// With no form, the children go to the caller's destination, not to the body just
			// found or created.
			return elemDesk;
		} else {
			return elemReturn;
		}
	}

	/**
	 * Handle <foot>
	 */
	private static Element HandleFoot(Element element, Element elemDesk) {
		// Adds nothing. Foot's children are written into the current destination as though foot
		// were absent.
		return elemDesk;
	}

	/**
	 * Handle <grid>
	 */
	private static Element HandleGrid(Element element, Element elemDesk) {
		//
		String mode = null;// mode (gridmenu 列表模式) (2 | 3 横列数) 可选
		// Holds the grid's direct item children.
		List optionList = null;// item
		Element elemItem = null;
		Element elemTmp = null;
		// --------------------------------------------------------------------------
		String caption = "";// caption
		String href = "";// href
		String target = "_self";// target
		String icon = "";// icon

		// <div style="clear:both;"></div>
		elemDesk.addElement("div").addAttribute("style", "clear:both;");
		elemDesk = elemDesk.addElement("div");
		elemDesk.addAttribute("align", "center");

		// 列 默认3
		mode = element.attributeValue("mode");
		// Only the exact value "2" selects two columns; anything else, such as "4" or missing,
		// gives 3. The value is used as a CSS class suffix.
		if (StringUtils.isNotEmpty(mode) && "2".equals(mode)) {
			mode = "2";
		} else {
			mode = "3";
		}

		// grid 下的item节点
		optionList = element.selectNodes("item");
		for (int i = 0; i < optionList.size(); i++) {
			icon = "";// 重置
			// Each item gets a div with class gridDiv_2 or gridDiv_3, so the column layout comes
			// from the stylesheet.
			elemTmp = elemDesk.addElement("div");
			elemTmp.addAttribute("class", "gridDiv_" + mode);
			elemItem = (Element) optionList.get(i);
			// ---------------------------------------------------------------------
			// icon 节点内容为图标名称
			icon = elemItem.attributeValue("icon");
			// A missing icon falls back to images/unknow.png; a given one goes through the image
			// route of HandleUrl.
			if (StringUtils.isNotEmpty(icon)) {
				icon = HandleUrl(icon, "ImageView", "viewimageremote");
			} else {
				icon = "images/unknow.png";
			}
			// caption 节点内容为标题名称
			caption = elemItem.attributeValue("caption");
			// A missing caption becomes "", so the p element below is always added, even if empty.
			if (StringUtils.isEmpty(caption)) {
				caption = "";
			}
			// 页面跳转
			href = elemItem.attributeValue("href");
			if (StringUtils.isNotEmpty(href)) {
				// Page links use the getXml/bs-transfer route, the same one HandleMsc uses for
				// form actions.
				href = HandleUrl(href, "getXml", "bs-transfer");
			}
			// target 默认为“_self”
			if (elemItem.attributeValue("target") != null
					&& elemItem.attributeValue("target").equals("_blank")) {
				target = "_blank";
			}
			// ---------------------------------------------------------------------
			if (href != null && !href.equals("")) {
				elemTmp = elemTmp.addElement("a");
				elemTmp.addAttribute("href", href).addAttribute(
						"target", target).addAttribute("class",
						"gridHref");
			}
			// The image class carries the same column suffix as the item div, for example
			// gridImg_3.
			elemTmp.addElement("img").addAttribute("src", icon).addAttribute(
					"class", "gridImg_" + mode);
			elemTmp.addElement("p").addAttribute("class", "gridText")
					.addText(caption);
			icon = null;
			href = null;
			caption = "";
			target = null;
			elemTmp = null;
			elemItem = null;
		}
		icon = null;
		href = null;
		caption = "";
		target = null;
		mode = null;
		elemTmp = null;
		elemItem = null;
		optionList = null;
		// Returns the centered wrapper, but TraverseElementForMsc3 discards this result.
		return elemDesk;
	}

	/**
	 * Handle ListBox
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	public static Element HandleListBox(Element element, Element elemDesk) {

		// <div style="clear:both;"></div>
		elemDesk.addElement("div").addAttribute("style", "clear:both;");

		// Only mode exactly "checkbox" turns on checkboxes; any other value renders plain rows.
		boolean checkbox = false;// 默认为非多选
		String listName = "";
		// mode="normal", 正常模式
		// mode="checkbox", 多选模式
		if (element.attributeValue("mode") != null
				&& "checkbox".equals(element.attributeValue("mode"))) {
			checkbox = true;// 设为多选
		}
		// 增加listname属性，用来存储控件ID值
		listName = element.attributeValue("name");
		if (StringUtils.isEmpty(listName)) {
			listName = "";
		}
		listName = escapeAttribute(listName);
		// 读取listitem节点来生成列表界面
		List listItem = element.selectNodes("listitem");
		Element elemItem = null;// listitem节点
		// listitem的attribute属性
		String href = "";
		String target = "_self";
		String icon = "";// 图标
		String value = "";
		boolean checked = false;// 默认为不选中
		// listitem的下级
		StringBuilder caption = new StringBuilder();// 主标题+子标题+图片+摘要
		Element elemCaption = null;
		Element elemSndCaption = null;
		Element elemSubCaption = null;
		Element elemDigest = null;
		boolean hasSndCaption = false;
		boolean hasSubCaption = false;
		boolean hasDigest = false;
		String strCaption = "";
		String strSndCaption = "";
		String strSubCaption = "";
		String strDigest = "";
		// Each listitem is preceded by an hr of class hr, and one more follows the loop. So n
		// items produce n+1 separators, and an empty list produces just one.
		for (int i = 0; i < listItem.size(); i++) {
			// ----------初始化变量----------
			elemItem = null;
			href = "";
			target = "_self";
			icon = "";
			value = "";
			checked = false;
			caption = new StringBuilder();
			elemCaption = null;
			elemSndCaption = null;
			elemSubCaption = null;
			elemDigest = null;
			hasSndCaption = false;
			hasSubCaption = false;
			hasDigest = false;
			strCaption = "";
			strSndCaption = "";
			strSubCaption = "";
			strDigest = "";
			// ----------执行变量----------
			// 添加分割线
			elemDesk.addElement("hr").addAttribute("class", "hr");
			// get(i) returns an element, so a listitem of any shape still passes the null check
			// below.
			elemItem = (Element) listItem.get(i);
			if (elemItem != null) {
				// href='?action=bs-transfer@mdp&amp;url=../../srv/subsrv-12..../pcurl-./pclistxml'
				href = elemItem.attributeValue("href");
				if (StringUtils.isNotEmpty(href)) {
					// Links use HandleUrl2's bs rules. For example, "list.msc3" becomes
					// "m.do?action=get@wap&xml=list.msc3".
					href = HandleUrl2(href, "bs");
				}
				// target 默认为“_self”
				target = "_self";
				if (elemItem.attributeValue("target") != null
						&& "_blank".equals(elemItem.attributeValue("target"))) {
					target = "_blank";
				}
				// 图片
				icon = elemItem.attributeValue("icon");
				if (StringUtils.isNotEmpty(icon)) {
					// A missing icon falls back to images/menuicon.png.
					icon = HandleUrl2(icon, "image");
				} else {
					icon = "images/menuicon.png";
				}
				// 增加value属性值（用于多选模式）
				value = elemItem.attributeValue("value");
				if (StringUtils.isEmpty(value)) {
					value = "";
				}
				// Checked state is read only in checkbox mode and only for the exact value "true".
				if (checkbox) {
					checked = false;
					// checked 默认为false
					if (elemItem.attributeValue("checked") != null
							&& "true".equals(elemItem.attributeValue("checked"))) {
						checked = true;
					}
				}

				hasSndCaption = false;
				hasSubCaption = false;
				hasDigest = false;
				// 主标题
				elemCaption = elemItem.element("caption");
				// An item with no caption element, or with empty caption text, emits nothing
				// beyond its separator line.
				if (elemCaption != null && !"".equals(elemCaption.getText())) {
					// 子标题
					elemSndCaption = elemItem.element("sndcaption");
					if (elemSndCaption != null
							&& !"".equals(elemSndCaption.getText())) {
						hasSndCaption = true;
					} else {
						elemSndCaption = null;
					}
					// 序号 / 图标 / 日期 subcaption width
					elemSubCaption = elemItem.element("subcaption");
					// A subcaption counts only if it has a width attribute. Its value is never
					// read; its presence switches the left column to a fixed 58% width.
					if (elemSubCaption != null 
							&& !"".equals(elemSubCaption.getText())
							&& elemSubCaption.attributeValue("width") != null) {
						hasSubCaption = true;
					} else {
						elemSubCaption = null;
					}
					// 摘要
					elemDigest = elemItem.element("digest");
					if (elemDigest != null && !"".equals(elemDigest.getText())) {
						hasDigest = true;
					} else {
						elemDigest = null;
					}
					// 获取标题类型
					strCaption = elemCaption.asXML();
					strCaption = strCaption.replace("size=\"xs\"", "class=\"xs\"")
							.replace("size=\"s\"", "class=\"s\"")
							.replace("size=\"xl\"", "class=\"xl\"")
							.replace("size=\"l\"", "class=\"l\"")
							.replaceAll("color=\"([^\"]+)\"", "style=\"color:$1\"")
							.replaceAll("<caption([^>]*)>", "")
							.replace("</caption>", "").replace("&", "&amp;");
					// 获取子标题类型
					if (elemSndCaption != null) {
						// Same rewriting as the caption, stripping sndcaption tags instead.
						strSndCaption = elemSndCaption.asXML();
						strSndCaption = strSndCaption.replace("size=\"xs\"",
								"class=\"xs\"").replace("size=\"s\"",
								"class=\"s\"").replace("size=\"xl\"",
								"class=\"xl\"").replace("size=\"l\"",
								"class=\"l\"").replaceAll(
								"color=\"([^\"]+)\"", "style=\"color:$1\"")
								.replaceAll("<sndcaption([^>]*)>", "")
								.replace("</sndcaption>", "").replace("&", "&amp;");
					}
					// 序号
					if (elemSubCaption != null) {
						// Same rewriting, stripping subcaption tags; the result is placed in the
						// right-aligned column.
						strSubCaption = elemSubCaption.asXML();
						strSubCaption = strSubCaption.replace("size=\"xs\"",
								"class=\"xs\"").replace("size=\"s\"",
								"class=\"s\"")
								.replace("size=\"xl\"", "class=\"xl\"")
								.replace("size=\"l\"", "class=\"l\"")
								.replaceAll("color=\"([^\"]+)\"",
										"style=\"color:$1\"").replaceAll(
										"<subcaption([^>]*)>", "").replace(
										"</subcaption>", "").replace("&", "&amp;");
					}
					// 摘要
					if (elemDigest != null) {
						// Same rewriting, stripping digest tags; the result becomes its own row
						// below the caption.
						strDigest = elemDigest.asXML();
						strDigest = strDigest.replace("size=\"xs\"",
								"class=\"xs\"").replace("size=\"s\"",
								"class=\"s\"")
								.replace("size=\"xl\"", "class=\"xl\"")
								.replace("size=\"l\"", "class=\"l\"")
								.replaceAll("color=\"([^\"]+)\"",
										"style=\"color:$1\"").replaceAll(
										"<digest([^>]*)>", "").replace(
										"</digest>", "").replace("&", "&amp;");
					}
					// 主标题
					href = escapeAttribute(href);
					icon = escapeAttribute(icon);
					value = escapeAttribute(value);
					// Row layout: a listCaption div holds a left column (optional checkbox, icon,
					// caption) and an optional right subcaption column. Optional sndcaption and
					// digest rows follow.
					caption.append("<div class=\"listCaption\">");
					if (hasSubCaption) {
						caption
								.append("<div class=\"listCaptionLeft\" style=\"width:58%\">");
					} else {
						caption.append("<div class=\"listCaptionLeft\">");
					}
					// 图标
					if (checkbox && hasSndCaption) {
						caption.append("<input type=\"checkbox\" name=\""
								+ listName + "\" value=\"" + value + "\"");
						if (checked) {
							caption.append(" checked=\"true\" />");
						} else {
							caption.append(" />");
						}
					} else if (hasSndCaption) {
						caption.append("<img src=\"" + icon
								+ "\" class=\"listImg\"/>");
					} else if (checkbox) {
						caption.append("<input type=\"checkbox\" name=\""
								+ listName + "\" value=\"" + value + "\"");
						if (checked) {
							caption.append(" checked=\"true\" />");
						} else {
							caption.append(" />");
						}
						caption.append("<img src=\"" + icon
								+ "\" class=\"listImg\"/>");
					} else {
						caption.append("<img src=\"" + icon
								+ "\" class=\"listImg\"/>");
					}
					// 主标题
					if (StringUtils.isNotEmpty(href)) {
						caption.append("<a href=\"" + href + "\" target=\""
								+ target + "\">" + strCaption + "</a>");
					} else {
						caption.append(strCaption);
					}
					caption.append("</div>");
					// 序号 / 图标
					if (hasSubCaption) {
						caption
								.append("<div class=\"listSubCaption\" align=\"right\">"
										+ strSubCaption + "</div>");
					}
					caption.append("</div>");
					// 子标题
					if (hasSndCaption) {
						caption.append("<div class=\"listSndCaption\">");
						// Pairs with the first branch above: in checkbox mode the icon is shown
						// here instead of on the top line.
						if (checkbox) {
							caption.append("<img src=\"" + icon
									+ "\" class=\"listImg\"/>");
						}
						caption.append(strSndCaption);
						caption.append("</div>");
					}
					// 摘要
					if (hasDigest) {
						caption.append("<div class=\"listDigest\">"
								+ strDigest + "</div>");
					}
					// 解析拼好的html并加入到目标节点
					Document listbox =null;
					try {
						// The whole item is wrapped in a single div so the fragment has one root
						// and can be parsed as a document.
						listbox = DocumentHelper.parseText("<div id=\"divList\">"
										+ caption.toString() + "</div>");
						// The parsed root belongs to another document, so a detached copy is added
						// to elemDesk.
						elemDesk.add((Element) listbox.getRootElement().clone());	
					} catch (DocumentException e) {
						// A parse failure drops this item after printing the trace; its separator
						// hr is already in place.
						e.printStackTrace();
					}			
					listbox=null;
				}
			}
		}
		elemItem = null;//listitem节点
		href = null;
		target = null;
		icon = null;// 图标
		value = null;
		checked = false;// 默认为不选中
		caption = null;// 主标题+子标题+图片+摘要
		elemCaption = null;
		elemSndCaption = null;
		elemSubCaption = null;
		elemDigest = null;
		hasSndCaption = false;
		hasSubCaption = false;
		hasDigest = false;
		strCaption = null;
		strSndCaption = null;
		strSubCaption = null;
		strDigest = null;
		listItem = null;
		listName = null;
		// 添加分割线
		elemDesk.addElement("hr").addAttribute("class", "hr");
		// Returns the destination itself, but TraverseElementForMsc3 ignores this result.
		return elemDesk;
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 */
	private static String escapeAttribute(String s) {
		// Null passes through unchanged, so callers get null back rather than "".
		if (s == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again. For example, a"<b becomes a&quot;&lt;b.
		return s.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Handle <object>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleObject(Element element, Element elemDesk) {
		// An empty object element is returned so the source object's children nest inside it.
		return elemDesk.addElement("object");
	}

	/**
	 * Handle Span
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleSpan(Element element, Element elemDesk) {
		//
		String dock = null;// dock (top | bottom | null) 令该控件在容器上方、下方、还是任意位置出现。
		String align = null;// alIgn (left | center | right)
		String bgcolor = null;// 背景颜色"#ABCDEF"
		String background = null;// 背景图片
		String visible = null;// 可见 (!false)
		String width = null;// 控件宽度
		String height = null;// 控件高度
		String style = "";
		// --------------------------------------------------------------------------

		// dock (top | bottom | null) 令该控件在容器上方、下方、还是任意位置出现。
		dock = element.attributeValue("dock");
		// A span docked to top or bottom produces no div. The caller's destination is returned, so
		// its children are still converted in place.
		if (StringUtils.isNotEmpty(dock)
				&& ("top".equals(dock) || "bottom".equals(dock))) {
			return elemDesk;
		}
		// alIgn (left | center | right)
		align = element.attributeValue("align");
		if (StringUtils.isEmpty(align)) {
			align = null;
		}
		// 背景图片
		background = element.attributeValue("background");
		// Background image wins; bgcolor is read only when no background is given.
		if (StringUtils.isNotEmpty(background)) {
			background = HandleUrl(background, "ImageView", "viewimageremote");
		} else {
			background = null;
			// 背景颜色
			bgcolor = element.attributeValue("bgcolor");
			if (StringUtils.isEmpty(bgcolor)) {
				bgcolor = null;
			}
		}
		// 可见 (false)
		visible = element.attributeValue("visible");
		// Visible is kept only when exactly "false"; any other value leaves the div displayed.
		if (StringUtils.isEmpty(visible) || !"false".equals(visible)) {
			visible = null;
		}
		// 控件宽度
		width = element.attributeValue("width");
		// Bare numbers get px and percentages are kept. For example, "480" becomes "480px" and
		// "50%" stays "50%".
		if (StringUtils.isEmpty(width)) {
			width = null;
		} else if (!width.endsWith("%")) {
			width += "px";
		}
		// 控件高度
		height = element.attributeValue("height");
		if (StringUtils.isEmpty(height)) {
			height = null;
		} else if (!height.endsWith("%")) {
			height += "px";
		}
		// style
		if (background != null) {
			style += "background-image:url(" + background + ");";
		} else if (bgcolor != null) {
			style += "background-color:" + bgcolor + ";";
		}
		if (visible != null && "false".equals(visible)) {
			style += "display:none;";
		}
		if (width != null) {
			style += "width:" + width + ";";
		}
		if (height != null) {
			style += "height:" + height + ";";
		}
		// <div style="background-image:url();width:480px;height:364px;"
		// align="left"></div>
		elemDesk = elemDesk.addElement("div");
		if (align != null) {
			elemDesk.addAttribute("align", align);
		}
		// The style attribute is written even when empty.
		elemDesk.addAttribute("style", style);
		if (StringUtils.isNotEmpty(element.getText())) {
			elemDesk.setText(element.getText());
		}
		dock = null;
		align = null;
		bgcolor = null;
		background = null;
		visible = null;
		width = null;
		height = null;
		style = null;
		// The div becomes the destination for the span's children.
		return elemDesk;
	}

	/**
	 * Handle <font>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleFont(Element element, Element elemDesk) {
		//
		String size = null;// size(xs|s|null|l|xl) 字体大小
		String color = null;// color 字体颜色
		// --------------------------------------------------------------------------
		// 判断后不是listCaption下的font节点时
		if (!element.getPath().contains("listitem")) {
			// size(xs|s|null|l|xl) 字体大小
			size = element.attributeValue("size");
			// color 字体颜色
			color = element.attributeValue("color");
			elemDesk = elemDesk.addElement("font");
			// "m" is the default size and adds no class. The other sizes (xs, s, l, xl) become
			// class names, the same classes the listbox rewriting produces.
			if (StringUtils.isNotEmpty(size) && !size.equals("m")) {
				elemDesk.addAttribute("class", size);
			}
			if (StringUtils.isNotEmpty(color)) {
				elemDesk.addAttribute("style", "color:" + color + ";");
			}
			if (StringUtils.isNotEmpty(element.getText())) {
				elemDesk.setText(element.getText());
			}
			size = null;
			color = null;
		}
		return elemDesk;
	}

	/**
	 * Handle <u>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleU(Element element, Element elemDesk) {
		// 判断后不是listCaption下的u节点时
		if (!element.getPath().contains("listitem")) {
			// Same listitem rule as HandleFont; otherwise the u element becomes the destination
			// for nested markup.
			elemDesk = elemDesk.addElement("u");
			if (StringUtils.isNotEmpty(element.getText())) {
				elemDesk.setText(element.getText());
			}
		}
		return elemDesk;
	}

	/**
	 * Handle <i>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleI(Element element, Element elemDesk) {
		// 判断后不是listCaption下的i节点时
		if (!element.getPath().contains("listitem")) {
			// Same listitem rule as HandleFont.
			elemDesk = elemDesk.addElement("i");
			if (StringUtils.isNotEmpty(element.getText())) {
				elemDesk.setText(element.getText());
			}
		}
		return elemDesk;
	}

	/**
	 * Handle <strong>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleStrong(Element element, Element elemDesk) {
		// 判断后不是listCaption下的strong节点时
		if (!element.getPath().contains("listitem")) {
			// Same listitem rule as HandleFont.
			elemDesk = elemDesk.addElement("strong");
			if (StringUtils.isNotEmpty(element.getText())) {
				elemDesk.setText(element.getText());
			}
		}
		return elemDesk;
	}

	/**
	 * Handle <input>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleInput(Element element, Element elemDesk) {
		//
		String type = null;// 类型
		String name = null;// 名称
		String value = null;// 数值
		String caption = null;
		String readonly = null;// 只读
		String enable = null;// 启用
		// 日期控件
		String format = null;// 日期格式 (date | time | datetime | numeric | any)
		String width = null;// 显示宽度
		String checked = null;// 默认不选中
		String href = null;// 跳转目标地址 a标签
		String target = null;// 目标窗口
		// --------------------------------------------------------------------------

		// 类型
		type = element.attributeValue("type");
		// A missing type is treated as "text", which falls through to the final branch and renders
		// a text input.
		if (StringUtils.isEmpty(type)) {
			type = "text";
		}
		// 标题
		caption = element.attributeValue("caption");
		if (StringUtils.isEmpty(caption)) {
			caption = null;
		}
		// 启用
		enable = element.attributeValue("enable");
		// Enable is "true" unless the attribute is exactly "false", so only that value disables
		// the control.
		if (StringUtils.isEmpty(enable) || !"false".equals(enable)) {
			enable = "true";// 默认启用
		}
		// 名称
		name = element.attributeValue("name");
		if (StringUtils.isEmpty(name)) {
			name = null;
		}
		// 数值
		value = element.attributeValue("value");
		if (StringUtils.isEmpty(value)) {
			value = null;
		}
		// type="password" 口令输入类型
		if (type.equals("password")) {
			// 显示宽度
			width = element.attributeValue("width");
			if (StringUtils.isEmpty(width)) {
				width = null;
			}
			//
			// <input type="password" name="pwd" value="" style="width:80px" />
			elemDesk = elemDesk.addElement("input");
			// Password inputs keep their width rule: "80" becomes width:80px, while "30%" stays a
			// percentage.
			elemDesk.addAttribute("type", "password");
			if (StringUtils.isNotEmpty(enable) && "false".equals(enable)) {
				elemDesk.addAttribute("disabled", "disabled");
			}
			if (StringUtils.isNotEmpty(name)) {
				elemDesk.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(value)) {
				elemDesk.addAttribute("value", value);
			}
			if (StringUtils.isNotEmpty(width)) {
				if (!width.endsWith("%")) {
					width += "px";
				}			
				elemDesk.addAttribute("style", "width:" + width);
			}
			width = null;
		}
		// type="button" 常规按钮
		else if (type.equals("button")) {
			// 目标地址
			href = element.attributeValue("href");
			// 目标窗口
			target = element.attributeValue("target");

			// 处理url的地址
			if (StringUtils.isNotEmpty(href)) {
				// Button targets use the getXml/bs-transfer route, the same as links.
				href = HandleUrl(href, "getXml", "bs-transfer");
			}
			if (StringUtils.isEmpty(target)
					|| !"_blank".equals(target)) {
				target = "_self";
			}
			//
			// <a class="button" href="default.do?url=m.do?/1717/269/demo.msc3"
			// target="_self">跳转页面</a>
			elemDesk = elemDesk.addElement("a");
			elemDesk.addAttribute("class", "button");
			if ("true".equals(enable)) {
				// Enabled buttons get an href only when one was given. The target attribute is
				// written only for "_self", so a "_blank" button has no target attribute.
				if (StringUtils.isNotEmpty(href)) {
					elemDesk.addAttribute("href", href);
					if ("_self".equals(target)) {
						elemDesk.addAttribute("target", "_self");
					}
				}
			} else {
				// A disabled button gets no href and is shown in grey, so it cannot be followed.
				elemDesk.addAttribute("style", "color:#CCCCCC");
			}
			if (StringUtils.isNotEmpty(caption)) {
				elemDesk.setText(caption);
			}

			href = null;
			target = null;
		}
		// type="submit" 提交按钮
		else if (type.equals("submit")) {
			//
			// <input type="submit" value="转入" tabindex="3">
			elemDesk = elemDesk.addElement("input");
			elemDesk.addAttribute("type", "submit");
			if (StringUtils.isNotEmpty(caption)) {
				// The caption becomes the button label. A non-empty value attribute is added
				// afterwards under the same name, and dom4j replaces the caption with it.
				elemDesk.addAttribute("value", caption);
			}
			if (StringUtils.isNotEmpty(enable) && "false".equals(enable)) {
				elemDesk.addAttribute("disabled", "disabled");
			}
			if (StringUtils.isNotEmpty(name)) {
				elemDesk.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(value)) {
				elemDesk.addAttribute("value", value);
			}
		}
		// type="checkbox" 复选框
		else if (type.equals("checkbox") || type.equals("radio")) {
			// 默认不选
			checked = element.attributeValue("checked");
			if (StringUtils.isNotEmpty(checked) && "true".equals(checked)) {
				checked = "true";
			} else {
				checked = null;
			}
			//
			// <input type="radio" name="notice" value="2"
			// onclick="checkedValue()">接收电子邮件
			elemDesk = elemDesk.addElement("input");
			elemDesk.addAttribute("type", type);
			if (StringUtils.isNotEmpty(name)) {
				elemDesk.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(value)) {
				elemDesk.addAttribute("value", value);
			}
			if (StringUtils.isNotEmpty(enable) && "false".equals(enable)) {
				elemDesk.addAttribute("disabled", "disabled");
			}
			if (StringUtils.isNotEmpty(checked) && "true".equals(checked)) {
				elemDesk.addAttribute("checked", "true");
			}
			if (StringUtils.isNotEmpty(caption)) {
				// The caption is added as a font element after the input, in the input's parent,
				// so the label follows the box.
				elemDesk.getParent().addElement("font").setText(caption);
			}
			checked = null;
		}
		// type="reset" 重置复位按钮
		else if (type.equals("reset")) {
			//
			// <input type="reset" value="重填">
			elemDesk = elemDesk.addElement("input");
			elemDesk.addAttribute("type", "reset");
			if (StringUtils.isNotEmpty(caption)) {
				elemDesk.addAttribute("value", caption);
			}
			if (StringUtils.isNotEmpty(enable) && "false".equals(enable)) {
				elemDesk.addAttribute("disabled", "disabled");
			}
		}
		// type="hidden" 隐藏域

		else if (type.equals("hidden")) {
			//
			// <input type="hidden" name="action" value="login">
			elemDesk = elemDesk.addElement("input");
			elemDesk.addAttribute("type", "hidden");
			if (StringUtils.isNotEmpty(name)) {
				elemDesk.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(value)) {
				elemDesk.addAttribute("value", value);
			}
		}

		// type="date" type="time" type="datetime" type="numeric" type="any"
		// date 日期输入类型 time 时间输入类型 datetime日期时间输入类型 numeric数字输入类型 any任意字符类型
		else {
			// 显示宽度
			width = element.attributeValue("width");
			if (StringUtils.isEmpty(width)) {
				width = null;
			}
			// 只读
			readonly = element.attributeValue("readonly");
			if (StringUtils.isNotEmpty(readonly) && "true".equals(readonly)) {
				readonly = "true";
			} else {
				readonly = null;
			}
			// 日期格式
			format = element.attributeValue("format");
			// format (date | time | datetime | numeric | any)
			if (StringUtils.isEmpty(format)) {
				format = "any";
			}
			// TODO 当Format为 date/time/datetime/numeric/phonenum/email时
			// 显示宽度相关样式定义
			//
			// <input type="text" name="date" value="2008-01-11" readOnly
			// style="width:80px" />
			elemDesk = elemDesk.addElement("input");
			elemDesk.addAttribute("type", "text");
			if (StringUtils.isNotEmpty(enable) && "false".equals(enable)) {
				elemDesk.addAttribute("disabled", "disabled");
			}
			if (StringUtils.isNotEmpty(name)) {
				elemDesk.addAttribute("name", name);
			}
			if (StringUtils.isNotEmpty(value)) {
				elemDesk.addAttribute("value", value);
			}
			if (StringUtils.isNotEmpty(width)) {
				if (!width.endsWith("%")) {
					width += "px";
				}				
				elemDesk.addAttribute("style", "width:" + width);
			}
			if (StringUtils.isNotEmpty(readonly) && "true".equals(readonly)) {
				elemDesk.addAttribute("readonly", "true");
			}
			// Format为numeric时
			if (format.equals("numeric")) {
				// Of the formats, only numeric changes the output, adding class numeric.
				elemDesk.addAttribute("class", "numeric");
			}
			// 当Format为email或phonenum时
			else if (format.equals("email") || format.equals("phonenum")) {
				// TODO
			}
			// Format 为decimal时
			else if (format.equals("decimal")) {
				// TODO
			}

			width = null;
			readonly = null;
			format = null;
		}
		type = null;
		name = null;
		value = null;
		caption = null;
		enable = null;
		// Returns the new input or link element, so any children of the source input nest inside
		// it.
		return elemDesk;
	}

	/**
	 * Handle <hr>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleHR(Element element, Element elemDesk) {
		//
		String color = null;// 分割线颜色
		String size = null;// 大小 单位px
		String style = null;
		// --------------------------------------------------------------------------

		// 颜色
		color = element.attributeValue("color");
		if (StringUtils.isEmpty(color)) {
			color = null;
		}
		// 大小
		size = element.attributeValue("size");
		if (StringUtils.isEmpty(size)) {
			// Size defaults to "1" and is used as a pixel count.
			size = "1";
		}

		style = "";
		if (StringUtils.isNotEmpty(color)) {
			// For example, size "2" with color "#009900" gives "border:2px #009900 solid;".
			style += "border:" + size + "px " + color + " solid;";
		} else {
			style += "border:" + size + "px solid;";
		}
		//
		// <hr align="center" width="100%" size="2" style="margin:0px auto 0px
		// auto;border:1px solid #009900;">
		elemDesk = elemDesk.addElement("hr");
		// The style is written only when it differs from the default: size "1" with no color gives
		// a plain hr.
		if (!"1".equals(size) || StringUtils.isNotEmpty(color)) {
			elemDesk.addAttribute("style", style);
		}
		color = null;
		size = null;
		style = null;
		return elemDesk;
	}

	/**
	 * Handle <a>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleA(Element element, Element elemDesk) {
		String href = null;// 链接目标地址
		String target = null;//  目标窗口
		String text = null;//  文本
		// --------------------------------------------------------------------------

		// 链接地址
		href = element.attributeValue("href");
		if (StringUtils.isEmpty(href)) {
			href = null;
		} else {
			// Links use the getXml/bs-transfer route. A relative href such as "page.msc3" becomes
			// "images/page.msc3".
			href = HandleUrl(href, "getXml", "bs-transfer");//
		}
		// 目标窗口
		target = element.attributeValue("target");
		if (StringUtils.isNotEmpty(target) && "_blank".equals(target)) {
			target = "_blank";
		} else {
			target = "_self";
		}
		// 文本内容
		//
		// <a href="hspace=">未选中模块</a>
		elemDesk = elemDesk.addElement("a");
		// The target attribute is written only for "_self"; a "_blank" link has none. With no href
		// the anchor carries only its text.
		if (StringUtils.isNotEmpty(href)) {
			elemDesk.addAttribute("href", href);
			if ("_self".equals(target)) {
				elemDesk.addAttribute("target", target);
			}
		}
		text = element.getText();
		if (StringUtils.isNotEmpty(text)) {
			elemDesk.setText(text);
		}

		href = null;
		target = null;
		text = null;
		return elemDesk;
	}

	/**
	 * Handle <img>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleImg(Element element, Element elemDesk) {
		String src = null;// 图片地址
		String width = null;// 控件宽度
		String height = null;// 控件高度
		String href = null;// 链接目标地址
		String target = null;// 目标窗口
		// --------------------------------------------------------------------------

		// 图片地址
		src = element.attributeValue("src");
		if (StringUtils.isNotEmpty(src)) {
			src = HandleUrl(src, "ImageView", "viewimageremote");

		} else {
			src = null;
		}
		// 控件宽度
		width = element.attributeValue("width");
		if (StringUtils.isEmpty(width)) {
			width = null;
		} else if (!width.endsWith("%")) {
			// Bare numbers get px and percentages are kept.
			width += "px";
		}
		// 控件高度
		height = element.attributeValue("height");
		if (StringUtils.isEmpty(height)) {
			// Percentage heights are dropped and no height attribute is written; only pixel
			// heights survive.
			height = null;
		} else if (height.endsWith("%")) {
			// TODO
			height = null;
		} else {
			height += "px";
		}

		// 链接地址
		href = element.attributeValue("href");
		if (StringUtils.isEmpty(href)) {
			href = null;
		} else {
			href = HandleUrl(href, "getXml", "bs-transfer");
		}
		// 目标窗口
		target = element.attributeValue("target");
		if (StringUtils.isNotEmpty(target) && "_blank".equals(target)) {
			target = "_blank";
		} else {
			target = "_self";
		}
		//
		// <a href="hspace="><img src="images/mainboard.gif"
		// style="width:98px;height:98px;" /></a>
		if (StringUtils.isNotEmpty(href)) {
			elemDesk = elemDesk.addElement("a");
			elemDesk.addAttribute("href", href);
			if ("_self".equals(target)) {
				elemDesk.addAttribute("target", target);
			}
		}
		if (StringUtils.isNotEmpty(src)) {
			// The returned destination is the img if one was added, else the anchor, else the
			// caller's element.
			elemDesk = elemDesk.addElement("img");
			elemDesk.addAttribute("src", src);
			if (StringUtils.isNotEmpty(width)) {
				elemDesk.addAttribute("width",width);
			}
			if (StringUtils.isNotEmpty(height)) {
				elemDesk.addAttribute("height", height);
			}
		}
		src = null;
		width = null;
		height = null;
		href = null;
		target = null;
		return elemDesk;
	}

	/**
	 * Handle <select>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleSelect(Element element, Element elemDesk) {
		// Adds nothing and keeps the caller's destination; select output is produced only by
		// Msc3ToXhtml.
		return elemDesk;
	}

	/**
	 * Handle <textarea>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleTextarea(Element element, Element elemDesk) {
		//
		String name = null;// 名称
		String line = null;// 控件高度(行数)
		String readonly = null;// 只读
		String enable = null;// 是否有效
		String caption = null;
		String text = null;
		// --------------------------------------------------------------------------

		// 名称
		name = element.attributeValue("name");
		if (StringUtils.isEmpty(name)) {
			name = null;
		}
		// 控件高度(行数)
		line = element.attributeValue("line");
		if (StringUtils.isEmpty(line)) {
			line = null;
		}
		// 只读
		readonly = element.attributeValue("readonly");
		if (StringUtils.isNotEmpty(readonly) && "true".equals(readonly)) {
			readonly = "true";
		} else {
			readonly = null;
		}
		// 是否有效
		enable = element.attributeValue("enable");
		// Same rule as HandleInput: only the exact value "false" disables.
		if (StringUtils.isEmpty(enable) || !"false".equals(enable)) {
			enable = "true";// 默认有效
		}
		// 标题
		caption = element.attributeValue("caption");
		if (StringUtils.isEmpty(caption)) {
			caption = null;
		}

		// <font>caption</font>
		// <br>caption换行
		// <textarea rows="8" name="description" cols="45"></textarea>
		if (StringUtils.isNotEmpty(caption)) {
			// The caption is written as a font element plus a line break, so the label sits on its
			// own line above the textarea.
			elemDesk.addElement("font").setText(caption);
			elemDesk.addElement("br");
		}
		elemDesk = elemDesk.addElement("textarea");
		if (StringUtils.isNotEmpty(name)) {
			elemDesk.addAttribute("name", name);
		}
		if (StringUtils.isNotEmpty(line)) {
			elemDesk.addAttribute("rows", line);
		}

		// Disabled takes precedence; a disabled textarea never also gets readonly.
		if (StringUtils.isNotEmpty(enable) && "false".equals(enable)) {
			elemDesk.addAttribute("disabled", "disabled");
		} else if (StringUtils.isNotEmpty(readonly) && "true".equals(readonly)) {
			elemDesk.addAttribute("readonly", "true");
		}
		
		// The source element's text becomes the textarea's initial content.
		text = element.getText();
		if (StringUtils.isNotEmpty(text)) {
			elemDesk.setText(text);
		}
		name = null;
		line = null;
		readonly = null;
		enable = null;
		caption = null;
		text = null;
		return elemDesk;
	}

	/**
	 * Handle <login>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleLogin(Element element, Element elemDesk) {
		// 登录(login) <login>username/password</login>
		Element elemLogin = elemDesk.addElement("form").addAttribute("action",
				"default.do?action=login").addAttribute("method", "POST");
		// <input type="text" name="username" emptyok="false" maxlength="25"
		// tabindex="1">
		elemLogin.addElement("input").addAttribute("type", "text").addAttribute(
				"name", "username").addAttribute("emptyok", "false").addAttribute(
				"maxlength", "25").addAttribute("tabindex", "1");
		// <input type="password" name="password" emptyok="false" maxlength="25"
		// tabindex="2">
		elemLogin.addElement("input").addAttribute("type", "password")
				.addAttribute("name", "password").addAttribute("emptyok",
						"false").addAttribute("maxlength", "25").addAttribute(
						"tabindex", "2");
		// <input type="hidden" name="rnd" value="0000"/>
		elemLogin.addElement("input").addAttribute("type", "hidden")
				.addAttribute("name", "rnd").addAttribute("value", "0000");
		// <input type="submit" value="登录" tabindex="3">
		elemLogin.addElement("input").addAttribute("type", "submit")
				.addAttribute("value", "登录").addAttribute("tabindex", "3");
		// Returns the form, so children of the source login element are placed inside it after the
		// submit button.
		return elemLogin;
	}

	/**
	 * Handle <fileset>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static Element HandleFileset(Element element, Element elemDesk) {
		// <div id="fileset"></div>
		Element elemFileset = elemDesk.addElement("div").addAttribute("id",
				"fileset");
		// Only an empty placeholder div is produced; the caller skips fileset's children.
		return elemFileset;
	}

	/**
	 * 转换url格式
	 * 
	 * @param href
	 * @param wapAction
	 *            - ImageView/getXml
	 * @param mdpAction
	 *            - viewimageremote/bs-transfer
	 * @return
	 */
	private static String HandleUrl(String href, String wapAction,
			String mdpAction) {
		// Null or empty input returns "", so callers can always concatenate the result.
		if (href != null && !"".equals(href)) {
			// Resource icons map to the images folder. For example, "res:common.critera" becomes
			// "images/common.critera", and a bare "res:" becomes "images/unknow.png".
			if (href.startsWith("res:")) {
				// 资源图标(Resource Icon) href="res:common.critera"
				if (href.substring(href.indexOf("res:") + 4) != null
						&& !href.substring(href.indexOf("res:") + 4).equals("")) {
					href = href.substring(href.indexOf("res:") + 4);
				} else {
					href = "unknow.png";
				}
				href = "images/" + href;
			} else {
				// startsWith("http") also matches https. The absolute URL is appended after the
				// encoded ?action=<mdpAction>@mdp&url= prefix.
				if (href.startsWith("http")) {
					// 绝对地址
					href = "default.do?action=" + wapAction + "&serverurl=" + URLEscape.URLEncode("?action=" + mdpAction + "@mdp&url=") + href;
				}
				else if(href.startsWith(URLEscape.URLEncode("?action=" + mdpAction))){
					// An href that already starts with the encoded ?action=<mdpAction> prefix only
					// gets the default.do route prepended.
					href = "default.do?action=" + wapAction + "&serverurl=" + href;
				}
				else {
					// 相对地址
					href = "images/" + href;
				}
			}
		} else {
			href = "";
		}

		return href;
	}

	/**
	 * 转换url格式
	 * 
	 * @param href
	 * @param type
	 * @return
	 */
	private static String HandleUrl2(String href, String type) {
		// Null or empty input is returned as given, so a null href stays null.
		if (StringUtils.isNotEmpty(href)) {
			// Absolute URLs are returned unchanged for both types.
			if (href.startsWith("http")) {
				// 绝对地址
				if (type.equals("bs")) {
					return href;
				} else if (type.equals("image")) {
					return href;
				}
			} else {
				// The match is on the literal text "&amp;", as in href strings stored escaped. For
				// example, "?action=bs-transfer@mdp&amp;url=x&amp;" becomes
				// "m.do?action=bs-transfer@mdp&amp;url=x&amp;_MSC_CMD_=QRY".
				if (href.startsWith("?action=bs-transfer@mdp&amp;url=")) {
					return "m.do" + href + "_MSC_CMD_=QRY";
				} else if (href.startsWith("?action=viewimageremote@mdp&amp;url=")) {
					// Image routes keep their prefix and only get _MSC_CMD_=QRY appended.
					return href + "_MSC_CMD_=QRY";
				} else if (href.startsWith("m.do")) {

					// Hrefs already routed through m.do are passed through unchanged.
					return href;
				} else {
					// 相对地址
					if (type.equals("bs")) {
						// Relative bs targets are routed through the get@wap action. For example,
						// "list.msc3" becomes "m.do?action=get@wap&xml=list.msc3".
						return "m.do?action=get@wap&xml=" + href;
					} else if (type.equals("image")) {
						return href;
					}
				}
			}
		}

		// A type other than bs or image falls through and returns the href unchanged.
		return href;
	}
	
	/**
	 * Handle <date_time>
	 * 
	 * @param element
	 * @param elemDesk
	 * @return
	 */
	private static String HandleDateTime(Element element, Element elemDesk) {
		// TODO
		return null;
	}
	
	/**
	 * Converts an msc3 element into xhtml under returnXml.
	 */
    public static void Msc3ToXhtml(Element element,Element returnXml,String stylesheet) {
    	Element elemTemp = null;
    	Iterator iter =null;
    	Node node = null;
    	String nodeName = "";
    	// The qualified name keeps any namespace prefix, so a prefixed tag matches none of the
    	// branches.
    	String tag = element.getQualifiedName().toLowerCase();
        if(tag.equals("head")||tag.equals("title")){
        	//计算后续处理
		} else if(tag.equals("icon")) {
			// The icon attribute value is not read; a fixed favicon.ico link is emitted.
			returnXml.addElement("link").addAttribute("rel","Shortcut Icon").addAttribute("href","favicon.ico").addAttribute("type","image/x-icon");
		} else if(tag.equals("script")) {
			//计算后续处理
		} else if(tag.equals("body")) {
			elemTemp = returnXml.addElement("body");
			String background = "";
			if(element.attributeValue("background")!=null&&!element.attributeValue("background").equals("")) {
				background = element.attributeValue("background");
				// Background goes through the same image route as HandleBody. For example,
				// "res:bg.png" becomes "images/bg.png".
				background = HandleUrl(background, "ImageView", "viewimageremote");
			}
			if(background!=null&&!"".equals(background)){
				elemTemp.addAttribute("background", background);
				String backgroundalign = "";
				if(element.attributeValue("backgroundalign")!=null&&!element.attributeValue("backgroundalign").equals("")) {
					backgroundalign =  element.attributeValue("backgroundalign");
				}
				if(backgroundalign!=null&&!"".equals(backgroundalign)){
					// "stretching" repeats the image and "center" centres it once. Any other
					// non-empty value places it once at the top left. With no backgroundalign, no
					// style is written.
					if("stretching".equals(backgroundalign)) {
						elemTemp.addAttribute("style","background-repeat:repeat;");
					} else if("center".equals(backgroundalign)) {
						elemTemp.addAttribute("style","background-repeat:no-repeat;background-position:center;");
					} else {
						elemTemp.addAttribute("style","background-repeat:no-repeat;background-position:left-top;");
					}
				}
				backgroundalign = null;
			} else {
				// With no background, bgcolor defaults to #FFFFFF, so a converted body always
				// carries either background or bgcolor.
				String bgcolor = "#FFFFFF";	
				if(element.attributeValue("bgcolor")!=null&&!element.attributeValue("bgcolor").equals("")) {
					bgcolor = element.attributeValue("bgcolor");
				}
				if(bgcolor!=null&&!"".equals(bgcolor)){
					elemTemp.addAttribute("bgcolor",bgcolor);  
				}
				bgcolor = null;
			}
			background = null;
			// nodeIterator includes text nodes, unlike elements(). Only the body branch descends
			// into children, so content nested in any other tag is never reached.
			iter = element.nodeIterator();
			while (iter.hasNext()) {
				node = (Node) iter.next();				
				nodeName = node.getName();
				// A node with a name is cast to Element and converted recursively. A nameless node
				// has its text copied with tabs removed, unless it is only whitespace.
				if(nodeName!=null&&!nodeName.equals("")){
					Msc3ToXhtml((Element) node,elemTemp,stylesheet);
				} else {
					if(node.getText()!=null&&node.getText().trim().length()>0){
						elemTemp.addText(node.getText().replace("\t", ""));
					}
				} 
			}
			iter = null;
			node = null;
			nodeName = null;
			elemTemp = null;
		} else if(tag.equals("form")) {
			//计算后续处理
		} else if(tag.equals("foot")) {
			//计算后续处理
		} else if(tag.equals("span")||tag.equals("font")||tag.equals("strong")||tag.equals("u")||tag.equals("i")||tag.equals("input")){
			//计算后续处理
		} else if(tag.equals("select")) {
			elemTemp = returnXml.addElement("select");
			String name ="";
			String width ="";
			String readonly = "";
			String enable = "true";
			if(element.attributeValue("name")!=null&&!"".equals(element.attributeValue("name"))) {
				name = element.attributeValue("name");
			}
			if(element.attributeValue("width")!=null&&!"".equals(element.attributeValue("width"))) {
				width = element.attributeValue("width");
			}
			if(element.attributeValue("readonly")!=null&&"true".equals(element.attributeValue("readonly"))) {
				readonly = "readonly";
			}
			if(element.attributeValue("enable")!=null&&"false".equals(element.attributeValue("enable"))) {
				enable = "false";
			}
			// Name and style are always written. For example, width "80px" gives "width:80px;",
			// while a missing width gives "width:;".
			elemTemp.addAttribute("name",name).addAttribute("style","width:"+width+";");
			// Readonly has no select equivalent here, so readonly and enable="false" both render
			// as disabled.
			if(readonly.equals("readonly") || enable.equals("false")){
				elemTemp.addAttribute("disabled","disabled");
			}
			name = null;
			width = null;
			readonly = null;
			enable = null;			
			// 只取当前select下的option
			List optionList = element.selectNodes(".//option");
			Element elemOption = null;
			Element elemTmp = null;
			for (int i = 0; i < optionList.size(); i++) {
				elemTmp = elemTemp.addElement("option");
				elemOption = (Element) optionList.get(i);
				if(elemOption.attributeValue("value") == null){
					// Without a value attribute the option's text is used as its value.
					elemTmp.addAttribute("value", elemOption.getStringValue());
				} else {
					elemTmp.addAttribute("value", elemOption.attributeValue("value"));
				}	
				if(elemOption.getStringValue()!=null&&!"".equals(elemOption.getStringValue())){
					elemTmp.addText(elemOption.getStringValue());  
				}
				// Both "true" and "selected" mark the option selected; any other value leaves it
				// unselected.
				if(elemOption.attributeValue("selected")!=null && 
						(elemOption.attributeValue("selected").equals("true")
								||elemOption.attributeValue("selected").equals("selected"))){
					elemTmp.addAttribute("selected","true");
				}
				elemOption = null;
				elemTmp=null;
			}
			elemTemp = null;
		} else if(tag.equals("a")||tag.equals("textarea")||tag.equals("br")||tag.equals("hr")||tag.equals("img")){
			//计算后续处理			
		} else if(tag.equals("login")){
			// Same fixed login form as HandleLogin, added to returnXml directly.
			elemTemp = returnXml.addElement("form").addAttribute("action","default.do?action=login").addAttribute("method","POST");
			elemTemp.addElement("input").addAttribute("type","text").addAttribute("name","username").addAttribute("emptyok","false").addAttribute("maxlength","25").addAttribute("tabindex","1");
			elemTemp.addElement("input").addAttribute("type","password").addAttribute("name","password").addAttribute("emptyok","false").addAttribute("maxlength","25").addAttribute("tabindex","2");
			elemTemp.addElement("input").addAttribute("type","hidden").addAttribute("name","rnd").addAttribute("value","0000");
			elemTemp.addElement("input").addAttribute("type","submit").addAttribute("value","登陆").addAttribute("tabindex","3");
		} else if(tag.equals("grid")||tag.equals("listbox")){
			//计算后续处理
		} else if(tag.equals("date_time")) {
			String name = "";
			String mode = "";
			String value = "";
			String readonly = "false";
			String startyear ="";
			String endyear = "";
			String enable = "true";
			if(element.attributeValue("name")!=null&&!element.attributeValue("name").equals("")) {
				name = element.attributeValue("name");
			}
			if(element.attributeValue("mode")!=null&&!element.attributeValue("mode").equals("")) {
				mode = element.attributeValue("mode");
			}
			if(element.attributeValue("value")!=null&&!element.attributeValue("value").equals("")) {
				value = element.attributeValue("value");
			}
			if(element.attributeValue("startyear")!=null&&!element.attributeValue("startyear").equals("")) {
				startyear = element.attributeValue("startyear");
			}
			if(element.attributeValue("endyear")!=null&&!element.attributeValue("endyear").equals("")) {
				endyear = element.attributeValue("endyear");
			}
			if(element.attributeValue("readonly")!=null&&element.attributeValue("readonly").equals("true")) {
				readonly = "true";
			}
			if(element.attributeValue("enable")!=null&&element.attributeValue("enable").equals("false")) {
				enable = "false";
			}
			
			if(mode!=null&&!"".equals(mode)) {
				try {
					SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
					Date date;
					date = formatDate.parse(value);
					date.getMonth();
					date.getYear();
					date.getDay();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else if(tag.equals("fileset")) {
			//计算后续处理
		} else if(tag.equals("picbox")) {
			//计算后续处理
		} else if(tag.equals("msc")) {
			//特殊处理
		} else if(tag.equals("servermsg")) {
			//计算后续处理
		} else if(tag.equals("imageview")) {
			//计算后续处理
		} else if(tag.equals("table")) {
			//计算后续处理
		} else if(tag.equals("loading")) {
			//计算后续处理
		}
	}
}
