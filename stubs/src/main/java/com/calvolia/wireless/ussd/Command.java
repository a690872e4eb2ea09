/*
 * Stand-in for com.calvolia.wireless.ussd.Command of the carriers' gateway client library: one
 * USSD message of a session (begin, continue or abort) with its operation type, data coding scheme
 * and USSD string.
 */
package com.calvolia.wireless.ussd;

public class Command {

	private int ussdOpType;

	private int codeScheme;

	private String ussdContent;

	public Command(int ussdOpType, int codeScheme, String ussdContent) {
		this.ussdOpType = ussdOpType;
		this.codeScheme = codeScheme;
		this.ussdContent = ussdContent;
	}

	public int getUssdOpType() {
		return ussdOpType;
	}

	public int getCodeScheme() {
		return codeScheme;
	}

	public String getUssdContent() {
		return ussdContent;
	}
}
