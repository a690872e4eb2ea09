/*
 * Declares the three callbacks an SMS router uses to hand back outcomes: a submission result, a
 * message received from the network and a delivery status report.
 */
package com.calvolia.mip.wireless.sms.smsrouter.report;

import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;

public interface IApsSmsRouterReport {
    public void notifySmsSendResult(SmsSendResult result);
    
    public void notifySmsReceived(SmsMessage message);
    
    public void notifySmsReport(SmsReport report);
}
