/*
 * Stand-in for com.calvolia.wireless.ussd.command.UssdAbortCommand of the carriers' gateway client
 * library: the end of a USSD session.
 */
package com.calvolia.wireless.ussd.command;

import com.calvolia.wireless.ussd.Command;

public class UssdAbortCommand extends Command {

	public UssdAbortCommand(int ussdOpType, int codeScheme, String ussdContent) {
		super(ussdOpType, codeScheme, ussdContent);
	}
}
