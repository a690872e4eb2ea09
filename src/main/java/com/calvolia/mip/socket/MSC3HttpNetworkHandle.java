/*
 * Network handler for HTTP clients. Each cindy Session carries "httpRequest", "httpResponse" and
 * "clientInfo" attributes. SocketSend and pushSend write a DataPackageOut to the stored response.
 * In cloud mode with memcached enabled, they also refresh a client-id cookie and cache the
 * ClientInfo under the HTTP session id. addSession keeps one session per uid in the socket
 * loader's map and evicts an older, different session with a go-to-login message. removeSession
 * unregisters a session only if it is still the one mapped to that uid.
 */
package com.calvolia.mip.socket;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.impl.MemcachedServiceImpl;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipSfpUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.CookieUtil;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.web.MSC3HttpInteface;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.cindy.Session;
import net.sf.cindy.SessionHandler;
import net.sf.cindy.SessionHandlerAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MSC3HttpNetworkHandle extends SessionHandlerAdapter implements INetworkHandle
{

    Logger log = Logger.getLogger(MSC3HttpNetworkHandle.class);

    /**
     * Overwritten from the bean factory on every getMipServerLoader call, so it is never read
     * directly.
     */
    private MipMainSocketServerLoader mipServerLoader;

    @Override
    public void SocketSend(Session session, DataPackageOut dpo)
    {

        try
        {
            // Without a stored response nothing is written, but the package is still disposed at
            // the end.
            HttpServletResponse response = (HttpServletResponse) session.getAttribute("httpResponse");
            if (response != null)
            {

                if (session.getAttribute("clientInfo") != null)
                {
                    ClientInfo _client = null;
                    _client = (ClientInfo) session.getAttribute("clientInfo");
                    response.setHeader("X-WAP-PHONETYPE", _client.getMobileType());


                    // The cookie and the memcached entry are refreshed only for a client with a
                    // uid while in cloud mode.
                    if(StringUtils.isNotEmpty(_client.getUid()) && DhServerNameUtils.isCloud)
                    {
                        HttpServletRequest request = (HttpServletRequest) session.getAttribute("httpRequest");
                        if(request.getSession() != null && MSC3HttpInteface.isUseMemcachedb)
                        {
                            CookieUtil.setCookie(request, response, Constants.CLIENTID, request.getSession().getId(), 20);
                            MemcachedServiceImpl.getInstance().delete(request.getSession().getId());
                            // The ClientInfo is deleted and then re-added under the HTTP session
                            // id, expiring 1000 * 60 * 20 ms, which is 20 minutes, from now.
                            MemcachedServiceImpl.getInstance().add(request.getSession().getId(), _client, new Date(System.currentTimeMillis() + 1000 * 60 * 20));
                        }
                    }

                }

                response.setCharacterEncoding("utf-8");

                // Normal responses are written with both the request and the response. pushSend
                // writes through outwapandmsc3push with only the response.
                dpo.outwap((HttpServletRequest) session.getAttribute("httpRequest"), response);

            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Dispose runs after the catch, so the package is released both on success and when an
        // exception is caught.
        dpo.dispose();
    }



    @Override
    public void pushSend(Session session, DataPackageOut dpo)
    {
        try
        {
            HttpServletResponse response = (HttpServletResponse) session.getAttribute("httpResponse");

            if (response != null)
            {
            	if (session.getAttribute("clientInfo") != null)
                {
            		ClientInfo _client = (ClientInfo) session.getAttribute("clientInfo");
                	response.setHeader("X-WAP-PHONETYPE", _client.getMobileType());


                    if(StringUtils.isNotEmpty(_client.getUid()) && DhServerNameUtils.isCloud)
                    {
                        HttpServletRequest request = (HttpServletRequest) session.getAttribute("httpRequest");
                        if(request != null && MSC3HttpInteface.isUseMemcachedb)
                        {
                            CookieUtil.setCookie(request, response, Constants.CLIENTID, request.getSession().getId(), 20);
                            MemcachedServiceImpl.getInstance().delete(request.getSession().getId());
                            MemcachedServiceImpl.getInstance().add(request.getSession().getId(), _client, new Date(System.currentTimeMillis() + 1000 * 60 * 20));
                        }
                    }
                }
                response.setCharacterEncoding("utf-8");
                dpo.outwapandmsc3push(response,true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        dpo.dispose();
    }

    public MipMainSocketServerLoader getMipServerLoader()
    {
        // The loader bean is looked up again on every call instead of being cached.
        mipServerLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
        return mipServerLoader;
    }

    public void addSession(String uid, Session session)
    {

        // The first session for a uid is registered as it is.
        if (!this.getMipServerLoader().getSessions().containsKey(uid))
        {
            this.getMipServerLoader().getSessions().put(uid, session);
        }
        else
        {

        	Session oldsession = this.getMipServerLoader().getSessions().get(uid);
        	// The same session registering again is treated as a reused channel, so it is kept and
        	// nothing is closed.
        	if(session.equals(oldsession)){
        		log.debug("SOCKET 通道复用 不断开!");
        		return;
        	}
			if (oldsession != null)
			{

				// Builds a command-type-4 reply that tells the old client to go to the login page
				// and show a message. The output type comes from the client's "outputType"
				// attribute and defaults to MSC3.
				DataPackage dp = new DataPackage();
				dp.setCommandType(4);
				ClientInfo ci = (ClientInfo) oldsession.getAttribute("clientInfo");
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
				dpo.setCommandType(dp.getCommandType());
				String outputType = Constants.OUTPUT_TYPE_MSC3;
				if (ci.getAttributes().get("outputType") != null)
					outputType = ci.getAttributes().get("outputType").toString();

				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);

				returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipSfpUi.miplib_MSC3HttpNetworkHandle_1);
				dpo.header.put("Content-Type", "application/vnd.dh-msc");
				dpo.setMscObject(returnMsg);
				
				
				// The eviction message goes out through the old session's own handler type. A
				// session with any other handler gets no message but is still closed.
				SessionHandler handler = oldsession.getSessionHandler();
				if(handler instanceof MSC3HttpNetworkHandle){
					this.pushSend(oldsession, dpo);
				}else if(handler instanceof MSCNetworkHandle){
					MSCNetworkHandle mschandle = (MSCNetworkHandle)handler;
					mschandle.SocketSend(oldsession, dpo);
				}
				
				// 等待10秒 给客户端返回登录页面，然后客户端自动登录，普通断开则客户端重连，10秒后还没有断开 则主动断开
				try
				{
					// The thread calling addSession blocks for the full 10 seconds before the new
					// session is registered.
					Thread.sleep(10000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				oldsession.close();
				
			}

			// Whether or not an old session existed, the new session replaces the mapping for the
			// uid.
			this.getMipServerLoader().getSessions().remove(uid);
			this.getMipServerLoader().getSessions().put(uid, session);
        }

    }

    public void removeSession(String uid, Session session)
    {
        if (this.getMipServerLoader().getSessions().containsKey(uid))
        {
        	Session pointerSession = this.getMipServerLoader().getSessions().get(uid);
        	// The identity check means that closing a stale session cannot remove a newer session
        	// already registered for the same uid.
        	if(pointerSession == session){
        		this.getMipServerLoader().getSessions().remove(uid);
        	}
        }

    }

}
