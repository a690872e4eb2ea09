/*
 * Answers a client keep-alive. When the session carries client info, it echoes "NOOP <trId> 0" for
 * a nonzero transaction id. For a logged-in client it also pushes queued messages and clears the
 * session's timeout counter.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MSCNetworkHandle;

import net.sf.cindy.Session;

public class NoopCommandNode extends CommandNode {

	
	public NoopCommandNode(DataPackage dp ,INetworkHandle handle,Session session){
		super(dp,handle,session);
	}
	
	@Override
	public void execute() {
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),null);
		dpo.setCommandType(dp.getCommandType());
		
		if(session.getAttribute("clientInfo")!=null){
        	ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
        	// A zero transaction id gets no echo reply, but the push and the timeout reset below
        	// still run.
        	if(dp.getTrId()!=0){
        		MSCNetworkHandle.SocketSend(session, new StringBuilder("NOOP ").append(dp.getTrId()).append(" 0").toString(), true);
        	}
        	if(ci!=null && ci.isLogin()){
       
        		ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl)ServerConfig.beanFacotry.getBean("serverPushServiceImpl");
        		serverPushServiceImpl.pushRemains(ci.getUid(), outputType, session);
        		// Only logged-in clients have timeoutCount cleared; sessions without client info
        		// are left untouched.
        		if(session.getAttribute("timeoutCount")!=null){
        			session.removeAttribute("timeoutCount");
        		}
        	}
        }
	}

}
