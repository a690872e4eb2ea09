/*
 * Stand-in for com.calvolia.wireless.sms.cmpp3.Command.Cmpp3SubmitCommand of the carriers' SMS
 * gateway client library: the CMPP_SUBMIT that carries one CMPP3Message.
 */
package com.calvolia.wireless.sms.cmpp3.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.cmpp3.CMPP3Message;

public class Cmpp3SubmitCommand extends Command {

	private CMPP3Message msg;

	public Cmpp3SubmitCommand(CMPP3Message msg) {
		this.msg = msg;
	}

	public CMPP3Message getMsg() {
		return msg;
	}
}
