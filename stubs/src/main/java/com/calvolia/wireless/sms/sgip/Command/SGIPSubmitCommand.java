/*
 * Stand-in for com.calvolia.wireless.sms.sgip.Command.SGIPSubmitCommand of the carriers' SMS gateway
 * client library: the SGIP Submit that carries one SGIPMessage. Its 12-byte sequence id (node
 * number, MMddHHmmss, sequence) identifies the message in SGIP reports.
 */
package com.calvolia.wireless.sms.sgip.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.sgip.SGIPMessage;

public class SGIPSubmitCommand extends Command {

	private SGIPMessage msg;

	public SGIPSubmitCommand(SGIPMessage msg) {
		this.msg = msg;
	}

	public SGIPMessage getMsg() {
		return msg;
	}
}
