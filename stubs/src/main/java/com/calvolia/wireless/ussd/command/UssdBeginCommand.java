/*
 * Stand-in for com.calvolia.wireless.ussd.command.UssdBeginCommand of the carriers' gateway client
 * library: the Begin that opens a USSD session (with the USSD version, handset and service code).
 */
package com.calvolia.wireless.ussd.command;

import com.calvolia.wireless.ussd.Command;

public class UssdBeginCommand extends Command {

	private int ussdVersion;

	private String msisdn;

	private String serviceCode;

	public UssdBeginCommand(int ussdVersion, int ussdOpType, String msisdn, String serviceCode, int codeScheme,
			String ussdContent) {
		super(ussdOpType, codeScheme, ussdContent);
		this.ussdVersion = ussdVersion;
		this.msisdn = msisdn;
		this.serviceCode = serviceCode;
	}

	public int getUssdVersion() {
		return ussdVersion;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getServiceCode() {
		return serviceCode;
	}
}
