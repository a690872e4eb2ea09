/*
 * Stand-in for com.calvolia.wireless.sms.cmpp2.Command.Cmpp2SubmitCommand of the carriers' SMS
 * gateway client library: the CMPP_SUBMIT that carries one CMPP2Message.
 */
package com.calvolia.wireless.sms.cmpp2.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.cmpp2.CMPP2Message;

public class Cmpp2SubmitCommand extends Command {

	private CMPP2Message msg;

	public Cmpp2SubmitCommand(CMPP2Message msg) {
		this.msg = msg;
	}

	public CMPP2Message getMsg() {
		return msg;
	}
}
