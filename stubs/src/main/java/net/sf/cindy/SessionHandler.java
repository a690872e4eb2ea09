/*
 * Stand-in for net.sf.cindy.SessionHandler of the Cindy NIO library (not served by Maven Central):
 * the events of a session. Only the members the code overrides.
 */
package net.sf.cindy;

public interface SessionHandler {

	void sessionStarted(Session session) throws Exception;

	void sessionClosed(Session session) throws Exception;

	/** one object cut out of the received bytes by the session's PacketDecoder */
	void objectReceived(Session session, Object obj) throws Exception;

	void exceptionCaught(Session session, Throwable cause);

}
