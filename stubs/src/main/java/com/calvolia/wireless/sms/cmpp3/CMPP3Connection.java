/*
 * Stand-in for com.calvolia.wireless.sms.cmpp3.CMPP3Connection of the carriers' SMS gateway client
 * library: a CMPP 3.0 connection to China Mobile's gateway, played on this machine by
 * SMSConnection.
 */
package com.calvolia.wireless.sms.cmpp3;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Message;
import com.calvolia.wireless.sms.Report;
import com.calvolia.wireless.sms.SMSConnection;
import com.calvolia.wireless.sms.SMSServerConfig;
import com.calvolia.wireless.sms.cmpp3.Command.Cmpp3DeliverCommand;
import com.calvolia.wireless.sms.cmpp3.Command.Cmpp3SubmitCommand;
import com.calvolia.wireless.sms.cmpp3.Command.Cmpp3SubmitCommandResp;
import com.calvolia.wireless.sms.exception.SMSException;

public class CMPP3Connection extends SMSConnection {

	public static SMSServerConfig getSMSServerConfig(String spId, String password, String host, int port,
			String baseNumber) {
		return new SMSServerConfig(spId, password, host, port, baseNumber, 0, 0);
	}

	public CMPP3Connection(SMSServerConfig config) {
		super(config);
	}

	protected Command submitCommand(Message msg) throws SMSException {
		if (!(msg instanceof CMPP3Message)) {
			throw new SMSException("a CMPP3 connection sends CMPP3Message only");
		}
		return new Cmpp3SubmitCommand((CMPP3Message) msg);
	}

	protected Message messageOf(Command submit) {
		return ((Cmpp3SubmitCommand) submit).getMsg();
	}

	protected Command submitResp(Command submit, int result) {
		return new Cmpp3SubmitCommandResp((Cmpp3SubmitCommand) submit, result);
	}

	protected boolean reportRequested(Message msg, boolean delivered) {
		return ((CMPP3Message) msg).getRegistered_Delivery() == 1;
	}

	protected Command stateReport(Command submit, String msgId, boolean delivered) {
		return new Cmpp3DeliverCommand(new Report(Long.parseLong(msgId), delivered ? "DELIVRD" : "UNDELIV"));
	}

	protected Message moMessage(String mobile, String serviceCode, int msgFmt, byte[] content) {
		return new CMPP3Message(1, 1, 0, 0, "", 0, "", 0, 0, msgFmt, "", "", "", null, null, mobile,
				new String[] { serviceCode }, content, "");
	}
}
