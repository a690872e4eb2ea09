/*
 * Dispatches each incoming package to a handler. It first clears the session's idle "timeoutCount"
 * counter, then hands the package on by command type: 2 and 6 to USRCommandNode, 12 to
 * SusCommandNode, 3, 4 and 7 to QRYCommandNode, 9 to NoopCommandNode, 5 to PGPCommandNode and 13
 * to PollCommandNode. Null packages and any other type are ignored.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.plugin.sus.socket.SusCommandNode;
import com.calvolia.mip.socket.INetworkHandle;

import net.sf.cindy.Session;

/**
 * MSC命令解析类
 *文件名称：MscCommandNode.java
 *
 */
public class MscCommandNode extends CommandNode{
	
	public MscCommandNode(DataPackage dp,INetworkHandle handle,Session session){
		super(dp,handle,session);
	}
	
	@Override
	public void execute() {
		if(dp!=null){
			if(session!=null&&session.getAttribute("timeoutCount")!=null)
				session.removeAttribute("timeoutCount");//清除掉空闲计数
			if(dp.getCommandType()==2||dp.getCommandType()==6){
				USRCommandNode usrcom = new USRCommandNode(dp,handle,session);
				// Only this handler's runtime exceptions are caught and printed here; exceptions
				// from the other handlers propagate to the caller.
				try{
				usrcom.execute();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}else if(dp.getCommandType()==12){
				SusCommandNode sus = new SusCommandNode(dp,handle,session);
				sus.execute();
			}else if(dp.getCommandType()==3||dp.getCommandType()==4||dp.getCommandType()==7){
				QRYCommandNode qrycom = new QRYCommandNode(dp,handle,session);
				qrycom.execute();
			}else if(dp.getCommandType()==9){
				NoopCommandNode noop = new NoopCommandNode(dp,handle,session);
				noop.execute();
			}else if(dp.getCommandType()==5){
				PGPCommandNode pgp = new PGPCommandNode(dp,handle,session);
				pgp.execute();
			}else if(dp.getCommandType()==13){
				PollCommandNode pol = new PollCommandNode(dp,handle,session);
				pol.execute();
			}
			
		}
	}

}
