/*
 * Stand-in for com.calvolia.wireless.sms.sgip.Command.SGIPReportCommand of the carriers' SMS gateway
 * client library: the SGIP Report of a submit, naming it by the submit's sequence id.
 */
package com.calvolia.wireless.sms.sgip.Command;

import com.calvolia.wireless.sms.Command;

public class SGIPReportCommand extends Command {

	private byte[] msgId;

	private int state;

	public SGIPReportCommand(byte[] msgId, int state) {
		this.msgId = msgId;
		this.state = state;
	}

	/** The sequence id of the submit reported on. */
	public byte[] getMsgId() {
		return msgId;
	}

	/** 0 delivered, 1 waiting, 2 failed. */
	public int getState() {
		return state;
	}
}
