/*
 * Holds one request name/value pair and converts between a raw parameter string and a list of
 * pairs. toNameValuePairList splits the string without decoding values, and toHttpClient encodes
 * the pairs back into one string. An empty name marks an unnamed parameter, which is written as
 * its value alone.
 */
package com.calvolia.mip.plugin.mdpx.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 请求参数或响应头的一个名/值对。名为空串时表示不带名的参数，提交时只发送值。
 */
public class NameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 把 "a=1&b=x=y&c" 形式的参数串拆成名/值对：在每个'&'处分开，再在第一个'='处分开，
	 * 得到 (a,1)、(b,x=y)、("",c)。值按原样保留，不做解码；空段跳过。
	 * 参数串为空时返回空列表。
	 * 
	 * @param params 参数串
	 * @return 名/值对列表，不为null
	 */
	public static List<NameValuePair> toNameValuePairList(String params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (StringUtils.isEmpty(params)) {
			return list;
		}
		// An input like "a=1&&b" gives an empty middle segment, which is skipped below.
		String[] arrParams = params.split("&");
		for (String param : arrParams) {
			if (param.length() == 0) {
				continue;
			}
			// Splitting at the first '=' keeps later ones in the value, and "=v" gives an empty
			// name, the same as an unnamed "v".
			int index = param.indexOf("=");
			if (index > -1) {
				list.add(new NameValuePair(param.substring(0, index), param.substring(index + 1)));
			} else {
				list.add(new NameValuePair("", param));
			}
		}
		return list;
	}

	/**
	 * 按表单方式编码为参数串，供 setQueryString/setRequestBody 发送。名为空时只发送值；值为null时发送空值。
	 * 
	 * @param pairs 名/值对列表，null时返回空串
	 * @param charset 编码用的字符集
	 * @return 编码后的参数串，如 "a=1&b=x%3Dy&c"
	 */
	public static String toHttpClient(List<NameValuePair> pairs, String charset) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; pairs != null && i < pairs.size(); i++) {
			NameValuePair pair = pairs.get(i);
			// '&' goes before each pair except the first, so an empty or null list gives "".
			if (i > 0) {
				sb.append('&');
			}
			if (StringUtils.isNotEmpty(pair.getName())) {
				sb.append(EncodingUtils.codeParameter(pair.getName(), EncodingUtils.MODE_ENCODE, charset)).append('=');
			}
			// A null value is encoded as empty, so ("a", null) gives "a=".
			sb.append(EncodingUtils.codeParameter(pair.getValue() == null ? "" : pair.getValue(), EncodingUtils.MODE_ENCODE, charset));
		}
		return sb.toString();
	}
}
