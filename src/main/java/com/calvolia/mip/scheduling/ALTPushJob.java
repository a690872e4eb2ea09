/*
 * A Quartz job that delivers pending alert pushes. For each message id in DHAPSUtils.pushMap whose
 * user has a live socket session, it loads the message, turns the content into XML and sends it as
 * a command-type-4 package. Content that cannot be made into XML is reported through
 * DHAPSUtils.receivePushResp and marked read. Users without a session are left in the map for a
 * later run.
 */
package com.calvolia.mip.scheduling;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.aps.util.ALTPushObj;
import com.calvolia.mip.aps.util.DHAPSUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.util.Constants;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import net.sf.cindy.Session;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ALTPushJob implements Job {
	/**
	 * The transaction id counter starts at 1000 for each instance and goes up by one for each
	 * package built.
	 */
	private volatile int trid = 1000;
	private static Logger log = Logger.getLogger(ALTPushJob.class);

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader)ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		MipMsgServiceImpl mipMsgServiceImpl = (MipMsgServiceImpl) ServerConfig.beanFacotry.getBean("mipMsgServiceImpl");
		Iterator<String> it = DHAPSUtils.pushMap.keySet().iterator();
		while(it.hasNext()){
			String msgId = it.next();
			ALTPushObj obj = (ALTPushObj) DHAPSUtils.pushMap.get(msgId);
			String uid = obj.getUid();
			// Sessions are looked up by user id; a null result means the user is not connected,
			// and the entry is left untouched.
			Session s = serviceLoader.getSession(uid);
			if(s!=null){
				INetworkHandle handle  = (INetworkHandle)s.getSessionHandler();
				try {
					MipMsg msg =mipMsgServiceImpl.GetInstance(msgId);
					if(msg!=null){
						ClientInfo ci = (ClientInfo)s.getAttribute("clientInfo");
						String outputType = (String)ci.getAttributes().get("outputType");
						String pushContent = msg.getMscContent();
						Document pushxml= null;
						try {
							// A parse failure only prints the error and leaves pushxml null. The
							// MSC3 branch may replace that value; otherwise the null check below
							// drops the message.
							pushxml = DocumentHelper.parseText(pushContent);
						} catch (DocumentException e2) {
							e2.printStackTrace();
						}
						// For MSC3 clients, the raw content is converted by ServerPushServiceImpl
						// instead of being used as parsed.
						if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
							try {
								pushxml = ServerPushServiceImpl.TransferPushXml(pushContent);
							} catch (Exception e) {
								log.warn(msg.getId()+" 的push内容非法，放弃此push! ",e);
								DHAPSUtils.receivePushResp(msgId);
								msg.setIsread(true);
								mipMsgServiceImpl.Update(msg);
								continue;
							}
						}
						if(pushxml==null){
							log.warn(msg.getId()+" push content is not valid XML, push dropped.");
							DHAPSUtils.receivePushResp(msgId);
							msg.setIsread(true);
							mipMsgServiceImpl.Update(msg);
							continue;
						}
						// The root element carries the message id, which matches the Resphref
						// header below: id 42 gives ?action=pushresp&id=42.
						pushxml.getRootElement().addAttribute("id", msg.getId());
						DataPackageOut dpo = new DataPackageOut(trid++,(ClientInfo)s.getAttribute("clientInfo"));
						dpo.setCommandType(4);
						MSCBinaryObject pushObject = new MSCBinaryObject();
						try {
							// UTF-8 is always supported by Java, so this catch never runs and the
							// body is the XML's UTF-8 bytes.
							pushObject.setBinary(pushxml.asXML().getBytes("utf-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						dpo.setMscObject(pushObject);
						dpo.header.put("Content-Type", msg.getContenttype());
						dpo.header.put("Resphref", "?action=pushresp&id="+msg.getId());
						// With no handler the package is not sent, yet the message is still
						// updated and sendAltPush is still called.
						if(handle!=null){
							handle.pushSend(s, dpo);
						}
						try {
							mipMsgServiceImpl.Update(msg);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (DaoException e) {
							e.printStackTrace();
						}
						log.debug("APS: User: " +uid+" alt sent.");
						DHAPSUtils.sendAltPush(uid, msgId);
					}
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (DaoException e1) {
					e1.printStackTrace();
				}
			}
			
		}
	}

}
