/*
 * Declares the step that turns an IResponse into saved DownloadContent.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import com.calvolia.mip.util.DownloadContent;

public interface IDownloadProvider {
	public DownloadContent download(IResponse response);
}
