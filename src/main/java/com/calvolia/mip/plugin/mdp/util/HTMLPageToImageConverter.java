/*
 * Renders a local HTML file to a JPEG of fixed width. It reads the file as text in the given
 * charset, lays it out in an off-screen JEditorPane, measures the height the content needs, paints
 * the pane onto a white RGB image and writes that image with ImageIO.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;

/**
 * 把本地 HTML 文件渲染成 JPEG 图片(Swing 的 JEditorPane 排版后画到内存图像上，无需显示器)
 */
public class HTMLPageToImageConverter {
	/** 图片宽度(像素)，高度随内容 */
	private static final int WIDTH = 800;

	/**
	 * 把 htmlFile 按 charset 读入并渲染，保存为 jpgFile
	 */
	public static void SaveHTMLFileToJPEG(String htmlFile, String jpgFile, String charset) throws Exception {
		StringBuffer html = new StringBuffer();
		Reader reader = new InputStreamReader(new FileInputStream(htmlFile), charset);
		try {
			char[] buffer = new char[4096];
			int size;
			while ((size = reader.read(buffer)) != -1) {
				html.append(buffer, 0, size);
			}
		} finally {
			reader.close();
		}

		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		pane.setContentType("text/html");
		// 页面里的 meta charset 不再切换编码，内容已按 charset 读入
		pane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		((HTMLDocument) pane.getDocument()).setBase(new File(htmlFile).toURI().toURL());
		pane.setText(html.toString());

		// The width is fixed first so that getPreferredSize reports the height needed when lines
		// wrap at 800 pixels. The height is kept at least 1 because BufferedImage rejects a zero
		// size.
		pane.setSize(new Dimension(WIDTH, Integer.MAX_VALUE));
		Dimension size = pane.getPreferredSize();
		int height = Math.max(size.height, 1);
		pane.setSize(WIDTH, height);

		// TYPE_INT_RGB has no alpha channel, which matches what JPEG stores, and the white fill
		// gives pages without a background a white one.
		BufferedImage image = new BufferedImage(WIDTH, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, height);
		pane.print(g);
		g.dispose();

		if (!ImageIO.write(image, "jpg", new File(jpgFile)))
			throw new IOException("no jpg writer");
	}
}
