/*
 * Stand-in for com.calvolia.wireless.sms.smgp.Command.SMGPSubmitCommand of the carriers' SMS
 * gateway client library: the SMGP Submit that carries one SMGPMessage.
 */
package com.calvolia.wireless.sms.smgp.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.smgp.SMGPMessage;

public class SMGPSubmitCommand extends Command {

	private SMGPMessage msg;

	public SMGPSubmitCommand(SMGPMessage msg) {
		this.msg = msg;
	}

	public SMGPMessage getMsg() {
		return msg;
	}
}
