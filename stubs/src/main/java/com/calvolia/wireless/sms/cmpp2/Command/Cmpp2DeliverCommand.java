/*
 * Stand-in for com.calvolia.wireless.sms.cmpp2.Command.Cmpp2DeliverCommand of the carriers' SMS
 * gateway client library: a CMPP_DELIVER that carries a status report.
 */
package com.calvolia.wireless.sms.cmpp2.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Report;

public class Cmpp2DeliverCommand extends Command {

	private Report report;

	public Cmpp2DeliverCommand(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}
}
