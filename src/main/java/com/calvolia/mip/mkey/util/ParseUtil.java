/*
 * Converts colour values for HTML attributes and escapes two URL characters; each method is a
 * stateless static string transform.
 */
package com.calvolia.mip.mkey.util;

/**
 * 标签 解析 工具
 *
 */
public class ParseUtil {

	/**
	 * 将颜色 名称 转换为 16进制字符串
	 * 用法：
	 * String result = ParseUtil.transferColorNameToHexString("red", "#FFFFFF");
	 * @param color
	 * @param defaultColor 颜色 为空时 对应的默认 颜色
	 * @return
	 */
	public static String transferColorNameToHexString(String color, String defaultColor){
		// Names match case-insensitively, so "Navy" gives "#000080"; null or "" gives
		// defaultColor, and a name outside this list, such as "purple", comes back unchanged.
		if(color==null || "".equals(color)){
			color = defaultColor;
		}
		else if(color.toLowerCase().equals("red")){
			color =  "#FF0000";
		}
		else if(color.toLowerCase().equals("black")){
			color =  "#000000";
		}
		else if(color.toLowerCase().equals("blue")){
			color =  "#0000FF";
		}
		else if(color.toLowerCase().equals("yellow")){
			color =  "#FFFF00";
		}
		else if(color.toLowerCase().equals("navy")){
			color =  "#000080";
		}
		else if(color.toLowerCase().equals("red")){
			color =  "#FF0000";
		}
		else if(color.toLowerCase().equals("green")){
			color =  "#008000";
		}
		else if(color.toLowerCase().equals("lime")){
			color =  "#00FF00";
		}
		else if(color.toLowerCase().equals("olive")){
			color =  "#808000";
		}
		else if(color.toLowerCase().equals("teal")){
			color =  "#008080";
		}
		else if(color.toLowerCase().equals("gray")){
			color =  "#808080";
		}
		else if(color.toLowerCase().equals("white")){
			color =  "#FFFFFF";
		}
		return color;
	}

	/**
	 * 转换 16进制颜色值
	 * #abc -> #aabbcc
	 * @param shortColor
	 * @return
	 */
	public static String TransferShortColor(String shortColor){
		// Inputs of six or more characters pass through; otherwise each character other than '#'
		// is doubled, so "#abc" gives "#aabbcc" and "abc" gives "aabbcc".
		if(shortColor.length()>=6){
			return shortColor;
		}
		char chars[] = shortColor.toCharArray();
		StringBuffer sb = new StringBuffer();
		for(char ch : chars){
			if(ch=='#'){
				sb.append("#");
			}
			else{
				sb.append(String.valueOf(ch));
				sb.append(String.valueOf(ch));
			}
		}
		return sb.toString();
	}

	/**
	 * 转义 url中的 特殊字符
	 * @param url
	 * @return
	 */
	public static String EncodeUrlSpecialChar(String url){
		// "a=1&b=2" becomes "a%3d1%26b%3d2"; every other character is left as it is.
		url = url.replace("&", "%26");
		url = url.replace("=", "%3d");
		return url;
	}

}
