/*
 * Stand-in for com.calvolia.wireless.sms.smgp.Command.SMGPDeliverCommand of the carriers' SMS
 * gateway client library: a SMGP Deliver that carries a status report.
 */
package com.calvolia.wireless.sms.smgp.Command;

import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.Report;

public class SMGPDeliverCommand extends Command {

	private Report report;

	public SMGPDeliverCommand(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}
}
