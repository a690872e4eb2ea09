/*
 * Takes gateway callbacks and writes their outcomes into the stored SMS and MMS records and their
 * linked message records. Covered events are SMS submit responses, SMS status reports, MMS send
 * results, MMS delivery reports, read replies and USSD events. doFilter switches on the event type
 * and passes cmccid, the first object (and, for two-object MMS uplinks, the second) and the error
 * to one handler. Handlers find the stored record by request id, CMPP id, message id or cmccid,
 * set its state fields, save it, and set linked message status flags through
 * updateMsgStatusByRelationId. DaoExceptions are printed and swallowed per step. The services are
 * resolved from ServerConfig.beanFacotry when the filter is constructed, so the bean factory must
 * be ready before any instance is created.
 */
package com.calvolia.mip.wireless.filter;

import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryInformation;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference;

import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipMmsData;
import com.calvolia.mip.dataaccess.vo.MipSmsData;
import com.calvolia.mip.service.impl.MipMmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipSmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipSmsUsagecountServiceImpl;
import com.calvolia.mip.wireless.mms.DHMMSUtil;
import com.calvolia.mip.wireless.mms.vo.MmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class  CommunicationFilter implements Filter {
	
	private Logger log = Logger.getLogger(CommunicationFilter.class);

	/**
	 * The bean is cast to the implementation class, so whatever is registered under this name must
	 * be that class or construction fails with a ClassCastException.
	 */
	private MipMmsDataServiceImpl mipMasMmsDataServiceImpl = 
		(MipMmsDataServiceImpl)ServerConfig.beanFacotry.getBean(
			"mipMmsDataServiceImpl");
	
	private MipSmsDataServiceImpl mipSmsDataServiceImpl = 
		(MipSmsDataServiceImpl)ServerConfig.beanFacotry.getBean(
			"mipSmsDataServiceImpl");
	
	/**
	 * Sets the status flags of the message records linked to an SMS or MMS record, keyed by that
	 * record's id.
	 */
	private MipMsgServiceImpl mipMsgServiceImpl=(MipMsgServiceImpl)ServerConfig.beanFacotry.getBean("mipMsgServiceImpl");
	
	/**
	 * Keeps per-application usage counts, which are bumped only by successful, non-WAP SMS status
	 * reports.
	 */
	private MipSmsUsagecountServiceImpl mipSmsUsagecountServiceImpl=(MipSmsUsagecountServiceImpl)ServerConfig.beanFacotry.getBean("mipSmsUsagecountServiceImpl");
	
	public void doFilter(
		FilterChain filterChain, 
		int filterType,
		Throwable error,
		String cmccid,
		Object... objs) {
		
		// Every branch reads objs[0], so callers must pass at least one object. FILTER_TYPE_LBS
		// and any unknown type fall to default and are ignored.
		switch (filterType) {
			case FilterChain.FILTER_TYPE_SMS_ASYNCSEND:
				doExactFilter_SMS_ASYNCSEND(
					cmccid,
					objs[0],
					error);
				break;
			case FilterChain.FILTER_TYPE_SMS_DELIVERY:
				doExactFilter_SMS_DELIVERY(cmccid, objs[0], error);
				break;
			case FilterChain.FILTER_TYPE_SMS_SENDERROR:
				doExactFilter_SMS_SENDERROR(cmccid, objs[0], error);
				break;
			case FilterChain.FILTER_TYPE_SMS_STATUSREPORT:
				doExactFilter_SMS_STATUSREPORT(cmccid, objs[0], error);
				break;
			case FilterChain.FILTER_TYPE_MMS_ASYNCSEND:
				doExactFilter_MMS_ASYNCSEND(cmccid, objs[0], error);
				break;
			case FilterChain.FILTER_TYPE_MMS_DELIVERY:
				// The object count picks the payload form: one object is an MM7 deliver request,
				// and two are a message reference plus a MIME string. Any other count does
				// nothing.
				if (objs.length == 1) {
					doExactFilter_MMS_DELIVERY(cmccid, objs[0], error);
				}
				else if(objs.length == 2){
					doExactFilter_MMS_DELIVERY_ISAG(
						cmccid, 
						objs[0], 
						objs[1],
						error);
				}
				break;
			case FilterChain.FILTER_TYPE_MMS_DELIVERY_REPORT:
				doExactFilter_MMS_DELIVERY_REPORT(
					cmccid,
					objs[0],
					error);
				break;
			case FilterChain.FILTER_TYPE_MMS_DELIVERY_READREPLY:
				doExactFilter_MMS_DELIVERY_READREPLY(
					cmccid,
					objs[0],
					error);
				break;
			case FilterChain.FILTER_TYPE_USSD_ERROR:
				doExactFilter_USSD_ERROR(
						cmccid,
						objs[0],
						error);
					break;
			case FilterChain.FILTER_TYPE_USSD_ABORD:
				doExactFilter_USSD_ABORD(
						cmccid,
						objs[0],
						error);
					break;
			case FilterChain.FILTER_TYPE_USSD_BEGIN:
				doExactFilter_USSD_BEGIN(
						cmccid,
						objs[0],
						error);
					break;
			case FilterChain.FILTER_TYPE_USSD_CONTINUE:
				doExactFilter_USSD_CONTINUE(
						cmccid,
						objs[0],
						error);
					break;
			default:
				break;
		}
	}
	
	
	public void doExactFilter_SMS_ASYNCSEND(
			String cmccid, 
			Object message,
			Throwable error){
		// The submit response is matched to the stored SMS by its send id, which must equal the
		// request id the record was saved with.
		SmsSendResult smsSendResult=(SmsSendResult)message;
		try {
			MipSmsData smsData=mipSmsDataServiceImpl.getByRequestId(smsSendResult.getSendID());
			if(smsData==null){
				log.warn("recever sms submit_response , but can not find the corresponding sms ,discard the response");
				return;
			}
			// The gateway's report id is stored as the CMPP id because
			// doExactFilter_SMS_STATUSREPORT later finds the record only by that value.
			smsData.setCmppId(smsSendResult.getReportId());
			// Each outcome passes different flags and sets a different state. FAIL passes
			// (true,false,true) with the gateway error code. SUCCESS passes (true,false,false)
			// with state -1. WAIT_RSP passes (false,false,false) with state -3. Any other status
			// leaves the state alone but still saves the CMPP id.
			if(smsSendResult.getStatus()==SmsSendStatus.FAIL){
				try {
					mipMsgServiceImpl.updateMsgStatusByRelationId(smsData.getId(), true, false, true);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				smsData.setSmsState(smsSendResult.getErrorCode());
				smsData.setErrDesc(smsSendResult.getErrorDesc());
			}
			else if(smsSendResult.getStatus()==SmsSendStatus.SUCCESS){
				try {
					mipMsgServiceImpl.updateMsgStatusByRelationId(smsData.getId(), true, false, false);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				smsData.setSmsState(-1);
			}
			else if(smsSendResult.getStatus()==SmsSendStatus.WAIT_RSP){
				try {
					mipMsgServiceImpl.updateMsgStatusByRelationId(smsData.getId(), false, false, false);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				smsData.setSmsState(-3);
			}
			// The merge runs even if the status update above failed, because that DaoException is
			// caught on its own.
			mipSmsDataServiceImpl.merge(smsData);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	public void doExactFilter_SMS_SENDERROR(
			String cmccid, 
			Object message,
			Throwable error){
		
	}
	
	public void doExactFilter_SMS_STATUSREPORT(
			String cmccid, 
			Object message,
			Throwable error){
		SmsReport smsReport=(SmsReport)message;
		MipSmsData sms;
		try {
			// A report whose id was not stored by the async-send handler finds no record and is
			// dropped below.
			sms = mipSmsDataServiceImpl.getByCmppId(smsReport.getReportId());
			
			log.debug("收到短信状态报告 "+smsReport.getReportId());
			
			
			if(sms==null){
				log.warn("recever sms status_report , but can not find the corresponding sms ,discard the report");
				return;
			}
			// The report time is the moment of receipt, not a time taken from the report.
			sms.setReportTime(Calendar.getInstance());

			// Success sets state 0 and flags (true,true,true). Failure sets state 667, keeps the
			// gateway's description and passes (true,false,true).
			if(smsReport.getStatus()){
				sms.setSmsState(0);
				try {
					mipMsgServiceImpl.updateMsgStatusByRelationId(sms.getId(), true, true, true);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				//记录短信发送账号使用统计
				Calendar cal=Calendar.getInstance();
				// Both keys are formatted from the same Calendar instant, yyyy-MM-dd for the day
				// and yyyy-MM for the month, so the day and month counts always agree.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
				// WAP reports update the SMS record but are not counted.
				if(!smsReport.isWap())
				mipSmsUsagecountServiceImpl.addcount(sms.getAppID(),sdf1.format(cal.getTime()),sdf2.format(cal.getTime()));
			}
			else{
				sms.setSmsState(667);
				sms.setErrDesc(smsReport.getStatusDesc());
				try {
					mipMsgServiceImpl.updateMsgStatusByRelationId(sms.getId(), true, false, true);
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			mipSmsDataServiceImpl.merge(sms);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
	}
	
	public void doExactFilter_SMS_DELIVERY(
			String cmccid, 
			Object message,
			Throwable error){
		
	}
	
	
	public void doExactFilter_MMS_ASYNCSEND(
		String cmccid,
		Object message,
		Throwable error) {
		
		MmsSendResult result = (MmsSendResult)message;
		
		log.debug("mms " + cmccid + " send result========= " + 
			result.getMmsServerState());
		
		// The record is looked up by cmccid as its id. If there is no record, the send result is
		// discarded without a log.
		MipMmsData mmsData = mipMasMmsDataServiceImpl.getMipMmsDataById(cmccid);	
		
		if(mmsData != null){
			mmsData.setSendTime(result.getSendTime());
			mmsData.setSubmitTime(result.getSubmitTime());
			mmsData.setMmsServerState(result.getMmsServerState());
			mmsData.setMmsUserState(result.getMmsUserState());
			mmsData.setErrDesc(result.getErrDesc());
			// The message id saved here is the key later delivery reports and read replies use in
			// getMipMmsDataByMessageId.
			mmsData.setMessageId(result.getMessageId());
			try {
				mipMasMmsDataServiceImpl.update(mmsData);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理CMCC彩信上行定向业务
	 * @param message
	 * @param error
	 */
	public void doExactFilter_MMS_DELIVERY(
			String cmccid,
			Object message,
			Throwable error) {
		MM7DeliverReq request=(MM7DeliverReq)message;
		// Only the sender is logged. Nothing is stored for an uplink MMS.
		log.debug("收到上行彩信,发送人: "+request.getSender());
	}
	
	/**
	 * 处理ISAG彩信上行定向业务
	 * @param message
	 * @param error
	 */
	public void doExactFilter_MMS_DELIVERY_ISAG(
			String cmccid,
			Object message,Object object,
			Throwable error) {
		MessageReference request=(MessageReference)message;
		// The second object must be a String, or this cast throws. Only the sender address path is
		// logged.
		String mime=(String)object;
		log.debug("收到上行彩信,发送人: "+request.getSenderAddress().getPath());
	}
	
	/**
	 * 处理彩信状态报告
	 * @param cmccid
	 * @param message
	 * @param error
	 */
	public void doExactFilter_MMS_DELIVERY_REPORT(
			String cmccid,
			Object message,
			Throwable error) {
		// cal starts at receipt time. The MM7 branch replaces it with the report's own timestamp,
		// while the DeliveryInformation branch keeps receipt time.
		Calendar cal=Calendar.getInstance();
		MipMmsData masMmsData=null;
		// MM7 reports are keyed by message id and their status is converted by DHMMSUtil.
		// DeliveryInformation reports are keyed by cmccid and their status is converted by parse.
		if(message instanceof MM7DeliveryReportReq){
			MM7DeliveryReportReq mm7DeliveryReportReq=(MM7DeliveryReportReq)message;
			String messageId=mm7DeliveryReportReq.getMessageID();
			cal.setTime(mm7DeliveryReportReq.getTimeStamp());
	
			masMmsData=mipMasMmsDataServiceImpl.getMipMmsDataByMessageId(messageId);
			if(masMmsData==null){
				log.warn("receive delivery report,but the message has already delete");
				return;
			}
			masMmsData.setMmsUserState(DHMMSUtil.parseDeliveryReportMMStatus(mm7DeliveryReportReq.getMMStatus()));
		}
		else if(message instanceof DeliveryInformation){
			DeliveryInformation mm7DeliveryReportReq=(DeliveryInformation)message;
			masMmsData=mipMasMmsDataServiceImpl.getMipMmsDataById(cmccid);
			if(masMmsData==null){
				log.warn("receive delivery report,but the message has already delete");
				return;
			}
			masMmsData.setMmsUserState(parse(mm7DeliveryReportReq.getDeliveryStatus().getValue()));
		}
		// The record is saved before the linked message flags are set, and a failure in one try
		// block does not stop the other.
		masMmsData.setUserDealTime(cal);
		try {
			mipMasMmsDataServiceImpl.update(masMmsData);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	    try {
			// State 1 or 3 passes (true,true,true), and every other state passes
			// (true,false,true). For example, "DeliveredToTerminal" parses to 1 and takes the
			// first branch, while "DeliveryUncertain" parses to 4 and takes the second.
			if(masMmsData.getMmsUserState()==1||masMmsData.getMmsUserState()==3)
				mipMsgServiceImpl.updateMsgStatusByRelationId(masMmsData.getId(), true, true, true);
			else if(masMmsData.getMmsUserState()==4)
				mipMsgServiceImpl.updateMsgStatusByRelationId(masMmsData.getId(), true, false, true);
			else
				mipMsgServiceImpl.updateMsgStatusByRelationId(masMmsData.getId(), true, false, true);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		log.debug("网关回复的状态为"+masMmsData.getMmsUserState());
	}
	/**
	 * Maps a delivery status name to a state from 0 to 5 by exact, case-sensitive match. Any other
	 * name, such as "deliveredtoterminal", falls through to 4, the same as DeliveryUncertain.
	 */
	public int  parse(String status){
		if(status.equals("MessageWaiting"))
			return 0;
		else if(status.equals("DeliveredToTerminal"))
			return 1;
		else if(status.equals("AuthPriceFailed"))
			return 2;
		else if(status.equals("DeliveryImpossible"))
			return 3;
		else if(status.equals("DeliveryUncertain"))
			return 4;
		else if(status.equals("DeliveryNotificationNotSupported"))
			return 5;
		else 
			return 4;
		
	}
	/**
	 * 处理彩信读取回复
	 * @param cmccid
	 * @param message
	 * @param error
	 */
	public void doExactFilter_MMS_DELIVERY_READREPLY(
			String cmccid,
			Object message,
			Throwable error) {
		// A read reply is keyed by message id and only its own timestamp is stored as the read
		// reply time. No state or message flags change.
		MM7ReadReplyReq mm7ReadReplyReq=(MM7ReadReplyReq)message;
		String messageId=mm7ReadReplyReq.getMessageID();
		Calendar cal=Calendar.getInstance();
		cal.setTime(mm7ReadReplyReq.getTimeStamp());
		MipMmsData masMmsData=mipMasMmsDataServiceImpl.getMipMmsDataByMessageId(messageId);
		if(masMmsData==null){
			log.warn("receive read reply,but the message has already delete");
			return;
		}
		masMmsData.setReadReplyTime(cal);
		try {
			mipMasMmsDataServiceImpl.update(masMmsData);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 处理USSD错误
	 * @param cmccid
	 * @param message
	 * @param error
	 */
	public void doExactFilter_USSD_ERROR(
			String cmccid,
			Object message,
			Throwable error){
		// A SocketException leads to no action whatever its message. Any other error is logged at
		// warn level with an empty message and its stack trace.
		if(error instanceof SocketException){
			if(error.getMessage().equals("connected")){
			}
		}
		else{
			log.warn("",error);
		}
	}
	

	/**
	 * ABORD, BEGIN and CONTINUE events only log a warning, and the message and error are ignored.
	 */
	public void doExactFilter_USSD_ABORD(
			String cmppId,
			Object message,
			Throwable error){
		log.warn("暂不支持USSD业务");
	}
	
	public void doExactFilter_USSD_BEGIN(
			String cmppId,
			Object message,
			Throwable error){
		log.warn("暂不支持USSD业务");
	}
	

	public void doExactFilter_USSD_CONTINUE(
			String cmppId,
			Object message,
			Throwable error){
		log.warn("暂不支持USSD业务");
	}
}
