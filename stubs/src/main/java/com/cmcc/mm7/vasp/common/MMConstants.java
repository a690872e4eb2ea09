/*
 * Stand-in for com.cmcc.mm7.vasp.common.MMConstants of China Mobile's MM7 VASP SDK: the content
 * types the code names, as MIME type strings.
 */
package com.cmcc.mm7.vasp.common;

public class MMConstants {

	public static class ContentType {
		public static final String MULTIPART_MIXED = "multipart/mixed";

		public static final String MULTIPART_RELATED = "multipart/related";

		public static final String TEXT = "text/plain";

		public static final String GIF = "image/gif";
	}
}
