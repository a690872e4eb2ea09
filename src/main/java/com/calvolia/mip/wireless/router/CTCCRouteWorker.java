/*
 * Sends text messages and WAP push messages through one carrier's gateways and returns one
 * SmsSendResult per part handed off. For text, the type of the inherited smsConfig picks the path:
 * SMGP builds packets and queues them on the inherited connection, while any other config is cast
 * to SMS_ISAG and each split part goes through sendMessage as a SOAP call. sendWap uses the same
 * signed SOAP header and the same retry loop for a single push. Both SOAP paths read
 * ServerConfig.serverip to build the endpoint that delivery receipts are sent to.
 */
package com.calvolia.mip.wireless.router;

import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference;
import cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.MessagePriority;
import cn.com.chinatelecom.www.wsdl.ctcc.sms.send.v2_1.service.SendSmsBindingStub;
import cn.com.chinatelecom.www.wsdl.ctcc.sms.send.v2_1.service.SendSmsServiceLocator;
import cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service.SendMessageBindingStub;
import cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service.SendMessageServiceLocator;

import com.calvolia.framework.util.MD5Helper;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.config.wireless.SMS_ISAG;
import com.calvolia.mip.config.wireless.SMS_SMGP;
import com.calvolia.mip.config.wireless.WAP_ISAG;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.mip.wireless.wap.vo.WapMessage;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.smgp.CommandType;
import com.calvolia.wireless.sms.smgp.SMGPMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPException;

import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.types.URI;
import org.apache.commons.lang.StringUtils;

public class CTCCRouteWorker extends IRouteWorker {

	@Override
	public List<SmsSendResult> sendSms(SmsMessage smsMessage) throws SMSException {
		List<SmsSendResult> sendId=new ArrayList<SmsSendResult>();
		// The result list is filled in part order, so a caller can match entry i to part i of the
		// message.
		if(this.smsConfig instanceof SMS_SMGP){
			DividResult result=dividMessage(smsMessage);
			SMS_SMGP smgp=(SMS_SMGP)this.smsConfig;
			
			// One TLV map is built once and shared by every packet of this message; empty base
			// number or service id values are left out of the map.
			HashMap<Integer, String> tlvMap = new HashMap<Integer, String>();
			if (!StringUtils.isEmpty(smgp.getBaseNumber())) {
				tlvMap.put(
						new Integer(CommandType.Tlv.SMGP_TLV_MSGSRC.getid()),
						smgp.getBaseNumber());
			}

			if (!StringUtils.isEmpty(smgp.getMserviceid())) {
				tlvMap.put(CommandType.Tlv.SMGP_TLV_MSERVICEID.getid(),
						smgp.getMserviceid());
			}
			
			// Each divided part becomes its own SMGP packet, with the same format and TLVs, sent
			// in list order.
			for(int i=0;i<result.list.size();i++){
				// The validity time is now plus 2*24*3600*1000 ms, that is 172,800,000 ms or two
				// days; the long suffix keeps the product from overflowing int. The report flag is
				// 1 only when the message asks for a status report.
				SMGPMessage smsg=new SMGPMessage(6, 
						smsMessage.isReport()?0x01:0x00, 
						0x0, 
						smgp.getServiceId(), 
						"00", 
						"", 
						"", 
						result.msgfmt, 
						new Date(System.currentTimeMillis()+2*24*3600*1000l),
						null,
						smsMessage.getSourceNumber(), 
						smgp.getChargeTermID(),
						new String []{smsMessage.getDestNumber()},
						result.list.get(i),tlvMap);
				// A fresh UUID is set as the packet id before sending so the result entry can
				// carry the same id as its send id.
				smsg.setSsoid(StringHelper.UUIDHexGenerator());
				connection.send(smsg);
				
				SmsSendResult sresult=new SmsSendResult();
				sresult.setOperator(RouterFactory.CTCC);
				sresult.setSendID(smsg.getSsoid());
				// SMGP packets are only queued here, so the status stays WAIT_RSP until a gateway
				// response arrives for this id.
				sresult.setStatus(SmsSendStatus.WAIT_RSP);
				sresult.setContent(getPartContent(result.list.get(i), smsMessage.getFormat()));
				sendId.add(sresult);
			}
		}else{
			// Any config that is not SMS_SMGP is cast to SMS_ISAG, so another config type fails
			// with a ClassCastException.
			SMS_ISAG isag=(SMS_ISAG)this.smsConfig;
			//拆分包了
			String []devideList=splitMessage(smsMessage);
			// Parts are sent one by one; a transport or setup failure on any part stops the loop,
			// and results already added for earlier parts are lost with the exception.
			for(String contents:devideList){
				try {
					//发送单个包
					sendMessage(isag, smsMessage, contents, smsMessage.getLinkId(),sendId);
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_1"));
				} catch (MalformedURLException e) {
					throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_2"));
				} catch (ServiceException e) {
					throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_3"));
				} catch (SOAPException e) {
					throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_4"));
				}catch(URI.MalformedURIException e){
					throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_2"));
				}
			}

		}
		return sendId;
	}
	/**
	 * 用指定的内容发送一条短信
	 * @param isag
	 * @param smsMessage
	 * @param contents
	 * @param linkId
	 * @param sendId
	 * @throws RemoteException
	 * @throws URI.MalformedURIException
	 * @throws MalformedURLException
	 * @throws ServiceException
	 * @throws SOAPException
	 * @throws SMSException
	 */
	
	private void sendMessage(SMS_ISAG isag,SmsMessage smsMessage,String contents,String linkId,List<SmsSendResult> sendId) throws RemoteException, URI.MalformedURIException, MalformedURLException, ServiceException, SOAPException, SMSException{
		// One id is made per part before the retry loop, so every attempt for that part reuses the
		// same correlator and the same result id.
		String ssoid=StringHelper.UUIDHexGenerator();
		// The bound is inclusive, so a retry count of 2 gives attempts j = 0, 1 and 2, three in
		// all.
		for (int j = 0; j <= isag.getRetryCount(); j++) {
			try {
			    SimpleReference receiptRequest = new SimpleReference();
			    receiptRequest.setEndpoint(new URI("http://"+ServerConfig.serverip+":9090/sms"));
			    receiptRequest.setInterfaceName("SmsNotification");
			    // The correlator is set to the id only when a report is wanted; otherwise it is an
			    // empty string.
			    if(!smsMessage.isReport()){
			    	receiptRequest.setCorrelator("");
			    }else{
			    	receiptRequest.setCorrelator(ssoid);
			    }
			    // 为短信服务生成定位器
			    SendSmsServiceLocator smsSnedLocator = new SendSmsServiceLocator();
			    // 为短信服务生成stub
			    SendSmsBindingStub sendSmsService = (SendSmsBindingStub) smsSnedLocator.getSendSms(new  URL(isag.getIsag_address()));
			    //设置头信息
			    SOAPHeaderElement header = new SOAPHeaderElement("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1",
						"RequestSOAPHeader");
			    // 创建表头的其它信息
				header.addChildElement("spId").setValue(isag.getIsag_spid());
				header.addChildElement("productId").setValue(isag.getPro_id());
				// 创建时间戳
				SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
				String timeStamp= sdf.format(Calendar.getInstance().getTime());
				// The password is sent as the MD5 hex of spid + password + timestamp, so the same
				// timestamp string must go into the header for the gateway to check it.
				String newpass = MD5Helper
						.generateMD5HexString(isag.getIsag_spid() + isag.getPassword()
								+ timeStamp);
				header.addChildElement("spPassword").setValue(newpass);
				header.addChildElement("timeStamp").setValue(timeStamp);
				header.addChildElement("OA").setValue("tel:" + smsMessage.getDestNumber());
				String fa="";
				// FA codes: 0 uses the source number, 1 the destination, 3 the configured FA
				// number, each prefixed with tel:+86; 2 or any other value leaves FA empty.
				String fatype=isag.getFa();
				if(fatype.equals("0"))
					fa="tel:+86"+smsMessage.getSourceNumber();
				if(fatype.equals("1"))
					fa="tel:+86"+smsMessage.getDestNumber();
				if(fatype.equals("2"))
					fa="";
				if(fatype.equals("3"))
					fa="tel:+86"+isag.getFa_num();
				
				header.addChildElement("FA").setValue(fa);
				header.addChildElement("linkId").setValue(linkId);
				// SAN is added as an empty element with no value.
				header.addChildElement("SAN");
			    // 将表头添加到stub
			    sendSmsService.setHeader(header);
			    // 发送短消息接口
			    sendSmsService.sendSms(new URI[] { new URI("tel:" + smsMessage.getDestNumber()) }, smsMessage.getSourceNumber(), null, contents, receiptRequest);
				// A call that returns without a gateway fault ends the retry loop at once.
				break;
			} catch (PolicyException e) {
				// Gateway faults are swallowed and retried until the last attempt, which converts
				// the fault text into an SMSException.
				if (j == isag.getRetryCount())
					throw new SMSException(e.getText());
			} catch (cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException e) {
				if (j == isag.getRetryCount())
					throw new SMSException(e.getText());
			}
		}
 
		// The result is recorded only after the loop, when some attempt returned, and it is marked
		// SUCCESS with the id doubling as the report id for matching receipts.
		SmsSendResult sresult=new SmsSendResult();
		sresult.setOperator(RouterFactory.CTCC);
		sresult.setSendID(ssoid);
		sresult.setReportId(ssoid);
		sresult.setHasReportId(true);
		sresult.setStatus(SmsSendStatus.SUCCESS);
		sresult.setContent(contents);
		sendId.add(sresult);
	}

	/**
	 * Sends one WAP push with the same header and retry scheme as sendMessage, but without
	 * splitting, and returns a list with at most one result.
	 */
	@Override
	public List<SmsSendResult> sendWap(WapMessage wapMessage) throws SMSException {
		WAP_ISAG config=(WAP_ISAG) this.wapConfig;
		// The source number is normalised to start with the base number: with base 123, an empty
		// source becomes 123, source 45 becomes 12345, and 12399 stays unchanged.
		if (StringUtils.isEmpty(wapMessage.getSrouceNumber())) {
			wapMessage.setSrouceNumber(config.getBaseNumber());
		} else {
			if (!wapMessage.getSrouceNumber().startsWith(
					config.getBaseNumber())) {
				wapMessage.setSrouceNumber(config.getBaseNumber()
						+ wapMessage.getSrouceNumber());
			}
		}
		List<SmsSendResult> sendId=new ArrayList<SmsSendResult>();
		// The id is made once, before the retry loop, so every attempt sends the same correlator.
		String ssoid=StringHelper.UUIDHexGenerator();
		// Inclusive bound as in sendMessage: retry count plus one attempts in total.
		for(int j=0;j<=config.getRetryCount();j++){
			try {
			    SimpleReference receiptRequest = new SimpleReference();
			    receiptRequest.setCorrelator(ssoid);
			    // 为wap服务生成定位器
			    SendMessageServiceLocator smsSnedLocator = new SendMessageServiceLocator();
			    // 为wap服务生成stub
			    SendMessageBindingStub sendWapService = (SendMessageBindingStub) smsSnedLocator.getSendMessage(new URL(config.getIsag_address()));
			    // 创建wap推送表头
			    SOAPHeaderElement header = new SOAPHeaderElement("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1",
						"RequestSOAPHeader");
			    // 创建表头的其它信息
				header.addChildElement("spId").setValue(config.getIsag_spid());
				header.addChildElement("productId").setValue(config.getPro_id());
				// 创建时间戳
				SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
				String timeStamp= sdf.format(Calendar.getInstance().getTime());
				String newpass = MD5Helper
						.generateMD5HexString(config.getIsag_spid() + config.getPassword()
								+ timeStamp);
				header.addChildElement("spPassword").setValue(newpass);
				header.addChildElement("timeStamp").setValue(timeStamp);
				header.addChildElement("OA").setValue("tel:" + wapMessage.getMobile());
				String fa="";
				String fatype=config.getFa();
				if(fatype.equals("0"))
					fa="tel:+86"+wapMessage.getSrouceNumber();
				if(fatype.equals("1"))
					fa="tel:+86"+wapMessage.getMobile();
				if(fatype.equals("2"))
					fa="";
				if(fatype.equals("3"))
					fa="tel:+86"+config.getFa_num();
				header.addChildElement("FA").setValue(fa);
				header.addChildElement("linkId").setValue(wapMessage.getLinkId());
				header.addChildElement("SAN");
				// The push header also carries multicastMessaging set to false, which the text
				// header lacks.
				header.addChildElement("multicastMessaging").setValue("false");
				// The charging information is sent with an empty description.
				ChargingInformation chargingInfo = new ChargingInformation();
				chargingInfo.setDescription("");
			    // 将表头添加到stub
			    sendWapService.setHeader(header);
			    // 发送wap push消息
			    receiptRequest.setEndpoint(new URI("http://"+ServerConfig.serverip+":9090/wappush"));
			    receiptRequest.setInterfaceName("WapPushMessageNotification");
			    // Unlike the text path, the recipient URI here gets the +86 prefix, while the OA
			    // header uses the bare mobile number.
			    sendWapService.sendMessage(
			    		new URI[] { new URI("tel:+86" + wapMessage.getMobile()) }, 
			    				new URI(wapMessage.getTargetURI()), 
							wapMessage.getSrouceNumber(), 
							wapMessage.getContent(),
							MessagePriority.Default, 
							chargingInfo, 
							receiptRequest);

				// The result is added inside the try, right after the call returns, and break then
				// skips any further attempts.
				SmsSendResult sresult=new SmsSendResult();
				sresult.setSendID(ssoid);
				sresult.setReportId(ssoid);
				sresult.setHasReportId(true);
				sresult.setStatus(SmsSendStatus.SUCCESS);
				sresult.setContent(wapMessage.getContent());
				sresult.setOperator(RouterFactory.CTCC);
				sendId.add(sresult);
				break;
			} catch (PolicyException e) {
				if (j == config.getRetryCount())
					throw new SMSException(e.getText());
			} catch (cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException e) {
				if (j == config.getRetryCount())
					throw new SMSException(e.getText());
			} catch (RemoteException e) {
				// Transport, URL, locator, SOAP header and URI errors are not retried; they end
				// the call at once with a localized message.
				throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_1"));
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_2"));
			} catch (javax.xml.rpc.ServiceException e) {
				throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_3"));
			} catch (SOAPException e) {
				throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_4"));
			}catch(URI.MalformedURIException e){
				throw new IllegalArgumentException(MipUi.get("miplib_CTCCRouteWorker_2"));
			}
		}
		
		return sendId;
	}

}
