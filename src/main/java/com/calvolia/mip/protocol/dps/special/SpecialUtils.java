/*
 * Rewrites one HTML file made by the converter into another using regular expressions only, so
 * markup that the patterns do not match passes through unchanged.
 */
package com.calvolia.mip.protocol.dps.special;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import com.calvolia.mip.protocol.dps.exception.SFPException;

/**
 * Cleans HTML made by the office converter before a phone's browser opens it.
 */
public class SpecialUtils {

	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Reads the page in the charset its meta tag names (UTF-8 when none), drops scripts, frames
	 * and event handlers, and writes it to outPath in UTF-8 with a meta tag saying so.
	 */
	public static void htmlFilter(File in, String outPath) throws SFPException {
		try {
			// ISO-8859-1 maps every byte to a character, so this first read cannot fail on
			// encoding; it is used only to find the declared charset, and the file is then read
			// again in that charset.
			String html = FileUtils.readFileToString(in, "ISO-8859-1");
			String charset = "UTF-8";
			Matcher m = CHARSET.matcher(html);
			if (m.find())
				charset = m.group(1);
			html = FileUtils.readFileToString(in, charset);
			// Whole script blocks go first, then any script tag left without a partner.
			html = html.replaceAll("(?is)<script.*?</script>", "");
			html = html.replaceAll("(?i)</?script[^>]*>", "");
			html = html.replaceAll("(?is)<i?frame[^>]*>(.*?</i?frame>)?", "");
			html = html.replaceAll("(?is)<object[^>]*>(.*?</object>)?", "");
			// Keeps the attribute and its quote and replaces the scheme with #, so
			// href="javascript:go()" becomes href="#go()".
			html = html.replaceAll("(?i)(\\s(?:href|src|action)\\s*=\\s*[\"']?)\\s*javascript\\s*:", "$1#");
			html = html.replaceAll("(?i)\\son\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "");
			// Every old charset meta is dropped and one UTF-8 meta is inserted just after the head
			// tag; a page without a head tag gets none.
			html = html.replaceAll("(?i)<meta[^>]*charset[^>]*>", "");
			html = html.replaceFirst("(?i)<head[^>]*>", "$0<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
			FileUtils.writeStringToFile(new File(outPath), html, "UTF-8");
		} catch (IOException e) {
			throw new SFPException("cannot filter " + in.getName() + ": " + e.getMessage(), e);
		}
	}
}
