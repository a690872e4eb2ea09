/*
 * Scans every entry of the archive once, keeps only the names directly under the requested folder
 * and renders them, sorted, as an MSC page of links back to the same action. normalize and openZip
 * are public static helpers, so other code can read entry names the same way.
 */
package com.calvolia.mip.protocol.dps.wrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvolia.mip.protocol.dps.exception.SFPException;
import com.calvolia.mip.util.HttpHelper;

/**
 * The listing of one folder of a zip archive: a link per sub folder and per file, each asking for
 * the same view with that innerpath ("a/b/" lists a folder, "a/b/c.doc" opens that file).
 */
public class CompressedFileWrapper extends SFPWrapperObject {

	private Document entityDocument;

	/**
	 * innerpath is the folder listed, "/" (or blank) for the root; action is the request's query.
	 */
	public CompressedFileWrapper(File zip, String innerpath, String action) throws SFPException {
		String folder = normalize(innerpath);
		// The trailing slash makes the prefix test match whole folder names only, so folder a/
		// does not take in the entries of ab/.
		if (folder.length() > 0 && !folder.endsWith("/"))
			folder = folder + "/";
		// child name (folders end with "/") -> size, -1 for folders
		TreeMap<String, Long> children = new TreeMap<String, Long>();
		ZipFile zf = openZip(zip);
		try {
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				String name = normalize(e.getName());
				// Skips the folder's own directory entry.
				if (!name.startsWith(folder) || name.length() == folder.length())
					continue;
				String rest = name.substring(folder.length());
				int slash = rest.indexOf('/');
				// Deeper entries collapse into their first-level folder: under a/, both a/b/c.doc
				// and a/b/ give b/. The TreeMap drops the duplicates and sorts the names, and a
				// folder known only from deeper entries still appears.
				if (slash >= 0)
					children.put(rest.substring(0, slash + 1), -1L);
				else
					children.put(rest, e.getSize());
			}
		} finally {
			try {
				zf.close();
			} catch (IOException e) {
			}
		}
		// The root may be empty, but a named folder with no entries under it is treated as
		// missing.
		if (folder.length() > 0 && children.isEmpty())
			throw new SFPException("no folder " + innerpath + " in " + zip.getName());
		entityDocument = DocWrapperObject.createPage();
		Element body = entityDocument.getRootElement().element("body");
		body.addElement("span").addText("/" + folder);
		body.addElement("br");
		if (folder.length() > 0) {
			String parent = folder.substring(0, folder.length() - 1);
			// Drops the last segment, so a/b/ gives a/ and a/ gives / for the root.
			parent = parent.indexOf('/') < 0 ? "/" : parent.substring(0, parent.lastIndexOf('/') + 1);
			body.addElement("a").addAttribute("href", link(action, parent)).addText("..");
			body.addElement("br");
		}
		for (String child : children.keySet()) {
			long size = children.get(child);
			body.addElement("a").addAttribute("href", link(action, folder + child)).addText(child);
			// Folders show no size, and neither do files whose size the archive does not record,
			// because getSize then gives -1.
			if (size >= 0)
				body.addText(" (" + size + " B)");
			body.addElement("br");
		}
	}

	public Document getEntityDocument() {
		return entityDocument;
	}

	private static String link(String action, String innerpath) {
		// Any earlier innerpath is stripped, so each link carries exactly one.
		return "?action=" + action.replaceAll("&innerpath=[^&]*", "") + "&innerpath=" + HttpHelper.mscEncode(innerpath);
	}

	/**
	 * Backslashes become slashes and leading slashes go: "\a\b.doc" gives "a/b.doc".
	 */
	public static String normalize(String innerpath) {
		if (innerpath == null)
			return "";
		return innerpath.replace('\\', '/').replaceAll("^/+", "");
	}

	/**
	 * Opens the archive reading entry names as UTF-8, or as GBK when they are not UTF-8 (archives
	 * made on Chinese Windows).
	 */
	public static ZipFile openZip(File zip) throws SFPException {
		try {
			ZipFile zf = new ZipFile(zip, Charset.forName("UTF-8"));
			try {
				Enumeration<? extends ZipEntry> en = zf.entries();
				// Walking every entry makes all names decode now; a name that is not valid UTF-8
				// throws IllegalArgumentException, which is caught here to reopen the archive with
				// GBK.
				while (en.hasMoreElements())
					en.nextElement();
				return zf;
			} catch (IllegalArgumentException e) {
				zf.close();
				return new ZipFile(zip, Charset.forName("GBK"));
			}
		} catch (IOException e) {
			throw new SFPException("cannot open archive " + zip.getName() + ": " + e.getMessage(), e);
		}
	}
}
