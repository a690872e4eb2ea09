package com.calvolia.mip.mkey.util;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * css 样式 相关工具
 *
 */
public class CssStyleUtil {

	/**
	 * 是否可见
	 * 不可见的 css 如下
	 * .abc{display:none} .def{visibility:hidden}
	 *
	 * @param elemSrc
	 * @param cssStyle
	 * @return
	 */
	public static boolean isVisible(Element elemSrc, String cssStyle){
		// Inline style is checked first, but a hiding class or id rule returns false at once.
		// Otherwise the inline result decides.
		boolean isVisible = true;
		String style = elemSrc.attributeValue("style");
		// Lowercasing and removing spaces lets "Display : None" match the compact "display:none"
		// tested below.
		if(style!=null)
			style = style.toLowerCase().replace(" ","");
		if(style!=null && (style.contains("visibility:hidden") || style.contains("display:none")))
			isVisible = false;

		// The id is used only when class is missing or empty, so an element with both is looked up
		// by its class alone.
		String className = elemSrc.attributeValue("class");
		if(StringUtils.isEmpty(className))
			className = elemSrc.attributeValue("id");

		if(StringUtils.isNotEmpty(cssStyle) && StringUtils.isNotEmpty(className)){
			String display = CssStyleUtil.getValueFromStyleCss(className, cssStyle, "display:");
			if(display!=null && display.equalsIgnoreCase("none")){
				return false;
			}
			String visibility = CssStyleUtil.getValueFromStyleCss(className, cssStyle, "visibility:");
			// getValueFromStyleCss returns "" rather than null when nothing matches, so the result
			// can be compared directly.
			if(visibility.equalsIgnoreCase("hidden")){
				return false;
			}
		}
		return isVisible;
	}

	/**
	 * 读取 属性值或 style值
	 * 用法1：
	 * String result = CssStyleUtil.getValueFromAttributeOrStyle(e, "style");
	 * 用法2：
	 * String result = CssStyleUtil.getValueFromAttributeOrStyle(e, "style", "top:");
	 * @param elemSrc
	 * @param attributeName 属性名
	 * @return
	 */
	public static String getValueFromAttributeOrStyle(Element elemSrc, String attributeName){
		// With a null cssTag the style attribute is never read, and the raw attribute value (or
		// null) comes back.
		return getValueFromAttributeOrStyle(elemSrc, attributeName, null, null);
	}
	public static String getValueFromAttributeOrStyle(Element elemSrc, String attributeName, String cssTag){
		return getValueFromAttributeOrStyle(elemSrc, attributeName, cssTag, null);
	}
	public static String getValueFromAttributeOrStyle(Element elemSrc, String attributeName, String cssTag, String cssStyle){
		String value = elemSrc.attributeValue(attributeName)	;	// topShadeLayer
		String style = elemSrc.attributeValue("style");
		// The inline style wins only when it literally contains cssTag. For example, style
		// "top:15px" with cssTag "top:" returns "15px".
		if(StringUtils.isNotEmpty(style) && StringUtils.isNotEmpty(cssTag) && style.contains(cssTag)){
			return getValueFromStyle(style, cssTag);	// top:15px
		}

		if(StringUtils.isNotEmpty(cssStyle) && StringUtils.isNotEmpty(cssTag)){
			String className = "";
			if(elemSrc.attributeValue("class")!=null){
				className = elemSrc.attributeValue("class");
			}
			String id = "";
			if(elemSrc.attributeValue("id")!=null){
				id = elemSrc.attributeValue("id");
			}
			String styleClass = CssStyleUtil.getValueFromStyleCss(className + " " + id, cssStyle, cssTag);	// top:15px
			if(StringUtils.isNotEmpty(styleClass)){
				return styleClass;
			}
		}

		return value;
	}

	/**
	 * 根据class取style_css 中的值
	 * 只能取 # .号的class
	 * 取class多层 可以 用空格分隔
	 * 用法1：
	 * String result = CssStyleUtil.getValueFromStyleCss(className, cssStyle, "width:");
	 * 用法2：(取class多层 可以 用空格分隔)
	 * String result = CssStyleUtil.getValueFromStyleCss("class abc def", style_css, "top:");
	 * @param className
	 * @param styleCss
	 * @param cssTag
	 * @return
	 */
	public static String getValueFromStyleCss(String className, String styleCss, String cssTag){
		// An empty name returns "", never null.
		if(StringUtils.isEmpty(className))
			return "";
		// 先获取当前节点对应的样式集合
		String currentClassCss = "";
		// For a space-separated list, the first name with a matching rule wins and later names are
		// not tried. With "abc def", a rule for .abc hides one for .def.
		if(className.indexOf(" ")>-1){
			for(String str : className.split(" ")){
				// The name goes into the pattern as regex text. The match is case-insensitive,
				// accepts either ".name" or "#name", and captures only the text between the
				// braces.
				currentClassCss = SpiderUtil.getContentByRegex(styleCss, "[#.]"+str+"\\s*\\{([^}]+)\\}", 1);	// {background:green;height:15px;}
				if(StringUtils.isNotEmpty(currentClassCss)){
					break;
				}
			}
		}
		else{
			currentClassCss = SpiderUtil.getContentByRegex(styleCss, "[#.]"+className+"\\s*\\{([^}]+)\\}", 1);	// {background:green;height:15px;}
		}
		if(StringUtils.isNotEmpty(currentClassCss)){
			return getValueFromStyle(currentClassCss, cssTag);
		}
		return "";
	}

	/**
	 * 获取 标准 css样式的值
	 * 用法1：
	 * String result = CssStyleUtil.getValueFromStyle(style, "height");
	 * 用法2：(可以选择 多个 标签 挨个取 ，用空格隔开)
	 * String result = CssStyleUtil.getValueFromStyle("p1{top:15px} .abc {banana-top:-20px;} .def{green-top:1px;profile-top:-20px;my-top:17px}", "banana-top: profile-top: ");
	 * String result = CssStyleUtil.getValueFromStyle("p1{top:15px} .abc {banana-top:-20px;} .def{orange-top:1px;profile-top:-20px;} tyt{my-top:-10px}", "orange-top: top: banana-top:");
	 * String result = CssStyleUtil.getValueFromStyle("top: 20px; background: blue;", "background: top:");
	 * @param style
	 * @param cssTag
	 * @return
	 */
	public static String getValueFromStyle(String style, String cssTag){
		if(StringUtils.isEmpty(style))
			return "";

		// cssTag must not be null. Tags are split on single spaces and tried in order, and the
		// first non-empty value wins. The pattern is not anchored, so "top:" also matches inside
		// "banana-top:-20px" and yields "-20px".
		String[] arrCssTag = cssTag.split(" ");
		for(String tag : arrCssTag){	// 如果传入的css标签 特别长，可以一次判断多个style标签
			// The value runs from after the tag up to the next ';' or the end of the text.
			String value = SpiderUtil.getContentByRegex(style, tag+"\\s*([^;]+)(;)?", 1);
			if(StringUtils.isNotEmpty(value)){
				return value;
			}
		}
		return "";
	}

	/**
	 * 处理原始html中元素的背景，背景为颜色时写入 elemParent 的 bgcolor
	 * @param elemSrc
	 * @param elemParent
	 * @param cssStyle
	 * @param baseUrl
	 */
	public static void processBackground(Element elemSrc, Element elemParent, String cssStyle, String baseUrl){
		String style = "";
		if(elemSrc.attributeValue("style")!=null){
			style = elemSrc.attributeValue("style");
		}
		String className = "";
		if(elemSrc.attributeValue("class")!=null){
			className = elemSrc.attributeValue("class");
		}
		// The id is appended after the class names, so getValueFromStyleCss tries every class
		// before the id.
		if(elemSrc.attributeValue("id")!=null){
			if(className.equals(""))
				className = elemSrc.attributeValue("id");
			else
				className += " " + elemSrc.attributeValue("id");	// 不知道 是class节点 还是 id节点，将全部放过来
		}
		String background = "";														// 处理元素 的背景 background
		if(StringUtils.isNotEmpty(style))
			background = CssStyleUtil.getValueFromStyle(style, "background:");	// url(imgs/demo35_001.gif) no-repeat 7% center
		// Class rules try "background-image:" before "background:", while the inline style is read
		// only for "background:".
		if(StringUtils.isEmpty(background) && StringUtils.isNotEmpty(className)){
			// 根据 className  将样式中的 background background-image 值取出
			background = CssStyleUtil.getValueFromStyleCss(className, cssStyle, "background-image: background:");
		}
		if(StringUtils.isNotEmpty(background)){
			if(background.indexOf("url(")>-1){
				String backgroundUrl = SpiderUtil.getContentByRegex(background, "url\\(([^\\)]+)\\)", 1);
				if(StringUtils.isNotEmpty(backgroundUrl))
					backgroundUrl = URLUtil.TransferUrl(backgroundUrl, baseUrl);
			}
			else if(background.indexOf("#")>-1){
				if(StringUtils.isNotEmpty(background)){
					// A length of 4 is the "#rgb" shorthand and is expanded, e.g. "#abc" becomes
					// "#aabbcc".
					if(background.length()==4){
						background = ParseUtil.TransferShortColor(background);
					}
					elemParent.addAttribute("bgcolor", background);
				}
			}
			else{
				if(StringUtils.isNotEmpty(background)){
					// background is non-empty here, so the "#000000" default is never used.
					// Unknown names such as "transparent" pass through unchanged.
					background = ParseUtil.transferColorNameToHexString(background, "#000000");
					elemParent.addAttribute("bgcolor", background);
				}
			}
		}
	}

	/**
	 * 获取原始html中的元素 的背景颜色值
	 * @param elemSrc
	 * @param elemParent
	 * @param cssStyle
	 */
	public static void processBackgroundColor(Element elemSrc, Element elemParent, String cssStyle){
		String style = "";
		if(elemSrc.attributeValue("style")!=null){
			style = elemSrc.attributeValue("style");
		}
		String className = "";
		if(elemSrc.attributeValue("class")!=null){
			className = elemSrc.attributeValue("class");
		}
		String id = "";
		if(elemSrc.attributeValue("id")!=null){
			id = elemSrc.attributeValue("id");
		}
		String background = "";	// 处理元素 的背景色
		if(elemSrc.attributeValue("bgcolor")!=null){
			background = elemSrc.attributeValue("bgcolor");
		}
		if(StringUtils.isNotEmpty(style)){
			String styleBackground = CssStyleUtil.getValueFromStyle(style, "background-color:");
			if(StringUtils.isNotEmpty(styleBackground))
				background = styleBackground;
		}
		// Class rules are tried before id rules. Each lookup runs only while background is still
		// empty.
		if(StringUtils.isEmpty(background) && StringUtils.isNotEmpty(className)){
			// 根据 className  将样式中的 background-color 值取出
			background = CssStyleUtil.getValueFromStyleCss(className, cssStyle, "background-color:");	// #FFFFFF
		}
		if(StringUtils.isEmpty(background) && StringUtils.isNotEmpty(id)){
			// 根据 id  将样式中的 background-color 值取出
			background = CssStyleUtil.getValueFromStyleCss(id, cssStyle, "background-color:");	// #FFFFFF
		}
		if(StringUtils.isNotEmpty(background)){
			if(background.indexOf("#")>-1){
				if(StringUtils.isNotEmpty(background)){
					if(background.length()==4){
						background = ParseUtil.TransferShortColor(background);
					}
					elemParent.addAttribute("bgcolor", background);
				}
			}
			else{
				if(StringUtils.isNotEmpty(background)){
					if(background.length()==4){
						background = ParseUtil.transferColorNameToHexString(background, "#000000");
					}
					elemParent.addAttribute("bgcolor", background);
				}
			}
		}
	}
}
