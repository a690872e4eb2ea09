/*
 * Stand-in for com.calvolia.wireless.sms.cmpp2.Command.Cmpp2SubmitCommandResp of the carriers' SMS
 * gateway client library: the CMPP_SUBMIT_RESP of a submit. It keeps the submit it answers (same
 * sequence id and message), so the receiver finds the caller's id on a refusal.
 */
package com.calvolia.wireless.sms.cmpp2.Command;

public class Cmpp2SubmitCommandResp extends Cmpp2SubmitCommand {

	private int result;

	public Cmpp2SubmitCommandResp(Cmpp2SubmitCommand submit, int result) {
		super(submit.getMsg());
		this.header = submit.header;
		this.result = result;
	}

	/** 0 accepted, else the gateway's refusal code. */
	public int getResult() {
		return result;
	}
}
