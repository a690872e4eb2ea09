/*
 * URLConnection with an empty connect, so connecting performs no I/O at all.
 */
package com.calvolia.mip.plugin.mdpx.protocol.about;

import java.net.URL;
import java.net.URLConnection;

public class AboutURLConnection extends URLConnection
{
	public AboutURLConnection(URL newUrl)
	{
		super(newUrl);
	}
	
	public void connect()
	{
	}
}
