/*
 * Defines an engine that loads content from a stream or URI, runs script code, and reports loading
 * through a registered ILoadListener.
 */
package com.calvolia.mip.plugin.mdpx.bs.yesu;

import com.calvolia.mip.plugin.mdpx.event.ILoadListener;

import java.io.InputStream;

/**
 * Engine interface. Downloading resources and executing JavaScript.
 */
public interface IEngine
{
	void loadStream( InputStream is, String uri, String source );
	
	void loadURI( String uri, String source );
	
	void executeScript( String code );
	
	void setLoadListener( ILoadListener listener );
}
