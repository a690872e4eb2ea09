/*
 * Stand-in for com.calvolia.wireless.ussd.USSDConnection of the carriers' gateway client library
 * (not published anywhere). No USSD center can be reached here, so the connection plays it on
 * this machine: start() checks the login and the USSDC address; beginUssd opens a session,
 * continueUssd and endUssd carry its next steps, and each step is handed, on the connection's own
 * thread, to the receiver that was set (OnUssdBegin, OnUssdContinue, OnUssdAbord for the end). A
 * step that cannot be carried (connection not started, session closed, bad handset number, USSD
 * string over 182 characters) goes to OnError instead.
 */
package com.calvolia.wireless.ussd;

import com.calvolia.wireless.sms.exception.InvalidUsernamePasswordException;
import com.calvolia.wireless.ussd.command.UssdAbortCommand;
import com.calvolia.wireless.ussd.command.UssdBeginCommand;
import com.calvolia.wireless.ussd.command.UssdContinueCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class USSDConnection {

	/** Longest USSD string. */
	static final int MAX_USSD_CHARS = 182;

	private Logger log = Logger.getLogger(USSDConnection.class);

	private USSDCConfig config;

	private IReceiver receiver;

	private ExecutorService ussdc;

	private final AtomicInteger sessionIds = new AtomicInteger();

	public USSDConnection(USSDCConfig config) {
		this.config = config;
	}

	public void setReceiver(IReceiver receiver) {
		this.receiver = receiver;
	}

	public synchronized void start() throws UnknownHostException, InvalidUsernamePasswordException,
			UssdConnectionRunningException, IOException {
		if (ussdc != null) {
			throw new UssdConnectionRunningException("USSD connection to " + config.getIp() + ":" + config.getPort()
					+ " is already running");
		}
		if (config.getPort() <= 0 || config.getPort() > 65535) {
			throw new IOException("invalid USSDC port " + config.getPort());
		}
		InetAddress.getByName(config.getIp());
		if (isBlank(config.getSystemId()) || isBlank(config.getPassword())) {
			throw new InvalidUsernamePasswordException("USSDC " + config.getIp() + ":" + config.getPort()
					+ " refused the login of '" + config.getSystemId() + "'");
		}
		ussdc = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "USSDConnection-" + config.getIp() + ":" + config.getPort());
				t.setDaemon(true);
				return t;
			}
		});
		log.info("connected to USSDC " + config.getIp() + ":" + config.getPort() + " as " + config.getSystemId());
	}

	public synchronized void stop() {
		if (ussdc != null) {
			ussdc.shutdownNow();
			ussdc = null;
		}
	}

	/** Opens a session with msisdn; null when the begin could not be carried. */
	public USSDSession beginUssd(int ussdVersion, int ussdOpType, String msisdn, String serviceCode,
			int codeScheme, String ussdContent) {
		UssdBeginCommand cmd = new UssdBeginCommand(ussdVersion, ussdOpType, msisdn, serviceCode, codeScheme,
				ussdContent);
		if (msisdn == null || !msisdn.trim().matches("\\+?\\d{5,21}")) {
			error(cmd, new IllegalArgumentException("invalid MSISDN '" + msisdn + "'"));
			return null;
		}
		if (!checkContent(cmd)) {
			return null;
		}
		USSDSession session = new USSDSession(sessionIds.incrementAndGet(), msisdn.trim(), serviceCode);
		if (!hand(cmd, session)) {
			return null;
		}
		return session;
	}

	public void continueUssd(USSDSession session, int ussdOpType, int codeScheme, String ussdContent) {
		UssdContinueCommand cmd = new UssdContinueCommand(ussdOpType, codeScheme, ussdContent);
		if (checkSession(cmd, session) && checkContent(cmd)) {
			hand(cmd, session);
		}
	}

	/** Ends the session; its end goes to OnUssdAbord. */
	public void endUssd(USSDSession session, int codeScheme, String ussdContent) {
		UssdAbortCommand cmd = new UssdAbortCommand(0, codeScheme, ussdContent);
		if (checkSession(cmd, session) && checkContent(cmd)) {
			session.close();
			hand(cmd, session);
		}
	}

	private boolean checkSession(Command cmd, USSDSession session) {
		if (session == null || !session.isOpen()) {
			error(cmd, new IllegalStateException("USSD session "
					+ (session == null ? "null" : String.valueOf(session.getSessionId())) + " is not open"));
			return false;
		}
		return true;
	}

	private boolean checkContent(Command cmd) {
		if (cmd.getUssdContent() != null && cmd.getUssdContent().length() > MAX_USSD_CHARS) {
			error(cmd, new IllegalArgumentException("USSD string longer than " + MAX_USSD_CHARS + " characters"));
			return false;
		}
		return true;
	}

	/** Hands cmd to its callback on the connection's thread; false when not connected. */
	private synchronized boolean hand(final Command cmd, final USSDSession session) {
		if (ussdc == null) {
			error(cmd, new SocketException("USSD connection to " + config.getIp() + ":" + config.getPort()
					+ " is not started"));
			return false;
		}
		ussdc.execute(new Runnable() {
			public void run() {
				if (receiver == null) {
					log.warn("no receiver set, USSD step dropped");
					return;
				}
				try {
					if (cmd instanceof UssdBeginCommand) {
						receiver.OnUssdBegin((UssdBeginCommand) cmd, session);
					} else if (cmd instanceof UssdContinueCommand) {
						receiver.OnUssdContinue((UssdContinueCommand) cmd, session);
					} else {
						receiver.OnUssdAbord((UssdAbortCommand) cmd, session);
					}
				} catch (RuntimeException e) {
					log.error("receiver failed", e);
				}
			}
		});
		return true;
	}

	private void error(Command cmd, Exception ex) {
		if (receiver != null) {
			receiver.OnError(cmd, ex);
		} else {
			log.warn("no receiver set: " + ex.getMessage());
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
