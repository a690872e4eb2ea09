/*
 * Callback for script dialogs: alert, plus confirm and prompt returning a yes/no answer.
 */
package com.calvolia.mip.plugin.mdpx.bs.yesu;

public interface IPromptListener
{
	void alert( String message );
	
	boolean confirm( String message );
	
	boolean prompt( String message );
}
