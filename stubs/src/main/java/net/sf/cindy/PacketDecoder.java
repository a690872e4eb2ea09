/*
 * Stand-in for net.sf.cindy.PacketDecoder of the Cindy NIO library (not served by Maven Central).
 * The session calls decode with a packet holding all bytes received and not yet consumed, from
 * position 0. Returning null means the frame is not complete (nothing is consumed, decode is
 * called again when more bytes come). Returning an object hands it to
 * SessionHandler.objectReceived; the bytes before the buffer's position are consumed and decode
 * is called again on what is left.
 */
package net.sf.cindy;

public interface PacketDecoder {

	Object decode(Session session, Packet packet) throws Exception;

}
