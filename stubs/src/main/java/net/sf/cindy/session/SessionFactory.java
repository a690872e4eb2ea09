/*
 * Stand-in for net.sf.cindy.session.SessionFactory of the Cindy NIO library (not served by Maven
 * Central): makes the acceptor of a transport. Only TCP is there.
 */
package net.sf.cindy.session;

import net.sf.cindy.SessionAcceptor;
import net.sf.cindy.SessionType;

public class SessionFactory {

	public static SessionAcceptor createSessionAcceptor(SessionType type) {
		if (type != SessionType.TCP) {
			throw new IllegalArgumentException("unsupported session type " + type);
		}
		return new SessionAcceptor();
	}

}
