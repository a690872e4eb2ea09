/*
 * viewSFP picks a wrapper for a stored file by general type and converts through the office
 * converter or the PDF renderer on demand. The other methods scale images, render PDF pages, read
 * image sizes, extract zip entries and delete cached conversions. Cached conversions are found
 * through serverDir and serverFile and reused while isFresh holds. Scaled images are cached in
 * tmpPath under a hash of every setting that shapes them.
 */
package com.calvolia.mip.protocol.dps;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.protocol.dps.config.DpsConfig;
import com.calvolia.mip.protocol.dps.exception.SFPException;
import com.calvolia.mip.protocol.dps.image.ImageEdge;
import com.calvolia.mip.protocol.dps.office.Doc;
import com.calvolia.mip.protocol.dps.office.OOoConnection;
import com.calvolia.mip.protocol.dps.office.PDF;
import com.calvolia.mip.protocol.dps.wrapper.CompressedFileWrapper;
import com.calvolia.mip.protocol.dps.wrapper.DocWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.ExcelWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.ImageWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.PPTWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.SFPWrapperObject;
import com.calvolia.mip.util.HttpHelper;

/**
 * The document preview engine. Conversions made from a stored file (PDF, text, Excel 97, page
 * images) are kept as its "server files" under installdir/dps/<the file's absolute path>/ and
 * made again when the file is newer; images scaled for a client go to the caller's temp folder.
 */
public class SFPDelegator {

	private static final Logger log = Logger.getLogger(SFPDelegator.class);

	// characters on a document page when DpConfig pagecharcount is not set
	private static final int DEFAULT_PAGE_CHARS = 1000;

	/**
	 * Turns the file location/filename into what the client is shown, by general type: 1 a page of
	 * its text, 2 and 5 one image per page, 3 a sheet as a table, 4 (in a page) the image, 9 the
	 * listing of the folder innerpath of the archive. Other types give null.
	 */
	public static SFPWrapperObject viewSFP(String location, String filename, String tmpPath, int page, int filetype,
			int screenWidth, String innerpath, String action, String outputType) throws SFPException {
		File src = new File(location, filename);
		if (!src.isFile())
			throw new SFPException("file not found: " + filename);
		String ext = filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		// filetype comes from the caller and is not derived from the name here, so a .txt passed
		// as 3 is handled as a spreadsheet.
		switch (filetype) {
		case FiletypeDetector.FILETYPE_SFP_DOC:
			return new DocWrapperObject(getText(src, ext), page, getPageChars());
		case FiletypeDetector.FILETYPE_SFP_PPT: {
			// The presentation is converted to a PDF server file only when that PDF is missing or
			// older than the source; the wrapper gets the PDF and its page count.
			File pdf = serverFile(src, ".pdf");
			if (!isFresh(pdf, src))
				OOoConnection.convert(src.getAbsolutePath(), pdf.getAbsolutePath(), "pdf", null);
			return new PPTWrapperObject(pdf.getAbsolutePath(), filename, new PDF(pdf.getAbsolutePath()).getPageCount());
		}
		case FiletypeDetector.FILETYPE_SFP_PDF:
			return new PPTWrapperObject(src.getAbsolutePath(), filename, new PDF(src.getAbsolutePath()).getPageCount());
		case FiletypeDetector.FILETYPE_SFP_EXCEL: {
			File xls = src;
			// An .xls is read in place. xlsx, ods, csv, or anything else passed as 3, is first
			// converted to an Excel 97 server file.
			if (!ext.equals("xls")) {
				xls = serverFile(src, ".xls");
				if (!isFresh(xls, src))
					OOoConnection.convert(src.getAbsolutePath(), xls.getAbsolutePath(), "MS Excel 97", null);
			}
			return new ExcelWrapperObject(xls, page, action);
		}
		case FiletypeDetector.FILETYPE_SFP_IMAGE: {
			Document doc = DocWrapperObject.createPage();
			// The page shows the image through the viewimage action, addressed by the mscEncoded
			// absolute path rather than by location and name.
			doc.getRootElement().element("body").addElement("img").addAttribute("src",
					"?action=viewimage&dh_abs_path=true&url=" + HttpHelper.mscEncode(src.getAbsolutePath()));
			return new DocWrapperObject(doc, 1);
		}
		case FiletypeDetector.FILETYPE_SFP_COMPRESSED:
			return new CompressedFileWrapper(src, innerpath, action);
		default:
			log.debug("no preview for type " + filetype + ": " + filename);
			return null;
		}
	}

	public static Object viewImage(String location, String filename, String tmpPath, int width, int height,
			boolean force, int rotate) throws SFPException {
		// minEdge 1 keeps each side at least one pixel, since a BufferedImage cannot have a zero
		// side. For example, a 2000x4 image fitted to width 100 gives a height of 0.2, which
		// rounds to 0 and is raised to 1.
		return viewImage(location, filename, tmpPath, width, height, force, rotate, 1);
	}

	/**
	 * Writes location/filename as a JPG into tmpPath, turned clockwise by rotate degrees (a
	 * multiple of 90) and scaled to fit width x height (a side of 0 or less does not bound). It is
	 * only made smaller unless force; neither side goes under minEdge pixels.
	 */
	public static Object viewImage(String location, String filename, String tmpPath, int width, int height,
			boolean force, int rotate, int minEdge) throws SFPException {
		File src = new File(location, filename);
		if (!src.isFile())
			throw new SFPException("file not found: " + filename);
		// Reduces rotate to whole quarter turns from 0 to 3: -90 becomes 270 and so 3, 450 becomes
		// 1, and 45 drops to 0.
		int turn = ((rotate % 360) + 360) % 360 / 90;
		// The cache name hashes the source path and modification time together with every sizing
		// setting. Editing the source or asking for another size therefore gives a new file, and a
		// cache hit returns without reading the source.
		File out = new File(tmpPath, DigestUtils.md5Hex(src.getAbsolutePath() + "|" + src.lastModified() + "|" + width
				+ "x" + height + "|" + force + "|" + turn + "|" + minEdge) + ".jpg");
		if (out.isFile())
			return new ImageWrapperObject(out.getAbsolutePath());
		BufferedImage img;
		try {
			img = ImageIO.read(src);
		} catch (IOException e) {
			throw new SFPException("cannot read image " + filename + ": " + e.getMessage(), e);
		}
		if (img == null)
			throw new SFPException("not a readable image: " + filename);
		// These are the picture's sides as it will stand after turning; an 800x600 image turned
		// once is fitted as 600x800.
		int iw = turn % 2 == 0 ? img.getWidth() : img.getHeight();
		int ih = turn % 2 == 0 ? img.getHeight() : img.getWidth();
		// For example, 800x600 with width 400 and height 400 gives min(0.5, 0.667) = 0.5, so
		// 400x300. Width 1600 with height 0 gives 2, which is kept only with force and otherwise
		// becomes 1. With no bound at all the scale is also 1.
		double scale = Double.MAX_VALUE;
		if (width > 0)
			scale = (double) width / iw;
		if (height > 0)
			scale = Math.min(scale, (double) height / ih);
		if (scale == Double.MAX_VALUE || (!force && scale > 1))
			scale = 1;
		int tw = Math.max(minEdge, (int) Math.round(iw * scale));
		int th = Math.max(minEdge, (int) Math.round(ih * scale));
		// JPG has no alpha, so an RGB target is used and filled white, which is what shows where
		// the source was transparent.
		BufferedImage target = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, tw, th);
		// The origin is moved to the centre before rotating, so the picture turns in place. dw and
		// dh are its drawn sides before the turn, centred on that origin.
		g.translate(tw / 2.0, th / 2.0);
		g.rotate(Math.toRadians(turn * 90));
		// after the turn the image's own sides lie across or along the target's
		int dw = turn % 2 == 0 ? tw : th;
		int dh = turn % 2 == 0 ? th : tw;
		g.drawImage(img, -dw / 2, -dh / 2, dw, dh, null);
		g.dispose();
		try {
			out.getParentFile().mkdirs();
			// ImageIO.write returns false rather than throwing when no writer handles the format.
			if (!ImageIO.write(target, "jpg", out))
				throw new IOException("no JPG writer");
		} catch (IOException e) {
			throw new SFPException("cannot write " + out.getPath() + ": " + e.getMessage(), e);
		}
		return new ImageWrapperObject(out.getAbsolutePath());
	}

	/**
	 * Renders a page (1 = first) of a PDF to JPG and returns its path. The PDF is pdfpath, or
	 * jpgName when pdfpath is empty; the image is a server file of the PDF named after jpgName.
	 */
	public static String viewImgFromPdf(String pdfpath, String jpgName, int page) throws SFPException {
		// For example, pdfpath "" with jpgName "/data/r.pdf" and page 3 reads /data/r.pdf and
		// writes r_3.jpg in its server folder. A page below 1 becomes 1.
		File pdf = new File(pdfpath == null || pdfpath.length() == 0 ? jpgName : pdfpath);
		if (page < 1)
			page = 1;
		String base = new File(jpgName).getName();
		if (base.lastIndexOf('.') > 0)
			base = base.substring(0, base.lastIndexOf('.'));
		File jpg = new File(serverDir(pdf), base + "_" + page + ".jpg");
		// The page is rendered only when its jpg is missing or older than the PDF.
		if (!isFresh(jpg, pdf))
			PDF.pageToJPG(pdf, page, jpg);
		return jpg.getAbsolutePath();
	}

	/**
	 * The size of the image at filePath, read from its header.
	 */
	public static ImageEdge getImageHW(String filePath, String tmpPath) throws SFPException {
		File f = new File(filePath);
		if (!f.isFile())
			throw new SFPException("file not found: " + f.getName());
		ImageInputStream in = null;
		try {
			in = ImageIO.createImageInputStream(f);
			// Only the header is read, through the first reader that accepts the stream; pixels
			// are not decoded. in is null when ImageIO can make no stream for the file.
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext())
				throw new SFPException("not a readable image: " + f.getName());
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new ImageEdge(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new SFPException("cannot read image " + f.getName() + ": " + e.getMessage(), e);
		} finally {
			// An error while closing is ignored, so it never replaces the returned size or an
			// exception already thrown.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Extracts the entry innerpath of the zip archive location/filename to tmpPath/innerpath and
	 * returns the extracted file's path.
	 */
	public static String extractFileFromCompressedFile(String location, String filename, String innerpath,
			String tmpPath) throws SFPException {
		String entryName = CompressedFileWrapper.normalize(innerpath);
		// The extracted file keeps the entry's folders under tmpPath. A missing entry or a
		// directory entry gives SFPException.
		File out = new File(tmpPath, entryName);
		ZipFile zf = CompressedFileWrapper.openZip(new File(location, filename));
		InputStream in = null;
		OutputStream os = null;
		try {
			ZipEntry entry = zf.getEntry(entryName);
			if (entry == null || entry.isDirectory())
				throw new SFPException("no file " + innerpath + " in " + filename);
			out.getParentFile().mkdirs();
			in = zf.getInputStream(entry);
			os = new FileOutputStream(out);
			IOUtils.copy(in, os);
		} catch (IOException e) {
			throw new SFPException("cannot extract " + innerpath + " from " + filename + ": " + e.getMessage(), e);
		} finally {
			// The streams and the archive are closed on every path, including after the
			// SFPException above.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(os);
			try {
				zf.close();
			} catch (IOException e) {
			}
		}
		return out.getAbsolutePath();
	}

	/**
	 * Deletes the server files made from filePath (a file or a whole folder). A file that cannot
	 * be deleted gives an IOException whose message starts with "Unable to delete".
	 */
	public static void clearServerFiles(String filePath) throws IOException {
		// On systems whose separator is "/", backslashes become slashes, so a path written either
		// way maps to the same server folder.
		if (File.separatorChar == '/')
			filePath = filePath.replace('\\', '/');
		File dir = serverDir(new File(filePath));
		if (dir.exists())
			FileUtils.forceDelete(dir);
	}

	private static File serverDir(File src) {
		// Colons are dropped and the full path is appended under installdir/dps. So C:\docs\a.doc
		// maps to installdir\dps\C\docs\a.doc, and its text server file is a.doc.txt inside that
		// folder.
		return new File(DpsConfig.getInstalldir(), "dps" + File.separator + src.getAbsolutePath().replace(":", ""));
	}

	private static File serverFile(File src, String suffix) {
		return new File(serverDir(src), src.getName() + suffix);
	}

	private static boolean isFresh(File made, File src) {
		// Only modification times are compared, and equal times count as fresh.
		return made.isFile() && made.lastModified() >= src.lastModified();
	}

	private static int getPageChars() {
		// A missing config, or a count of 0 or less, falls back to DEFAULT_PAGE_CHARS.
		if (ServerConfig.dpConfig != null && ServerConfig.dpConfig.getPagecharcount() > 0)
			return ServerConfig.dpConfig.getPagecharcount();
		return DEFAULT_PAGE_CHARS;
	}

	/**
	 * The text of a document: plain text as it is, web pages and web archives without their
	 * markup, other documents through the office converter.
	 */
	private static String getText(File src, String ext) throws SFPException {
		if (ext.equals("txt"))
			return readText(src);
		if (ext.equals("htm") || ext.equals("html"))
			return htmlToText(readText(src));
		if (ext.equals("mht"))
			return htmlToText(Doc.mhtTohtml(src.getAbsolutePath()));
		// Other formats are converted to a UTF8 text server file, which readText then decodes.
		File txt = serverFile(src, ".txt");
		if (!isFresh(txt, src))
			OOoConnection.convert(src.getAbsolutePath(), txt.getAbsolutePath(), "Text (encoded)", "UTF8");
		return readText(txt);
	}

	private static String htmlToText(String html) {
		// Order matters here. Whole script, style and head blocks go first, with \1 making the
		// closing tag match the opening one. Next, block ends become newlines and all remaining
		// tags are stripped. Entities are decoded last, so "&lt;b&gt;" survives as text. For
		// example, "<p>a&amp;b</p><p>c</p>" gives "a&b\nc".
		String text = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "");
		text = text.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</tr>|</h\\d>|</li>", "\n");
		text = text.replaceAll("(?s)<[^>]*>", "");
		text = StringEscapeUtils.unescapeHtml4(text);
		// Runs of spaces, tabs and carriage returns become one space, and blank lines collapse to
		// one newline.
		return text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll("\\n\\s*\\n+", "\n").trim();
	}

	/**
	 * Reads a text file as UTF-8 (dropping a byte order mark), or as GBK when it is not UTF-8.
	 */
	private static String readText(File f) throws SFPException {
		byte[] bytes;
		try {
			bytes = FileUtils.readFileToByteArray(f);
		} catch (IOException e) {
			throw new SFPException("cannot read " + f.getName() + ": " + e.getMessage(), e);
		}
		try {
			// The decoder reports bad bytes instead of replacing them, so one invalid UTF-8
			// sequence sends the whole file to GBK. Valid UTF-8 is never read as GBK.
			String s = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
			return s.startsWith("\uFEFF") ? s.substring(1) : s;
		} catch (CharacterCodingException e) {
			return new String(bytes, Charset.forName("GBK"));
		}
	}
}
