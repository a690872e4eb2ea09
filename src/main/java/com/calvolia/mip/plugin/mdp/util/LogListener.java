/*
 * Callback that is handed a log record once it has been saved.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;

public interface LogListener {

	/**
	 * An exception thrown here is printed by the caller, and later listeners are skipped.
	 */
	public void execute(MdpLogs log);

}
