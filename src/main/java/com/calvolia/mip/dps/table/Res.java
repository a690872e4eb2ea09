/*
 * Holds the shared drawing resources as static fields: button colour sets kept as 24-bit RGB ints,
 * a default font, and black and white colours. It also has helpers that measure text with
 * FontDesignMetrics, so no Graphics object is needed.
 */
package com.calvolia.mip.dps.table;

import java.awt.Color;
import java.awt.Font;

import sun.font.FontDesignMetrics;

/**
 * 资源类 包括颜色, 字体
 * 
 * 
 */
public class Res {

	/**
	 * Each button state (normal, down, disabled) has a BKColor, EgColor and FtColor. Each value is
	 * 0xRRGGBB.
	 */
	public static int Btn_NormBKColor = 0x599bbd;
	public static int Btn_NormEgColor = 0x006699;
	public static int Btn_NormFtColor = 0xffffff;

	public static int Btn_DownBKColor = 0x66a3c2;
	public static int Btn_DownEgColor = 0x006699;
	public static int Btn_DownFtColor = 0xffffff;

	public static int Btn_DisaBKColor = 0xa6cadb;
	public static int Btn_DisaEgColor = 0x006699;
	public static int Btn_DisaFtColor = 0xffffff;

	/**
	 * 默认字体
	 */
	public static Font Font0_0_0 = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 16);

	/**
	 * 黑色
	 */
	public static Color color_0 = new Color(0x000000);

	/**
	 * 白色
	 */
	public static Color color_255 = new Color(0xffffff);

	/**
	 * 获取字符串宽度
	 * 
	 * @param font
	 *            使用的字体
	 * @return 长度
	 */
	public static int StringWidth(Font font, String pText) {
		// Metrics come straight from the font, so the width can be computed before anything is
		// painted.
		FontDesignMetrics fm = FontDesignMetrics.getMetrics(font);
		return fm.stringWidth(pText);
	}

	public static int charWidth(Font font, char pCh) {
		FontDesignMetrics fm = FontDesignMetrics.getMetrics(font);
		return fm.charWidth(pCh);
	}

	/**
	 * 获取颜色
	 * 
	 * @param pColor
	 * @return
	 */
	public static Color getColor(int pColor) {
		// The low 24 bits are read as RGB and the colour is opaque. For example, 0x599bbd gives
		// red 0x59, green 0x9b and blue 0xbd.
		return new Color(pColor);
	}

	/**
	 * 返回字体高度
	 * 
	 * @param font
	 * @return
	 */
	public static int fontHeight(Font font) {
		// This returns the point size, not a metrics line height. A 16-point font gives 16.
		return font.getSize();

	}
}
