/*
 * Fills "$name" placeholders in a frame URL from a name-to-value map, and builds that map from a
 * tree of <regex> elements. Each element's regex attribute is matched once against the content.
 * Its other attributes become map entries, with $1, $2 and so on replaced by the capture groups.
 * Child <regex> elements are then matched only against the text their parent matched, and later
 * entries overwrite earlier ones of the same name.
 */
package com.calvolia.mip.plugin.mdpx.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class FrameUtils {

	/**
	 * Prefix that marks a placeholder: "$" followed by a map key in URLs, or by a 1-based group
	 * number in attribute values.
	 */
	public static final String LOCATOR = "$";
	
	/**
	 * The same word names both the attribute that holds the pattern and the child elements that
	 * are walked recursively.
	 */
	public static final String ATTR_REGEX = "regex";
	public static final String TAG_REGEX = "regex";
	public static final String PERFIX = "mdp:";
	
	
	/**
	 * 将URL中的locator替换为具体的参数
	 * 
	 * @param frameUrl
	 * @param group
	 * @return 替换为具体参数后的url
	 */
	public static String transferFrameUrlByRegex(String frameUrl, HashMap<String, String> group) {
		if (group == null || group.size() <= 0 || StringUtils.isEmpty(frameUrl)) {
            return frameUrl;
        }
		String key = "";
		String value = "";
		for (Map.Entry<String, String> entry : group.entrySet()) {
			if (entry == null) continue;
			key = entry.getKey();
			value = entry.getValue();
			if (!StringUtils.isEmpty(key) && value != null && frameUrl.contains(LOCATOR + key)) {
				frameUrl = frameUrl.replace(LOCATOR + key, value);
			}
		}
		return frameUrl;
	}


	/**
	 * 得到配置的正则表达式组define
	 * 
	 * @param group
	 *            - define
	 * @param elemRegex
	 *            - define elem
	 * @param content
	 *            - content
	 */
	public static void getGroupByRegex(HashMap<String, String> group, Element elemRegex, String content) {
	    if (group == null) group = new HashMap<String, String>();
	    
	    if (elemRegex != null) {
	        String regex = elemRegex.attributeValue(ATTR_REGEX);
            List<String> regexResult = new ArrayList<String>();
            if (StringUtils.isNotEmpty(regex) && StringUtils.isNotEmpty(content)) {
                // Case is ignored, ^ and $ match at line breaks, and . also matches newlines.
                Pattern parrernRegex = Pattern.compile(regex, Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL|Pattern.UNICODE_CASE);
                Matcher matcher = parrernRegex.matcher(content);
                //只需要做第1次的匹配组的改变
                if (matcher.find()) {
                    // Only the first match counts: content shrinks to the matched text, and groups
                    // 1..n are kept in order, with null for a group that took no part. With no
                    // match, content stays whole and placeholders stay as written.
                    content = matcher.group();
                    int groupCount = matcher.groupCount();
                    for(int i=1; i <= groupCount;i++){
                        String text = matcher.group(i);
                        regexResult.add(text);
                    }
                }
            }
            
            List<Attribute> listAttr = elemRegex.attributes();
            if (listAttr != null && listAttr.size() > 0) {
                for (Attribute attr : listAttr) {
                    // Every attribute except the pattern becomes a map entry, overwriting any
                    // earlier entry of the same name.
                    if (attr == null || ATTR_REGEX.equals(attr.getName())) continue ;
                    String attrName = attr.getName();
                    String attrValue = attr.getValue();
                    if (StringUtils.isEmpty(attrName) || attrValue == null) continue;
                    //如果属性值中有LOCATOR标志
                    //将attrValue中的LOCATOR + int的值replace为regexResult中index为循环变量的值
                    for (int i = 1; i <= regexResult.size(); i++) {
                        if (attrValue.contains(LOCATOR +i) && regexResult.get(i-1) != null) {
                            attrValue = attrValue.replace(LOCATOR +i, regexResult.get(i-1));
                        }
                    }
                    group.put(attrName, attrValue);
                }
            }
            List<Element> listRegex = elemRegex.elements(TAG_REGEX);
            if (listRegex != null && listRegex.size() > 0) {
                for (Element elemChild : listRegex) {
                    // Children see the text the parent matched, not the original content.
                    getGroupByRegex(group, elemChild, content);
                }
            }
	    }
	}
	
	@Test
	public void testRegex() {
	    // Root "(.*)" matches the whole string, so left becomes that string. The first child
	    // matches "123456789", giving right="456". The second child overwrites right with
	    // "456789$4", since there is no group 4. Two entries are printed.
	    String a = "<regex regex='(.*)' left='$1'><regex regex='123(456)(789)' right='$1'></regex><regex regex='(123)(456)(789)' right='$2$3$4'></regex></regex>";
	    try {
            Document doc = DocumentHelper.parseText(a);
            String content = "1234567890123456789";
            HashMap<String, String> group = new HashMap<String, String>();
            getGroupByRegex(group, doc.getRootElement(), content);
            System.out.println(group.size());
        } catch (DocumentException e) {
            e.printStackTrace();
        }
	}
}
