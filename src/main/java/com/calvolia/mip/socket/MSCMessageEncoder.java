/*
 * Wraps each outbound byte array unchanged into a Cindy packet.
 */
package com.calvolia.mip.socket;

import net.sf.cindy.Packet;
import net.sf.cindy.PacketEncoder;
import net.sf.cindy.Session;
import net.sf.cindy.buffer.BufferFactory;
import net.sf.cindy.packet.DefaultPacket;

import org.apache.log4j.Logger;

public class MSCMessageEncoder implements PacketEncoder{
	public static final Logger log = Logger.getLogger(MSCMessageEncoder.class);
	
	@Override
	public Packet encode(Session session, Object obj) throws Exception {
		byte[] payload = (byte[])obj;
		// flip sets the limit to the payload length and the position to 0, so the whole array is
		// sent.
		return new DefaultPacket(BufferFactory.allocate(payload.length).put(payload).flip());
	}

}
