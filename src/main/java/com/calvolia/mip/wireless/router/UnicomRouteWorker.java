/*
 * Sends text and WAP messages to operator code UNIOM over SGIP, building one SGIPMessage for each
 * part that the base class's splitting produces. Each part's result uses the id returned by the
 * connection as both send id and report id, starts in WAIT_RSP, and records the part's content.
 * The config must be an SMS_SGIP instance.
 */
package com.calvolia.mip.wireless.router;

import com.calvolia.mip.config.wireless.SMS_SGIP;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsFormat;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.mip.wireless.wap.vo.WapMessage;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.sgip.SGIPMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UnicomRouteWorker extends IRouteWorker {
	@Override
	public List<SmsSendResult> sendSms(SmsMessage sms) throws SMSException {
		DividResult divid = dividMessage(sms);
		// A ClassCastException is thrown here if smsConfig holds any other config type.
		SMS_SGIP config = (SMS_SGIP) smsConfig;
		List<SmsSendResult> sendId = new ArrayList<SmsSendResult>();
		for (int i = 0; i < divid.list.size(); i++) {
			// The report field is 1 when a report is requested and 2 otherwise. tpid, udhi and
			// msgfmt come from the split, so every part of one message shares them.
			SGIPMessage message = new SGIPMessage(sms.getSourceNumber(),
					config.getChargeTermID(),
					new String[] { sms.getDestNumber() },
					config.getCorpId(), config.getServiceId(), "0", "0",
					"0", 0, 2, 0, null, null,
					sms.isReport() ? 1 : 2, divid.tpid, divid.udhi,
					divid.msgfmt, 0, divid.list.get(i));
			SmsSendResult result = new SmsSendResult();
			// If send throws, the loop stops and no list is returned, even for parts that were
			// already sent.
			result.setSendID(connection.send(message).toString());
			result.setReportId(result.getSendID());
			result.setHasReportId(true);
			result.setStatus(SmsSendStatus.WAIT_RSP);
			// The stored content is the part's bytes read through the message's own format.
			result.setContent(this.getPartContent(divid.list.get(i), sms.getFormat()));
			result.setOperator(RouterFactory.UNIOM);
			sendId.add(result);
		}
		return sendId;
	}

	@Override
	public List<SmsSendResult> sendWap(WapMessage wap) throws SMSException {
		// Changes the caller's message. An empty source number becomes the base number. A number
		// not starting with the base number gets the base number put in front of it.
		if (StringUtils.isEmpty(wap.getSrouceNumber()))
			wap.setSrouceNumber(smsConfig.getBaseNumber());
		else if (!wap.getSrouceNumber().startsWith(smsConfig.getBaseNumber()))
			wap.setSrouceNumber(smsConfig.getBaseNumber()
					+ wap.getSrouceNumber());

		// The source number is fixed above before splitting, so every part carries the adjusted
		// number.
		ArrayList<ByteArrayOutputStream> list = this.dividWap(wap);
		SMS_SGIP config = (SMS_SGIP) smsConfig;
		List<SmsSendResult> sendId = new ArrayList<SmsSendResult>();
		for (int i = 0; i < list.size(); i++) {
			// WAP parts use fixed values 0, 1 and 4 where the text path takes tpid, udhi and
			// msgfmt from its split.
			SGIPMessage message = new SGIPMessage(wap.getSrouceNumber(),
					config.getChargeTermID(),
					new String[] { wap.getMobile() },config.getCorpId(),
					config.getServiceId(), "0", "0", "0", 0, 2, 0,
					null, null, wap.isNeedreport() ? 1 : 2, 0,
					1, 4, 0, list.get(i).toByteArray());
			SmsSendResult result = new SmsSendResult();
			result.setSendID(connection.send(message).toString());
			result.setReportId(result.getSendID());
			result.setHasReportId(true);
			result.setStatus(SmsSendStatus.WAIT_RSP);
			// WAP parts are always recorded as Binary, whatever their bytes hold.
			result.setContent(this.getPartContent(list.get(i).toByteArray(),
					SmsFormat.Binary));
			result.setOperator(RouterFactory.UNIOM);
			sendId.add(result);
		}
		return sendId;
	}
}
