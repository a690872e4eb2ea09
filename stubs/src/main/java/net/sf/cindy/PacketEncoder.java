/*
 * Stand-in for net.sf.cindy.PacketEncoder of the Cindy NIO library (not served by Maven Central):
 * turns an object passed to Session.send into the packet whose content (position to limit) is
 * written.
 */
package net.sf.cindy;

public interface PacketEncoder {

	Packet encode(Session session, Object obj) throws Exception;

}
