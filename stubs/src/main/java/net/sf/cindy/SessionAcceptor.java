/*
 * Stand-in for net.sf.cindy.SessionAcceptor of the Cindy NIO library (not served by Maven
 * Central): a TCP listener. start() binds the listen address (or the listen port on all
 * addresses) and accepts on a thread of its own; each accepted connection becomes a
 * SocketChannelSession that is handed to the SessionAcceptorHandler, which starts it. A failure
 * to bind or accept goes to the handler's exceptionCaught. Made by
 * net.sf.cindy.session.SessionFactory.
 */
package net.sf.cindy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import net.sf.cindy.session.nio.SocketChannelSession;

public class SessionAcceptor {

	private boolean reuseAddress;
	private int listenPort;
	private SocketAddress listenAddress;
	private SessionAcceptorHandler acceptorHandler;
	private volatile ServerSocketChannel channel;

	public void setReuseAddress(boolean reuseAddress) {
		this.reuseAddress = reuseAddress;
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public void setListenAddress(SocketAddress listenAddress) {
		this.listenAddress = listenAddress;
	}

	/** the bound address once started, else the address set */
	public SocketAddress getListenAddress() {
		ServerSocketChannel ch = channel;
		if (ch != null) {
			return ch.socket().getLocalSocketAddress();
		}
		return listenAddress;
	}

	public void setAcceptorHandler(SessionAcceptorHandler acceptorHandler) {
		this.acceptorHandler = acceptorHandler;
	}

	public synchronized void start() {
		if (channel != null) {
			return;
		}
		final ServerSocketChannel ch;
		try {
			ch = ServerSocketChannel.open();
			ch.socket().setReuseAddress(reuseAddress);
			ch.socket().bind(listenAddress != null ? listenAddress : new InetSocketAddress(listenPort));
		} catch (IOException e) {
			acceptorHandler.exceptionCaught(this, e);
			return;
		}
		channel = ch;
		Thread acceptThread = new Thread("cindy-acceptor-" + getListenAddress()) {
			public void run() {
				while (ch.isOpen()) {
					SocketChannel sc;
					try {
						sc = ch.accept();
					} catch (IOException e) {
						if (ch.isOpen()) {
							acceptorHandler.exceptionCaught(SessionAcceptor.this, e);
							continue;
						}
						return;
					}
					try {
						acceptorHandler.sessionAccepted(SessionAcceptor.this, new SocketChannelSession(sc));
					} catch (Throwable e) {
						acceptorHandler.exceptionCaught(SessionAcceptor.this, e);
						try {
							sc.close();
						} catch (IOException e2) {
						}
					}
				}
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public boolean isStarted() {
		ServerSocketChannel ch = channel;
		return ch != null && ch.isOpen();
	}

	/** stops listening; sessions already accepted stay open */
	public synchronized void close() {
		ServerSocketChannel ch = channel;
		channel = null;
		if (ch != null) {
			try {
				ch.close();
			} catch (IOException e) {
			}
		}
	}

}
