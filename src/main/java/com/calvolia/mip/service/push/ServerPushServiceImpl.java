/*
 * Delivers push messages to platform users over several channels and keeps a stored record of each
 * one. A submit call runs push, which works in this order: it validates the user and their
 * organisation, picks a channel, saves a MipMsg through createMsg, sends, and then updates that
 * record in a finally block. The channels are socket delivery to a connected client, SMS, MMS,
 * WAP, or an EMN notice sent by SMS or APNS. When a client connects, pushRemains sends it the
 * stored messages, and pushResp marks messages read once the client acknowledges them. Every
 * outgoing socket package takes a number from the shared trid counter, and the EMN encoders
 * advance shared sequence numbers held in Constants.
 */
package com.calvolia.mip.service.push;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.framework.util.MD5Helper;
import com.calvolia.mip.aps.util.DHAPSUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipMmsData;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.dataaccess.vo.MipSmsData;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.dataaccess.vo.MipWapPushUrl;
import com.calvolia.mip.dataaccess.vo.UserOnlineStatus;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.service.impl.MipMmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipSmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipSmsUsagecountServiceImpl;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipWapPushUrlServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.apns.ApnsSSLSocket;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.InterfaceUtils;
import com.calvolia.mip.util.TransferUtil;
import com.calvolia.mip.wireless.exception.NoRouteExcetion;
import com.calvolia.mip.wireless.mms.DHMMSObject;
import com.calvolia.mip.wireless.mms.DHMMSUtil;
import com.calvolia.mip.wireless.mms.DHMMSubContent;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;
import com.calvolia.mip.wireless.mms.vo.MmsSendResult;
import com.calvolia.mip.wireless.router.ApsRouter;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsFormat;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsType;
import com.calvolia.mip.wireless.wap.vo.WapMessage;
import com.calvolia.wireless.sms.exception.SMSException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Collaborating services are injected through the setters below, while several others are fetched
 * by name from ServerConfig.beanFacotry each time they are used.
 */
public class ServerPushServiceImpl extends BaseService {
	public static boolean SERVER_SMS_ABILITY = true;
	public static boolean SERVER_MMS_ABILITY = true;
	
	/**
	 * Holds the same value as the bit that processPushTimeFilter sets when the current time falls
	 * outside the allowed window; push compares against that bit written as the literal 0x80.
	 */
	public static final int FILTER_RESULT_OUT_OF_TIME = 0x0080;
	
	private static Logger log = Logger.getLogger(ServerPushServiceImpl.class);

	/**
	 * Transaction number for outgoing DataPackageOut objects. Every socket package built here
	 * takes the current value and post-increments it, starting from 1000.
	 */
	private volatile int trid = 1000;

	/**
	 * These injected services are dereferenced without null checks by push, pushRemains, sendSms,
	 * sendWap and sendMms, so they must be set before any of those run.
	 */
	private MipSysuserServiceImpl mipSysuserServiceImpl;
	private MipMsgServiceImpl mipMsgServiceImpl;
	private MipSmsDataServiceImpl mipSmsDataServiceImpl;
	private MipMmsDataServiceImpl mipMmsDataServiceImpl;
	private MipWapPushUrlServiceImpl mipWapPushUrlServiceImpl;
	private MipUserPushRuleServiceImpl mipUserPushRuleServiceImpl;
	private MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl; 

	
	public void setMipSysuserServiceImpl(MipSysuserServiceImpl mipSysuserServiceImpl) {
		this.mipSysuserServiceImpl = mipSysuserServiceImpl;
	}

	public void setMipMsgServiceImpl(MipMsgServiceImpl mipMsgServiceImpl) {
		this.mipMsgServiceImpl = mipMsgServiceImpl;
	}

	public void setMipSmsDataServiceImpl(MipSmsDataServiceImpl mipSmsDataServiceImpl) {
		this.mipSmsDataServiceImpl = mipSmsDataServiceImpl;
	}

	public void setMipMmsDataServiceImpl(MipMmsDataServiceImpl mipMmsDataServiceImpl) {
		this.mipMmsDataServiceImpl = mipMmsDataServiceImpl;
	}

	public void setMipWapPushUrlServiceImpl(MipWapPushUrlServiceImpl mipWapPushUrlServiceImpl) {
		this.mipWapPushUrlServiceImpl = mipWapPushUrlServiceImpl;
	}

	public void setMipUserPushRuleServiceImpl(MipUserPushRuleServiceImpl mipUserPushRuleServiceImpl) {
		this.mipUserPushRuleServiceImpl = mipUserPushRuleServiceImpl;
	}

	public MipSysuserExtentionServiceImpl getMipSysuserExtentionServiceImpl() {
		return mipSysuserExtentionServiceImpl;
	}

	public void setMipSysuserExtentionServiceImpl(MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl) {
		this.mipSysuserExtentionServiceImpl = mipSysuserExtentionServiceImpl;
	}

	public void setMmsSpeedLimitPerSecond(int limit) {
	}
		
	/**
	 * All three submit entry points delegate to push, so they behave the same way: each returns
	 * the stored message id, or null when the user is rejected or the channel resolves to no-push.
	 */
	public String submitPushContent(String uid, MSCPushObject pushObject) {
		return push(uid, pushObject);
	}
	
	public String submitAltPush(String uid, MSCPushObject pushObject) {
		return push(uid, pushObject);
	}
	
	public String submitPushCommand(String uid, MSCPushObject pushObject) {
		return push(uid, pushObject);
	}
	
	/**
	 * 剩余消息自动推送机制
	 * @param uid
	 * @param session
	 */
	public void pushRemains(String uid, String mscver, INetworkHandle handle,
			Session session) {

		// An unknown uid gets nothing. The user record is also needed for the log lines and for
		// the mscVersion check in the older-protocol branch.
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(uid);
		if (user == null) {
			return;
		}
		// MSC3 clients receive all pending messages batched in one servermsgGroup package. Any
		// other mscver falls to the per-message branch below, which serves only users stored with
		// mscVersion 2.
		if (Constants.OUTPUT_TYPE_MSC3.equals(mscver)) {
			if (session != null) {
				// The client's appid and outputType are read from the ClientInfo stored on the
				// session under the key clientInfo.
				ClientInfo ci = ((ClientInfo) session.getAttribute("clientInfo"));
				 try {
					// The message service returns this user's pending messages. A DaoException
					// here ends the method without sending anything.
					ArrayList<MipMsg> list = (ArrayList<MipMsg>) mipMsgServiceImpl.pushRemains(uid);

					if (list != null && list.size() > 0) {
						if (list.size() >= 0) {
							// Each accepted message's root element is appended under this msc
							// root, so the client receives a single package however many messages
							// are pending.
							Document groupxml = DocumentHelper
									.createDocument();
							Element rootElem = groupxml.addElement("msc");
							rootElem.addAttribute("type", "servermsgGroup");
							for (MipMsg msg : list) {
								if (msg != null) {
									// Only message types 8, 1 and 3 are replayed, and only when
									// they have stored MSC content.
									if (msg.getMsgtype() == 8
											|| msg.getMsgtype() == 1 ||  msg.getMsgtype() == 3) {
										if (msg.getMscContent() != null) {
											// A message with no appid goes to whatever application
											// is connected. Otherwise its appid must equal the
											// session's appid, so a client logged in under another
											// application does not receive it.
											if (msg.getAppid() == null || 
													(msg.getAppid() != null && msg.getAppid().equals(ci.getAppid()))) {
												log.debug("msg_appid=="+msg.getAppid()+" "+"ci_appid=="+ci.getAppid());
												String outputType = (String) ci
														.getAttributes().get(
																"outputType");
												String pushContent = msg.getMscContent();

												// This parse sits outside the inner try. Stored
												// content that is not well-formed XML therefore
												// raises DocumentException, the outer handler
												// catches it, and nothing in the batch is sent.
												Document pushxml = DocumentHelper
														.parseText(pushContent);
												
												// For an MSC3 output type the stored content is
												// rewritten by TransferPushXml. If the rewrite
												// throws, the message is marked read and saved, and
												// the loop moves on to the next message.
												if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
													try {
														pushxml = TransferPushXml(pushContent);
													} catch (Exception e) {
														log.warn(msg.getId()+" 的push内容非法，放弃此push! ",e);
														msg.setIsread(true);
														mipMsgServiceImpl.Update(msg);
														continue;
													}
												}
												// filterMsg stamps the stored message id on the
												// element before the element is moved under the
												// group root.
												this.filterMsg(pushxml.getRootElement(), msg);
												rootElem.add(pushxml.getRootElement());
											}
										}
									}

								}
							}												
							// Command type 4 is used for every push package this class builds. The
							// whole group document is encoded as UTF-8 bytes.
							DataPackageOut dpo = new DataPackageOut(trid++,(ClientInfo) session
									.getAttribute("clientInfo"));
							dpo.setCommandType(4);
							MSCBinaryObject pushObject = new MSCBinaryObject();
							pushObject.setBinary(groupxml.asXML().getBytes("utf-8"));
							dpo.setMscObject(pushObject);
							// With no handle passed in, delivery goes through pushSend on the
							// session's own handler. A caller that supplies a handle gets
							// SocketSend on that handle instead.
							if (handle == null) {
								handle = (INetworkHandle) session.getSessionHandler();
								if (handle != null) {
									handle.pushSend(session, dpo);
									log.debug("pushRemains内容为："+groupxml.asXML());
									log.debug("APS: User: "
											+ user.getUsername()
											+ " alt sent.");
								} else {
									log.debug("APS: User: "
											+ user.getUsername()
											+ " alt sent fail.");
								}
							} else {
								handle.SocketSend(session, dpo);
								log.debug("pushRemains内容为："+groupxml.asXML());
								log.debug("APS: User: "
										+ user.getUsername()
										+ " pol sent.");
							}
							log.debug("APS: User: "+user.getUsername()+" alt sent.");

						} else {
							MipMsg msg = list.get(0);
							if (msg != null) {
								if (msg.getMsgtype() == 8
										||msg.getMsgtype() == 1
										 ||msg.getMsgtype() == 3) {
									if (msg.getMscContent() != null) {
										if (msg.getAppid() == null
												|| (msg.getAppid() != null && msg
														.getAppid().equals(
																ci.getAppid()))) {
											String outputType = (String) ci
													.getAttributes().get(
															"outputType");
											String pushContent = msg.getMscContent();

											Document pushxml = DocumentHelper
													.parseText(pushContent);
											if (outputType
													.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
												try {
													pushxml = TransferPushXml(pushContent);
												} catch (Exception e) {
													log.warn(msg.getId()+" 的push内容非法，放弃此push! ",e);
													msg.setIsread(true);
													mipMsgServiceImpl.Update(msg);
												}
											}
											this.filterMsg(pushxml.getRootElement(), msg);
											DataPackageOut dpo = new DataPackageOut(
													trid++,
													(ClientInfo) session
															.getAttribute("clientInfo"));
											dpo.setCommandType(4);
											MSCBinaryObject pushObject = new MSCBinaryObject();
											pushObject.setBinary(pushxml.asXML()
													.getBytes("utf-8"));
											dpo.setMscObject(pushObject);
											dpo.header.put("Content-Type", msg
													.getContenttype());
											dpo.header.put("Resphref",
													"?action=pushresp&id="
															+ msg.getId());
											if (handle == null) {
												handle = (INetworkHandle) session.getSessionHandler();
												if (handle != null) {
													handle.pushSend(session, dpo);
													log.debug("pushRemains内容为："+pushxml.asXML());
													log.debug("APS: User: " + user.getUsername()+ " alt sent.");													
												} else {
													log.debug("APS: User: " + user.getUsername()+ " alt sent fail.");
												}
											} else {
												handle.SocketSend(session, dpo);
												log.debug("pushRemains内容为："+pushxml.asXML());
												log.debug("APS: User: "+ user.getUsername()+ " pol sent.");												
											}												
										}
									}
								}

							}
						}
					}
				} catch (DaoException e) {
				} catch (UnsupportedEncodingException e) {
				} catch (DocumentException e) {
					e.printStackTrace();
				}

			}
		} else {
			// Older clients receive each pending message as a separate package, carrying its
			// Content-Type and a Resphref pointing at action=pushresp for that message id.
			if (user.getMscVersion() == 2) {		
				if (session != null) {
					try {
						ArrayList<MipMsg> list = (ArrayList<MipMsg>) mipMsgServiceImpl.pushRemains(uid);
						if (list != null && list.size() > 0) {
							for (MipMsg msg : list) {
								if (msg != null && msg.getContent()!=null) {
										DataPackageOut dpo = new DataPackageOut(trid++,(ClientInfo) session
											.getAttribute("clientInfo"));
										dpo.setCommandType(4);
										MSCBinaryObject pushObject = new MSCBinaryObject();
										// The stored MSC content is sent unchanged, because
										// createMsg always saves it in the OUTPUT_TYPE_MSC format.
										pushObject.setBinary(msg.getMscContent().getBytes("utf-8"));
										dpo.setMscObject(pushObject);
										dpo.header.put("Content-Type", msg.getContenttype());
										dpo.header.put("Resphref", "?action=pushresp&id=" + msg.getId());
										if (handle == null) {
											handle = (INetworkHandle) session.getSessionHandler();
											if (handle != null) {
												handle.pushSend(session, dpo);
												log.debug("APS: User: " + user.getUsername()+ " alt sent.");
											} else {
												log.debug("APS: User: " + user.getUsername()+" alt sent fail.");
											}
										} else {
											handle.SocketSend(session, dpo);			
											log.debug("APS: User: " + user.getUsername()+" pol sent.");	
										}
								}
							}
						}
					} catch (DaoException e) {
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		}
	}


	/**
	 * Adds the message id to the push element. Messages from the mipmail sender are also raised to
	 * high priority, and the show attribute of the first msg element in the document is set to
	 * false. That branch expects such a msg element with a show attribute to exist.
	 */
	private void filterMsg(Element pushxml, MipMsg msg) {
		if ("mipmail".equals(msg.getMsgfrom())) {
			pushxml.addAttribute("id", msg.getId()).addAttribute("priority", "high");
			((Element) pushxml.selectSingleNode("//msg")).attribute("show").setValue("false");
		} else {
			pushxml.addAttribute("id", msg.getId());
		}
	}

	/**
	 * Overload with no handle, so delivery takes the pushSend path through the session's handler.
	 */
	public void pushRemains(String uid, String mscver, Session session) {
		this.pushRemains(uid, mscver, null, session);
	}
	
	/**
	 * Sends one SMS through the enterprise's router and persists a MipSmsData row describing the
	 * attempt, then returns the row id for the caller to use as a relation id. msg may be null, as
	 * it is when smsSend sends an EMN notice; in that case no reminder flag is touched.
	 */
	private String sendSms(String enterpriseid, String appid,SmsMessage sms,MipMsg msg) {
		
		// Fetched by name from the bean factory on every call instead of being injected.
		MipSmsUsagecountServiceImpl mipSmsUsagecountServiceImpl = (MipSmsUsagecountServiceImpl)ServerConfig.beanFacotry.getBean("mipSmsUsagecountServiceImpl");
		
		MipSmsData smsData = new MipSmsData();
		smsData.setContent(sms.getContent());
		smsData.setEnterpriseid(enterpriseid);
		smsData.setAppID(appid);
		// Quotas are checked only on cloud deployments and only when an appid is given, keyed by
		// today as yyyy-MM-dd and by the month as yyyy-MM. If the appid is over either limit,
		// IllegalArgumentException leaves this method before anything is sent or stored. A
		// DaoException from the checks is printed and sending goes ahead.
		if(StringUtils.isNotEmpty(appid) && DhServerNameUtils.isCloud){
			Calendar cal=Calendar.getInstance(); 
			SimpleDateFormat sdf1=new  SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2=new  SimpleDateFormat("yyyy-MM");
			try {
				if (mipSmsUsagecountServiceImpl.isoverbyday(appid, sdf1.format(cal.getTime()))) {
					throw new IllegalArgumentException("超出频率规定，禁止发送！");
				}
				if (mipSmsUsagecountServiceImpl.isoverbymoth(appid, sdf2.format(cal.getTime()))) {
					throw new IllegalArgumentException("超出额限规定，禁止发送！");
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		smsData.setMobile(sms.getDestNumber());
		smsData.setErrDesc("");
		smsData.setRequestTime(Calendar.getInstance());
		smsData.setSendTime(Calendar.getInstance());
		smsData.setSubmitTime(Calendar.getInstance());		
		// Rows written by this method get state flag 1; rows written by sendWap get 3.
		smsData.setStateFlag(1);
		// The message is marked as reminded up front, and the flag is cleared again only when the
		// router answers WAIT_RSP.
		if(msg != null) {
			msg.setIsremind(true);
		} 
		try {
			try {
				List<SmsSendResult> results = ApsRouter.getApsRouter(enterpriseid).sendSms(sms);
				// The router may return several results for one message. For example, three
				// results give an SmsCount of 3, and the request id and report id are taken from
				// the third result.
				SmsSendResult result = results.get(results.size() - 1);
				smsData.setSmsCount(results.size());
				smsData.setRequestId(result.getSendID());	
				smsData.setCmppId(result.getReportId());
				// SmsState records the outcome. It holds the router's error code on FAIL, -1 on
				// SUCCESS, -3 on WAIT_RSP, the exception's code on SMSException, and -5 when the
				// router rejects the arguments or no route exists.
				if(result.getStatus() == SmsSendStatus.FAIL) {
					smsData.setSmsState(result.getErrorCode());
					smsData.setErrDesc(result.getErrorDesc());
				} else if(result.getStatus() == SmsSendStatus.SUCCESS) {					
					smsData.setSmsState(-1);
				} else if(result.getStatus() == SmsSendStatus.WAIT_RSP) {					
					smsData.setSmsState(-3);
					if(msg != null) {
						msg.setIsremind(false);
					}
				}

			} catch (SMSException e) {
				log.warn("send sms Failed",e);
				smsData.setSmsState(e.getCode());
				smsData.setErrDesc(e.getInnermsg());
			} catch (IllegalArgumentException e) {
				log.warn("send sms Failed ，"+e.getMessage());
				// A CMPP id of -1 together with state -5 marks a send that ended without a router
				// result.
				smsData.setCmppId("-1");
				smsData.setSmsState(-5);
				smsData.setErrDesc(MipUi.get("miplib_ServerPushServiceImpl_1"));				
			} catch (NoRouteExcetion e) {
				log.warn("send sms Failed ，没有找到可用短信路由！");
				smsData.setCmppId("-1");
				smsData.setSmsState(-5);
				smsData.setErrDesc(MipUi.get("miplib_ServerPushServiceImpl_44"));
			}
		} catch (Throwable e) {
		}
		try {
			// The attempt is stored whether or not sending succeeded. A DaoException on create is
			// ignored, and the returned id is whatever the row holds.
			mipSmsDataServiceImpl.create(smsData);			
		} catch (DaoException e) {
		}
		return smsData.getId();
	}
	
	/**
	 * Sends a WAP push pointing at the message's wapurl through the enterprise router and records
	 * it as an SMS data row with state flag 3, then returns the row id. The URL is first stored as
	 * a MipWapPushUrl row. Status codes follow the same scheme as sendSms, but no quota check is
	 * made.
	 */
	private String sendWap(String enterpriseid, String mobile,MipMsg msg) {
		MipWapPushUrl mipWapPushUrl = new MipWapPushUrl();
		mipWapPushUrl.setUrl(msg.getWapurl());
		try {
			mipWapPushUrlServiceImpl.create(mipWapPushUrl);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
		WapMessage wap = new WapMessage();
		wap.setContent(msg.getContent());
		wap.setMobile(mobile);
		wap.setTargetURI(msg.getWapurl());
		
		MipSmsData smsData = new MipSmsData();
		smsData.setContent(wap.getContent());
		smsData.setEnterpriseid(enterpriseid);
		smsData.setAppID(msg.getAppid());
		smsData.setMobile(wap.getMobile());
		smsData.setErrDesc("");
		smsData.setRequestTime(Calendar.getInstance());
		smsData.setSendTime(Calendar.getInstance());
		smsData.setSubmitTime(Calendar.getInstance());		
		smsData.setStateFlag(3);
		if(msg != null) {
			msg.setIsremind(true);
		} 
		try {
			try {
				List<SmsSendResult> results = ApsRouter.getApsRouter(enterpriseid).sendWap(wap);
				SmsSendResult result = results.get(results.size() - 1);
				smsData.setSmsCount(results.size());
				smsData.setRequestId(result.getSendID());
				smsData.setCmppId(result.getReportId());
				if(result.getStatus() == SmsSendStatus.FAIL) {
					smsData.setSmsState(result.getErrorCode());
					smsData.setErrDesc(result.getErrorDesc());
				} else if(result.getStatus() == SmsSendStatus.SUCCESS) {					
					smsData.setSmsState(-1);
				} else if(result.getStatus() == SmsSendStatus.WAIT_RSP) {					
					smsData.setSmsState(-3);
					if(msg != null) {
						msg.setIsremind(false);
					}
				}
				
			} catch (SMSException e) {
				log.warn("send wap Failed",e);
				smsData.setSmsState(e.getCode());
				smsData.setErrDesc(e.getInnermsg());
			} catch (IllegalArgumentException e) {
				log.warn("send wap Failed ，"+e.getMessage());
				smsData.setCmppId("-1");
				smsData.setSmsState(-5);
				smsData.setErrDesc(MipUi.get("miplib_ServerPushServiceImpl_1"));
			} catch (NoRouteExcetion e) {
				log.warn("send wap Failed ，没有找到可用短信路由！");
				smsData.setCmppId("-1");
				smsData.setSmsState(-5);
				smsData.setErrDesc(MipUi.get("miplib_ServerPushServiceImpl_1"));
			}
		} catch (Throwable e) {
		}
		try {
			mipSmsDataServiceImpl.create(smsData);
		} catch (DaoException e) {
		}
		return smsData.getId();
	}
	
	/**
	 * Builds an SmsMessage from raw bytes and sends it through sendSms with no MipMsg, so no
	 * message record is updated. msgFmt picks the encoding: 0xf means GB2312, 8 means UCS2 decoded
	 * as big-endian UTF-16 without a byte-order mark, and 0 means ASCII read as ISO-8859-1. Any
	 * other value sends the bytes Base64-encoded with format Binary, so the value 4 from the EMN
	 * paths gives Binary.
	 */
	private void smsSend(String enterpriseid, String appid,
			String rcvMobileSingle, int udhi, byte[] contents, int msgFmt, String sourceNumber, String pushContent) {
		SmsMessage sms = new SmsMessage();
		String content = null;
		SmsFormat format = SmsFormat.GB2312;
		try {
			if (msgFmt == 0xf) {
				content = new String(contents, "gb2312");
			} else if (msgFmt == 8) {
				format = SmsFormat.UCS2;
				content = new String(contents, "UnicodeBigUnmarked");
			} else if (msgFmt == 0) {
				format = SmsFormat.ASCII;
				content = new String(contents, "iso-8859-1");
			} else {
				format = SmsFormat.Binary;
				content = Base64Helper.base64Encode(contents);
			}
		} catch (UnsupportedEncodingException e) {
		}
		// A udhi of 0 gives a Normal message; any other value gives Structured. Delivery reports
		// are always requested.
		if (udhi == 0) {
			sms.setType(SmsType.Normal);
		} else {
			sms.setType(SmsType.Structured);
		}
		sms.setContent(content);
		sms.setFormat(format);
		sms.setReport(true);
		sms.setSourceNumber(sourceNumber);
		sms.setDestNumber(rcvMobileSingle);

		sendSms(enterpriseid, appid, sms, null);

	}
	
	/**
	 * 取消msgId指定的推送.
	 * @param msgId
	 * @throws IllegalArgumentException
	 */
	public void pushCancel(String msgId) throws IllegalArgumentException {
		// A database failure is rethrown as IllegalArgumentException, with the original exception
		// kept as its cause.
		try {
			this.mipMsgServiceImpl.cancel(msgId);
		} catch (DaoException e) {
			throw new IllegalArgumentException(e.getMessage(),e);
		}
	}
	
	/**
	 * Validates the user, picks a channel, stores the message via createMsg and dispatches it.
	 * Once the record exists, the finally block writes it back on every path, including the
	 * no-push return, so flags set during dispatch reach the database.
	 */
	private String push(String uid, MSCPushObject pushObject) {
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(uid);
		if (!checkUser(uid, user))
			return null;
		// The branch is used only for the stored enterprise name, so a failed lookup just leaves
		// that name empty.
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl)ServerConfig.beanFacotry.getBean("mipBranchServiceImpl"); 
		MipBranch mipEnterpriseBranch = null;
		try {
			mipEnterpriseBranch = mipBranchServiceImpl.findMipBranchByID(user.getEnterpriseid());
		} catch (DaoException e2) {
			e2.printStackTrace();
		}
		
		// notoutTime stays true unless a type 8 message from a plugin other than mipmail arrives
		// outside the time window. While it is false nothing is dispatched, but the record is
		// still saved and logged as a time-out.
		boolean notoutTime = true;
		String pushType = "no-push";
		if (user.getUsertype() == null) {
			pushType = "no-push";
		} else {
			if (pushObject.getMsgtype() == 8) {
				try {
					if (pushObject.getPluginid().equals("mipmail")) {
						notoutTime = true;
					} else {
						// The window is days 2 to 6, 08:00 to 18:00, in Calendar numbering where
						// Sunday is 1, so it covers Monday to Friday. For example, Saturday is day
						// 7, which is outside the window, so the filter returns 0x80 and
						// notoutTime becomes false.
						notoutTime = (processPushTimeFilter(2, 6, "8:00", "18:00") != 0x80);//判断是否在设置的时间内
					}
					// The status carries the live online check as its first flag and false for the
					// other two. From this status, the plugin id and the enterprise, the rule
					// service decides the channel for type 8 messages.
					UserOnlineStatus uoss = new UserOnlineStatus(DHAPSUtils.isClientOnLine(uid), false, false);
					pushType = mipUserPushRuleServiceImpl.getUserPushType(uid,pushObject.getPluginid(), user.getEnterpriseid(), uoss);
				} catch (DaoException e1) {
					e1.printStackTrace();
				}
			} else {
				// Other message types map directly to a channel through pushTypeConvert.
				pushType = this.pushTypeConvert(pushObject.getMsgtype());
			}
		}
		// The record is saved before any send, so a stored message exists even when delivery later
		// fails or is skipped.
		MipMsg msg = createMsg(uid, pushObject, user, mipEnterpriseBranch, pushType);

		log.debug("push记录完毕！！");
		try {
			if (notoutTime) {
				if (pushType.equals("ip-push")) {
					// ip-push needs a live socket session for the uid. Without one, nothing is
					// sent and the message stays stored with isread false.
					MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
					Session s = serviceLoader.getSession(uid);
					if (s != null) {
						// Only types 8, 1 and 2 are sent live. Type 3 also maps to ip-push but is
						// only stored here.
						if (pushObject.getMsgtype() == 8
								|| pushObject.getMsgtype() == 1
								|| pushObject.getMsgtype() == 2) {
							INetworkHandle handle = (INetworkHandle) s.getSessionHandler();
							ClientInfo ci = ((ClientInfo) s.getAttribute("clientInfo"));
							log.debug("msg.getAppid()=="+msg.getAppid()+" "+"ci.getAppid()=="+ci.getAppid());
							// A message with no appid goes to any connected application; otherwise
							// the appid must match the session's, as in pushRemains.
							if (msg.getAppid() == null || 
									(msg.getAppid() != null && msg.getAppid().equals(ci.getAppid()))) {
								String outputType = (String) ci.getAttributes().get("outputType");
								
								// The button style is set before the possible MSC3 copy, so both
								// variants carry it.
								pushObject.setButtonStyle("OKCancel");

								// For MSC3 clients a new push object is built from the original
								// fields. The MSC3 next action replaces the default only when it
								// is not blank.
								if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
									MSCPushObject msc3Push = new MSCPushObject(pushObject.getPushtype(),pushObject.getMsgtype(),pushObject.getPushwapurl(),pushObject.getPushwapcontent(),Constants.OUTPUT_TYPE_MSC3);
									String _next_action = pushObject.getMsc3_next_action();
									if (StringUtils.isNotBlank(_next_action)) {
										msc3Push.set_next_action(_next_action);
									}
									msc3Push.setButtonStyle(pushObject.getButtonStyle());
									msc3Push.set_msg(pushObject.get_msg());
									msc3Push.set_show_msg(pushObject.is_show_msg());
									msc3Push.setAppid(pushObject.getAppid());
									pushObject = msc3Push;

								}

								DataPackageOut dpo = new DataPackageOut(trid++,
										(ClientInfo) s
												.getAttribute("clientInfo"));
								dpo.setCommandType(4);
								// The object takes the stored message id before it is attached to
								// the package.
								pushObject.setId(msg.getId());
								// For type 8, the next action is wrapped as if (eventCode == 1)
								// {…}, so the script runs only when that condition holds on the
								// client.
								if (msg.getMsgtype() == 8 && StringUtils.isNotEmpty(pushObject.get_next_action())) {
									pushObject.set_next_action("if (eventCode == 1) {" + pushObject.get_next_action() + "}");
								}
								dpo.setMscObject(pushObject);
								dpo.header.put("Content-Type", pushObject.getContentType());
								// A Resphref supplied by the caller takes precedence. Otherwise
								// the default points at action=pushresp with this message's id.
								if (StringUtils.isEmpty(pushObject.getResphref())) {
									dpo.header.put("Resphref", "?action=pushresp&id=" + msg.getId());
								} else {
									dpo.header.put("Resphref", pushObject.getResphref());
								}
								// After the send, isremind is saved at once, and
								// DHAPSUtils.sendAltPush is given the uid and the message id.
								handle.pushSend(s, dpo);
								msg.setIsremind(true);
								try {
									mipMsgServiceImpl.Update(msg);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (DaoException e) {
									e.printStackTrace();
								}
								log.debug("alt push内容为："+pushObject.outXml());
								log.debug("APS: User: " + user.getUsername()+ " alt sent.");							
								DHAPSUtils.sendAltPush(uid, msg.getId());
							}
						}
					}
					// These fields are set whether or not a session was found, and the finally
					// block writes them to the database.
					msg.setContenttype(pushObject.getContentType());
					msg.setIsremind(true);
					msg.setIsread(false);
				} else {
					if (pushType.equals("sms-push")) {
						SmsMessage sms = new SmsMessage();
						sms.setContent(msg.getContent());
						sms.setDestNumber(user.getMobile());
						// The SMS row id becomes the message's relation id, which links the two
						// records.
						msg.setRelationId(this.sendSms(user.getEnterpriseid(), msg.getAppid(), sms, msg));
					} else {
						if (pushType.equals("mms-push")) {
							// sendMms sets the relation id and saves the message itself.
							sendMms(msg, user, pushObject);
						} else {
							if (pushType.equals("wap-push")) {
								msg.setRelationId(this.sendWap(user.getEnterpriseid(), user.getMobile(), msg));
								log.debug("APS: User: " + user.getUsername() + "  Mobile: " + user.getMobile() + " wap push sent.");
							} else {
								if (pushType.equals("web-push")) {
								} else if (pushType.equals("emn-push")) {
									// emn-push does not deliver the content itself. It sends a
									// type 2 notice through sendEMNSms using the push object's
									// appid. Failures are printed, and the record is still saved.
									try {
										msg.setIsread(false);
										msg.setIsremind(true);
										msg.setAppid(msg.getAppid());
										sendEMNSms("2", user,pushObject.getAppid(), user.getMobile());
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (DaoException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if (pushType.equals("mail-push")){
									
								}
							}
						}
					}

				}
			}
			// no-push returns null even though createMsg has already saved the record; the finally
			// block still runs.
			if (pushType.equals("no-push")) {
				log.debug("APS: Ignore to send " + msg.getPushtype() + " to " + user.getUsername());
				MipSysLogServiceImpl.WriteLog(1, 1, "Ignore to send " + msg.getPushtype() + " to " + user.getUsername(),user.getEnterpriseid());
				return null;
			}
		
			return msg.getId();
		}finally {
			try {
				mipMsgServiceImpl.Update(msg);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
			// The send log line depends only on the time window, so it is written even when no
			// channel actually sent anything.
			if (notoutTime) {
				log.debug("APS: send " + msg.getPushtype() + " to "+ user.getUsername());
				MipSysLogServiceImpl.WriteLog(1, 1, "send " + msg.getPushtype() + " to "+ user.getUsername(), user.getEnterpriseid());				
			} else {
				log.debug("APS: Ignore to send " + msg.getPushtype() + " to " + user.getUsername() +", because the time-out");
				MipSysLogServiceImpl.WriteLog(1, 1, "Ignore to send " + msg.getPushtype() + " to " + user.getUsername() +", because the time-out",user.getEnterpriseid());
			}
		}
	}

	/**
	 * Builds and saves the MipMsg record for a push. The content is always stored as an
	 * OUTPUT_TYPE_MSC document, whatever protocol the client uses, and pushRemains converts it
	 * with TransferPushXml for MSC3 clients. A save failure is ignored, so the returned object may
	 * not be persisted.
	 */
	private MipMsg createMsg(String uid, MSCPushObject pushObject, MipSysuser user, MipBranch mipEnterpriseBranch, String pushType) {
		MipMsg msg = new MipMsg();
		msg.setIsread(false);
		msg.setAppid(pushObject.getAppid());
		msg.setIsreceipt(false);
		msg.setIsremind(false);
		msg.setTo_del(false);
		msg.setEnterpriseid(user.getEnterpriseid());
		msg.setAppid(pushObject.getAppid());
		if(mipEnterpriseBranch != null)
			msg.setEnterprisename(mipEnterpriseBranch.getBranchname());
		msg.setContent(pushObject.get_msg());
		msg.setUsername(user.getUsername());
		// A blank plugin id is recorded under a fixed default sender value.
		if(StringUtils.isBlank(pushObject.getPluginid())){
			msg.setMsgfrom("00000000000000000000000000000000");//GUID
		}else{
			msg.setMsgfrom(pushObject.getPluginid());
		}
		msg.setMsgto(uid);
		//实际发送日期为push时系统时间
		msg.setVdatetime(Calendar.getInstance());
		msg.setMsgtype(pushObject.getMsgtype());

		// 保存老版本格式push内容
		if(user.getMscVersion()==3){
			pushObject.set_next_action(pushObject.getMsc3_next_action());
		}
		MSCPushObject msc2Push = new MSCPushObject(pushObject.getPushtype(),pushObject.getMsgtype(),pushObject.getPushwapurl(),pushObject.getPushwapcontent(),Constants.OUTPUT_TYPE_MSC);
		msc2Push.set_next_action(pushObject.get_next_action());
		msc2Push.set_msg(pushObject.get_msg());
		msc2Push.set_show_msg(pushObject.is_show_msg());
		try {
			msg.setMscContent(new String(msc2Push.out(),"utf-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		msg.setWapurl(pushObject.getPushwapurl());
		log.debug("APS: statrted");
		log.debug("APS: Usertype :"+user.getUsertype());
		msg.setPushtype(pushType);
		try {
			mipMsgServiceImpl.Save(msg);
		} catch (IllegalArgumentException e) {
		} catch (DaoException e) {
		} 
		return msg;

	}
	/**
	 * When ServerConfig.hasTcCorePlugin is set, calls sendSepcAlarm with two fixed English texts
	 * on a new MasDeviceDataGetJob loaded by name, so that class is needed only at run time. Every
	 * reflective failure is printed and otherwise ignored.
	 */
	public void masAlerm(){
		if(ServerConfig.hasTcCorePlugin){
			try {
				Class cls = Class .forName("com.calvolia.mip.plugin.mas.quartz.MasDeviceDataGetJob");
				Object o = cls.newInstance();
				Method m = cls.getDeclaredMethod("sendSepcAlarm",String.class,String.class);
				m.invoke(o,"SmsMt include harm information","the harm information is included in message.it will be delete.");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 转换消息
	 * @param pushContent
	 * @return
	 * @throws Exception 
	 */
	public static Document TransferPushXml(String pushContent) throws Exception {
		// Converts an OUTPUT_TYPE_MSC push document to MSC3 and returns null when the content is
		// in any other format. If the converted script element is empty, it is filled with the
		// original msg element's nextaction attribute as CDATA, so the action is kept. A parse
		// failure propagates as DocumentException.
		Document doc3 = null;
		Document doc = DocumentHelper.parseText(pushContent);
		if(TransferUtil.getMscVersion(doc)
				.equals(Constants.OUTPUT_TYPE_MSC)){
			doc3 = TransferUtil.TransferMsc2ToMsc3(doc);
			Element e = (Element)doc3.selectSingleNode("//script");
			Element e2 = (Element)doc.selectSingleNode("//msg[@nextaction]");
			if(e!=null){
				if(!e.hasContent()){
					if(e2!=null){
						if(StringUtils.isNotEmpty(e2.attributeValue("nextaction"))){
							e.addCDATA(e2.attributeValue("nextaction"));
						}
					}
				}
			}
		}
		return doc3;
	}
	/**
	 * 验证用户
	 * @param uid
	 * @param user
	 * @return
	 */
	private boolean checkUser(String uid, MipSysuser user) {
		// Rejects the push, with a warning log, when the user is missing or disabled, when the
		// enterprise branch is missing or disabled, when the user's own branch is missing or
		// disabled, or when the iswork flag is false. The checks run in that order. A DaoException
		// from either branch lookup counts as not found.
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl)ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		if (user == null) {
			log.warn("APS: User: " + uid
					+ " can not be found push reject.");
			return false;
		}
		if (!user.isEnable()) {
			log.warn("APS: User: " + user.getUsername()
					+ " disabled push reject.");
			return false;
		}
		MipBranch mipBranch = null;
		try {
			mipBranch = mipBranchServiceImpl.findMipBranchByID(user.getEnterpriseid());
		} catch (DaoException e) {
		}
		if (mipBranch == null) {
			log.warn("APS: User: "
					+ user.getUsername()
					+ " Enterprise can not be found push reject.");
			return false;
		}
		if (!mipBranch.getEnable()) {
			log.warn("APS: User: " + user.getUsername()
					+ " Enterprise " + mipBranch.getBranchname()
					+ " disabled push reject.");
			return false;
		}
		try {
			mipBranch = mipBranchServiceImpl.findMipBranchByID(user.getBranchid());
		} catch (DaoException e) {
		}
		if (mipBranch == null) {
			log.warn("APS: User: " + user.getUsername()
					+ " Branch can not be found push reject.");
			return false;
		}
		if (!mipBranch.getEnable()) {
			log.warn("APS: User: " + user.getUsername()
					+ " Branch " + mipBranch.getBranchname()
					+ " disabled push reject.");
			return false;
		}
		if (!user.isIswork()) {
			log.warn("APS: User: " + user.getUsername()
					+ " is not worked push reject.");
			return false;
		}
		return true;
	}
	/**
	 * 
	 * @param type 1=altpush,2=polpush
	 * @param user
	 * @param rcvMobileSingle
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 * @throws IOException 
	 */
	public void sendEMNSms(String type,MipSysuser user, String appID, String rcvMobileSingle) throws IllegalArgumentException, DaoException, IOException{
		// Builds a notice for the user's device and sends it as a text SMS, a binary SMS or an
		// APNS notification, chosen by mscVersion and the operating system name stored on the
		// user. The client id and the appid come from map data, each with a fallback.
		MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		String brewId = mipMapDataServiceImpl.showMipMapDataValueByKey("EMA_BREW_CLIENT_ID");
		int mscVersion = user.getMscVersion();
		// A missing client id falls back to a fixed default.
		if(StringUtils.isEmpty(brewId)){
			brewId = "88888888";
		}
		String appid = mipMapDataServiceImpl.showMipMapDataValueByKey("EMA_BREW_CLIENT_APPID");
		// MSC3 users always use the caller's appID, blank or not, and a blank one is rejected just
		// below. Other versions use the configured appid, which defaults to MSC.
		if(mscVersion == 3) {
			appid = appID;
		} else {
			if(StringUtils.isEmpty(appid)){
				appid = "MSC";
			}
		}		
		if(mscVersion == 3 && StringUtils.isBlank(appID)){
			throw new IllegalArgumentException("请配置功能模块的业务系统！");
		}
		log.debug("brewId:" + brewId);
		log.debug("appid:" + appid);
		String smscontent = "";
		log.debug("===================>type:" + type);		
		log.debug("===================>MscVersion:" + mscVersion);
		String operation = user.getOperatingSysuser();
		log.debug("====================>OperatingSysuser:" + operation);
		int applength = appid.length();
		String appstrlen = "";
		// Builds the two-digit length field for the text form; for example, appid MSC gives 03.
		if (applength < 10) {
			appstrlen = "0" + applength;
		}
		int udhi = 0x01;
		// The operating system string picks the encoding: a name listed in Constants.textEMNsms
		// gives text, one in Constants.binaryEMNsms gives binary, and one containing iphone in any
		// case gives APNS. The branches test these in that order, so a text match wins.
		boolean textMsgFlag = Constants.textEMNsms.contains(operation);
		boolean binaryMsgFlag = Constants.binaryEMNsms.contains(operation);
		boolean iphoneMsgFlag = operation.toLowerCase().indexOf("iphone")>=0;
		if (type.equals("2")) {
			// The shared text sequence is written as four lowercase hex digits. For example, 26
			// becomes 1a, padded to 001a.
			int sequenceNum = Constants.SEQUENCE_TEXT_NUM;
			String hexStr = Integer.toHexString(sequenceNum);
			StringBuffer sbu = new StringBuffer();
			for (int k = 0; k < (4 - hexStr.length()); k++) {
				sbu.append("0");
			}
			sbu.append(hexStr); 
			if (mscVersion == 3 && textMsgFlag) {//文本方式
				// For example, with brewId B, sequence 001a and appid MSC, type 2 yields
				// //BREW:B001a01010003MSC.
				smscontent = new StringBuilder("//BREW:").append(brewId).append(sbu.toString()).append("0101").append("00").append(appstrlen).append(appid).toString();
				//流水加1并判断是否进行清零
				if (sequenceNum == 0xffff) {
					Constants.SEQUENCE_TEXT_NUM = 0;
				} else {
					Constants.SEQUENCE_TEXT_NUM = ++sequenceNum;
				}
				// Sent as ASCII with no UDH. Wrapping the counter from 0xffff back to 0 keeps it
				// within four hex digits.
				smsSend(user.getEnterpriseid(), appid, rcvMobileSingle, 0, smscontent.getBytes(), 0, "",smscontent);
				log.debug("******************smscontent:" + smscontent);
			} else if(mscVersion == 3 && binaryMsgFlag) {//二进制方式
				// The binary form writes fixed header bytes, the two sequence bytes and more fixed
				// bytes, then the appid length as one byte and the appid bytes. It is sent with
				// udhi set and format 4, so smsSend Base64-encodes it as Binary.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[]{0x06});
				out.write(0x05);
				out.write(0x04);
				out.write(new byte[]{0x3e,(byte)0x80});
				out.write(new byte[]{0x23,(byte)0xf0});
				byte wdpHead[] = new byte[2];
			    wdpHead[1] ='N';
				out.write(wdpHead);
				byte hightValue =  Constants.SEQUENCE_BINARY_NUM_HIGHT;
				byte lowValue  =  Constants.SEQUENCE_BINARY_NUM_LOW;
				out.write(new byte[]{hightValue,lowValue});				
				// The shared binary sequence is advanced only after its current bytes have been
				// written.
				Constants.SEQUENCE_BINARY_NUM_LOW++;
				if (Constants.SEQUENCE_BINARY_NUM_LOW > 0xff) {
					Constants.SEQUENCE_BINARY_NUM_HIGHT++;
					Constants.SEQUENCE_BINARY_NUM_LOW = 0;
					if (Constants.SEQUENCE_BINARY_NUM_HIGHT > 0xff) {
						Constants.SEQUENCE_BINARY_NUM_HIGHT = 0;
					}
				}
				out.write(new byte[]{0x01,0x01});
				out.write(0x00);
				int appserial = 0x00;
				for (int j = 0 ; j < applength; j++) {
					appserial++;
				}
				// After the loop appserial equals the appid length and is written as its low byte;
				// for example, MSC gives 3.
				out.write(appserial);
			    out.write(appid.getBytes());
				smscontent = Base64Helper.base64Encode(out.toByteArray());
				smsSend(user.getEnterpriseid(), appid, rcvMobileSingle, udhi, out.toByteArray(), 4, "",smscontent);
				out.flush();
				out.close();
				log.debug("******************smscontent:" + smscontent);
			} else if (mscVersion ==  3 && iphoneMsgFlag) {//苹果iphone
				try {
					String token = "";
					// The APNS token comes from the user's extension record. Without that record
					// nothing is sent and only a debug line is written. Any failure is logged and
					// otherwise ignored.
					MipSysuserExtention userExt = mipSysuserExtentionServiceImpl.findMipSysuserExtentionByUserId(user.getId());
					if (null != userExt) {
						token = userExt.getToken();
						ApnsSSLSocket.getApnsSSLSocket().sendMessage(MipUi.get("miplib_ServerPushServiceImpl_45"), token,appid, "00");
						log.debug("iPhone or iPad " + MipUi.get("miplib_ServerPushServiceImpl_45") +": link apns end" + " appId=" + appid + " token=" + token);
					}else{
						log.debug("iPhone or iPad "+ MipUi.get("miplib_ServerPushServiceImpl_45")+": token is null");
					}
				} catch (Exception e) {
					log.error("iPhone or iPad "+MipUi.get("miplib_ServerPushServiceImpl_45")+" exception:");
					e.printStackTrace();
				}
			} else if(mscVersion == 2) {
				// The MSC2 form is //brew:<brewId>:<appid>:n, sent as plain text.
				smscontent = new StringBuilder("//brew:").append(brewId).append(":").append(appid).append(":n").toString();
				smsSend(user.getEnterpriseid(), appid, rcvMobileSingle, 0, smscontent.getBytes(), 0, "",smscontent);
				log.debug("******************smscontent:" + smscontent);
			}
		}
		if (type.equals("1")) {
			int sequenceNum = Constants.SEQUENCE_TEXT_NUM;
			String hexStr = Integer.toHexString(sequenceNum);
			StringBuffer sbu = new StringBuffer();
			for (int k = 0; k < (4 - hexStr.length()); k++) {
				sbu.append("0");
			}
			sbu.append(hexStr);
			if (mscVersion == 3 && textMsgFlag) {
				// Same layout as the type 2 text form, with 01 in place of 00.
				smscontent = new StringBuilder("//BREW:").append(brewId).append(sbu.toString()).append("0101").append("01").append(appstrlen).append(appid).toString();
				if (sequenceNum == 0xffff) {
					Constants.SEQUENCE_TEXT_NUM = 0;
				} else {
					sequenceNum++;
					Constants.SEQUENCE_TEXT_NUM = sequenceNum;
				}
				log.debug("流水号：" + Constants.SEQUENCE_TEXT_NUM);
				smsSend(user.getEnterpriseid(), appid, rcvMobileSingle, 0, smscontent.getBytes(), 0, "",smscontent);
				log.debug("******************smscontent:" + smscontent);
			} else if(mscVersion == 3 && binaryMsgFlag) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[]{0x06});
				out.write(0x05);
				out.write(0x04);
				out.write(new byte[]{0x3e,(byte)0x80});
				out.write(new byte[]{0x23,(byte)0xf0});
				byte wdpHead[] = new byte[2];
			    wdpHead[1] ='N';
				out.write(wdpHead);
				byte hightValue =  Constants.SEQUENCE_BINARY_NUM_HIGHT;
				byte lowValue  =  Constants.SEQUENCE_BINARY_NUM_LOW;
				out.write(new byte[]{hightValue,lowValue});
				Constants.SEQUENCE_BINARY_NUM_LOW++;
				if (Constants.SEQUENCE_BINARY_NUM_LOW > 0xff) {
					Constants.SEQUENCE_BINARY_NUM_HIGHT++;
					Constants.SEQUENCE_BINARY_NUM_LOW = 0;
					if (Constants.SEQUENCE_BINARY_NUM_HIGHT > 0xff) {
						Constants.SEQUENCE_BINARY_NUM_HIGHT = 0;
					}
				}
				out.write(new byte[]{0x01,0x01});
				// This byte, 0x01 in place of 0x00, is the only difference from the type 2 binary
				// form.
				out.write(0x01);
				int appserial = 0x00;
				for (int j = 0 ; j < applength; j++) {
					appserial++;
				}
				out.write(appserial);
			    out.write(appid.getBytes());
				smscontent = Base64Helper.base64Encode(out.toByteArray());
				smsSend(user.getEnterpriseid(), appid, rcvMobileSingle, udhi, out.toByteArray(), 4, "",smscontent);
				out.flush();
				out.close();
				log.debug("******************smscontent:" + smscontent);
			} else if (mscVersion ==  3 && iphoneMsgFlag) {
				try {
					String token = "";
					MipSysuserExtention userExt = mipSysuserExtentionServiceImpl.findMipSysuserExtentionByUserId(user.getId());
					if (null != userExt) {
						token = userExt.getToken();
						// Type 1 passes 01 to the APNS sender where type 2 passes 00.
						ApnsSSLSocket.getApnsSSLSocket().sendMessage(MipUi.get("miplib_ServerPushServiceImpl_46"), token, appid, "01");
						log.debug("iPhone或iPad "+MipUi.get("miplib_ServerPushServiceImpl_46")+": link apns end"+" appId=" + appid + " token=" + token);
					}else{
						log.debug("iPhone or iPad "+MipUi.get("miplib_ServerPushServiceImpl_46")+": token is null");
					}
				} catch (Exception e) {
					log.error("iPhone or iPad "+MipUi.get("miplib_ServerPushServiceImpl_46")+" exception:");
					e.printStackTrace();
				}
			} else if(mscVersion == 2){
					smscontent  = new StringBuilder("//brew:").append(brewId).append(":").append(appid).append(":b:").append( MD5Helper.generateMD5HexString(new StringBuilder(String.valueOf(user.getUsername())).append(",socket://").append(ServerConfig.serverip).append(":").append(ServerConfig.socketConfig.getMipserverport()).toString())).toString();
					smsSend(user.getEnterpriseid(), appid, rcvMobileSingle, 0x01, smscontent.getBytes(), 0x04, "",smscontent);
					log.debug("******************smscontent:" + smscontent);
			}
		}
		if (type.equals("0")) {
			if(mscVersion == 3 && (operation.equals("WM") || operation.equals("BREW") || operation.equals("WS"))) {

			}else if(mscVersion == 3 && ( operation.equals("SU") ||
						operation.equals("JV") || operation.equals("S6"))) {
			}else{
				String serverip = ServerConfig.serverip;
				String enablevpdn = mipMapDataServiceImpl.showMipMapDataValueByKey("vpdn_enable");
				if(enablevpdn.equals("true") || enablevpdn.equals("TRUE")){
					serverip = mipMapDataServiceImpl.showMipMapDataValueByKey("vpdn_addr");
				}
				
				smscontent = new StringBuilder("//brew:").append(brewId).append(":")
						.append(appid).append(":s:socket://").append(serverip)
						.append(":").append(ServerConfig.socketConfig.getMipserverport())
						.toString();
			}
		}
	}
	/**
	 * Returns 0 when the current time is inside the window and 0x80 when it is outside. Days use
	 * Calendar numbering, Sunday 1 to Saturday 7. A start and end of -1 allow every day, and an
	 * end before the start wraps across Saturday to Sunday; for example, 6 to 2 allows Friday to
	 * Monday. Times are H:mm strings split at the colon.
	 */
	private int processPushTimeFilter(int startDay, int endDay, String startTime, String endTime){
		int result = 0;
		
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int day_of_week = c.get(Calendar.DAY_OF_WEEK);
		
		byte dayFlags = 0;
		if (startDay == -1 && endDay == -1) {
			dayFlags = 1;
		} else if (endDay >= startDay) {
			if ((startDay <= day_of_week) && (day_of_week <= endDay)) {
				dayFlags = 1;
			} else {
				dayFlags = 0;
			}
		} else {
			if ((startDay <= day_of_week) && (day_of_week <= 7)) {
				dayFlags = 1;
			} else if ((1 <= day_of_week) && (day_of_week <= endDay)) {
				dayFlags = 1;
			} else {
				dayFlags = 0;
			}
		}
		
		if (dayFlags == 1) {
			int pos = startTime.indexOf(":");
			int startHour = Integer.parseInt(startTime.substring(0, pos));
			int startMinute = Integer.parseInt(startTime.substring(pos + 1));
			pos = endTime.indexOf(":");
			int endHour = Integer.parseInt(endTime.substring(0, pos));
			int endMinute = Integer.parseInt(endTime.substring(pos + 1));
			// Both ends are inclusive to the minute. For example, in an 8:00 to 18:00 window,
			// 18:00 passes, while at 18:05 the hour equals the end hour and 5 is greater than 0,
			// so the 0x80 bit is set.
			if (startHour <= endHour) {
				if (hour >= startHour && hour <= endHour) {
					if (hour == startHour && minute < startMinute) {
						result |= 0x0080;
					} else {
						if (hour == endHour && minute > endMinute) {
							result |= 0x0080;
						}
					}
				} else {
					result |= 0x0080;
				}
				// 起止时间相同时不过滤
				if(startHour == endHour && startMinute == endMinute){
					result = 0;
				}
			}
		} else {
			result |= 0x0080;
		}
		
		return result;
	}
	
	
	/**
	 * Sends the push text as a one-part MMS to the user's mobile and records it as a MipMmsData
	 * row. The text is pushwapcontent, or _msg when that is empty, followed by a localized suffix.
	 */
	private void sendMms(MipMsg msg,MipSysuser user,MSCPushObject pushObject) {
		DHMMSObject obj = new DHMMSObject();
		List<DHMMSubContent> contentlist = new ArrayList<DHMMSubContent>();
		List<String> to = new ArrayList<String>();
		to.add(user.getMobile());
		DHMMSubContent content = new DHMMSubContent();
		String message = pushObject.getPushwapcontent();
		if(StringUtils.isEmpty(message)) {
			message = pushObject.get_msg();
		}
		content.setText(message + MipUi.get("miplib_ServerPushServiceImpl_43"));
		content.setTime(1000);
		contentlist.add(content);                          
		// The SMIL declares title and author metadata, five layout regions and one 3000 ms par
		// holding the text part 1.txt.
		Document doc = DocumentHelper.createDocument();  
		Element rootElem1 = doc.addElement("smil");
		Element headElem = rootElem1.addElement("head");
		Element metaElem = headElem.addElement("meta");
		metaElem.addAttribute("name", "title");
		metaElem.addAttribute("content", "mms");
		Element metaElem1 = headElem.addElement("meta");
		metaElem1.addAttribute("name", "author");
		metaElem1.addAttribute("content", "mipserver");
		Element layoutElem = headElem.addElement("layout");
		Element rlElem = layoutElem.addElement("root-layout");
		rlElem.addAttribute("width", "100%");
		rlElem.addAttribute("height", "100%");
		Element txttopregionElem = layoutElem.addElement("region");
		txttopregionElem.addAttribute("id","txt_top");
		txttopregionElem.addAttribute("width","100%");
		txttopregionElem.addAttribute("height","16%");
		txttopregionElem.addAttribute("left","0");
		txttopregionElem.addAttribute("top","0");
		txttopregionElem.addAttribute("fit","scroll");
	    Element txtbottomregionElem = layoutElem.addElement("region");
	    txtbottomregionElem.addAttribute("id","txt_bottom");
	    txtbottomregionElem.addAttribute("width","100%");
	    txtbottomregionElem.addAttribute("height","16%");
	    txtbottomregionElem.addAttribute("left","0");
	    txtbottomregionElem.addAttribute("top","84%");
	    txtbottomregionElem.addAttribute("fit","scroll");
	    Element topimageregionElem = layoutElem.addElement("region");
	    topimageregionElem.addAttribute("id","img_top");
	    topimageregionElem.addAttribute("width","100%");
	    topimageregionElem.addAttribute("height","84%");
	    topimageregionElem.addAttribute("left","0");
	    topimageregionElem.addAttribute("top","0");
	    topimageregionElem.addAttribute("fit","fill");
	    Element buttomimageregionElem = layoutElem.addElement("region");
	    buttomimageregionElem.addAttribute("id","img_bottom");
	    buttomimageregionElem.addAttribute("width","100%");
	    buttomimageregionElem.addAttribute("height","84%");
	    buttomimageregionElem.addAttribute("left","0");
	    buttomimageregionElem.addAttribute("top","16%");
	    buttomimageregionElem.addAttribute("fit","fill");
	    Element allregionElem = layoutElem.addElement("region");
	    allregionElem.addAttribute("id","all");
	    allregionElem.addAttribute("width","100%");
	    allregionElem.addAttribute("height","100%");
	    allregionElem.addAttribute("left","0");
	    allregionElem.addAttribute("top","0");
	    allregionElem.addAttribute("fit","fill");
	    Element bodyElem = rootElem1.addElement("body");
	    Element parElem = bodyElem.addElement("par").addAttribute("dur", "3000ms");
	    parElem.addElement("text").addAttribute("src","1.txt").addAttribute("region","Text");
		obj.setSmil(doc);
		obj.setTo(to);
		obj.setSubject(MipUi.get("miplib_ServerPushServiceImpl_42"));
		obj.setType(1);
		obj.setContents(contentlist);
		obj.setEnterpriseid(user.getEnterpriseid());          
		MipMmsData mmsData = new MipMmsData();
		try {
			mmsData.setContent( DHMMSUtil.DHMMSObject2Mime(obj));
		} catch (DHMMSSendException e1) {
			e1.printStackTrace();
		}
		mmsData.setMobile(to.get(0));
		mmsData.setAppID("");
		mmsData.setAppName("");		
		mmsData.setRequestTime(Calendar.getInstance());
		mmsData.setStateFlag(1);
		mmsData.setEnterpriseid(obj.getEnterpriseid());
		mmsData.setMmsCount(1);
		// The row is created before sending so that its id can be set on the MMS object. It is
		// then updated with the router's result, or with server state 789 and the error text if
		// sending fails.
		try {
			mipMmsDataServiceImpl.create(mmsData);
			obj.setId(mmsData.getId());
			try {
				MmsSendResult result = ApsRouter.getApsRouter(user.getEnterpriseid()).sendMms(obj);
				mmsData.setSendTime(result.getSendTime());
				mmsData.setSubmitTime(result.getSubmitTime());
				mmsData.setMmsServerState(result.getMmsServerState());
				mmsData.setMmsUserState(result.getMmsUserState());
				mmsData.setErrDesc(result.getErrDesc());
				mmsData.setMessageId(result.getMessageId());
			} catch (DHMMSSendException e) {
				log.warn("send mms Failed ，"+e.getMessage());
				mmsData.setMmsServerState(789);
				mmsData.setErrDesc(e.getMessage());
			} catch (IllegalArgumentException e) {
				log.warn("send mms Failed ，"+e.getMessage());
				mmsData.setMmsServerState(789);
				mmsData.setErrDesc(e.getMessage());				
			} catch (NoRouteExcetion e) {
				log.warn("send mms Failed ，没有找到可用彩信路由！");
				mmsData.setMmsServerState(789);
				mmsData.setErrDesc(MipUi.get("miplib_ServerPushServiceImpl_44"));
			}
			mipMmsDataServiceImpl.update(mmsData);
		} catch (DaoException e2) {
			e2.printStackTrace();
		}	
		// The MMS row id becomes the message's relation id, and the message is saved as reminded.
		msg.setRelationId(mmsData.getId());
		msg.setIsremind(true);
		try {
			mipMsgServiceImpl.Update(msg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ALT PUSH 接收响应
	 * @param msgIdSequence
	 */
	public void pushResp(String msgIdSequence) {
		// Takes a comma-separated list of message ids; for example, a,b gives two
		// acknowledgements. For each id it notifies DHAPSUtils, marks the stored message read with
		// a completion time, and passes the id to the sending plugin through respAps. A failure on
		// one id is printed, and the loop continues with the next.
		if (!StringUtils.isEmpty(msgIdSequence)) {
			// Uses the message service from the bean factory rather than the injected field.
			MipMsgServiceImpl mipMsgServiceImpl = (MipMsgServiceImpl) ServerConfig.beanFacotry.getBean("mipMsgServiceImpl");
			String[] ids = msgIdSequence.split(",");
			for (String id : ids) {
				DHAPSUtils.receivePushResp(id);
				try {
					MipMsg msg = mipMsgServiceImpl.GetInstance(id);
					IPlugin iPlugin = null;
					log.debug("ALT PUSH 通知插件:\t" + msg.getMsgfrom() + " id: "+ msgIdSequence);
					iPlugin = InterfaceUtils.getIPlugins(msg.getMsgfrom());
					if (msg != null) {
						msg.setCompletetime(Calendar.getInstance());
						msg.setIsread(true);
						mipMsgServiceImpl.Update(msg);
					}
					if (iPlugin != null) {
						iPlugin.respAps(msg.getId());
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * Maps a message type to a channel name: 1, 2 and 3 give ip-push, 4 gives sms-push, 5
	 * mms-push, 6 wap-push and 7 mail-push. Anything else gives no-push; for example, type 0 gives
	 * no-push, so push saves the record and returns null.
	 */
	private String pushTypeConvert(int pushtype){
		if(pushtype == 2 ||
				pushtype == 3 ||
				pushtype == 1){
			return "ip-push";
		}else if(pushtype == 4){
			return "sms-push";
		}else if(pushtype == 5){
			return "mms-push";
		}else if(pushtype == 7){
			return "mail-push";
		}else if(pushtype == 6){
			return "wap-push";
		}
	
		return "no-push";
	}

}
