/*
 * Callback contract: completed receives whatever data finished loading, typed only as Object.
 */
package com.calvolia.mip.plugin.mdpx.event;

public interface ILoadListener
{
	public void completed(Object data);
}
