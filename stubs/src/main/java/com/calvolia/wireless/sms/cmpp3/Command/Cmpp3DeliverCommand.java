/*
 * Stand-in for com.calvolia.wireless.sms.cmpp3.Command.Cmpp3DeliverCommand of the carriers' SMS
 * gateway client library: a CMPP_DELIVER that carries a status report.
 */
package com.calvolia.wireless.sms.cmpp3.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Report;

public class Cmpp3DeliverCommand extends Command {

	private Report report;

	public Cmpp3DeliverCommand(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}
}
