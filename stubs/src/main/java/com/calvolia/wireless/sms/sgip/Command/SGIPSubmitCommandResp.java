/*
 * Stand-in for com.calvolia.wireless.sms.sgip.Command.SGIPSubmitCommandResp of the carriers' SMS
 * gateway client library: the SGIP Submit_Resp of a submit. It keeps the submit it answers (same
 * sequence id and message), so the receiver finds the caller's id on a refusal.
 */
package com.calvolia.wireless.sms.sgip.Command;

public class SGIPSubmitCommandResp extends SGIPSubmitCommand {

	private int result;

	public SGIPSubmitCommandResp(SGIPSubmitCommand submit, int result) {
		super(submit.getMsg());
		this.header = submit.header;
		this.result = result;
	}

	/** 0 accepted, else the gateway's refusal code. */
	public int getResult() {
		return result;
	}
}
