/*
 * The contract for a connection handler: sending a normal or a push response on a session, and
 * registering or unregistering a user's session.
 */
package com.calvolia.mip.socket;

import com.calvolia.mip.socket.interpreter.DataPackageOut;

import net.sf.cindy.Session;

public interface INetworkHandle
{

	public void SocketSend(Session session, DataPackageOut dpo);
	
	public void pushSend(Session session, DataPackageOut dpo);

	public void addSession(String uid, Session session); 

	public void removeSession(String uid, Session session);
	
}
