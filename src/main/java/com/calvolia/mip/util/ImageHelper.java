/*
 * Renders raw byte data into image bytes with Java2D and ImageIO. getImage draws black points from
 * 16-bit coordinate pairs onto a white canvas and encodes the result as JPEG. getImageFromCOMMPng
 * paints RGB triples row by row onto a fixed-width canvas and encodes it as PNG. Helpers convert
 * signed bytes and format bytes as hex.
 */
package com.calvolia.mip.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageHelper {
	public static byte[] getImage(byte[] input) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(input));

		// Sets headless mode before any drawing and dumps the whole input as hex to standard
		// output.
		System.setProperty("java.awt.headless", "true");
		System.out.println(byteArrayToHexString(input));
		byte[] head = new byte[2];
		in.read(head);
		// The first two bytes are consumed either way. Only when they match this marker are two
		// more skipped, so width and height start at offset 4 instead of 2.
		if(head[0] == 0x4D && head[1] == 0x53) {
			in.skip(2);
		}
		// Width and height are read as big-endian signed shorts.
		short width = in.readShort();
		short height = in.readShort();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(255, 255, 255));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		// Stops when 3 or fewer bytes remain, so a trailing partial pair is ignored.
		while (in.available() > 3) {
			// Each following pair of shorts is an x,y point, drawn in black as a tiny rectangle;
			// the width and height variables are reused to hold the coordinates.
			width = in.readShort();
			height = in.readShort();
			g.drawRect((width), (height), 1, 1);
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(image, "JPEG", os);
		return os.toByteArray();
	}

	public static byte[] getImageFromCOMMPng(byte[] input) throws IOException {

		System.setProperty("java.awt.headless", "true");

		// Pixels are laid out 239 per row, and the input length must be a multiple of 3, or null
		// is returned.
		BufferedImage image = new BufferedImage(239, 319, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(255, 255, 255));
		g.fillRect(0, 0, 200, 120);
		if(input.length % 3 != 0) {
			return null;
		} else {

			for(int i = 0; i < input.length; i += 3) {
				int ir = byte2int(input[i]);
				int ig = byte2int(input[i + 1]);
				int ib = byte2int(input[i + 2]);
				Color drC = new Color(ir, ig, ib);
				g.setColor(drC);
				int line = i / 3 / 239;
				int row = i / 3 - line * 239;
				g.drawRect(row, line, 1, 1);
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(image, "PNG", os);
			return os.toByteArray();
		}
	}

	@Test
	public void test() {
		// Converts d:/MOTO/0.png, 1.png and so on, writing each result as N.new.png. The loop ends
		// when opening the next file throws an IOException.
		int i = 0;
		try {
			while (true) {
				FileInputStream in = new FileInputStream("d:/MOTO/" + i + ".png");
				byte[] bs = new byte[228723];
				in.read(bs);
				byte[] bos = getImageFromCOMMPng(bs);
				File f = new File("d:/0.1.png");
				if(f.exists()) {
					f.delete();
				}
				FileOutputStream os = new FileOutputStream("d:/MOTO/" + i + ".new.png");
				os.write(bos);
				os.close();
				i++;
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Turns a signed byte into the range 0..255; for example, -1 becomes 255.
	 */
	public static int byte2int(byte b) {
		int i = (int) b;
		if(i < 0) {
			i = 256 + i;
		}
		return i;
	}

	/**
	 * Formats each byte as two uppercase hex digits followed by a space, so {0x0F, 0xAB} gives "0F
	 * AB ". Null or empty input returns null.
	 */
	public static String byteArrayToHexString(byte[] in) {
		byte ch = 0x00;
		int i = 0;
		if(in == null || in.length <= 0) {
			return null;
		}

		String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {
			// The shift works on a sign-extended int, so the extra mask brings the result back
			// into 0..15. For 0xAB: (byte)0xA0 is -96, -96 >>> 4 cast to a byte is -6, and -6 &
			// 0x0F is 10, which is "A".
			ch = (byte) (in[i] & 0xF0);
			ch = (byte) (ch >>> 4);
			ch = (byte) (ch & 0x0F);
			out.append(pseudo[ch]);
			ch = (byte) (in[i] & 0x0F);
			out.append(pseudo[ch]);
			i++;
			out.append(" ");
		}
		return new String(out);
	}
}
