/*
 * Stand-in for net.sf.cindy.Buffer of the Cindy NIO library (not served by Maven Central): a byte
 * buffer with position and limit as in java.nio. Only the members the code calls on this type;
 * net.sf.cindy.buffer.ByteArrayBuffer is the implementation.
 */
package net.sf.cindy;

public interface Buffer {

	/** a view of the same bytes with its own position and limit (copied from this one) */
	Buffer asReadOnlyBuffer();

	int limit();

	/** reads dst.length bytes from the position on */
	Buffer get(byte[] dst);

	/** writes the bytes at the position on */
	Buffer put(byte[] src);

	/** limit = position, position = 0 */
	Buffer flip();

}
