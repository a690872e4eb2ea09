/*
 * Opens each file with PDFBox, does one job and closes the file again, so no PDDocument outlives a
 * call. An instance only remembers the path and the page count read when it was made.
 */
package com.calvolia.mip.protocol.dps.office;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.calvolia.mip.protocol.dps.exception.SFPException;

/**
 * A PDF file and its page count, with the page work of the preview engine (PDFBox): copying the
 * first pages, rendering one page to JPG and cutting margins off a rendered page.
 */
public class PDF {

	private static final Logger log = Logger.getLogger(PDF.class);

	// rendering resolution of a page
	private static final float DPI = 110f;

	private String path;
	private int pageCount;

	/**
	 * Loads the whole file only to count its pages; a missing or unreadable file raises
	 * SFPException from load.
	 */
	public PDF(String path) throws SFPException {
		this.path = path;
		PDDocument doc = load(new File(path));
		try {
			pageCount = doc.getNumberOfPages();
		} finally {
			close(doc);
		}
	}

	public String getPath() {
		return path;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Writes the first maxPages pages of dir/name to outPath and returns the written file.
	 */
	public static PDF extractPDFFile(String dir, String name, String outPath, int maxPages) throws SFPException {
		PDDocument doc = load(new File(dir, name));
		try {
			// Removing pages from the last one down keeps the lower indexes valid. A file of 10
			// pages with maxPages 3 loses indexes 9 to 3 and keeps the first three; a maxPages at
			// or above the count removes nothing.
			for (int i = doc.getNumberOfPages() - 1; i >= maxPages; i--) {
				doc.removePage(i);
			}
			File out = new File(outPath);
			if (out.getParentFile() != null)
				out.getParentFile().mkdirs();
			doc.save(out);
		} catch (IOException e) {
			throw new SFPException("cannot write " + outPath + ": " + e.getMessage(), e);
		} finally {
			close(doc);
		}
		// Reloaded from disk, so the returned page count is that of the saved file.
		return new PDF(outPath);
	}

	/**
	 * Renders page (1 = first) of the PDF as a JPG file.
	 */
	public static void pageToJPG(File pdf, int page, File jpg) throws SFPException {
		PDDocument doc = load(pdf);
		try {
			if (page < 1 || page > doc.getNumberOfPages())
				throw new SFPException("page " + page + " is not in 1-" + doc.getNumberOfPages());
			// Page numbers are 1-based here and 0-based in PDFBox. At 110 DPI, an A4 page of 595 x
			// 842 points comes out at about 909 x 1286 pixels.
			BufferedImage img = new PDFRenderer(doc).renderImageWithDPI(page - 1, DPI, ImageType.RGB);
			jpg.getParentFile().mkdirs();
			ImageIO.write(img, "jpg", jpg);
		} catch (IOException e) {
			throw new SFPException("cannot render page " + page + " of " + pdf.getName() + ": " + e.getMessage(), e);
		} finally {
			close(doc);
		}
	}

	/**
	 * Cuts the margin off a rendered page and returns the path of the cut copy (name_cut.jpg beside
	 * it). The margin is in pixels: "n" for every side or "top,right,bottom,left". A margin that
	 * leaves nothing, or an image that cannot be read, gives the page back uncut.
	 */
	public static String cutJPGMargin(String jpgPath, String margin) {
		try {
			// One value sets all four sides, and exactly four values set top, right, bottom and
			// left; any other count uses only the first value for every side. An empty margin
			// fails parseInt and ends in the catch with the original path, as an unreadable image
			// does when ImageIO.read gives null.
			String[] parts = margin.split(",");
			int top = Integer.parseInt(parts[0].trim());
			int right = parts.length == 4 ? Integer.parseInt(parts[1].trim()) : top;
			int bottom = parts.length == 4 ? Integer.parseInt(parts[2].trim()) : top;
			int left = parts.length == 4 ? Integer.parseInt(parts[3].trim()) : top;
			File src = new File(jpgPath);
			BufferedImage img = ImageIO.read(src);
			// An image 909 pixels wide with left 20 and right 10 is cut to 879 pixels wide,
			// starting at x = 20.
			int w = img.getWidth() - left - right;
			int h = img.getHeight() - top - bottom;
			if (w <= 0 || h <= 0)
				return jpgPath;
			String name = src.getName();
			int dot = name.lastIndexOf('.');
			File out = new File(src.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + "_cut.jpg");
			ImageIO.write(img.getSubimage(left, top, w, h), "jpg", out);
			return out.getAbsolutePath();
		} catch (Exception e) {
			log.error("cannot cut margin " + margin + " of " + jpgPath, e);
			return jpgPath;
		}
	}

	private static PDDocument load(File pdf) throws SFPException {
		if (!pdf.isFile())
			throw new SFPException("file not found: " + pdf.getPath());
		try {
			return PDDocument.load(pdf);
		} catch (IOException e) {
			throw new SFPException("cannot read PDF " + pdf.getName() + ": " + e.getMessage(), e);
		}
	}

	private static void close(PDDocument doc) {
		try {
			doc.close();
		} catch (IOException e) {
		}
	}
}
