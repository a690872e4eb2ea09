/*
 * Stand-in for net.sf.cindy.Session of the Cindy NIO library (not served by Maven Central): one
 * connection. Only the members the code calls. The TCP implementation is
 * net.sf.cindy.session.nio.SocketChannelSession; a SocketChannelSession made without a channel is
 * the attribute holder the HTTP interfaces pass to the network handles.
 */
package net.sf.cindy;

import java.net.SocketAddress;

public interface Session {

	Object getAttribute(String key);

	void setAttribute(String key, Object value);

	void removeAttribute(String key);

	boolean containsAttribute(String key);

	SessionHandler getSessionHandler();

	void setSessionHandler(SessionHandler handler);

	void setPacketDecoder(PacketDecoder decoder);

	void setPacketEncoder(PacketEncoder encoder);

	/** starts the session: sessionStarted, then reading, decoding and objectReceived */
	void start();

	/** closes the connection; sessionClosed follows once */
	void close();

	/** encodes the object with the PacketEncoder and writes it to the connection */
	void send(Object obj);

	SocketAddress getRemoteAddress();

}
