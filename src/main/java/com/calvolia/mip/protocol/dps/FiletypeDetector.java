/*
 * Maps a file name to a type code by testing the lowercased extension against the DOC, PPT, EXCEL
 * and IMAGE lists in that order, then against "pdf" and "zip". The lists share no extension, so
 * the order of the checks never changes a result.
 */
package com.calvolia.mip.protocol.dps;

/**
 * Tells the general type of a file from the extension of its name:
 * 1 text documents, 2 presentations, 3 spreadsheets, 4 images, 5 PDF, 9 zip archives.
 */
public class FiletypeDetector {

	public static final int FILETYPE_SFP_UNKNOWN = 0;
	public static final int FILETYPE_SFP_DOC = 1;
	public static final int FILETYPE_SFP_PPT = 2;
	public static final int FILETYPE_SFP_EXCEL = 3;
	public static final int FILETYPE_SFP_IMAGE = 4;
	public static final int FILETYPE_SFP_PDF = 5;
	public static final int FILETYPE_SFP_COMPRESSED = 9;

	private static final String[] DOC = { "doc", "docx", "dot", "rtf", "odt", "wps", "txt", "htm", "html", "mht" };
	private static final String[] PPT = { "ppt", "pptx", "pps", "ppsx", "odp" };
	private static final String[] EXCEL = { "xls", "xlsx", "ods", "csv" };
	private static final String[] IMAGE = { "jpg", "jpeg", "gif", "png", "bmp", "tif", "tiff" };

	/**
	 * The extension is what follows the last dot, in any case; a name without one is unknown.
	 */
	public static int getGneralFileType(String filename) {
		if (filename == null || filename.lastIndexOf('.') < 0)
			return FILETYPE_SFP_UNKNOWN;
		// For example, "Report.Final.DOCX" gives "docx" and so 1. "notes." gives "" and so 0,
		// while ".zip" gives "zip" and so 9.
		String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		if (contains(DOC, ext))
			return FILETYPE_SFP_DOC;
		if (contains(PPT, ext))
			return FILETYPE_SFP_PPT;
		if (contains(EXCEL, ext))
			return FILETYPE_SFP_EXCEL;
		if (contains(IMAGE, ext))
			return FILETYPE_SFP_IMAGE;
		if (ext.equals("pdf"))
			return FILETYPE_SFP_PDF;
		if (ext.equals("zip"))
			return FILETYPE_SFP_COMPRESSED;
		return FILETYPE_SFP_UNKNOWN;
	}

	/**
	 * A linear, case-sensitive scan, which is why the extension is lowercased before any lookup.
	 */
	private static boolean contains(String[] exts, String ext) {
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].equals(ext))
				return true;
		}
		return false;
	}
}
