/*
 * Stand-in for com.calvolia.wireless.sms.sgip.SGIPConnection of the carriers' SMS gateway client
 * library: an SGIP 1.2 connection to China Unicom's gateway, played on this machine by
 * SMSConnection. A message is named by its submit's 12-byte sequence id (node number,
 * MMddHHmmss, sequence), which send() returns and the report carries.
 */
package com.calvolia.wireless.sms.sgip;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Message;
import com.calvolia.wireless.sms.SMSConnection;
import com.calvolia.wireless.sms.SMSServerConfig;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.sgip.Command.SGIPReportCommand;
import com.calvolia.wireless.sms.sgip.Command.SGIPSubmitCommand;
import com.calvolia.wireless.sms.sgip.Command.SGIPSubmitCommandResp;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SGIPConnection extends SMSConnection {

	public static SMSServerConfig getSMSServerConfig(String loginName, String password, String host, int port,
			int nodeNum, String baseNumber, int listenPort) {
		return new SMSServerConfig(loginName, password, host, port, baseNumber, nodeNum, listenPort);
	}

	public SGIPConnection(SMSServerConfig config) {
		super(config);
	}

	protected byte[] sequenceId(int seq) {
		int node = config.getNodeNum();
		int time = Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
		byte[] id = new byte[12];
		int[] parts = { node, time, seq };
		for (int i = 0; i < 3; i++) {
			id[i * 4] = (byte) (parts[i] >>> 24);
			id[i * 4 + 1] = (byte) (parts[i] >>> 16);
			id[i * 4 + 2] = (byte) (parts[i] >>> 8);
			id[i * 4 + 3] = (byte) parts[i];
		}
		return id;
	}

	protected String messageId(Command submit) {
		return new BigInteger(submit.header.sequenceId).toString();
	}

	protected Command submitCommand(Message msg) throws SMSException {
		if (!(msg instanceof SGIPMessage)) {
			throw new SMSException("an SGIP connection sends SGIPMessage only");
		}
		return new SGIPSubmitCommand((SGIPMessage) msg);
	}

	protected Message messageOf(Command submit) {
		return ((SGIPSubmitCommand) submit).getMsg();
	}

	protected Command submitResp(Command submit, int result) {
		return new SGIPSubmitCommandResp((SGIPSubmitCommand) submit, result);
	}

	/** Always with ReportFlag 1; with 0 for a failed delivery only. */
	protected boolean reportRequested(Message msg, boolean delivered) {
		int flag = ((SGIPMessage) msg).getReportFlag();
		return flag == 1 || (flag == 0 && !delivered);
	}

	protected Command stateReport(Command submit, String msgId, boolean delivered) {
		return new SGIPReportCommand(submit.header.sequenceId, delivered ? 0 : 2);
	}

	protected Message moMessage(String mobile, String serviceCode, int msgFmt, byte[] content) {
		return new SGIPMessage(serviceCode, "", new String[] { mobile }, "", "", "0", "0", "0", 0, 0, 0, null, null, 2,
				0, 0, msgFmt, 0, content);
	}
}
