/*
 * Holds one run of text with its colour, size, optional href and font. StringLine.paintString
 * writes left and width so that StringLine.find can hit-test the run.
 */
package com.calvolia.mip.dps.table;

import java.awt.Font;

/**
 * 一行字符中的一个单词,作为一个item项
 *
 */
public class StringItem {
	public StringItem(String pValue) {
		this.Value = pValue;
	}
	/**
	 * 字符的内容
	 */
	public String Value = null;
	/**
	 * 显示颜色
	 */
	public int Color = 0;

	/**
	 * 字体大小
	 */
	public int Size = 0;

	/**
	 * 超链接对应的文本实际长度值
	 */
	public int left = 0;
	public int width = 0;
	/**
	 * 超链接地址
	 */
	public String href = null;
	
	/**
	 * 字体对象
	 */
	public Font font = new Font(null,Font.PLAIN,16);
	
}
