/*
 * A table cell that builds on StringLine. It adds row and column spans, font style, position,
 * background colour and a flat list of other attributes. setAttribute splits "key=value", sets
 * known keys on fields and appends unknown keys to attList as key and value pairs. getAttribute
 * reads the element that follows a key.
 */
package com.calvolia.mip.dps.table;

import java.awt.Font;
import java.util.Vector;

/**
 * 表格单元格,支持rowspan、colspan、fontstyle等属性
 *
 */
public class TableItem extends StringLine {
	
	Vector attList = null;
	
	/**
	 * 占row个数
	 */
	public int rowSpan = 1;
	/**
	 * 占col个数
	 */
	public int colSpan = 1;
	
	/**
	 * 字体类型
	 */
	public int fontStyle = Font.PLAIN;

	/**
	 * 在显示区域中的x位置
	 */
	public int coord_x = 0;

	/**
	 * 在显示区域中的y位置
	 */
	public int coord_y = 0;
	
	public boolean isSpaned = false;
	
	/**
	 * 背景颜色
	 */
	public int BKColor = 0xffffff;
	
	/**
	 * 设置单元格的属性
	 * @param pNameAndValue "key=value"
	 */
	public void setAttribute(String pNameAndValue)
	{//"key=value"
		System.out.println("IAtt:" + pNameAndValue);
		String[] str = Util.Token(pNameAndValue,"=");
		if(str[0].equals("rowspan")) {
			try{
				// A value that cannot be parsed keeps the old span. "rowspan=abc" leaves rowSpan
				// at 1.
				this.rowSpan = Integer.parseInt(str[1]);
			}catch(Exception e){}
		} else if(str[0].equals("colspan")) {
			try{
				this.colSpan = Integer.parseInt(str[1]);
			}catch(Exception e){}
		} else if(str[0].equals("fontstyle")) {
			if("bold".equals(str[1])) {
				fontStyle = Font.BOLD;
			} else if("plain".equals(str[1])) {
				fontStyle = Font.PLAIN;
			} else if("italic".equals(str[1])) {
				fontStyle = Font.ITALIC;
			} else {// others , default to be PLAIN
				fontStyle = Font.PLAIN;
			}
			// The font is rebuilt at size 16 with the chosen style, which replaces the font set by
			// StringLine.
			this.font = new Font("\ufffd\ufffd\ufffd\ufffd", fontStyle, 16);
		}else {
			if(this.attList == null) {
				this.attList = new Vector();
			}
			// If the value or key is missing, indexing throws and null is stored instead. This
			// keeps the list in strict key, value pairs. For example, "align=center" appends
			// "align" then "center".
			try{
				this.attList.addElement(str[0]);
			}catch(Exception e){
				this.attList.addElement(null);
			}
			try{
				this.attList.addElement(str[1]);
			}catch(Exception e){
				this.attList.addElement(null);
			}
		}
	}
	
	/**
	 * 获取单元格属性
	 * @param pName 属性key
	 * @return
	 */
	public String getAttribute(String pName) {
		if(this.attList == null) {
			return null;
		} else if(this.attList.contains(pName)) {
			String value = null;
			try {
				// indexOf finds the first occurrence, so an earlier duplicate key wins. A key with
				// no following element yields null.
				value = (String) this.attList.elementAt(this.attList.indexOf(pName) + 1);
			} catch(Exception e) {}
			return value;
		} else {
			return null;
		}
	}

}
