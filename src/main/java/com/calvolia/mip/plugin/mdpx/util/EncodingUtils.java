/*
 * Two encoding paths with different rules. codePath and codeQuery go through code(), whose
 * hand-written encode keeps valid %XX escapes and whose decode turns each run of escapes into one
 * byte sequence. codeParameter and doFormUrlEncode use URLEncoder and URLDecoder. In both paths an
 * empty or "default" charset means utf-8, and an unsupported charset or undecodable input is
 * logged and the text is returned unchanged.
 */
package com.calvolia.mip.plugin.mdpx.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 请求地址的路径、查询串和参数的编码/解码。
 * <p>
 * codePath/codeQuery 的 "encode" 只编码在路径或查询串里不允许出现的字符(空格、中文等非ASCII字符、
 * 引号、尖括号等)，已有的 %XX 转义保持不变，所以已编码的地址不会被再编码一次。
 * codeParameter 与 doFormUrlEncode 按表单方式(application/x-www-form-urlencoded)编码。
 * mode 为 "decode" 时做相应的解码，其他值原样返回。
 * </p>
 */
public class EncodingUtils {

	static Logger log = Logger.getLogger(EncodingUtils.class);

	public static final String MODE_ENCODE = "encode";

	public static final String MODE_DECODE = "decode";

	/** 路径中除字母数字外允许原样保留的字符 */
	private static final String PATH_SAFE = "-._~!$&'()*+,;=:@/";

	/** 查询串中除字母数字外允许原样保留的字符 */
	private static final String QUERY_SAFE = "-._~!$&'()*+,;=:@/?";

	/**
	 * 编码/解码请求路径
	 * 
	 * @param path 路径，如 "/oa/公文/列表.jsp"
	 * @param mode "encode" 或 "decode"
	 * @param charset 字符集
	 * @return 处理后的路径，如 "/oa/%E5%85%AC%E6%96%87/%E5%88%97%E8%A1%A8.jsp"(utf-8)
	 */
	public static String codePath(String path, String mode, String charset) {
		return code(path, mode, charset, PATH_SAFE);
	}

	/**
	 * 编码/解码查询串，'&'和'='保持不变
	 * 
	 * @param query 查询串，如 "id=1&name=张三"
	 * @param mode "encode" 或 "decode"
	 * @param charset 字符集
	 * @return 处理后的查询串
	 */
	public static String codeQuery(String query, String mode, String charset) {
		return code(query, mode, charset, QUERY_SAFE);
	}

	/**
	 * 按表单方式编码/解码一个参数名或参数值，空格编码为'+'
	 * 
	 * @param param 参数名或参数值
	 * @param mode "encode" 或 "decode"
	 * @param charset 字符集
	 * @return 处理后的文本
	 */
	public static String codeParameter(String param, String mode, String charset) {
		// Null input, or a mode other than encode or decode, returns the input unchanged.
		if (param == null) {
			return null;
		}
		try {
			if (MODE_ENCODE.equalsIgnoreCase(mode)) {
				// URLEncoder leaves only letters, digits and ". - * _" as they are, so '/' and '='
				// become %2F and %3D.
				return URLEncoder.encode(param, charset(charset));
			} else if (MODE_DECODE.equalsIgnoreCase(mode)) {
				return URLDecoder.decode(param, charset(charset));
			}
		} catch (UnsupportedEncodingException e) {
			log.warn("不支持的编码：" + charset);
		} catch (IllegalArgumentException e) {
			// A malformed escape such as "%zz" makes URLDecoder throw, and the original text is
			// then returned.
			log.warn("参数无法解码：" + param);
		}
		return param;
	}

	/**
	 * 把查询串按表单方式编码：在'&'和第一个'='处拆开，分别编码名和值后再拼回。
	 * 如 "name=张 三&x" 编码为 "name=%E5%BC%A0+%E4%B8%89&x"(utf-8)。
	 * 
	 * @param query 查询串
	 * @param charset 字符集
	 * @return 编码后的查询串
	 */
	public static String doFormUrlEncode(String query, String charset) {
		if (StringUtils.isEmpty(query)) {
			return query;
		}
		StringBuilder sb = new StringBuilder();
		// A limit of -1 keeps trailing empty segments, so "a=1&" encodes to "a=1&".
		String[] params = query.split("&", -1);
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				sb.append('&');
			}
			String param = params[i];
			int index = param.indexOf('=');
			if (index > -1) {
				// Only the first '=' separates name from value, so "b=x=y" becomes "b=x%3Dy".
				sb.append(codeParameter(param.substring(0, index), MODE_ENCODE, charset));
				sb.append('=');
				sb.append(codeParameter(param.substring(index + 1), MODE_ENCODE, charset));
			} else {
				sb.append(codeParameter(param, MODE_ENCODE, charset));
			}
		}
		return sb.toString();
	}

	private static String code(String text, String mode, String charset, String safe) {
		if (StringUtils.isEmpty(text)) {
			return text;
		}
		try {
			if (MODE_ENCODE.equalsIgnoreCase(mode)) {
				return encode(text, charset(charset), safe);
			} else if (MODE_DECODE.equalsIgnoreCase(mode)) {
				return decode(text, charset(charset));
			}
		} catch (UnsupportedEncodingException e) {
			log.warn("不支持的编码：" + charset);
		}
		return text;
	}

	private static String encode(String text, String charset, String safe) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// A '%' counts as an escape only when two hex digits follow it. A lone or broken '%'
			// falls through and is encoded, for example "%zz" becomes "%25zz".
			if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				// 已有的转义原样保留
				sb.append(text, i, i + 3);
				i += 3;
				continue;
			}
			// The c < 128 test limits letters and digits to ASCII, so any non-ASCII letter is
			// percent-encoded.
			if (c < 128 && (Character.isLetterOrDigit(c) || safe.indexOf(c) > -1)) {
				sb.append(c);
				i++;
				continue;
			}
			// 代理对作为一个字符编码
			int end = i + 1;
			// A surrogate pair is converted in one getBytes call so the charset sees a whole code
			// point and not two unpaired halves.
			if (Character.isHighSurrogate(c) && end < text.length() && Character.isLowSurrogate(text.charAt(end))) {
				end++;
			}
			byte[] bytes = text.substring(i, end).getBytes(charset);
			for (byte b : bytes) {
				sb.append('%');
				// The & 0xF masks remove the sign extension of negative bytes. For example, byte
				// 0xE5 (-27) gives (-27 >> 4) & 0xF = 14, which is 'E', and -27 & 0xF = 5, so the
				// output is "%E5".
				sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
			i = end;
		}
		return sb.toString();
	}

	private static String decode(String text, String charset) throws UnsupportedEncodingException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// Consecutive escapes are gathered into one buffer so a multi-byte character is
			// decoded from all its bytes. For example, "%E5%BC%A0x" is flushed as three bytes when
			// 'x' is reached.
			if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			if (bytes.size() > 0) {
				sb.append(new String(bytes.toByteArray(), charset));
				bytes.reset();
			}
			// Unlike URLDecoder, this path leaves '+' as '+', and malformed escapes are copied
			// literally.
			sb.append(c);
			i++;
		}
		if (bytes.size() > 0) {
			sb.append(new String(bytes.toByteArray(), charset));
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private static String charset(String charset) {
		// Null, "" and "default" (ignoring case) all map to utf-8. Any other name is passed
		// through and may throw UnsupportedEncodingException in the caller.
		return StringUtils.isEmpty(charset) || "default".equalsIgnoreCase(charset) ? "utf-8" : charset;
	}
}
