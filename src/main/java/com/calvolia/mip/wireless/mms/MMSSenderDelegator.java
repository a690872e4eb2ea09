/*
 * Sends a multimedia message to each recipient of a DHMMSObject, either through an MM7 gateway or
 * through a SOAP send-message service, depending on the type of the stored config. setMmsConfig
 * must be called before sendMms, because it stores that config and builds the MM7Config whose
 * charset both paths use to encode text. On the MM7 path, sendMms wraps one task per mobile and
 * passes it to execute, which counts pending tasks in queueSize and drops new ones past a
 * threshold. Each MM7 task builds an MM7SubmitReq, sends it through sendMm7Mms with retries and
 * doubling delays, and hands the outcome to the communication filter chain. On the other path,
 * sendMms sends each mobile synchronously, with a signed SOAP header and file attachments, and
 * fills the MmsSendResult it returns.
 */
package com.calvolia.mip.wireless.mms;

import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority;
import cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.send.v2_2.service.SendMessageBindingStub;
import cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.send.v2_2.service.SendMessageServiceLocator;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.service.MM7Sender;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.MD5Helper;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.config.wireless.IMMSBaseConfig;
import com.calvolia.mip.config.wireless.MMSConfig;
import com.calvolia.mip.config.wireless.MMS_ISAG;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.service.impl.MipMmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;
import com.calvolia.mip.wireless.mms.vo.MmsSendResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPException;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.types.URI;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 彩信发送代理类
 */
public class MMSSenderDelegator {
	/*日志*/
	private static Logger log = Logger.getLogger(MMSSenderDelegator.class);
	/*事务ID*/
	public long transactionId = 0;
	/*线程池大小*/
	public int queueSize = 0;
	/*警告门限*/
	public final static int ALARM_SIZE = 300;
	/*丢弃门限*/
	public final static int DISCARD_SIZE = 500;
	/*彩信配置对象*/
	public IMMSBaseConfig mmsConfig = null;
	/*连接mm7的配置信息对象*/
	public MM7Config mm7Config = null;

	/*加入连接池拒绝接口*/
	private RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();

	/**
	 * 线程池
	 */
	public ThreadPoolExecutor dhMmsPool = new ThreadPoolExecutor(100,//coreThreadPoolSize 
			500,//maxThreadPoolSize 
			//keepAliveTime
			3,TimeUnit.SECONDS,
			new ArrayBlockingQueue(100),//workQueue 
			rejectedExecutionHandler);//handler 

	/**
	 * Fetched once from the bean factory when the class is loaded; the MM7 tasks use it to load
	 * the stored message by its push id.
	 */
	private static MipMsgServiceImpl mipMsgServiceImpl = (MipMsgServiceImpl) ServerConfig.beanFacotry.getBean("mipMsgServiceImpl");
	
	private static MipMmsDataServiceImpl mipMasMmsDataServiceImpl=(MipMmsDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMmsDataServiceImpl");

	/**
	 * 连接数+1
	 */
	public synchronized void addQueueSize() {
		// Synchronized because execute raises this counter on the caller's thread while pooled
		// tasks lower it from worker threads.
		queueSize++;
	}

	/***
	 * 连接数-1
	 */
	public synchronized void subQueueSize() {
		// Called from the finally block of every MM7 task, so each task that execute accepted
		// lowers the counter exactly once.
		queueSize--;
	}

	/***
	 * 设置彩信配置
	 *
	 * @param mmsConfig
	 */
	public synchronized void setMmsConfig(IMMSBaseConfig mmsConfig) {
		this.mmsConfig = mmsConfig;
		// Only an MM7 config gets the full connection setup from the MMSConfig values; any other
		// type gets a bare MM7Config with just the charset, because the SOAP path reads mm7Config
		// only through getCharSet when encoding text.
		if (mmsConfig.getType().equals("MM7")) {
			MMSConfig msconfig = (MMSConfig) this.mmsConfig;
			this.mm7Config = new MM7Config();
			mm7Config.setAuthenticationMode(0);
			// 100 * 1000 = 100000, passed to the MM7 library as its maximum message size.
			mm7Config.setMaxMsgSize(100 * 1000);
			mm7Config.setLogPath(ServerConfig.installdir + "/mms/logs");
			mm7Config.setLogLevel(6);
			mm7Config.setCharSet("utf-8");
			mm7Config.setMMSCURL(msconfig.getMmscUrl());
			mm7Config.setMMSCIP(new ArrayList<String>());
			mm7Config.addMMSCIP(msconfig.getMmscIp());
			mm7Config.setMmscId("0001");
			mm7Config.setUseSSL(false);
			mm7Config.setBackLog(50);
			mm7Config.setUserName(msconfig.getUsername());
			mm7Config.setPassword(msconfig.getPassword());
			// 8 * 1000 = 8000, passed to the MM7 library as its timeout; the retry delay in
			// sendMm7Mms uses the config's own timeout instead.
			mm7Config.setTimeOut(8 * 1000);
			mm7Config.setReSendCount(msconfig.getReSendCount());
			mm7Config.setLogNum(100);
			mm7Config.setLogInterval(120);
			mm7Config.setLogSize(1000);
			// The connection config file is expected under the install directory, next to the logs
			// directory set above.
			mm7Config.setConnConfigName(ServerConfig.installdir + "/mms/conf/ConnConfig.xml");
		} else {
			this.mm7Config = new MM7Config();
			mm7Config.setCharSet("utf-8");
		}
	}

	/**
	 *  通过MM7发送彩信
	 *
	 * @param submit  彩信对象
	 * @return MM7RSRes 返回对象
	 */
	private MM7RSRes sendMm7Mms(MM7SubmitReq submit) {
		// Only reached from the MM7 tasks in sendMms, where the config type is MM7, so the cast
		// holds; a null or disabled config is logged and null is returned without sending.
		MMSConfig msconfig = (MMSConfig) this.mmsConfig;
		MM7Sender Mm7Sender = null;
		MM7RSRes res = null;
		if (msconfig != null) {
			if (msconfig.isEnable()) {
				if (msconfig == null) {
					this.setMmsConfig(this.mmsConfig);
				}
				// Gateway identity and charging fields come from the config and overwrite whatever
				// the request already carried.
				submit.setVASID(msconfig.getVasid());
				submit.setVASPID(msconfig.getVaspid());
				submit.setChargedPartyID(msconfig.getChargedPartyId());
				submit.setChargedParty((byte) msconfig.getChargedParty());

				int tmpTime = msconfig.getTimeout();
				int retryTime = msconfig.getReSendCount();

				// The request is tagged with the current counter value, and the counter then
				// advances by one under the instance lock.
				submit.setTransactionID(transactionId + "");
				synchronized (this) {
					transactionId++;
				}

				try {

					// A new MM7Sender is built for every request from the shared mm7Config; if
					// that fails, the trace is printed and null is returned, which the caller
					// treats as having no submit response.
					Mm7Sender = new MM7Sender(mm7Config);
				} catch (Exception e) {

					e.printStackTrace();
					return res;
				}
				log.debug(MipUi.get("miplib_MMSSenderDelegator_1")+submit.getTo());
				log.debug(DHMMSUtil.mms2Mime(submit, mm7Config));
				log.debug("send MM7SubmitReq...");
				// Runs retryTime + 1 attempts at most: with a resend count of 2 there are up to
				// three sends, and the loop ends early on the first success.
				for (int i = 0; i <= retryTime; i++) {
					log.debug("=============================================");
					log.debug("begin to send MMS,try " + (i + 1) + " time");
					log.debug("=============================================");
					res = Mm7Sender.send(submit);
					log.debug(MipUi.get("miplib_MMSSenderDelegator_2"));
					if (res instanceof MM7SubmitRes) {
						MM7SubmitRes submitRes = (MM7SubmitRes) res;
						log.debug("***********************");
						log.debug(submitRes.getStatusDetail());
						log.debug("receive mm7SubmitRes,resstatuscode=" + submitRes.getStatusCode() + "," + "statusText=" + submitRes.getStatusText());
						// Status 1000 is the only code treated as success; any other code is
						// logged and retried.
						if (submitRes.getStatusCode() == 1000) {
							log.debug("send message success!");
							break;
						}
						log.warn("error!res.resstatuscode=" + submitRes.getStatusCode() + ",try " + (i + 1) + " time");
						// Sleeps only between attempts, never after the last one. The delay is
						// timeout * 1000 * 2^i milliseconds, so a timeout of 5 waits 5000, then
						// 10000, then 20000.
						if (i < retryTime) {
							try {
								Thread.sleep(tmpTime * 1000 * getFactor(i));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						log.warn("error!res.resstatuscode=" + res.getStatusCode() + ",try " + (i + 1) + " time");
						if (i < retryTime) {
							try {
								Thread.sleep(tmpTime * 1000 * getFactor(i));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

			} else {
				log.warn("MMS Config is disable!");
			}

		} else {
			log.warn("no config for MMS!");
		}
		// The returned response is the last one received, so after all retries fail it is the last
		// failing response.
		log.debug(MipUi.get("miplib_MMSSenderDelegator_3")+queueSize);
		return res;

	}

	/**
	 *
	 * @param obj DHMMSObject 彩信的模拟对象
	 * @return MmsSendResult 返回对象
	 * @throws DHMMSSendException
	 * @throws IllegalArgumentException
	 */
	public MmsSendResult sendMms(DHMMSObject obj) throws DHMMSSendException, IllegalArgumentException {

		// A message without any sub content is rejected before recipients are checked or anything
		// is sent.
		if (obj.getContents() == null || obj.getContents().isEmpty()) {
			throw new DHMMSSendException(MipUi.get("miplib_MMSSenderDelegator_4"));
		}
		// Each entry in the list returned by DHMMSUtil.valideMobile becomes one separate send
		// below.
		List<String> mobile = DHMMSUtil.valideMobile(obj);
		Iterator<String> iterator = mobile.iterator();
		final DHMMSObject tmpObj = obj;
		final String tmpSender = obj.getSenderAddress();
		final String pushid = obj.getId();
		// Only the SOAP path fills this result; on the MM7 path it is returned with just an empty
		// error text, and each outcome goes to the filter chain instead.
		final MmsSendResult result = new MmsSendResult();

		result.setErrDesc("");
		// MM7方式在线程池中异步发送，其他方式同步发送给ISAG
		if (mmsConfig.getType().equals("MM7")) {
			final MMSConfig msconfig = (MMSConfig) this.mmsConfig;

			while (iterator.hasNext()) {
				final String tempMobile = iterator.next();
				final String tmpMobile = tempMobile;
				// The Thread subclass is never started itself; it is only passed to execute as a
				// Runnable and runs on a pool thread.
				Thread thread = new Thread() {
					Logger log = Logger.getLogger(this.getClass());

					public void run() {
						try {
						// The stored message is used only to set its remind flag when a type 0
						// message has more than one sub content.
						MipMsg msg = mipMsgServiceImpl.getMsgById(pushid);
						MM7SubmitReq submit = new MM7SubmitReq();
						submit.setReadReply(tmpObj.isRequestReport());
						MMContent content = new MMContent();
						// Type 0 is a multipart/mixed message built from a single sub content;
						// type 1 is a multipart/related message led by a SMIL presentation.
						if (tmpObj.getType() == 0) {
							content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
							DHMMSubContent dhSubContent = tmpObj.getContents().get(0);
							if (tmpObj.getContents().size() == 1) {
								if (!StringUtils.isEmpty(dhSubContent.getText())) {
									MMContent text = null;
									try {
										// Text is encoded with the mm7Config charset, which
										// setMmsConfig always sets to utf-8.
										text = MMContent.createFromBytes(dhSubContent.getText().getBytes(mm7Config.getCharSet()));
									} catch (UnsupportedEncodingException e1) {
									}

									
									text.setContentType(MMConstants.ContentType.TEXT);
									text.setContentID("1.txt");
									content.addSubContent(text);
								}
								if (dhSubContent.getImg() != null) {
									String path = dhSubContent.getImg().getAbsolutePath();
									String imgName = DHMMSUtil.getFileName(path);
									MMContent img = MMContent.createFromFile(path);
									img.setContentID(imgName);
									img.setContentType(DHMMSUtil.getMMContentType(imgName));
									content.addSubContent(img);
								}
								if (dhSubContent.getAudio() != null) {
									String path = dhSubContent.getAudio().getAbsolutePath();
									String imgName = DHMMSUtil.getFileName(path);
									MMContent audio = MMContent.createFromFile(path);
									audio.setContentID(imgName);
									audio.setContentType(DHMMSUtil.getMMContentType(imgName));
									content.addSubContent(audio);
								}
							} else {
								// With more than one sub content, a type 0 message is flagged and
								// logged, and the request goes on with no sub-parts added.
								if (msg != null) {
									msg.setIsremind(true);
								}
								log.warn("彩信格式错误");
							}

						} else if (tmpObj.getType() == 1) {
							content.setContentType(MMConstants.ContentType.MULTIPART_RELATED);
							// The SMIL is added as the first part and keeps its full XML text
							// here; the SOAP path strips the leading declaration first.
							MMContent presention = MMContent.createFromString(tmpObj.getSmil().asXML());
							presention.setContentType("application/smil;charset=utf-8;name=presentation.smil");
							presention.setContentID("presentation.smil");
							presention.setCharset("GB2312");
							content.addSubContent(presention);

							if (tmpObj.getContents() != null && !tmpObj.getContents().isEmpty()) {
								for (int i = 0; i < tmpObj.getContents().size(); i++) {
									DHMMSubContent dhSubContent = tmpObj.getContents().get(i);
									if (!StringUtils.isEmpty(dhSubContent.getText())) {
										MMContent text = null;
										try {
											text = MMContent.createFromBytes(dhSubContent.getText().getBytes(mm7Config.getCharSet()));
										} catch (UnsupportedEncodingException e1) {
										}

										text.setContentType(MMConstants.ContentType.TEXT);
										// Text part ids follow the sub content position, so the
										// third entry becomes "3.txt"; image and audio parts use
										// their file names.
										text.setContentID((i + 1) + ".txt");
										content.addSubContent(text);
									}

									if (dhSubContent.getImg() != null) {
										String path = dhSubContent.getImg().getAbsolutePath();
										String imgName = DHMMSUtil.getFileName(path);
										MMContent img = MMContent.createFromFile(path);
										img.setContentID(imgName);
										img.setContentType(DHMMSUtil.getMMContentType(imgName));
										content.addSubContent(img);
									}
									if (dhSubContent.getAudio() != null) {
										String path = dhSubContent.getAudio().getAbsolutePath();
										String imgName = DHMMSUtil.getFileName(path);
										MMContent audio = MMContent.createFromFile(path);
										audio.setContentID(imgName);
										audio.setContentType(DHMMSUtil.getMMContentType(imgName));
										content.addSubContent(audio);
									}

								}
							}

						}
						// Addressing, priority, subject and report flags are set only after the
						// content is complete, and each request carries one recipient.
						submit.setContent(content);
						submit.addTo(tmpMobile);
						submit.setPriority(DHMMSUtil.encodePriority(tmpObj.getPriority()));
						submit.setSubject(tmpObj.getSubject());
						submit.setDeliveryReport(tmpObj.isRequestReport());
						submit.setServiceCode(msconfig.getServiceCode());
						submit.setSenderAddress(tmpSender);
						log.debug("开始发送彩信："+submit.getSubject());
						// Blocks this pool thread through every retry and sleep in sendMm7Mms.
						MM7RSRes res = sendMm7Mms(submit);
						log.debug("收到彩信："+submit.getSubject()+"的网关回复");
						MmsSendResult mmsData = new MmsSendResult();
						// A submit response records the current time as both submit and send time,
						// along with the gateway message id and status code.
						if (res instanceof MM7SubmitRes) {
							Calendar calSubmit = Calendar.getInstance();
							mmsData.setSubmitTime(calSubmit);
							mmsData.setSendTime(calSubmit);
							MM7SubmitRes submitRes = (MM7SubmitRes) res;
							log.debug("receive mm7SubmitRes,res statuscode=" + res.getStatusCode() + ",statusText=" + res.getStatusText());
							String messageId = submitRes.getMessageID();
							mmsData.setMessageId(messageId);
							mmsData.setMmsServerState(res.getStatusCode());
							mmsData.setErrDesc(DHMMSUtil.getStatusText(res, tmpMobile));
						} else {
							// Any other non-null response records its status code, and adds error
							// text only when that code is not 1000; a null response leaves the
							// result empty.
							if (res != null) {
								log.warn("send mms fail!" + res.getStatusText());
								if (res.getStatusCode() == 1000) {
									mmsData.setMmsServerState(1000);
								} else {
									mmsData.setMmsServerState(res.getStatusCode());
									mmsData.setErrDesc(res.getStatusText());
								}
							}
						}
						// The user state is 4 whatever the outcome, and the result is passed to
						// the filter chain with code 9 and the message id.
						mmsData.setMmsUserState(4);
						CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(9, null, tmpObj.getId(), mmsData);
						} finally {
							// Lowers the counter that execute raised, even when building or
							// sending throws.
							subQueueSize();
						}

					}

				};
				// execute may drop this task without running it when too many are pending.
				execute(thread);
			}

		} else {
			// Runs on the calling thread, one request per mobile; a transport or service error
			// becomes an IllegalArgumentException and stops the remaining mobiles.
			while (iterator.hasNext()) {
				// 发送给ISAG
				MMS_ISAG isag =(MMS_ISAG)this.mmsConfig;

				String tempMobile = iterator.next();
				final String tmpMobile = tempMobile;
				MM7SubmitReq submit = new MM7SubmitReq();
				submit.setReadReply(tmpObj.isRequestReport());
				MMContent content = new MMContent();
				// These fields are overwritten for each mobile, so the returned result reflects
				// the last mobile sent.
				result.setMessageId(tmpObj.getId());
				Calendar ca = Calendar.getInstance();
				result.setSubmitTime(ca);
				result.setSendTime(ca);
				// 获取coreserver IP 
				String serverip = "127.0.0.1";
				// The receipt server address defaults to the loopback address and can be
				// overridden by coreserver.mms.serverip in mms.properties, which is read again for
				// each mobile.
				try {
					InputStream agentConf = null;
					agentConf = MMSSenderDelegator.class.getClassLoader().getResourceAsStream("mms.properties");
					Properties properties = new Properties();
					properties.load(agentConf);
					if (properties.getProperty("coreserver.mms.serverip") != null) {
						serverip = properties.getProperty("coreserver.mms.serverip");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (tmpObj.getType() == 0) {
					content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
					DHMMSubContent dhSubContent = tmpObj.getContents().get(0);
					if (tmpObj.getContents().size() == 1) {
						if (!StringUtils.isEmpty(dhSubContent.getText())) {
							MMContent text = null;
							try {
								text = MMContent.createFromBytes(dhSubContent.getText().getBytes(mm7Config.getCharSet()));
							} catch (UnsupportedEncodingException e1) {
							}

							
							//设置彩信 内容meta
							text.setContentType(MMConstants.ContentType.TEXT);
							text.setCharset("UTF-8");
							text.setContentID("1.txt");
							content.addSubContent(text);
						}
						if (dhSubContent.getImg() != null) {
							String path = dhSubContent.getImg().getAbsolutePath();
							String imgName = DHMMSUtil.getFileName(path);
							MMContent img = MMContent.createFromFile(path);
							img.setContentID(imgName);
							img.setContentType(DHMMSUtil.getMMContentType(imgName));
							content.addSubContent(img);
						}
						if (dhSubContent.getAudio() != null) {
							String path = dhSubContent.getAudio().getAbsolutePath();
							String imgName = DHMMSUtil.getFileName(path);
							MMContent audio = MMContent.createFromFile(path);
							audio.setContentID(imgName);
							audio.setContentType(DHMMSUtil.getMMContentType(imgName));
							content.addSubContent(audio);
						}
					} else {
						log.warn("彩信格式错误");
					}

				} else if (tmpObj.getType() == 1) {
					content.setContentType(MMConstants.ContentType.MULTIPART_RELATED);

					String s = tmpObj.getSmil().asXML();
					// Drops everything up to and including the first "?>", that is, the XML
					// declaration; without one, indexOf gives -1 and only the first character is
					// dropped.
					s = s.substring(s.indexOf("?>") + 2);
					MMContent presention = MMContent.createFromString(s);
					presention.setContentType("application/smil;charset=utf-8;name=presentation.smil");
					presention.setContentID("presentation.smil");
					presention.setCharset("GB2312");
					content.addSubContent(presention);

					if (tmpObj.getContents() != null && !tmpObj.getContents().isEmpty()) {

						for (int i = 0; i < tmpObj.getContents().size(); i++) {
							DHMMSubContent dhSubContent = tmpObj.getContents().get(i);
							if (!StringUtils.isEmpty(dhSubContent.getText())) {
								MMContent text = null;
								try {
									text = MMContent.createFromBytes(dhSubContent.getText().getBytes(mm7Config.getCharSet()));
								} catch (UnsupportedEncodingException e1) {
								}

								text.setContentType(MMConstants.ContentType.TEXT);
								text.setContentID((i + 1) + ".txt");
								content.addSubContent(text);
							}

							if (dhSubContent.getImg() != null) {
								String path = dhSubContent.getImg().getAbsolutePath();
								String imgName = DHMMSUtil.getFileName(path);
								MMContent img = MMContent.createFromFile(path);
								img.setContentID(imgName);
								img.setContentType(DHMMSUtil.getMMContentType(imgName));
								content.addSubContent(img);
							}
							if (dhSubContent.getAudio() != null) {
								String path = dhSubContent.getAudio().getAbsolutePath();
								String imgName = DHMMSUtil.getFileName(path);
								MMContent audio = MMContent.createFromFile(path);
								audio.setContentID(imgName);
								audio.setContentType(DHMMSUtil.getMMContentType(imgName));
								content.addSubContent(audio);
							}
						}
					}
				}
				submit.setContent(content);
				try {
					SimpleReference receiptRequest = new SimpleReference();
					// The correlator starts as the message id and is set again before sending,
					// according to the report flag.
					receiptRequest.setCorrelator(tmpObj.getId());

					SendMessageServiceLocator smsSnedLocator = new SendMessageServiceLocator();
					// A stub is built for each mobile from the configured address; a malformed
					// address surfaces as MalformedURLException and is rethrown below as
					// IllegalArgumentException.
					SendMessageBindingStub sendMMSService = (SendMessageBindingStub) smsSnedLocator.getSendMessage(new URL(isag.getIsag_address()));

					SOAPHeaderElement header = new SOAPHeaderElement("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "RequestSOAPHeader");

					header.addChildElement("spId").setValue(isag.getIsag_spid());
					// productId is filled only when the Constants flag is set; otherwise the
					// element is still sent, with an empty value.
					if(Constants.EMA_NEED_ISAG_PROID){
						header.addChildElement("productId").setValue(isag.getPro_id());
					}else{
						header.addChildElement("productId").setValue("");
					}

					// The format is month, day, hour, minute, second; for example, 3 May at
					// 14:05:09 gives "0503140509".
					SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
					String timeStamp = sdf.format(Calendar.getInstance().getTime());

					// The password is sent as the MD5 hex of spid + password + timestamp, and the
					// same timestamp string goes into the timeStamp element.
					String newpass = MD5Helper.generateMD5HexString(isag.getIsag_spid() + isag.getPassword() + timeStamp);
					header.addChildElement("spPassword").setValue(newpass);

					header.addChildElement("timeStamp").setValue(timeStamp);
					// OA carries the recipient's mobile number.
					header.addChildElement("OA").setValue("tel:" + tmpMobile);

					String fa = "";
					String fatype = isag.getFa();
					// FA depends on the configured code: "0" uses the sender, "1" the recipient,
					// "2" leaves it empty and "3" uses the configured FA number, each prefixed
					// with "tel:+86"; any other code leaves it empty.
					if (fatype.equals("0")) {
						fa = "tel:+86" + tmpSender;
					}
					if (fatype.equals("1")) {
						fa = "tel:+86" + tmpMobile;
					}
					if (fatype.equals("2")) {
						fa = "";
					}
					if (fatype.equals("3")) {
						fa = "tel:+86" + isag.getFa_num();
					}
					header.addChildElement("FA").setValue(fa);
					// linkId and SAN are added as empty elements.
					header.addChildElement("linkId");
					header.addChildElement("SAN");
					// 设置之前生成的SOAPHeaderElement到WebService

					sendMMSService.setHeader(header);
					// A type 0 message takes its attachments from the first sub content only.
					if (tmpObj.getType() == 0) {
						// 图片和音频附件
						List<DHMMSubContent> contentList = tmpObj.getContents();
						if (contentList != null && !contentList.isEmpty()) {
							DHMMSubContent subcontent = contentList.get(0);
							// Image and audio are attached as plain data handlers, without an
							// explicit content id or type.
							if (subcontent.getImg() != null) {
								javax.activation.DataHandler handler = new DataHandler(new FileDataSource(subcontent.getImg()));
								sendMMSService.addAttachment(handler);
							}
							if (subcontent.getAudio() != null) {
								javax.activation.DataHandler handler = new DataHandler(new FileDataSource(subcontent.getAudio()));
								sendMMSService.addAttachment(handler);
							}
							//文本内容
							if (!StringUtils.isEmpty(subcontent.getText())) {
								String uuid = StringHelper.UUIDHexGenerator();
								// Each text send gets its own directory, named by a fresh UUID,
								// under the install directory's mms/mttmp.
								String mttmpPath = ServerConfig.installdir + "/" + "mms" + "/" + "mttmp" + "/" + uuid;
								File tmpdir = new File(mttmpPath);
								if (!tmpdir.exists()) {
									tmpdir.mkdirs();
								}
								// A charset value of "1" selects GBK and anything else selects
								// UTF-8; a read error falls back to "0", meaning UTF-8.
								String mmscharset="0";
								try {
									InputStream  agentConf = null;
									agentConf = MMSSenderDelegator.class.getClassLoader().getResourceAsStream("mms.properties");
									Properties properties = new Properties();
									properties.load(agentConf);
									if(properties.getProperty("coreserver.mms.mmscharset")!=null){
										mmscharset = properties.getProperty("coreserver.mms.mmscharset");
									}
								} catch (IOException e) {
									mmscharset="0";//默认后是utf-8
								}
								File txtFile = new File(mttmpPath + "/" + "1" + ".txt");
								// The file is written once with FileUtils' string method and then
								// rewritten with the bytes of the chosen encoding, so the second
								// write decides its contents.
								FileUtils.writeStringToFile(txtFile, subcontent.getText());
								if(mmscharset.equals("1")){
									//gbk
									FileUtils.writeByteArrayToFile(txtFile, subcontent.getText().getBytes("gbk"));
								}else{
									//utf-8
									FileUtils.writeByteArrayToFile(txtFile, subcontent.getText().getBytes("utf-8"));
								}
								javax.activation.DataHandler handler = new DataHandler(new FileDataSource(txtFile));
								AttachmentPart attachementtxt=new AttachmentPart(handler);
								attachementtxt.setContentId(txtFile.getName());
								// Only the GBK case sets an explicit content type and transfer
								// encoding here; the UTF-8 attachment keeps what the data handler
								// supplies.
								if(mmscharset.equals("1")){
									attachementtxt.setContentType("text/plain; charset=\"GBK\"");
									attachementtxt.setMimeHeader("Content-Transfer-Encoding", "binary");
								}
								sendMMSService.addAttachment(attachementtxt);
							}
						}
						// The delivery receipt goes to port 9090 on the configured server, through
						// notifyMessageDeliveryReceipt for type 0 and MMSMessageNotification for
						// type 1.
						receiptRequest.setEndpoint(new URI("http://" + serverip + ":9090/mms"));
						receiptRequest.setInterfaceName("notifyMessageDeliveryReceipt");

						String correlator = tmpObj.getId();
						// When no report is requested, the correlator is sent empty.
						if (tmpObj.isRequestReport()) {
							receiptRequest.setCorrelator(correlator);
						} else {
							receiptRequest.setCorrelator("");
						}

						// Sends to "tel:" plus the mobile, from "tel:" plus the sender, at default
						// priority with a null fifth argument; the attachments added above travel
						// with this call.
						sendMMSService.sendMessage(new URI[]{new URI("tel:" + tmpMobile)}, "tel:" + tmpSender, tmpObj.getSubject(), MessagePriority.Default, null, receiptRequest);
						
						// Status 1000 is recorded once sendMessage returns without throwing.
						result.setMmsServerState(1000);
					} else if (tmpObj.getType() == 1) {

						// A type 1 message writes its SMIL, with the declaration stripped and
						// trimmed, to presentation.smil and attaches it first as application/smil.
						String uuid = StringHelper.UUIDHexGenerator();
						String mttmpPath = ServerConfig.installdir + "/" + "mms" + "/" + "mttmp" + "/" + uuid;
						File tmpdir = new File(mttmpPath);
						if (!tmpdir.exists()) {
							tmpdir.mkdirs();
						}
						File smil = new File(mttmpPath + "/" + "presentation.smil");
						String s = tmpObj.getSmil().asXML();
						s = s.substring(s.indexOf("?>") + 2);
						s = s.trim();
						FileUtils.writeStringToFile(smil, s);


						javax.activation.DataHandler smilhandler = new DataHandler(new FileDataSource(smil));
						AttachmentPart attachementPart = new AttachmentPart(smilhandler);
						attachementPart.setContentId(smil.getName());
						attachementPart.setContentType("application/smil");
						sendMMSService.addAttachment(attachementPart);
						List<DHMMSubContent> contentList = tmpObj.getContents();
						if (contentList != null && !contentList.isEmpty()) {

							// Image and audio use their file names as both content id and
							// location, and their type comes from the file extension, which is
							// null for unknown extensions.
							for (int i = 0; i < contentList.size(); i++) {
								DHMMSubContent subcontent = contentList.get(i);
								if (subcontent.getImg() != null) {
									javax.activation.DataHandler handler = new DataHandler(new FileDataSource(subcontent.getImg()));
									AttachmentPart attachementimg = new AttachmentPart(handler);

									attachementimg.setContentId(subcontent.getImg().getName());
									attachementimg.setContentType(getContentTypeByFile(subcontent.getImg()));
									attachementimg.setContentLocation(subcontent.getImg().getName());
									sendMMSService.addAttachment(attachementimg);
								}
								if (subcontent.getAudio() != null) {
									javax.activation.DataHandler handler = new DataHandler(new FileDataSource(subcontent.getAudio()));
									AttachmentPart attachementmus = new AttachmentPart(handler);

									attachementmus.setContentId(subcontent.getAudio().getName());
									attachementmus.setContentType(getContentTypeByFile(subcontent.getAudio()));
									attachementmus.setContentLocation(subcontent.getAudio().getName());
									sendMMSService.addAttachment(attachementmus);
								}
								if (!StringUtils.isEmpty(subcontent.getText())) {
									// Text files are numbered by position, as on the MM7 path, so
									// the second entry becomes "2.txt".
									File txtFile = new File(mttmpPath + "/" + (i + 1) + ".txt");
									// 彩信文本的字符集设置
									String mmscharset="0";
									try {
										InputStream  agentConf = null;
										agentConf = MMSSenderDelegator.class.getClassLoader().getResourceAsStream("mms.properties");
										Properties properties = new Properties();
										properties.load(agentConf);
										if(properties.getProperty("coreserver.mms.mmscharset")!=null){
											mmscharset = properties.getProperty("coreserver.mms.mmscharset");
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
									if(!StringUtils.isEmpty(mmscharset)&&mmscharset.equals("1")){
										//gbk
										FileUtils.writeByteArrayToFile(txtFile, subcontent.getText().getBytes("gbk"));
									}else{
										//utf-8
										FileUtils.writeByteArrayToFile(txtFile, subcontent.getText().getBytes("utf-8"));
									}
									//上传附件
									javax.activation.DataHandler handler = new DataHandler(new FileDataSource(txtFile));
									AttachmentPart attachementtxt=new AttachmentPart(handler);
									attachementtxt.setContentId(txtFile.getName());
									if(mmscharset.equals("1")){
										attachementtxt.setContentType("text/plain; charset=\"GBK\"");
										attachementtxt.setMimeHeader("Content-Transfer-Encoding", "binary");
									}else{
										attachementtxt.setContentType("text/plain; charset=\"UTF-8\"");
										attachementtxt.setMimeHeader("Content-Transfer-Encoding", "binary");
									}
									sendMMSService.addAttachment(attachementtxt);
								}
							}
						}
						receiptRequest.setEndpoint(new URI("http://" + serverip + ":9090/mms"));
						receiptRequest.setInterfaceName("MMSMessageNotification");

						String correlator = tmpObj.getId();
						if (tmpObj.isRequestReport()) {
							receiptRequest.setCorrelator(correlator);
						} else {
							receiptRequest.setCorrelator("");
						}

						sendMMSService.sendMessage(new URI[]{new URI("tel:" + tmpMobile)}, "tel:" + tmpSender, tmpObj.getSubject(), MessagePriority.Default, null, receiptRequest);
						
						result.setMmsServerState(1000);

					}

				} catch (MalformedURLException e1) {
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (ServiceException e1) {
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (SOAPException e1) {
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (PolicyException e1) {
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException e1) {
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (RemoteException e1) {
					e1.printStackTrace();
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (URI.MalformedURIException e1) {
					throw new IllegalArgumentException(MipUi.get("miplib_MMSSenderDelegator_5"));
				} catch (IOException e) {
					// IO failures, such as writing temp files, are only printed, and the loop
					// moves on to the next mobile.
					e.printStackTrace();
				}

			}
		}
		// On the MM7 path this returns before any task has finished, carrying only the empty error
		// text.
		return result;

	}

	/**
	 * 获取系数因子
	 *
	 * @param n
	 * @return int
	 */
	public int getFactor(int n) {
		// Returns 2^n for n >= 0 and 1 for any negative n, so 0 gives 1 and 3 gives 8; in int
		// arithmetic, 31 wraps to Integer.MIN_VALUE and 32 gives 0.
		if (n <= 0) {
			return 1;
		} else {
			return 2 * (getFactor(n - 1));
		}

	}

	/**
	 *  执行任务
	 *
	 * @param task
	 *            任务接口
	 */
	private void execute(Runnable task) {
		// At 500 or more pending tasks the new task is dropped: the counter is not raised, a
		// system log entry is written, and the task never runs, so it reports no result. From 301
		// to 499 the task is accepted with a warning.
		if (queueSize >= DISCARD_SIZE) {
			log.debug("当前彩信连接池大小：" + queueSize + "，警告门限：" + ALARM_SIZE + "，丢弃门限：" + DISCARD_SIZE + "，丢弃....");
			MipSysLogServiceImpl.WriteLog(2, 1, MipUi.get("miplib_MMSSenderDelegator_7"));
		} else {
			if (queueSize > ALARM_SIZE) {
				log.warn("当前彩信连接池大小：" + queueSize + "，警告门限：" + ALARM_SIZE + "，丢弃门限：" + DISCARD_SIZE + "，加入池中并发送告警....");
				MipSysLogServiceImpl.WriteLog(2, 1, MipUi.get("miplib_MMSSenderDelegator_8"));
			} else {
				log.debug("当前彩信连接池大小：" + queueSize + "，警告门限：" + ALARM_SIZE + "，丢弃门限：" + DISCARD_SIZE + "，加入池中....");
			}
			// The counter is raised before the task is handed to the pool; the pooled task lowers
			// it again when it finishes, however it ends.
			addQueueSize();
			// The pool has 100 core threads, at most 500 threads and a 100-slot queue; when all
			// are full, CallerRunsPolicy runs the task on the thread calling sendMms, which then
			// blocks for that mobile.
			dhMmsPool.execute(task);
		}
	}

	/**
	 * 根据文件扩展名获取附件的Content-Type，未知类型返回null
	 */
	private String getContentTypeByFile(File file) {
		// Maps the file extension case-insensitively, so "Logo.JPG" gives image/jpeg; wbmp and bmp
		// both map to image/bmp, and unknown or missing extensions give null.
		String filename = file.getName();
		String extName = getExtNameofFile(filename);
		if (extName == null) {
			return null;
		}
		extName = extName.toLowerCase();
		if (extName.equals("gif")) {
			return "image/gif";
		}else if (extName.equals("jpg") || extName.equals("jpeg")) {
			return "image/jpeg";
		}else if (extName.equals("png")) {
			return "image/png";
		}else if (extName.equals("wbmp") || extName.equals("bmp")) {
			return "image/bmp";
		}else if (extName.equals("amr")) {
			return "audio/amr";
		}else if (extName.equals("midi")) {
			return "audio/midi";
		}else if (extName.equals("mid")) {
			return "audio/mid";
		}else{
			return null;
		}
	}
	/**
	 * @param fileName 拆解文件名拆解扩展名
	 * @return 扩展名，无扩展名时返回null
	 */
	private String getExtNameofFile(String fileName) {
		// Takes the text after the last dot, so "a.b.gif" gives "gif"; a name ending in a dot
		// gives an empty extension, which getContentTypeByFile maps to null.
		int pos = fileName.lastIndexOf(".");
		if (pos > -1) {
			return fileName.substring(pos + 1);
		}
		return null;
	}

}
