/*
 * Sends byte payloads as HTTP POST requests to a push endpoint. The host, port, destination and
 * device port come from bes.properties, which the static initializer reads once. getPushURL builds
 * the URL from these static fields, and postData sends the data and prints any response body to
 * standard output. Errors are printed rather than thrown.
 */
package com.calvolia.mip.plugin.mdp.schedule;

import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class BESPush{
	private static String HANDHELD_EMAIL="";
	private static String HANDHELD_PORT="";
	private static String BES_HOST="";
	private static int BES_PORT=8080;
	
	static{
		// init bes host
		Properties p = new Properties();
		// The properties are found through the class loader of Constants; an I/O error leaves the
		// field defaults in place, which are empty strings and port 8080.
		try {
			InputStream in = new BufferedInputStream(
				Constants.class.getClassLoader().getResourceAsStream("bes.properties"));
			p.load(in);
			in.close();
			in = null;
			HANDHELD_EMAIL=p.getProperty("HANDHELD_EMAIL");
			HANDHELD_PORT=p.getProperty("HANDHELD_PORT");
			BES_HOST=p.getProperty("BES_HOST");
			BES_PORT=Integer.parseInt(p.getProperty("BES_PORT"));
			
			p.clear();
			p=null;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	private static URL getPushURL(String HandheldEmail) {
		URL _pushURL = null;

		try {
			// A null or empty email falls back to HANDHELD_EMAIL; the URL uses BES_HOST and
			// BES_PORT with the path /push and the query DESTINATION=email, PORT=HANDHELD_PORT and
			// REQUESTURI=/.
			if((HandheldEmail==null)||(HandheldEmail.length()==0))
				HandheldEmail=HANDHELD_EMAIL;
			_pushURL = new URL("http", BES_HOST, BES_PORT,
					"/push?DESTINATION=" + HandheldEmail + "&PORT="
							+ HANDHELD_PORT + "&REQUESTURI=/");
		} catch (MalformedURLException e) {
			System.err.println(e.toString());
		}

		// Returns null when the URL could not be built.
		return _pushURL;
	}

	public static void postData(byte[] data) {
		try {
			// postData always targets the configured HANDHELD_EMAIL.
			URL url= getPushURL(HANDHELD_EMAIL);

			System.out.println("Sending to" + url.toString());

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();

			out.write(data);
			out.close();
			InputStream ins = conn.getInputStream();
			int i = conn.getContentLength();
			System.out.println("Content length:" + i);
			// The body is read only when the server reports a positive Content-Length, and then
			// exactly that many bytes are read; a length of -1 (unknown) leaves the body unread.
			if (i > 0) {
				byte[] someArray = new byte[i];
				DataInputStream dins = new DataInputStream(ins);
				dins.readFully(someArray);
				System.out.println(new String(someArray));
			}

			ins.close();
			conn.disconnect();
		} catch (IOException e) {
			System.err.println(e);
		}
	}
}
