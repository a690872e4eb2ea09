/*
 * Stand-in for net.sf.cindy.SessionHandlerAdapter of the Cindy NIO library (not served by Maven
 * Central): a SessionHandler that ignores every event, for handlers to extend.
 */
package net.sf.cindy;

public class SessionHandlerAdapter implements SessionHandler {

	public void sessionStarted(Session session) throws Exception {
	}

	public void sessionClosed(Session session) throws Exception {
	}

	public void objectReceived(Session session, Object obj) throws Exception {
	}

	public void exceptionCaught(Session session, Throwable cause) {
	}

}
