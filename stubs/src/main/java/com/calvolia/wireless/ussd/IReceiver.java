/*
 * Stand-in for com.calvolia.wireless.ussd.IReceiver of the carriers' gateway client library: the
 * callbacks a USSD connection hands the steps of its sessions to.
 */
package com.calvolia.wireless.ussd;

import com.calvolia.wireless.ussd.command.UssdAbortCommand;
import com.calvolia.wireless.ussd.command.UssdBeginCommand;
import com.calvolia.wireless.ussd.command.UssdContinueCommand;

public interface IReceiver {

	/** cmd could not be carried (connection down, session closed, bad USSD string). */
	void OnError(Command cmd, Exception ex);

	void OnUssdAbord(UssdAbortCommand abortCmd, USSDSession session);

	void OnUssdBegin(UssdBeginCommand beginCmd, USSDSession session);

	void OnUssdContinue(UssdContinueCommand continueCmd, USSDSession session);
}
