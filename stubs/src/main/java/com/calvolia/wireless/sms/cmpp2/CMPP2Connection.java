/*
 * Stand-in for com.calvolia.wireless.sms.cmpp2.CMPP2Connection of the carriers' SMS gateway client
 * library: a CMPP 2.0 connection to China Mobile's gateway, played on this machine by
 * SMSConnection.
 */
package com.calvolia.wireless.sms.cmpp2;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Message;
import com.calvolia.wireless.sms.Report;
import com.calvolia.wireless.sms.SMSConnection;
import com.calvolia.wireless.sms.SMSServerConfig;
import com.calvolia.wireless.sms.cmpp2.Command.Cmpp2DeliverCommand;
import com.calvolia.wireless.sms.cmpp2.Command.Cmpp2SubmitCommand;
import com.calvolia.wireless.sms.cmpp2.Command.Cmpp2SubmitCommandResp;
import com.calvolia.wireless.sms.exception.SMSException;

public class CMPP2Connection extends SMSConnection {

	public static SMSServerConfig getSMSServerConfig(String spId, String password, String host, int port,
			String baseNumber) {
		return new SMSServerConfig(spId, password, host, port, baseNumber, 0, 0);
	}

	public CMPP2Connection(SMSServerConfig config) {
		super(config);
	}

	protected Command submitCommand(Message msg) throws SMSException {
		if (!(msg instanceof CMPP2Message)) {
			throw new SMSException("a CMPP2 connection sends CMPP2Message only");
		}
		return new Cmpp2SubmitCommand((CMPP2Message) msg);
	}

	protected Message messageOf(Command submit) {
		return ((Cmpp2SubmitCommand) submit).getMsg();
	}

	protected Command submitResp(Command submit, int result) {
		return new Cmpp2SubmitCommandResp((Cmpp2SubmitCommand) submit, result);
	}

	protected boolean reportRequested(Message msg, boolean delivered) {
		return ((CMPP2Message) msg).getRegistered_Delivery() == 1;
	}

	protected Command stateReport(Command submit, String msgId, boolean delivered) {
		return new Cmpp2DeliverCommand(new Report(Long.parseLong(msgId), delivered ? "DELIVRD" : "UNDELIV"));
	}

	protected Message moMessage(String mobile, String serviceCode, int msgFmt, byte[] content) {
		return new CMPP2Message(1, 1, 0, 0, "", 0, "", 0, 0, msgFmt, "", "", "", null, null, mobile,
				new String[] { serviceCode }, content);
	}
}
