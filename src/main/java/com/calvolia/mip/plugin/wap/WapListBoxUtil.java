/*
 * Turns the listitem children of a listbox element into HTML blocks and appends them to a target
 * element for a WAP page. HandleListBox first adds a clearing div. Then, for each item with a
 * non-empty caption, it builds one block as a string: an icon or checkbox, the caption (linked
 * when an href is set), an optional right-hand sub caption, an optional second caption row and an
 * optional digest. It parses that string with dom4j and adds a copy of the root to the target.
 * HandleUrl2 rewrites item links and icon paths so they point at /wap/m.do.
 */
package com.calvolia.mip.plugin.wap;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WapListBoxUtil {
	
	/**
	 * Returns the same elemDesk it was given, after appending to it; the clearing div goes in
	 * before any item, so it is present even when there are no list items. Only mode="checkbox"
	 * produces input elements; any other mode, radio included, renders items with icons and no
	 * input. Items whose caption is missing or empty add nothing.
	 */
	public static Element HandleListBox(Element elemList, Element elemDesk, HttpSession session) {
		
		// 添加container
		elemDesk.addElement("div").addAttribute("id", "clear").setText(" ");
				
		boolean checkbox = false;
		String listName = "";
		
		// listbox 是否支持多选，可以有两种，radio 和 checkbox
		if (elemList.attributeValue("mode") != null && "checkbox".equals(elemList.attributeValue("mode"))) {
			
			checkbox = true;
		}
		
		listName = elemList.attributeValue("name");
		if (StringUtils.isEmpty(listName)) listName = "";
		
		// Only direct listitem children are matched, and the list is raw, hence the cast when each
		// item is read.
		List listItem = elemList.selectNodes("listitem");
		
		Element elemItem = null; // listitem
		String href = ""; // listitem 链接，至少有一项定义才会存在 listItem 标签
		String target = "_self"; // listitem 链接，跳转界面的打开方式 // 发生错误时：防止报NPE
		String icon = ""; // listitem 图标，至少有一项定义才会存在 listItem 标签
		String value = ""; // listitem 值，checkbox 全部添加，radio 只添加当前选项
		boolean checked = false; // listitem，标签是否选中
		StringBuilder caption = new StringBuilder(); // 输出的字符串
		
		// 输出千变万化的 caption
		Element elemCaption = null; // 主标题
		Element elemSndCaption = null; // 次标题
		Element elemSubCaption = null; // 辅标题
		Element elemDigest = null; // 描述
		
		boolean hasSndCaption = false; // 是否有次标题
		boolean hasSubCaption = false; // 是否有辅标题
		boolean hasDigest = false; // 是否有描述
		
		String strCaption = ""; // 主标题字符串
		String strSndCaption = ""; // 次标题字符串
		String strSubCaption = ""; // 辅标题字符串
		String strDigest = ""; // 描述字符串
		
		// Every per-item variable is reset here so nothing leaks from the previous item; for
		// example, an item without href does not get the previous item's link.
		for (int i = 0; i < listItem.size(); i ++) {
			
			elemItem = null;
			href = "";
			target = "_self"; // 发生错误时：防止报NPE
			icon = "";
			value = "";
			checked = false;
			caption = new StringBuilder();
			
			// 输出千变万化的 caption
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
			
			elemItem = (Element) listItem.get(i);
			if (elemItem != null) {
				
				// listitem 链接
				href = elemItem.attributeValue("href");
				if (StringUtils.isNotEmpty(href)) {
					
					// Links are rewritten by HandleUrl2, which also escapes & as &amp; because the
					// markup is parsed as XML below.
					href = HandleUrl2(href, "bs", session);
				}
				
				target = "_self";
				if (elemItem.attributeValue("target") != null && "_blank".equals(elemItem.attributeValue("target"))) {
					
					target = "_blank";
				}
				
				// listitem 图标
				icon = elemItem.attributeValue("icon");
				if (StringUtils.isNotEmpty(icon)) {
				
					icon = HandleUrl2(icon, "image", session);
				} else {
					
					// The default icon already has & written as &amp; because the finished markup
					// is parsed as XML.
					icon = "/wap/m.do?action=getimg@wap&amp;img=res:menuicon.png";
				}
				
				// listitem 值，checkbox 全部添加，radio 只添加当前选项
				value = elemItem.attributeValue("value");
				if (StringUtils.isEmpty(value)) value = "";
				
				if (checkbox) {
					
					checked = false;
					// Only the exact string "true" checks the box; "TRUE" or "1" leaves it
					// unchecked.
					if (elemItem.attributeValue("checked") != null && "true".equals(elemItem.attributeValue("checked"))) {
						
						checked = true;
					}
				}
				
				// 标题处理：主标题、次标题、辅标题、描述以及 checkbox 的各种组合
				hasSndCaption = false;
				hasSubCaption = false;
				hasDigest = false;
				
				elemCaption = elemItem.element("caption"); // 至少要有主标题
				// getStringValue joins the text of the caption and all its descendants, so a
				// caption holding only empty child elements counts as empty and the whole item is
				// skipped.
				if (elemCaption != null && !"".equals(elemCaption.getStringValue())) {
					
					elemSndCaption = elemItem.element("sndcaption");
					if (elemSndCaption != null && !"".equals(elemSndCaption.getStringValue())) {
						
						hasSndCaption = true;
					} else {
						
						elemSndCaption = null;
					}
					
					elemSubCaption = elemItem.element("subcaption");
					// The sub caption is shown only when it also has a width attribute; just its
					// presence is tested, and the left column is then fixed at 58%.
					if (elemSubCaption != null && !"".equals(elemSubCaption.getStringValue()) && elemSubCaption.attributeValue("width") != null) {
						
						hasSubCaption = true;
					} else {
						
						elemSubCaption = null;
					}
					
					elemDigest = elemItem.element("digest");
					if (elemDigest != null && !"".equals(elemDigest.getStringValue())) {
						
						hasDigest = true;
					} else {
						
						elemDigest = null;
					}

					// main caption 字符串
					strCaption = elemCaption.asXML();
					// asXML keeps the child markup; size values become classes, color becomes an
					// inline style, and the outer caption tags are stripped. Example:
					// <caption><font size="s" color="red">Hi</font></caption> becomes <font
					// class="s" style="color:red">Hi</font>. The other three caption kinds below
					// go through the same mapping.
					strCaption = strCaption.replace("size=\"xs\"", "class=\"xs\"")
									.replace("size=\"s\"", "class=\"s\"")
									.replace("size=\"xl\"", "class=\"xl\"")
									.replace("size=\"l\"", "class=\"l\"")
									.replaceAll("color=\"([^\"]+)\"", "style=\"color:$1\"")
									.replaceAll("<caption([^>]*)>", "").replace("</caption>", "");
					
					// snd caption 字符串
					if (elemSndCaption != null) {
						
						strSndCaption = elemSndCaption.asXML();
						strSndCaption = strSndCaption.replace("size=\"xs\"", "class=\"xs\"")
						.replace("size=\"s\"", "class=\"s\"")
						.replace("size=\"xl\"", "class=\"xl\"")
						.replace("size=\"l\"", "class=\"l\"")
						.replaceAll("color=\"([^\"]+)\"", "style=\"color:$1\"")
						.replaceAll("<sndcaption([^>]*)>", "").replace("</sndcaption>", "");
					}
					
					// sub caption 字符串
					if (elemSubCaption != null) {
						
						strSubCaption = elemSubCaption.asXML();
						strSubCaption = strSubCaption.replace("size=\"xs\"", "class=\"xs\"")
						.replace("size=\"s\"", "class=\"s\"")
						.replace("size=\"xl\"", "class=\"xl\"")
						.replace("size=\"l\"", "class=\"l\"")
						.replaceAll("color=\"([^\"]+)\"", "style=\"color:$1\"")
						.replaceAll("<subcaption([^>]*)>", "").replace("</subcaption>", "");
					}
					
					// digest 字符串
					if (elemDigest != null) {
						
						strDigest = elemDigest.asXML();
						strDigest = strDigest.replace("size=\"xs\"", "class=\"xs\"")
						.replace("size=\"s\"", "class=\"s\"")
						.replace("size=\"xl\"", "class=\"xl\"")
						.replace("size=\"l\"", "class=\"l\"")
						.replaceAll("color=\"([^\"]+)\"", "style=\"color:$1\"")
						.replaceAll("<digest([^>]*)>", "").replace("</digest>", "");
					}
					
					// 开始处理每一个 listitem 的 div
					
					// div listcaption 开始
					caption.append("<div class=\"listCaption\">");
					
					// div left 开始
					if (hasSubCaption) {
						
						caption.append("<div class=\"listCaptionLeft\" style=\"width:58%\">");
					} else {
						
						caption.append("<div class=\"listCaptionLeft\">");
					}
					
					if (checkbox && hasSndCaption) { // 有次标题时 checkbox 放在左侧，图标放到次标题行
						
						// listName and value are inserted without escaping, so a double quote, '<'
						// or bare '&' in either makes the parse below throw, and this item is left
						// out.
						caption.append("<input type=\"checkbox\" name=\"" + listName + "\" value=\"" + value + "\"");
						if (checked) {
							
							caption.append(" checked=\"true\" />");
						} else {
							
							caption.append(" />");
						}
					} else if (hasSndCaption) { // 有次标题，无 checkbox，图标显示在主标题前
						
						// img listImg
						caption.append("<img src=\"" + icon + "\" class=\"listImg\"/>");
					} else if (checkbox) { // 这个肯定有些问题的判断: 只有主标题存在了，只需要在这里判断子标题的存在
						
						caption.append("<input type=\"checkbox\" name=\"" + listName + "\" value=\"" + value + "\"");
						if (checked) {
							
							caption.append(" checked=\"true\" />");
						} else {
							
							caption.append(" />");
						}
						
						// img listImg
						caption.append("<img src=\"" + icon + "\" class=\"listImg\"/>");
					} else {
						
						// img listImg
						caption.append("<img src=\"" + icon + "\" class=\"listImg\"/>");
					}
					
					// 有了 href，需要加上 a
					if (StringUtils.isNotEmpty(href)) {
						
						// target is only ever _self or _blank, taken from the item's target
						// attribute.
						caption.append("<a href=\"" + href + "\" target=\"" + target + "\">" + strCaption + "</a>");
					} else {
						
						caption.append(strCaption);
					}
					
					// div left 结束
					caption.append("</div>");
					
					// div right
					if (hasSubCaption) {
						
						caption.append("<div class=\"listSubCaption\" align=\"right\">" + strSubCaption + "</div>");
					} 
					
					// div listcaption 结束
					caption.append("</div>");
					
					// div listsndcaption 开始
					if (hasSndCaption) {
						
						caption.append("<div class=\"listSndCaption\">");
						
						// 图片，如果有 checkbox
						if (checkbox) {
							
							caption.append("<img src=\"" + icon + "\" class=\"listImg\"/>");
						}
						
						// 次主标题
						caption.append(strSndCaption);
						
						// div listsndcaption 结束
						caption.append("</div>");
					}

					// div listdigest 开始
					if (hasDigest) {
						
						caption.append("<div class=\"listDigest\">" + strDigest + "</div>");
					}
					
					// 解析生成的 html 并加入到 elemDesk
					Document listbox = null;
					try {
						
						// Each item is wrapped in its own div with id divList, so the target gets
						// one such div per item. The root belongs to the parsed document, so a
						// copy is added instead. If parsing fails, the stack trace is printed,
						// this item is dropped and the loop goes on with the next one.
						listbox = DocumentHelper.parseText("<div id=\"divList\">" + caption.toString() + "</div>");
						elemDesk.add(listbox.getRootElement().createCopy()); // deep copy
					} catch (DocumentException e) {
						
						e.printStackTrace();
					}

					listbox = null;
				}
			}
		}
		
		elemItem = null; // listitem
		href = null; // listitem 链接，至少有一项定义才会存在 listItem 标签
		target = null; // listitem 链接，跳转界面的打开方式
		icon = null; // listitem 图标，至少有一项定义才会存在 listItem 标签
		value = null; // listitem 值，checkbox 全部添加，radio 只添加当前选项
		checked = false; // listitem，标签是否选中
		caption = null; // 输出的字符串
		
		// 输出千变万化的 caption
		elemCaption = null; // 主标题
		elemSndCaption = null; // 次标题
		elemSubCaption = null; // 辅标题
		elemDigest = null; // 描述
		
		hasSndCaption = false; // 是否有次标题
		hasSubCaption = false; // 是否有辅标题
		hasDigest = false; // 是否有描述
		
		strCaption = null; // 主标题字符串
		strSndCaption = null; // 次标题字符串
		strSubCaption = null; // 辅标题字符串
		strDigest = null; // 描述字符串
		
		listItem = null;
		listName = null;
		
		return elemDesk;
	}
	
	/**
	 * 重写 url2
	 * @param flag 原始链接
	 * @param url 链接类型：bs 或 image
	 */
	private static String HandleUrl2(String flag, String url, HttpSession session) {

		// Rules, in order, after & is escaped: a value starting with "http" (https included) is
		// returned as is; one starting with "?action=" gets the /wap/m.do prefix and an
		// &amp;_MSC_CMD_=QRY suffix; one starting with m.do or /wap/m.do is kept; any other is
		// wrapped in a getxml (bs) or getimg (image) request. Example: "a.xml" with bs gives
		// "/wap/m.do?action=getxml@wap&amp;xml=a.xml". An empty value comes back as given.
		if (StringUtils.isNotEmpty(flag)) {
			
			flag = flag.replace("&", "&amp;");
			
			if (flag.startsWith("http")) {
				
				if (url.equals("bs")) return flag;
				else if (url.equals("image")) return flag;
			} else {
				
				// url = "?action=menu&bs=ca0c00.xml&appid=cmp",少数的url这样构造，这里补全前面的部分
				if (flag.startsWith("?action=")) {
					
					// Example: "?action=menu&bs=x.xml" becomes
					// "/wap/m.do?action=menu&amp;bs=x.xml&amp;_MSC_CMD_=QRY".
					return "/wap/m.do" + flag + "&amp;_MSC_CMD_=QRY";
				} else if (flag.startsWith("m.do") || flag.startsWith("/wap/m.do")) {
					
					return flag;
				} else if (url.equals("bs")) {
					
					return "/wap/m.do?action=getxml@wap&amp;xml=" + flag;
				} else if (url.equals("image")) {
					
					return "/wap/m.do?action=getimg@wap&amp;img=" + flag;
				}
			}
		}
			
		return flag;
	}
}
