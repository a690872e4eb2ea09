package com.calvolia.mip.dps.table;

/**
 * <b>Class description:</b>图片类
 *
 */
public class TableImageItem extends StringItem{
	/**
	 * 构造函数
	 * @param pUrl 图片地址
	 */
	public TableImageItem(String pUrl)
	{
		// The URL becomes Value. StringLine gives it a fixed 30 px and does not draw the URL.
		super(pUrl);
	}
}
