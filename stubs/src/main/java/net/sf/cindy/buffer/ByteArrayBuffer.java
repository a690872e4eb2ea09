/*
 * Stand-in for net.sf.cindy.buffer.ByteArrayBuffer of the Cindy NIO library (not served by Maven
 * Central): a Buffer over a byte array, position and limit as in java.nio (reading past the limit
 * throws BufferUnderflowException, writing past it BufferOverflowException). Only the members the
 * code calls.
 */
package net.sf.cindy.buffer;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ReadOnlyBufferException;
import java.nio.charset.StandardCharsets;

import net.sf.cindy.Buffer;
import net.sf.cindy.util.Charset;

public class ByteArrayBuffer implements Buffer {

	private final byte[] array;
	private int position;
	private int limit;
	private final boolean readOnly;

	ByteArrayBuffer(byte[] array, int position, int limit, boolean readOnly) {
		this.array = array;
		this.position = position;
		this.limit = limit;
		this.readOnly = readOnly;
	}

	/** a buffer over the whole array, position 0 */
	public static ByteArrayBuffer wrap(byte[] array) {
		return new ByteArrayBuffer(array, 0, array.length, false);
	}

	public Buffer asReadOnlyBuffer() {
		return new ByteArrayBuffer(array, position, limit, true);
	}

	public int limit() {
		return limit;
	}

	public int position() {
		return position;
	}

	public Buffer position(int newPosition) {
		if (newPosition < 0 || newPosition > limit) {
			throw new IllegalArgumentException("position " + newPosition + " outside 0.." + limit);
		}
		position = newPosition;
		return this;
	}

	public Buffer skip(int n) {
		return position(position + n);
	}

	public Buffer get(byte[] dst) {
		if (dst.length > limit - position) {
			throw new BufferUnderflowException();
		}
		System.arraycopy(array, position, dst, 0, dst.length);
		position += dst.length;
		return this;
	}

	public Buffer put(byte[] src) {
		if (readOnly) {
			throw new ReadOnlyBufferException();
		}
		if (src.length > limit - position) {
			throw new BufferOverflowException();
		}
		System.arraycopy(src, 0, array, position, src.length);
		position += src.length;
		return this;
	}

	public Buffer flip() {
		limit = position;
		position = 0;
		return this;
	}

	/**
	 * The index (counted from the start of the buffer, not from the position) of the first
	 * occurrence of pattern between position and limit, or -1.
	 */
	public int indexOf(byte[] pattern) {
		for (int i = position; i <= limit - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && array[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	/** reads length bytes from the position on as text in the charset */
	public String getString(Charset charset, int length) {
		byte[] bytes = new byte[length];
		get(bytes);
		return charset.decode(bytes);
	}

	/** whether the bytes between position and limit end with the UTF-8 bytes of s */
	public boolean isEndWith(String s) {
		byte[] end = s.getBytes(StandardCharsets.UTF_8);
		if (end.length > limit - position) {
			return false;
		}
		for (int i = 0; i < end.length; i++) {
			if (array[limit - end.length + i] != end[i]) {
				return false;
			}
		}
		return true;
	}

}
