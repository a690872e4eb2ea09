/*
 * Receives asynchronous SMS gateway callbacks and writes the outcome onto the stored SMS record
 * and its related message. A submit result is matched by request id and stores the gateway's
 * report id as the record's cmppId. A later delivery report is then matched by that cmppId, so a
 * report that arrives before its submit result finds no record and is dropped. Each DaoException
 * is printed and swallowed, so a failed message-status update still lets the SMS record be merged.
 */
package com.calvolia.mip.service.push;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSmsData;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipSmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipSmsUsagecountServiceImpl;
import com.calvolia.mip.wireless.sms.smsrouter.report.IApsSmsRouterReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsReport;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class ApsSmsReceiverImpl implements IApsSmsRouterReport {
	Logger log=Logger.getLogger(ApsSmsReceiverImpl.class);
	/**
	 * These services are looked up from ServerConfig.beanFacotry when an instance is constructed,
	 * so the bean factory has to be ready before this class is created.
	 */
	MipSmsDataServiceImpl mipSmsDataServiceImpl=(MipSmsDataServiceImpl) ServerConfig.beanFacotry.getBean("mipSmsDataServiceImpl");
	MipMsgServiceImpl mipMsgServiceImpl=(MipMsgServiceImpl) ServerConfig.beanFacotry.getBean("mipMsgServiceImpl");
	MipSmsUsagecountServiceImpl mipSmsUsagecountServiceImpl=(MipSmsUsagecountServiceImpl) ServerConfig.beanFacotry.getBean("mipSmsUsagecountServiceImpl");
	public void notifySmsReceived(SmsMessage smsMessage) {

	}

	public void notifySmsReport(SmsReport smsReport) {
		try{
			MipSmsData sms=mipSmsDataServiceImpl.getByCmppId(smsReport.getReportId());
			if(sms==null){
				log.warn("recever sms status_report , but can not find the corresponding sms ,discard the report");
				return;
			}
			sms.setReportTime(Calendar.getInstance());
			// A successful report sets state 0, marks the message with all three flags true, and
			// adds one to the app's usage count under today's "yyyy-MM-dd" day key and "yyyy-MM"
			// month key. A failed report sets state 667 and keeps the gateway's status text.
			if(smsReport.getStatus()){
				sms.setSmsState(0);
				try {
					this.mipMsgServiceImpl.updateMsgStatusByRelationId(sms.getId(), true, true,true);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				Calendar cal=Calendar.getInstance();
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM");
				this.mipSmsUsagecountServiceImpl.addcount(sms.getAppID(), sdf1.format(cal.getTime()), sdf2.format(cal.getTime()));
			}else{
				sms.setSmsState(667);
				sms.setErrDesc(smsReport.getStatusDesc());
				try {
					this.mipMsgServiceImpl.updateMsgStatusByRelationId(sms.getId(), true, false,true);
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			mipSmsDataServiceImpl.merge(sms);
		
		}catch(DaoException e){
			e.printStackTrace();
		}
		

	}

	public void notifySmsSendResult(SmsSendResult smsSendResult) {
		try {
			MipSmsData smsData=this.mipSmsDataServiceImpl.getByRequestId(smsSendResult.getSendID());
			if(smsData==null){
				log.warn("recever sms submit_response , but can not find the corresponding sms ,discard the response");
				return;
			}
			smsData.setCmppId(smsSendResult.getReportId());
			// FAIL stores the gateway error code as the state, SUCCESS stores -1 and WAIT_RSP
			// stores -3; any other status only records the cmppId before the merge.
			if(smsSendResult.getStatus()==SmsSendStatus.FAIL){
				try {
					this.mipMsgServiceImpl.updateMsgStatusByRelationId(smsData.getId(), true, false,true);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				smsData.setSmsState(smsSendResult.getErrorCode());
				smsData.setErrDesc(smsSendResult.getErrorDesc());
			}else if(smsSendResult.getStatus()==SmsSendStatus.SUCCESS){
				try {
					this.mipMsgServiceImpl.updateMsgStatusByRelationId(smsData.getId(), true, false,false);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				smsData.setSmsState(-1);
			}else if(smsSendResult.getStatus()==SmsSendStatus.WAIT_RSP){
				try {
					this.mipMsgServiceImpl.updateMsgStatusByRelationId(smsData.getId(), false, false,false);
				} catch (DaoException e) {
					e.printStackTrace();
				}
				smsData.setSmsState(-3);
			}
			mipSmsDataServiceImpl.merge(smsData);
		} catch (DaoException e) {
			e.printStackTrace();
		}

	}

}
