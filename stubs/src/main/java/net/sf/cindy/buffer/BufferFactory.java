/*
 * Stand-in for net.sf.cindy.buffer.BufferFactory of the Cindy NIO library (not served by Maven
 * Central): makes heap buffers.
 */
package net.sf.cindy.buffer;

import net.sf.cindy.Buffer;

public class BufferFactory {

	/** a buffer of capacity bytes, position 0, limit capacity */
	public static Buffer allocate(int capacity) {
		return new ByteArrayBuffer(new byte[capacity], 0, capacity, false);
	}

}
