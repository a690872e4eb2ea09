/*
 * Stand-in for com.calvolia.wireless.sms.cmpp3.Command.Cmpp3SubmitCommandResp of the carriers' SMS
 * gateway client library: the CMPP_SUBMIT_RESP of a submit. It keeps the submit it answers (same
 * sequence id and message), so the receiver finds the caller's id on a refusal.
 */
package com.calvolia.wireless.sms.cmpp3.Command;

public class Cmpp3SubmitCommandResp extends Cmpp3SubmitCommand {

	private int result;

	public Cmpp3SubmitCommandResp(Cmpp3SubmitCommand submit, int result) {
		super(submit.getMsg());
		this.header = submit.header;
		this.result = result;
	}

	/** 0 accepted, else the gateway's refusal code. */
	public int getResult() {
		return result;
	}
}
