/*
 * Stand-in for com.calvolia.wireless.sms.sgip.SGIPMessage of the carriers' SMS gateway client
 * library: an SGIP 1.2 short message (China Unicom), built with the SGIP Submit fields in protocol
 * order. SPNumber is its base number and UserNumber the terminals.
 */
package com.calvolia.wireless.sms.sgip;

import com.calvolia.wireless.sms.Message;

public class SGIPMessage extends Message {

	private String[] userNumber;

	private int reportFlag;

	private int messageCoding;

	private byte[] messageContent;

	/**
	 * The fields the gateway acts on are kept (SPNumber, UserNumber, ReportFlag, MessageCoding,
	 * MessageContent); the charging and scheduling fields are taken as given.
	 */
	public SGIPMessage(String spNumber, String chargeNumber, String[] userNumber, String corpId,
			String serviceType, String feeType, String feeValue, String givenValue, int agentFlag,
			int morelatetoMTFlag, int priority, String expireTime, String scheduleTime, int reportFlag,
			int tp_pid, int tp_udhi, int messageCoding, int messageType, byte[] messageContent) {
		this.userNumber = userNumber;
		this.reportFlag = reportFlag;
		this.messageCoding = messageCoding;
		this.messageContent = messageContent;
		setBaseNum(spNumber);
	}

	/** 0 report on failure only, 1 always report, 2 no report. */
	public int getReportFlag() {
		return reportFlag;
	}

	public int getMsg_Fmt() {
		return messageCoding;
	}

	public String[] getDest_Terminal_Id() {
		return userNumber;
	}

	public byte[] getMsg_Content() {
		return messageContent;
	}
}
