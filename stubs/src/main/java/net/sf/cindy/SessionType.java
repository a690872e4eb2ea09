/*
 * Stand-in for net.sf.cindy.SessionType of the Cindy NIO library (not served by Maven Central):
 * the transport of a session. The code only uses TCP.
 */
package net.sf.cindy;

public enum SessionType {
	TCP
}
