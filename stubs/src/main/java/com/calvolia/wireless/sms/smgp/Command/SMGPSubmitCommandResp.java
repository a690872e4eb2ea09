/*
 * Stand-in for com.calvolia.wireless.sms.smgp.Command.SMGPSubmitCommandResp of the carriers' SMS
 * gateway client library: the SMGP Submit_Resp of a submit. It keeps the submit it answers (same
 * sequence id and message), so the receiver finds the caller's id on a refusal.
 */
package com.calvolia.wireless.sms.smgp.Command;

public class SMGPSubmitCommandResp extends SMGPSubmitCommand {

	private int result;

	public SMGPSubmitCommandResp(SMGPSubmitCommand submit, int result) {
		super(submit.getMsg());
		this.header = submit.header;
		this.result = result;
	}

	/** 0 accepted, else the gateway's refusal code. */
	public int getResult() {
		return result;
	}
}
