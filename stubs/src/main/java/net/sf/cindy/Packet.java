/*
 * Stand-in for net.sf.cindy.Packet of the Cindy NIO library (not served by Maven Central): bytes
 * read from or to be written to a session.
 */
package net.sf.cindy;

public interface Packet {

	Buffer getContent();

}
