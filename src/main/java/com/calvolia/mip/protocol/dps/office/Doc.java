/*
 * Parses an MHT file with JavaMail and takes its first text/html part as the page. References to
 * every other part are replaced by data: URLs that carry that part's bytes in Base64, so the
 * result needs no other file. saveHtml writes the result out.
 */
package com.calvolia.mip.protocol.dps.office;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import com.calvolia.mip.protocol.dps.exception.SFPException;

/**
 * Web archives (.mht, MIME multipart/related) turned into one HTML page.
 */
public class Doc {

	/**
	 * Returns the HTML part of the archive, with every reference to another part of the archive
	 * (by Content-Location or cid:Content-ID) replaced by that part inlined as a data: URL.
	 */
	public static String mhtTohtml(String mhtPath) throws SFPException {
		InputStream in = null;
		try {
			in = new FileInputStream(mhtPath);
			MimeMessage msg = new MimeMessage(Session.getDefaultInstance(new Properties()), in);
			Object content = msg.getContent();
			// A single-part message is accepted only when it is HTML itself, and it is then
			// returned as is.
			if (!(content instanceof Multipart)) {
				if (msg.isMimeType("text/html"))
					return (String) content;
				throw new SFPException("no HTML in " + new File(mhtPath).getName());
			}
			Multipart mp = (Multipart) content;
			String html = null;
			for (int i = 0; i < mp.getCount() && html == null; i++) {
				if (mp.getBodyPart(i).isMimeType("text/html"))
					html = (String) mp.getBodyPart(i).getContent();
			}
			if (html == null)
				throw new SFPException("no HTML in " + new File(mhtPath).getName());
			// Every non-HTML part is read whole into memory and encoded, so the page grows by
			// about four thirds of the parts' combined size.
			for (int i = 0; i < mp.getCount(); i++) {
				BodyPart part = mp.getBodyPart(i);
				if (part.isMimeType("text/html"))
					continue;
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				IOUtils.copy(part.getInputStream(), data);
				// Parameters such as name or charset are dropped: "image/png; name=a.png" gives
				// "image/png".
				String type = part.getContentType().split(";")[0].trim();
				// Base64 output is plain ASCII, so any single-byte charset decodes it unchanged.
				String dataUrl = "data:" + type + ";base64," + new String(Base64.encodeBase64(data.toByteArray()), "ISO-8859-1");
				String[] location = part.getHeader("Content-Location");
				if (location != null && location.length > 0 && location[0].length() > 0)
					html = html.replace(location[0], dataUrl);
				String[] id = part.getHeader("Content-ID");
				if (id != null && id.length > 0)
					html = html.replace("cid:" + id[0].replaceAll("^<|>$", ""), dataUrl);
			}
			return html;
		} catch (SFPException e) {
			throw e;
		} catch (Exception e) {
			throw new SFPException("cannot read " + new File(mhtPath).getName() + ": " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Writes the page in UTF-8, making the folders it goes in.
	 */
	public static void saveHtml(String html, File out) throws SFPException {
		try {
			FileUtils.writeStringToFile(out, html, "UTF-8");
		} catch (IOException e) {
			throw new SFPException("cannot write " + out.getPath() + ": " + e.getMessage(), e);
		}
	}
}
