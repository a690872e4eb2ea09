package com.calvolia.mip.mkey.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 蜘蛛 相关工具
 *
 */
public class SpiderUtil {

	/**
	 * 根据开始结束标签来取 HTML内容
	 * @param startTag
	 * @param endTag
	 * @param content
	 * @return
	 */
	public static String getContentByTag(String startTag, String endTag, String content){
		// The search is case-insensitive. Each match runs from startTag through endTag inclusive
		// and is wrapped in "<br/>" on both sides.
		StringBuffer sb = new StringBuffer();
		int startIndex = 0;
		int endIndex = 0;
		for(int j=0;(startIndex = content.toLowerCase().indexOf(startTag.toLowerCase()))>-1;j++){
			// endTag is searched only from startIndex on.
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(), startIndex) + endTag.length();
			if(startIndex>=endIndex || endIndex < endTag.length()){
				break;
			}
			String strCurrentSpiderResult = content.substring(startIndex, endIndex);
			sb.append("<br/>");
			sb.append(strCurrentSpiderResult);
			sb.append("<br/>");
			content = content.substring(endIndex);	// 移除已经判断过的 内容
		}
		return sb.toString();
	}

	/**
	 * 根据开始结束标签来取 HTML内容
	 * 返回 ArrayList 集合
	 * @param startTag
	 * @param endTag
	 * @param content
	 * @return
	 */
	public static ArrayList<String> getContentByTagForArrayList(String startTag, String endTag, String content){
		ArrayList<String> arr = new ArrayList<String>();
		int startIndex = 0;
		int endIndex = 0;
		for(int j=0;(startIndex = content.toLowerCase().indexOf(startTag.toLowerCase()))>-1;j++){
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(), startIndex) + endTag.length();
			if(startIndex>=endIndex || endIndex < endTag.length()){
				break;
			}
			String strCurrentSpiderResult = content.substring(startIndex, endIndex);
			arr.add(strCurrentSpiderResult);
			content = content.substring(endIndex);	// 移除已经判断过的 内容
		}
		return arr;
	}

	/**
	 * 根据正则表达式 移除 部分HTML
	 * @param regex
	 * @param content
	 * @return
	 */
	public static String removeByRegex(String regex, String content){
		// The matcher keeps scanning the original text while content is rebuilt. Each matched text
		// is removed literally at every place it occurs.
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE | Pattern.CANON_EQ);	// CASE_INSENSITIVE忽略大小写 DOTALL|MULTILINE可以匹配换行
		Matcher m = p.matcher(content);
		while(m.find()){
			content = content.replace(m.group(0), ""); // 去掉 不需要的标签
		}
		return content;
	}

	/**
	 * 根据开始和结束标签 移除部分HTML
	 * @param startTag
	 * @param endTag
	 * @param content
	 * @return
	 */
	public static String removeByTag(String startTag, String endTag, String content){
		int startIndex = 0;
		int endIndex = 0;
		StringBuffer sbContent = new StringBuffer(content);
		StringBuffer sbLowerCaseContent = new StringBuffer(content.toLowerCase());
		// Only the content is lowercased, not the tags, so startTag and endTag must be given in
		// lower case. Each removal includes endTag.
		while((startIndex = sbLowerCaseContent.indexOf(startTag))>-1){
			endIndex = sbLowerCaseContent.indexOf(endTag, startIndex);	// 找不到 endTag 时 endIndex = -1，需跳出以防死循环
			if(startIndex>=endIndex || startIndex <0 || endIndex <0){
				break;
			}
			// The same range is deleted from both buffers to keep their indexes aligned.
			sbLowerCaseContent.delete(startIndex, endIndex +endTag.length());
			sbContent.delete(startIndex, endIndex +endTag.length());
		}
		content = null;
		content = sbContent.toString();
		sbContent = null;
		sbLowerCaseContent = null;
		return content;
	}

	/**
	 * 解决replaceFirst，源字符中包含正则表达式元字符问题
	 * @param source		执行替换的字符串
	 * @param strOld		替换的老字符
	 * @param strNew		替换成的新字符
	 * @return
	 */
	public static String replaceFirst(String source, String strOld, String strNew){
		// The replacement is literal and affects the first occurrence only. "a.b.c" with "." and
		// "-" gives "a-b.c". Null source gives null. Null or empty strOld, or null strNew, returns
		// source unchanged.
		if(null!=source){
			if(strOld!=null&&!"".equals(strOld)&&strNew!=null){
				if (source.indexOf(strOld)>-1)
					return source.substring(0, source.indexOf(strOld)) + strNew +source.substring(source.indexOf(strOld)+strOld.length());
			}
			else return source;
		}
		else return null;
		return source;
	}

	/**
	 * 根据正则表达式替换内容
	 * @param regex
	 * @param replacement
	 * @param content
	 * @return
	 */
	public static String replaceByRegex(String regex, String replacement, String content){
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE | Pattern.CANON_EQ);	// CASE_INSENSITIVE忽略大小写 DOTALL|MULTILINE可以匹配换行
		Matcher m = p.matcher(content);
		// replacement is a regex replacement string, so '$' and '\' in it are special.
		content = m.replaceAll(replacement);
		return content;
	}

	/**
	 * 根据开始和结束标签 替换部分HTML内容
	 * @param startTag
	 * @param endTag
	 * @param replacement
	 * @param content
	 * @return
	 */
	public static String replaceByTag(String startTag, String endTag, String replacement, String content){
		String outContent = content;
		int startIndex = 0;
		int endIndex = 0;
		for(int j=0;(startIndex = content.toLowerCase().indexOf(startTag.toLowerCase()))>-1;j++){
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(), startIndex) + endTag.length();
			if(startIndex>=endIndex || endIndex < endTag.length()){
				break;
			}
			String strCurrentSpiderResult = content.substring(startIndex, endIndex);
			// Each found segment is replaced everywhere in outContent, including copies the search
			// has not reached yet.
			outContent = outContent.replace(strCurrentSpiderResult, replacement);
			content = content.substring(endIndex);	// 移除已经判断过的 内容
		}
		return outContent;
	}


	/**
	 * 根据正则表达式 获取内容
	 * @param content
	 * @param pattern
	 * @param groupIndex
	 * @return		找不到：""
	 */
	public static String getContentByRegex(String content, String pattern, int groupIndex){
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE | Pattern.CANON_EQ);	// CASE_INSENSITIVE忽略大小写 DOTALL|MULTILINE可以匹配换行
		Matcher matcher = p.matcher(content);
		// Only the first match counts. A groupIndex above the group count returns the whole match.
		if(matcher.find()){
			if(matcher.groupCount()>= groupIndex){
				return matcher.group(groupIndex);
			}
			else
				return matcher.group(0);
		}
		else
			return "";
	}

	/**
	 * 根据正则表达式 获取内容 并将所有匹配 部分 用 arraylist存储
	 * @param content
	 * @param pattern
	 * @param groupIndex
	 */
	public static ArrayList<String> getContentByRegexForArrayList(String content, String pattern, int groupIndex){
		ArrayList<String> arr = new ArrayList<String>();
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE | Pattern.CANON_EQ);	// CASE_INSENSITIVE忽略大小写 DOTALL|MULTILINE可以匹配换行
		Matcher matcher = p.matcher(content);
		while(matcher.find()){ // 这样写才不会漏掉 a1 a2 a3 的情况
			// groupIndex must not exceed the pattern's group count, or group throws.
			arr.add(matcher.group(groupIndex));
		}
		return arr;
	}
}
