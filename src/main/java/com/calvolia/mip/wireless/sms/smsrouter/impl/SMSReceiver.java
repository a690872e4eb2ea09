/*
 * Turns delivery callbacks from CMPP2, CMPP3, SGIP and SMGP gateway connections (through
 * IReceiver), and from the SOAP notification service (through SmsNotification), into
 * SmsSendResult, SmsMessage or SmsReport objects. Each callback builds its object, passes it
 * through a freshly created CommunicationAbilityServiceImpl filter chain, and then hands it to the
 * report sink. The sink is the only state the callbacks share. The filter chain always runs before
 * the sink is notified.
 */
package com.calvolia.mip.wireless.sms.smsrouter.impl;

import cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.DeliveryInformation;
import cn.com.chinatelecom.www.wsdl.ctcc.sms.notification.v2_1._interface.SmsNotification;

import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.service.push.ApsSmsReceiverImpl;
import com.calvolia.mip.wireless.router.RouterFactory;
import com.calvolia.mip.wireless.sms.smsrouter.report.IApsSmsRouterReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsFormat;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsType;
import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.IReceiver;
import com.calvolia.wireless.sms.Message;
import com.calvolia.wireless.sms.cmpp2.CMPP2Message;
import com.calvolia.wireless.sms.cmpp2.Command.Cmpp2DeliverCommand;
import com.calvolia.wireless.sms.cmpp2.Command.Cmpp2SubmitCommand;
import com.calvolia.wireless.sms.cmpp2.Command.Cmpp2SubmitCommandResp;
import com.calvolia.wireless.sms.cmpp3.CMPP3Message;
import com.calvolia.wireless.sms.cmpp3.Command.Cmpp3DeliverCommand;
import com.calvolia.wireless.sms.cmpp3.Command.Cmpp3SubmitCommand;
import com.calvolia.wireless.sms.cmpp3.Command.Cmpp3SubmitCommandResp;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.sgip.Command.SGIPReportCommand;
import com.calvolia.wireless.sms.sgip.Command.SGIPSubmitCommand;
import com.calvolia.wireless.sms.sgip.Command.SGIPSubmitCommandResp;
import com.calvolia.wireless.sms.sgip.SGIPMessage;
import com.calvolia.wireless.sms.smgp.Command.SMGPDeliverCommand;
import com.calvolia.wireless.sms.smgp.Command.SMGPSubmitCommand;
import com.calvolia.wireless.sms.smgp.Command.SMGPSubmitCommandResp;
import com.calvolia.wireless.sms.smgp.SMGPMessage;
import com.calvolia.wireless.sms.util.TypeConvert;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SMSReceiver implements IReceiver, SmsNotification {

	/**
	 * Sink that receives every normalised send result, inbound message and delivery report; the
	 * constructor sets a default and the setter replaces it.
	 */
	private IApsSmsRouterReport apsSmsRouterReport;

	private Logger log = Logger.getLogger(getClass());

	public SMSReceiver() {
		apsSmsRouterReport = new ApsSmsReceiverImpl();
	}

	public void setIApsSmsRouterReport(IApsSmsRouterReport apsSmsRouterReport) {
		this.apsSmsRouterReport = apsSmsRouterReport;
	}

	public IApsSmsRouterReport getIApsSmsRouterReport() {
		return this.apsSmsRouterReport;
	}

	/**
	 * 异步发送的返回数据
	 */
	public void OnAsyncSend(String cmccid, Command message) {
		// Both stay empty unless the message is one of the four submit types and carries a message
		// body. For CMPP2, CMPP3 and SMGP the ssoid must also be non-empty.
		String ssoid = "";
		String reportId = "";
		if (message != null && message instanceof Cmpp2SubmitCommand) {
			Cmpp2SubmitCommand msg = (Cmpp2SubmitCommand) message;
			if (msg.getMsg() != null && !StringUtils.isEmpty(msg.getMsg().getSsoid())) {
				ssoid = msg.getMsg().getSsoid();
				reportId = cmccid;
			}
		} else if (message != null && message instanceof SGIPSubmitCommand) {
			SGIPSubmitCommand msg = (SGIPSubmitCommand) message;
			if (msg.getMsg() != null) {
				// SGIP has no ssoid here, so the header sequence bytes are read as a signed
				// big-endian BigInteger and printed in decimal, e.g. {0x01, 0x00} gives "256". The
				// same value also becomes the report id.
				ssoid = new BigInteger(msg.header.sequenceId).toString();
				reportId = ssoid;
			}
		} else if (message != null && message instanceof Cmpp3SubmitCommand) {
			Cmpp3SubmitCommand msg = (Cmpp3SubmitCommand) message;
			if (msg.getMsg() != null && !StringUtils.isEmpty(msg.getMsg().getSsoid())) {
				ssoid = msg.getMsg().getSsoid();
				reportId = cmccid;
			}
		} else if (message != null && message instanceof SMGPSubmitCommand) {
			SMGPSubmitCommand msg = (SMGPSubmitCommand) message;
			if (msg.getMsg() != null && !StringUtils.isEmpty(msg.getMsg().getSsoid())) {
				ssoid = msg.getMsg().getSsoid();
				reportId = cmccid;
			}
		}
		// The result is marked SUCCESS with a report id even when no branch matched and both ids
		// are empty.
		SmsSendResult result = new SmsSendResult();
		result.setSendID(ssoid);
		result.setReportId(reportId);
		result.setHasReportId(true);
		result.setStatus(SmsSendStatus.SUCCESS);
		
		// The filter chain gets the cmccid argument, not reportId, which differs for SGIP; first
		// argument 0 is used for send results.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(0,
				null, cmccid, result);
		apsSmsRouterReport.notifySmsSendResult(result);
	}

	public void OnCommandResp() {
	}

	public void OnError(Command message, Exception error) {
		
		// Only submit-response commands produce a FAIL result for the sink; every other command
		// goes to the else branch.
		if (message instanceof Cmpp3SubmitCommandResp || message instanceof Cmpp2SubmitCommandResp || message instanceof SGIPSubmitCommandResp || message instanceof SMGPSubmitCommandResp) {
			// ssoid stays empty unless the message also matches one of the submit command types
			// tested below.
			String ssoid = "";
			String errorStr = "";
			int errorCode = 0;
			if (message != null && error != null && message instanceof Cmpp2SubmitCommand) {
				Cmpp2SubmitCommand msg = (Cmpp2SubmitCommand) message;
				if (msg.getMsg() != null && !StringUtils.isEmpty(msg.getMsg().getSsoid())) {
					ssoid = msg.getMsg().getSsoid();
				}
			} else if (message != null && error != null && message instanceof SGIPSubmitCommand) {
				SGIPSubmitCommand msg = (SGIPSubmitCommand) message;
				if (msg.getMsg() != null) {
					ssoid = new BigInteger(msg.header.sequenceId).toString();
				}
			} else if (message != null && error != null && message instanceof Cmpp3SubmitCommand) {
				Cmpp3SubmitCommand msg = (Cmpp3SubmitCommand) message;
				if (msg.getMsg() != null && !StringUtils.isEmpty(msg.getMsg().getSsoid())) {
					ssoid = msg.getMsg().getSsoid();
				}
			} else if (message != null && message instanceof SMGPSubmitCommand) {
				SMGPSubmitCommand msg = (SMGPSubmitCommand) message;
				if (msg.getMsg() != null && !StringUtils.isEmpty(msg.getMsg().getSsoid())) {
					ssoid = msg.getMsg().getSsoid();
				}
			} 
	
			// Reads the message directly, so this branch requires a non-null error.
			errorStr = error.getMessage();
			// errorCode keeps its default of 0 for any exception that is not an SMSException.
			if (error instanceof SMSException) {
				SMSException e = (SMSException) error;
				errorCode = e.getCode();
			}
	
			SmsSendResult result = new SmsSendResult();
			result.setSendID(ssoid);
			result.setErrorDesc(errorStr);
			result.setErrorCode(errorCode);
			result.setStatus(SmsSendStatus.FAIL);
			
			CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(0, error, ssoid, result);
			apsSmsRouterReport.notifySmsSendResult(result);
		}
		else {
			// Non-response errors reach only the filter chain, with first argument 2, no id and a
			// one-element empty array; the sink is not notified.
			CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(2, error, null, new Object[1]);
		}
	}

	public void OnReceiveMessage(Message message) {
		// These defaults remain when the message is none of the four types, giving empty numbers,
		// operator 0 and empty content.
		String fullServiceCode = "";
		int msgFmt = 0;
		String mobile = "";
		byte[] bMsgContent = new byte[0];
		int operator = 0;
		if (message instanceof CMPP2Message) {
			CMPP2Message msg = (CMPP2Message) message;
			// For CMPP and SMGP the first destination terminal id is the service code and the
			// source terminal id is the mobile.
			fullServiceCode = msg.getDest_Terminal_Id()[0];
			fullServiceCode = fullServiceCode.trim();
			mobile = msg.getSrc_Terminal_Id();
			mobile = mobile.trim(); 
			msgFmt = msg.getMsg_Fmt();
			bMsgContent = msg.getMsg_Content();
			operator = RouterFactory.CMCC;
		} else if (message instanceof CMPP3Message) {
			CMPP3Message msg = (CMPP3Message) message;
			fullServiceCode = msg.getDest_Terminal_Id()[0];
			fullServiceCode = fullServiceCode.trim();
			mobile = msg.getSrc_Terminal_Id();
			mobile = mobile.trim();
			msgFmt = msg.getMsg_Fmt();
			bMsgContent = msg.getMsg_Content();
			operator = RouterFactory.CMCC;
		} else if (message instanceof SMGPMessage) {
			SMGPMessage msg = (SMGPMessage) message;
			fullServiceCode = msg.getDest_Terminal_Id()[0];
			fullServiceCode = fullServiceCode.trim();
			if (fullServiceCode.startsWith("118")) {	//去掉前缀118
				fullServiceCode = fullServiceCode.substring(3);
			}
			mobile = msg.getSrcTermID();
			mobile = mobile.trim();
			msgFmt = msg.getMsgFormat();
			bMsgContent = msg.getMsg_Content();
			operator = RouterFactory.CTCC;
		} else if (message instanceof SGIPMessage) {
			SGIPMessage msg = (SGIPMessage) message;
			// SGIP is reversed: the base number is the service code and the first destination
			// terminal id is the mobile.
			fullServiceCode = msg.getBaseNum().trim();
			if (fullServiceCode.startsWith("118")) {	//去掉前缀118
				fullServiceCode = fullServiceCode.substring(3);
			}
			mobile = msg.getDest_Terminal_Id()[0];
			mobile = mobile.trim();
			msgFmt = msg.getMsg_Fmt();
			bMsgContent = msg.getMsg_Content();
			operator = RouterFactory.UNIOM;
		}

		SmsMessage smsData = new SmsMessage();
		smsData.setOperator(operator);
		// Every protocol uses the message base number as the id, so a null message fails here.
		smsData.setId(message.getBaseNum());
		smsData.setSourceNumber(fullServiceCode);
		smsData.setDestNumber(mobile);
		smsData.setType(SmsType.Normal);
		smsData.setReport(false);
		try {
			// Chooses how the bytes are decoded. 15 is decoded as gb2312 and 8 as big-endian
			// UTF-16 without a byte-order mark. 0 uses the platform default charset, and any other
			// value is kept as a hex string, e.g. {0x0A, 0xFF} becomes hex text.
			if (msgFmt == 15) {
				smsData.setFormat(SmsFormat.GB18030);
				smsData.setContent(new String(bMsgContent, "gb2312"));
			} else if (msgFmt == 8) {
				smsData.setFormat(SmsFormat.UCS2);
				smsData.setContent(new String(bMsgContent, "UnicodeBigUnmarked"));
			} else if (msgFmt == 0) {
				smsData.setFormat(SmsFormat.ASCII);
				smsData.setContent(new String(bMsgContent));
			} else {
				smsData.setFormat(SmsFormat.Binary);
				smsData.setContent(TypeConvert.byteArrayToHexString(bMsgContent));
			}
		} catch (UnsupportedEncodingException e) {
		}

		// First argument 1 marks inbound messages; the same code is used by notifySmsReception.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(1, null, null, smsData);
		apsSmsRouterReport.notifySmsReceived(smsData);
	}

	public void OnStateReportReceived(Command message) {
		String status = "";
		boolean issuccess = false;
		String oldCMCCid = "";
		if (message != null && message instanceof Cmpp2DeliverCommand) {
			Cmpp2DeliverCommand msg = (Cmpp2DeliverCommand) message;
			status = msg.getReport().getStat();
			// Appending "" turns the report message id into its string form so it can be matched
			// against the report id from the send result.
			oldCMCCid = msg.getReport().getMsgId() + "";
		} else if (message != null && message instanceof Cmpp3DeliverCommand) {
			Cmpp3DeliverCommand msg = (Cmpp3DeliverCommand) message;
			status = msg.getReport().getStat();
			oldCMCCid = msg.getReport().getMsgId() + "";
		} else if (message != null && message instanceof SMGPDeliverCommand) {
			SMGPDeliverCommand msg = (SMGPDeliverCommand) message;
			status = msg.getReport().getStat();
			oldCMCCid = msg.getReport().getMsgId() + "";
		} else if (message != null && message instanceof SGIPReportCommand) {
			SGIPReportCommand msg = (SGIPReportCommand) message;
			status = msg.getState() + "";
			// SGIP reports a numeric state: 0 or 1 maps to "DELIVRD" and any other value to
			// "EXPIRED", so only these two descriptions come from SGIP.
			if (msg.getState() == 0 || msg.getState() == 1) {
				status = "DELIVRD";
			} else {
				status = "EXPIRED";
			}
			// The SGIP message id bytes are converted to a long and printed in decimal to form the
			// report id.
			oldCMCCid = TypeConvert.byte2long(msg.getMsgId()).toString();
		}
		// The match is exact and case-sensitive. A null or unrecognised command leaves status "",
		// which yields a failed report with an empty report id.
		if (status.equals("DELIVRD") || status.equals("DELIVERED") || status.equals("DeliveredToTerminal")) {
			issuccess = true;
		}
		SmsReport smsReport = new SmsReport();
		smsReport.setReportId(oldCMCCid);
		smsReport.setStatus(issuccess);
		smsReport.setStatusDesc(status);
		
		// First argument 3 marks delivery reports; notifySmsDeliveryReceipt uses it too.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(3, null, null, smsReport);
		apsSmsRouterReport.notifySmsReport(smsReport);
	}

	public void notifySmsDeliveryReceipt(String correlator, DeliveryInformation deliveryStatus) throws RemoteException {
		SmsReport smsReport = new SmsReport();
		// The correlator supplied by the service becomes the report id that the sink matches.
		smsReport.setReportId(correlator);
		boolean issuccess = false;
		// The enum's string form is tested against the same three success strings used for gateway
		// reports, so "DeliveredToTerminal" is the value that can match here.
		String status = deliveryStatus.getDeliveryStatus().toString();
		if (status.equals("DELIVRD") || status.equals("DELIVERED") || status.equals("DeliveredToTerminal")) {
			issuccess = true;
		}
		smsReport.setStatus(issuccess);
		smsReport.setStatusDesc(status);
		
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(3, null, null, smsReport);
		apsSmsRouterReport.notifySmsReport(smsReport);
	}

	public void notifySmsReception(String registrationIdentifier,
			cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.SmsMessage message) throws RemoteException {
		// The service activation number's path is the service code. After the 118 strip, "118123"
		// becomes "123".
		String fullServiceCode = message.getSmsServiceActivationNumber().getPath();
		fullServiceCode = fullServiceCode.trim();
		if (fullServiceCode.startsWith("118")) {	//去掉前缀118
			fullServiceCode = fullServiceCode.substring(3);
		}
		String mobile = message.getSenderAddress().getPath();
		mobile = mobile.trim();
		SmsMessage smsData = new SmsMessage();
		smsData.setSourceNumber(fullServiceCode);
		smsData.setDestNumber(mobile);
		smsData.setType(SmsType.Normal);
		// The SOAP message text arrives already decoded, so it is stored as-is and always labelled
		// GB18030.
		smsData.setFormat(SmsFormat.GB18030);
		smsData.setReport(false);
		smsData.setContent(message.getMessage());
		smsData.setOperator(RouterFactory.CTCC);

		//从消息的SoapHeader中取linkId和spRevId
		MessageContext mc = MessageContext.getCurrentContext();
		// Takes only the first header element and scans its children by local name; a repeated
		// linkId or spRevId overwrites the earlier value, and spRevId becomes the message id.
		try {
			SOAPHeader header = mc.getMessage().getSOAPHeader();
			SOAPHeaderElement ss = (SOAPHeaderElement) header.getChildElements().next();
			String linkId = "";
			String spId = "";
			Iterator it = ss.getChildElements();
			SOAPElement e;
			while (it.hasNext()) {
				e = (SOAPElement) it.next();
				if (e.getElementName().getLocalName().equals("linkId")) {
					linkId = e.getValue();
				} else if (e.getElementName().getLocalName().equals("spRevId")) {
					spId = e.getValue();
				}
			}
			smsData.setLinkId(linkId);
			smsData.setId(spId);
		} catch (SOAPException e) {
			e.printStackTrace();
		}
		
		// Same filter code and sink call as OnReceiveMessage, so both inbound paths reach the sink
		// in the same form.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(1, null, null, smsData);
		apsSmsRouterReport.notifySmsReceived(smsData);
	}
}
