/*
 * Stand-in for com.calvolia.wireless.sms.smgp.SMGPConnection of the carriers' SMS gateway client
 * library: an SMGP 3.0 connection to China Telecom's gateway, played on this machine by
 * SMSConnection.
 */
package com.calvolia.wireless.sms.smgp;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Message;
import com.calvolia.wireless.sms.Report;
import com.calvolia.wireless.sms.SMSConnection;
import com.calvolia.wireless.sms.SMSServerConfig;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.smgp.Command.SMGPDeliverCommand;
import com.calvolia.wireless.sms.smgp.Command.SMGPSubmitCommand;
import com.calvolia.wireless.sms.smgp.Command.SMGPSubmitCommandResp;

public class SMGPConnection extends SMSConnection {

	public static SMSServerConfig getSMSServerConfig(String loginName, String password, String host, int port,
			String baseNumber) {
		return new SMSServerConfig(loginName, password, host, port, baseNumber, 0, 0);
	}

	public SMGPConnection(SMSServerConfig config) {
		super(config);
	}

	protected Command submitCommand(Message msg) throws SMSException {
		if (!(msg instanceof SMGPMessage)) {
			throw new SMSException("an SMGP connection sends SMGPMessage only");
		}
		return new SMGPSubmitCommand((SMGPMessage) msg);
	}

	protected Message messageOf(Command submit) {
		return ((SMGPSubmitCommand) submit).getMsg();
	}

	protected Command submitResp(Command submit, int result) {
		return new SMGPSubmitCommandResp((SMGPSubmitCommand) submit, result);
	}

	protected boolean reportRequested(Message msg, boolean delivered) {
		return ((SMGPMessage) msg).getNeedReport() == 1;
	}

	protected Command stateReport(Command submit, String msgId, boolean delivered) {
		return new SMGPDeliverCommand(new Report(Long.parseLong(msgId), delivered ? "DELIVRD" : "UNDELIV"));
	}

	protected Message moMessage(String mobile, String serviceCode, int msgFmt, byte[] content) {
		return new SMGPMessage(0, 0, 0, "", "", "", "", msgFmt, null, null, mobile, "", new String[] { serviceCode },
				content, null);
	}
}
