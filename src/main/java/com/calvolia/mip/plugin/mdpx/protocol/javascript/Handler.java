/*
 * URLStreamHandler that wraps each URL in a new JavaScriptURLConnection whenever a connection is
 * opened.
 */
package com.calvolia.mip.plugin.mdpx.protocol.javascript;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler
{
	/**
	 * Each call builds its own connection.
	 */
	protected URLConnection openConnection(URL url)
	{
		return new JavaScriptURLConnection(url);
	}
}
