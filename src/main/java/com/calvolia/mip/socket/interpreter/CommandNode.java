/*
 * Base for command handlers that each take one incoming DataPackage, its network handle and Cindy
 * session, and reply through handle.SocketSend. The constructor picks the reply format once:
 * "MSC3" when the package carries a non-empty _MSC_CMD_ value, "MSC" otherwise. It also records
 * that format in the client info so later code can read it. Subclasses implement execute and build
 * replies with msgBox or sendBinary, which copy the request's transaction id and command type into
 * a DataPackageOut so the client can match reply to request. sessionSync copies client state onto
 * an HTTP response only when the handle is the MSC3 HTTP one.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.service.impl.MemcachedServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MSC3HttpNetworkHandle;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.CookieUtil;
import com.calvolia.mip.util.DhServerNameUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 命令节点基类
 *文件名称：CommandNode.java
 *
 */
public abstract class CommandNode {
	/**
	 * Built from getClass, so each subclass logs under its own class name.
	 */
	protected Logger log = Logger.getLogger(getClass());
	
	protected DataPackage dp;
	
	protected INetworkHandle handle;
	
	protected Session session;
	
	/**
	 * Defaults to "MSC"; it is the key MSCServerMsgFactory uses, in msgBox and in subclasses, to
	 * choose the server-message form.
	 */
	protected String outputType = "MSC";
	
	public CommandNode(DataPackage dp,INetworkHandle handle,Session session){
		this.dp = dp;
		this.handle = handle;
		this.session = session;
		if(dp!=null && StringUtils.isNotEmpty(dp.getContentString("_MSC_CMD_"))){
			outputType = "MSC3";
		}
		// session must be non-null here; if the clientInfo attribute is absent, the format is kept
		// only in this node.
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		if(ci!=null){
			ci.getAttributes().put("outputType", outputType);
		}
	}
	
	public abstract void execute();

	public DataPackage getDp() {
		return dp;
	}

	public void setDp(DataPackage dp) {
		this.dp = dp;
	}

	public INetworkHandle getHandle() {
		return handle;
	}

	public void setHandle(MSCNetworkHandle handle) {
		this.handle = handle;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
	
	public void msgBox(INetworkHandle handle,Session session,DataPackage dp,ClientInfo ci,boolean isshowMsg,
			boolean isactionsuccess,String msg,String nextaction){
		 DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		 dpo.setCommandType(dp.getCommandType());
		 MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
		 returnMsg.set_show_msg(isshowMsg);
		 returnMsg.set_isactionsucces(isactionsuccess);
		 if(!StringUtils.isEmpty(msg)){
			 returnMsg.set_msg(msg); 
		 }
		 if(!StringUtils.isEmpty(nextaction)){
			 returnMsg.set_next_action(nextaction);
		 }else{
			 // A null or empty next action is sent as "" rather than left unset.
			 returnMsg.set_next_action("");
		 }
		 dpo.setMscObject(returnMsg);
		 handle.SocketSend(session, dpo);
		 
	}
	/**
	 * 发送二进制消息
	 * @param content
	 * @param ci
	 */
	public void sendBinary(String content,ClientInfo ci)
	{
		try {
			// UTF-8 is always supported by the JVM, so the catch only satisfies the checked
			// exception.
			sendBinary(content.getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送二进制消息
	 * @param byteContent
	 * @param ci
	 */
	public void sendBinary(byte[] byteContent,ClientInfo ci)
	{
		MSCBinaryObject bins = new MSCBinaryObject();
		bins.setBinary(byteContent);
		
		DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
		dps.setCommandType(dp.getCommandType());
		dps.setMscObject(bins);
		
		handle.SocketSend(session, dps);
	}
	
	/**
	 * 会话信息同步
	 * @param session
	 */
	public void sessionSync(Session session)
	{
		//会话信息同步
		if(handle instanceof MSC3HttpNetworkHandle)
		{
			try{
				HttpServletResponse response =(HttpServletResponse) session.getAttribute("httpResponse");
				// Both the response and the client info must already be stored on the session;
				// otherwise nothing is synced.
				if(response != null && session.getAttribute("clientInfo")!=null)
				{
					ClientInfo _client = null;
					_client = (ClientInfo)session.getAttribute("clientInfo");
					response.setHeader("X-WAP-PHONETYPE", _client.getMobileType());
					if (StringUtils.isNotEmpty(_client.getUid()) && 
							DhServerNameUtils.isCloud) {
						HttpServletRequest request = (HttpServletRequest) session.getAttribute("httpRequest");
						if(request.getSession()!= null)
						{
							// The servlet session id becomes both the client-id cookie and the
							// cache key, so a later request carrying that cookie can look up this
							// ClientInfo.
							CookieUtil.setCookie(request, response, Constants.CLIENTID, request.getSession().getId(), 20);
							// Expiry is now plus 20*60*1000 = 1,200,000 ms, that is 20 minutes.
							MemcachedServiceImpl.getInstance().add(request.getSession().getId(), _client, new Date(System.currentTimeMillis()+20*60*1000));
						}
					}
				}
			}catch(Exception e)
			{
				// Any failure here is printed and ignored, so syncing never aborts the command
				// itself.
				e.printStackTrace();
			}
		}
	}
}
