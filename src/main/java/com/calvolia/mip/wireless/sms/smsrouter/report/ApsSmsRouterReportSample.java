/*
 * Implements every callback of IApsSmsRouterReport with an empty body, so any send result,
 * incoming message or delivery report handed to it is accepted and dropped.
 */
package com.calvolia.mip.wireless.sms.smsrouter.report;

import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;

public class ApsSmsRouterReportSample implements IApsSmsRouterReport {

	@Override
	public void notifySmsSendResult(SmsSendResult result) {

	}

	@Override
	public void notifySmsReceived(SmsMessage message) {

	}

	@Override
	public void notifySmsReport(SmsReport report) {
	}

	/**
	 * This overload takes an SmsMessage and is not declared by the interface, so it is chosen only
	 * when the caller holds the concrete type and passes an SmsMessage.
	 */
	public void notifySmsSendResult(SmsMessage message) {
		
	}
    
}
