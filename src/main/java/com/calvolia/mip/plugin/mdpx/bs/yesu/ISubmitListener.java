/*
 * Callback that receives a form submission as action, method, target and parameter string.
 */
package com.calvolia.mip.plugin.mdpx.bs.yesu;

public interface ISubmitListener
{
	void submit( String action, String method, String target, String parameters );
}
