/*
 * Turns a table markup string into a PNG file. main calls ini, which parses the string's UTF-8
 * bytes into a kxml Element and creates a TableViewer. It then hands the Element to the viewer and
 * calls start, which paints the table into a BufferedImage and writes it out. ele and table are
 * static, so every instance shares them.
 */
package com.calvolia.mip.dps.table;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;

import org.kxml.kdom.Element;

/**
 * 从JAVA字符串生成图片
 *
 */
public class TableMain extends Canvas{	
	
    static Element ele;
    static TableViewer table;
	
	void ini(String strTable) {
		this.table = new TableViewer();
		try {
			this.ele = Util.XML_Parser(new ByteArrayInputStream(strTable.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成图片
	 * @param strTable 表格内容
	 * @param imgPath 图片保存路径
	 */
	public static void main(String strTable,String imgPath){
		TableMain main = new TableMain();
		main.ini(strTable);
		// The content must be set before start, because start sizes the image from the table and
		// paints it.
		table.setTableContent(ele);
		main.start(imgPath);
		// This only sizes the Canvas. The image has already been written by this point.
		main.setSize(table.TableWidth, table.TableHeight);
	}
    
    public void paint(Graphics g){
		if(table != null) {
			table.paint(g);
		}
    }
    
    public void start(String imgPath){
        // The extra pixel keeps drawing at x = TableWidth inside the image: a width of 200 gives
        // 201 columns, numbered 0 to 200. Pixels the table leaves unpainted stay black.
        BufferedImage image = new BufferedImage(table.TableWidth+1, table.TableHeight+1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d=image.createGraphics();
        
        table.paint(g2d);
        try {
			// A write failure is passed on to the caller as an unchecked exception.
			ImageIO.write(image, "png", new File(imgPath));
        } catch (IOException e) {
        	throw new RuntimeException("Could not write image to " + imgPath, e);
        }
    }
}
