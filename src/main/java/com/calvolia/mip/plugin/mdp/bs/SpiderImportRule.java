/*
 * An import-type rule that adds insertion settings to SpiderRule, and its constructor fixes the
 * type to import.
 */
package com.calvolia.mip.plugin.mdp.bs;

/**
 * 向内容中插入html的规则(type="import")：把 html 插在 insertAt 文本之后。
 * fromIndex 为-1(缺省)时插在每一处之后，为n(n>0)时只插在第n处之后。
 */
public class SpiderImportRule extends SpiderRule {

	private static final long serialVersionUID = 1L;

	private int fromIndex = -1;

	private String html;

	private String insertAt;

	public SpiderImportRule() {
		super("import");
	}

	public int getFromIndex() {
		return fromIndex;
	}

	/**
	 * The value is stored without checking, so 0 or values below -1 are kept as they are.
	 */
	public void setFromIndex(int fromIndex) {
		this.fromIndex = fromIndex;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getInsertAt() {
		return insertAt;
	}

	public void setInsertAt(String insertAt) {
		this.insertAt = insertAt;
	}
}
