/*
 * Stand-in for com.calvolia.wireless.ussd.command.UssdContinueCommand of the carriers' gateway client
 * library: a Continue inside an open USSD session.
 */
package com.calvolia.wireless.ussd.command;

import com.calvolia.wireless.ussd.Command;

public class UssdContinueCommand extends Command {

	public UssdContinueCommand(int ussdOpType, int codeScheme, String ussdContent) {
		super(ussdOpType, codeScheme, ussdContent);
	}
}
