/*
 * Stand-in for net.sf.cindy.SessionAcceptorHandler of the Cindy NIO library (not served by Maven
 * Central): told of each accepted connection and of acceptor failures.
 */
package net.sf.cindy;

public interface SessionAcceptorHandler {

	/** a connection was accepted; the handler sets up the session and starts it */
	void sessionAccepted(SessionAcceptor acceptor, Session session) throws Exception;

	void exceptionCaught(SessionAcceptor acceptor, Throwable cause);

}
