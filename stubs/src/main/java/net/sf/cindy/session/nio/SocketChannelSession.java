/*
 * Stand-in for net.sf.cindy.session.nio.SocketChannelSession of the Cindy NIO library (not served
 * by Maven Central): a session over one accepted TCP connection, with blocking java.nio and one
 * reader thread. start() runs sessionStarted, then reads; every read is added to the bytes not yet
 * consumed and the PacketDecoder is called on them (see PacketDecoder) until it returns null, each
 * decoded object going to objectReceived. send() encodes with the PacketEncoder and writes at
 * once. End of stream, a failure to read, decode or write, or close() closes the connection,
 * and sessionClosed is called once. Made without a channel (as the HTTP interfaces do) it only
 * holds attributes and a handler: start and send do nothing, close only marks it closed.
 */
package net.sf.cindy.session.nio;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.cindy.Buffer;
import net.sf.cindy.Packet;
import net.sf.cindy.PacketDecoder;
import net.sf.cindy.PacketEncoder;
import net.sf.cindy.Session;
import net.sf.cindy.SessionHandler;
import net.sf.cindy.buffer.ByteArrayBuffer;
import net.sf.cindy.packet.DefaultPacket;

public class SocketChannelSession implements Session {

	private final SocketChannel channel;
	private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
	private volatile SessionHandler sessionHandler;
	private volatile PacketDecoder packetDecoder;
	private volatile PacketEncoder packetEncoder;
	private boolean started = false;
	private boolean closed = false;
	// not the session itself: callers lock the session around send, and a write blocked on a
	// stalled client must not keep close() out
	private final Object stateLock = new Object();
	private final Object writeLock = new Object();

	/** a session with no connection */
	public SocketChannelSession() {
		this(null);
	}

	public SocketChannelSession(SocketChannel channel) {
		this.channel = channel;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public boolean containsAttribute(String key) {
		return attributes.containsKey(key);
	}

	public SessionHandler getSessionHandler() {
		return sessionHandler;
	}

	public void setSessionHandler(SessionHandler handler) {
		this.sessionHandler = handler;
	}

	public void setPacketDecoder(PacketDecoder decoder) {
		this.packetDecoder = decoder;
	}

	public void setPacketEncoder(PacketEncoder encoder) {
		this.packetEncoder = encoder;
	}

	public SocketAddress getRemoteAddress() {
		if (channel == null) {
			return null;
		}
		return channel.socket().getRemoteSocketAddress();
	}

	public void start() {
		synchronized (stateLock) {
			if (started || closed || channel == null) {
				return;
			}
			started = true;
		}
		Thread reader = new Thread("cindy-session-" + getRemoteAddress()) {
			public void run() {
				read();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try {
			sessionHandler.sessionStarted(this);
		} catch (Throwable e) {
			sessionHandler.exceptionCaught(this, e);
		}
		byte[] received = new byte[0];
		ByteBuffer readBuffer = ByteBuffer.allocate(65536);
		try {
			while (channel.isOpen()) {
				readBuffer.clear();
				int n = channel.read(readBuffer);
				if (n < 0) {
					break;
				}
				if (n == 0) {
					continue;
				}
				byte[] joined = new byte[received.length + n];
				System.arraycopy(received, 0, joined, 0, received.length);
				System.arraycopy(readBuffer.array(), 0, joined, received.length, n);
				received = decode(joined);
			}
		} catch (Throwable e) {
			if (channel.isOpen()) {
				sessionHandler.exceptionCaught(this, e);
			}
		}
		close();
	}

	/** cuts frames out of the bytes and dispatches them; gives back the bytes not consumed */
	private byte[] decode(byte[] bytes) throws Exception {
		while (bytes.length > 0) {
			ByteArrayBuffer buffer = ByteArrayBuffer.wrap(bytes);
			Object obj = packetDecoder.decode(this, new DefaultPacket(buffer));
			if (obj == null) {
				break;
			}
			int consumed = buffer.position();
			byte[] rest = new byte[bytes.length - consumed];
			System.arraycopy(bytes, consumed, rest, 0, rest.length);
			bytes = rest;
			try {
				sessionHandler.objectReceived(this, obj);
			} catch (Throwable e) {
				sessionHandler.exceptionCaught(this, e);
			}
			if (consumed == 0) {
				break;
			}
		}
		return bytes;
	}

	public void send(Object obj) {
		synchronized (stateLock) {
			if (!started || closed) {
				return;
			}
		}
		try {
			Packet packet = packetEncoder.encode(this, obj);
			Buffer content = packet.getContent();
			ByteArrayBuffer buffer = (ByteArrayBuffer) content;
			byte[] bytes = new byte[buffer.limit() - buffer.position()];
			buffer.get(bytes);
			ByteBuffer out = ByteBuffer.wrap(bytes);
			synchronized (writeLock) {
				while (out.hasRemaining()) {
					channel.write(out);
				}
			}
		} catch (Throwable e) {
			if (channel.isOpen()) {
				sessionHandler.exceptionCaught(this, e);
			}
			close();
		}
	}

	public void close() {
		boolean wasStarted;
		synchronized (stateLock) {
			if (closed) {
				return;
			}
			closed = true;
			wasStarted = started;
		}
		if (channel == null) {
			return;
		}
		try {
			channel.close();
		} catch (IOException e) {
		}
		if (wasStarted) {
			try {
				sessionHandler.sessionClosed(this);
			} catch (Throwable e) {
				sessionHandler.exceptionCaught(this, e);
			}
		}
	}

}
