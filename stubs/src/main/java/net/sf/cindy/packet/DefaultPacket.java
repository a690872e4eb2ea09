/*
 * Stand-in for net.sf.cindy.packet.DefaultPacket of the Cindy NIO library (not served by Maven
 * Central): a packet holding a buffer.
 */
package net.sf.cindy.packet;

import net.sf.cindy.Buffer;
import net.sf.cindy.Packet;

public class DefaultPacket implements Packet {

	private final Buffer content;

	public DefaultPacket(Buffer content) {
		this.content = content;
	}

	public Buffer getContent() {
		return content;
	}

}
