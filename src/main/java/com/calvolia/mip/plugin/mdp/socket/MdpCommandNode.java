/*
 * Routes an MDP command to one of two handlers, chosen by the server mode in ServerConfig. The
 * same data package, network handle and session are passed to the chosen handler unchanged.
 */
package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdpx.socket.MdpxCommandNode;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackage;

import net.sf.cindy.Session;

import org.apache.log4j.Logger;

public class MdpCommandNode extends CommandNode {
	private static Logger log = Logger.getLogger(MdpCommandNode.class);
	
	public static final String MDP_PWD_PRIVATE_KEY = "com.calvolia.mdp.";
	
	public MdpCommandNode(DataPackage dp, INetworkHandle handle, Session session) {
		super(dp, handle, session);
	}
	
	/**
	 * Matching is case-insensitive, so "V2" or "v2" selects MdpxCommandNode. Any other value,
	 * including null, falls through to MdpV1CommandNode.
	 */
	public void execute() {
		//按服务器模式分发到v2或v1的处理节点
		if ("v2".equalsIgnoreCase(ServerConfig.serverMode)) {

			MdpxCommandNode mdpxCommandNode = new MdpxCommandNode(dp, handle, session);
			mdpxCommandNode.execute();

		} else {

			MdpV1CommandNode	mdpV1CommandNode = new MdpV1CommandNode(dp, handle, session);
			mdpV1CommandNode.execute();
		}

	}
}
