/*
 * Talks to a running office process through the UNO remote bridge. getLoader connects once and
 * caches the desktop's component loader; convert loads a file through it, stores it with an export
 * filter and closes it. The cached loader is shared static state, which is why convert is
 * synchronized and why any unexpected failure clears it so that the next call reconnects.
 */
package com.calvolia.mip.protocol.dps.office;

import java.io.File;

import org.apache.log4j.Logger;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.protocol.dps.exception.SFPException;
import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

/**
 * Converts office documents through an OpenOffice/LibreOffice converter listening on the UNO
 * socket at DpConfig openofficeip:openofficeport (127.0.0.1:8100 when not configured), e.g.
 * soffice --headless --accept="socket,host=127.0.0.1,port=8100;urp;". The converter reads and
 * writes the files by their paths, so it must see the same file system.
 */
public class OOoConnection {

	private static final Logger log = Logger.getLogger(OOoConnection.class);

	/**
	 * Null until the first successful connection, and null again after a failed conversion; it is
	 * only touched from convert, under the class lock.
	 */
	private static XComponentLoader loader;

	/**
	 * Writes the document as outDir/outName in PDF.
	 */
	public static void GetDoc2PDF(String src, String outDir, String outName) throws SFPException {
		convert(src, outDir + File.separator + outName, "pdf", null);
	}

	/**
	 * Writes the document as outDir/doc.htm, its pictures beside it.
	 */
	public static void GetDoc2Html(String src, String outDir) throws SFPException {
		convert(src, outDir + File.separator + "doc.htm", "HTML (StarWriter)", null);
	}

	/**
	 * Loads src hidden and read-only, stores it to dest with the filter and closes it. The filter
	 * "pdf" picks the PDF export of the document's own kind (text, presentation, spreadsheet).
	 */
	public static synchronized void convert(String src, String dest, String filter, String filterOptions) throws SFPException {
		File in = new File(src);
		if (!in.isFile())
			throw new SFPException("file not found: " + src);
		File out = new File(dest);
		// Made beforehand so the converter finds the destination folder when it stores the file.
		out.getParentFile().mkdirs();
		XComponent doc = null;
		try {
			// _blank opens a new frame, Hidden keeps it from showing a window, and ReadOnly leaves
			// the source file untouched.
			doc = getLoader().loadComponentFromURL(toUrl(in), "_blank", 0,
					new PropertyValue[] { property("Hidden", Boolean.TRUE), property("ReadOnly", Boolean.TRUE) });
			if (doc == null)
				throw new SFPException("the converter cannot open " + in.getName());
			// The generic name is resolved from the loaded document's services, because each
			// office module has its own PDF filter; any kind that is neither a presentation nor a
			// spreadsheet falls back to the Writer filter.
			if ("pdf".equals(filter)) {
				XServiceInfo info = UnoRuntime.queryInterface(XServiceInfo.class, doc);
				if (info.supportsService("com.sun.star.presentation.PresentationDocument"))
					filter = "impress_pdf_Export";
				else if (info.supportsService("com.sun.star.sheet.SpreadsheetDocument"))
					filter = "calc_pdf_Export";
				else
					filter = "writer_pdf_Export";
			}
			// Overwrite lets a repeated conversion replace an earlier output; FilterOptions is
			// added only when the caller gives it.
			PropertyValue[] props = filterOptions == null
					? new PropertyValue[] { property("FilterName", filter), property("Overwrite", Boolean.TRUE) }
					: new PropertyValue[] { property("FilterName", filter), property("Overwrite", Boolean.TRUE),
							property("FilterOptions", filterOptions) };
			UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(toUrl(out), props);
			log.debug("converted " + src + " to " + dest);
		} catch (SFPException e) {
			throw e;
		} catch (Exception e) {
			// the bridge may be gone with the converter: connect again next time
			loader = null;
			throw new SFPException("office conversion failed: " + e.getMessage(), e);
		} finally {
			// close(true) hands the closing over to the office, which closes the document as soon
			// as it is free; components without XCloseable are disposed directly. Errors here are
			// only logged, so they cannot hide the conversion's own result.
			if (doc != null) {
				try {
					XCloseable c = UnoRuntime.queryInterface(XCloseable.class, doc);
					if (c != null)
						c.close(true);
					else
						doc.dispose();
				} catch (Exception e) {
					log.debug("close failed: " + e.getMessage());
				}
			}
		}
	}

	private static XComponentLoader getLoader() throws SFPException {
		if (loader != null)
			return loader;
		// The defaults apply when dpConfig is absent, when the address is blank or when the port
		// is not positive; a blank ip with a set port still uses that port.
		String ip = "127.0.0.1";
		int port = 8100;
		if (ServerConfig.dpConfig != null) {
			if (ServerConfig.dpConfig.getOpenofficeip() != null && ServerConfig.dpConfig.getOpenofficeip().trim().length() > 0)
				ip = ServerConfig.dpConfig.getOpenofficeip().trim();
			if (ServerConfig.dpConfig.getOpenofficeport() > 0)
				port = ServerConfig.dpConfig.getOpenofficeport();
		}
		try {
			// A local context is bootstrapped only to create the URL resolver; the remote
			// component context that it resolves supplies the Desktop whose loader is cached.
			XComponentContext local = Bootstrap.createInitialComponentContext(null);
			XUnoUrlResolver resolver = UnoUrlResolver.create(local);
			Object initial = resolver.resolve("uno:socket,host=" + ip + ",port=" + port + ";urp;StarOffice.ComponentContext");
			XComponentContext ctx = UnoRuntime.queryInterface(XComponentContext.class, initial);
			Object desktop = ctx.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", ctx);
			loader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);
			return loader;
		} catch (Exception e) {
			throw new SFPException("cannot connect to the office converter at " + ip + ":" + port + ": " + e.getMessage(), e);
		}
	}

	private static String toUrl(File f) {
		return f.getAbsoluteFile().toURI().toString().replaceFirst("^file:/+", "file:///");
	}

	private static PropertyValue property(String name, Object value) {
		PropertyValue p = new PropertyValue();
		p.Name = name;
		p.Value = value;
		return p;
	}
}
