/*
 * Stand-in for com.calvolia.wireless.sms.SMSConnection of the carriers' SMS gateway client library
 * (not published anywhere). No carrier gateway can be reached here, so the connection plays the
 * gateway on this machine: start() checks the login and the gateway address, send() takes a submit
 * and gives it a sequence id, and a worker thread answers it the way a gateway does, to the
 * receiver that was set: a submit response with a message id (OnAsyncSend), or the refusal
 * (OnError); then, when the submit asked for one, a status report (OnStateReportReceived).
 * deliver() is the handset side: a short message sent to the service number, handed to
 * OnReceiveMessage.
 */
package com.calvolia.wireless.sms;

import com.calvolia.wireless.sms.exception.InvalidUsernamePasswordException;
import com.calvolia.wireless.sms.exception.SMSConnectionRunningException;
import com.calvolia.wireless.sms.exception.SMSException;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class SMSConnection {

	/** Time the gateway takes to answer a submit, and then to report its delivery. */
	static final long RESPONSE_DELAY_MS = 1000;

	static final long REPORT_DELAY_MS = 1000;

	/** Longest Msg_Content of one short message. */
	static final int MAX_CONTENT_BYTES = 140;

	/** Submit response results given by the gateway. */
	private static final int RESULT_OK = 0;

	private static final int RESULT_BAD_DEST = 1;

	private static final int RESULT_TOO_LONG = 6;

	private static final AtomicLong MSG_IDS = new AtomicLong(System.currentTimeMillis() * 1000);

	protected Logger log = Logger.getLogger(getClass());

	protected SMSServerConfig config;

	private IReceiver receiver;

	/** Resends allowed for a submit that gets no answer; this gateway answers every submit. */
	private int retryCount;

	private final AtomicInteger sequence = new AtomicInteger();

	private ScheduledExecutorService gateway;

	protected SMSConnection(SMSServerConfig config) {
		this.config = config;
	}

	public synchronized void start() throws SMSConnectionRunningException, InvalidUsernamePasswordException,
			IOException {
		if (gateway != null) {
			throw new SMSConnectionRunningException("connection to " + config.getHost() + ":" + config.getPort()
					+ " is already running");
		}
		if (config.getPort() <= 0 || config.getPort() > 65535) {
			throw new IOException("invalid gateway port " + config.getPort());
		}
		InetAddress.getByName(config.getHost());
		if (isBlank(config.getUsername()) || isBlank(config.getPassword())) {
			throw new InvalidUsernamePasswordException("gateway " + config.getHost() + ":" + config.getPort()
					+ " refused the login of '" + config.getUsername() + "'");
		}
		gateway = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, getClass().getSimpleName() + "-" + config.getHost() + ":" + config.getPort());
				t.setDaemon(true);
				return t;
			}
		});
		log.info("connected to " + config.getHost() + ":" + config.getPort() + " as " + config.getUsername());
	}

	/** Closes the connection; answers and reports still due are dropped. */
	public synchronized void stop() {
		if (gateway != null) {
			gateway.shutdownNow();
			gateway = null;
			log.info("disconnected from " + config.getHost() + ":" + config.getPort());
		}
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setReceiver(IReceiver receiver) {
		this.receiver = receiver;
	}

	/** Takes new login settings; the messages sent from now on go out under them. */
	public synchronized void reSetConfig(SMSServerConfig config) {
		this.config = config;
	}

	/**
	 * Submits msg and returns its sequence id at once; the gateway's answer comes to the receiver.
	 */
	public BigInteger send(Message msg) throws SMSException {
		final Command submit = submitCommand(msg);
		submit.header.sequenceId = sequenceId(sequence.incrementAndGet());
		schedule(new Runnable() {
			public void run() {
				answer(submit);
			}
		}, RESPONSE_DELAY_MS);
		return new BigInteger(submit.header.sequenceId);
	}

	/** The handset side: mobile sends content (coded as msgFmt) to serviceCode. */
	public void deliver(String mobile, String serviceCode, int msgFmt, byte[] content) throws SMSException {
		final Message mo = moMessage(mobile, serviceCode, msgFmt, content);
		mo.setBaseNum(serviceCode);
		schedule(new Runnable() {
			public void run() {
				if (receiver != null) {
					receiver.OnReceiveMessage(mo);
				}
			}
		}, 0);
	}

	private synchronized void schedule(Runnable task, long delayMs) throws SMSException {
		if (gateway == null) {
			throw new SMSException("connection to " + config.getHost() + ":" + config.getPort() + " is not started");
		}
		final Runnable job = task;
		gateway.schedule(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (RuntimeException e) {
					log.error("receiver failed", e);
				}
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	/** The gateway's side of one submit: check it, answer it, report it. */
	private void answer(final Command submit) {
		Message msg = messageOf(submit);
		int result = check(msg);
		if (receiver == null) {
			log.warn("no receiver set, answer to submit dropped");
			return;
		}
		receiver.OnCommandResp();
		if (result != RESULT_OK) {
			receiver.OnError(submitResp(submit, result), new SMSException(result, resultText(result)));
			return;
		}
		final String msgId = messageId(submit);
		receiver.OnAsyncSend(msgId, submit);
		final boolean delivered = isMobile(msg.getDest_Terminal_Id()[0]);
		if (reportRequested(msg, delivered)) {
			try {
				schedule(new Runnable() {
					public void run() {
						receiver.OnStateReportReceived(stateReport(submit, msgId, delivered));
					}
				}, REPORT_DELAY_MS);
			} catch (SMSException e) {
				log.warn("connection closed before the report of " + msgId);
			}
		}
	}

	private int check(Message msg) {
		String[] dest = msg.getDest_Terminal_Id();
		if (dest == null || dest.length == 0) {
			return RESULT_BAD_DEST;
		}
		for (String d : dest) {
			if (d == null || !d.trim().matches("\\+?\\d{3,21}")) {
				return RESULT_BAD_DEST;
			}
		}
		if (msg.getMsg_Content() == null || msg.getMsg_Content().length > MAX_CONTENT_BYTES) {
			return RESULT_TOO_LONG;
		}
		return RESULT_OK;
	}

	private static String resultText(int result) {
		if (result == RESULT_BAD_DEST) {
			return "invalid destination terminal id";
		}
		return "message content longer than " + MAX_CONTENT_BYTES + " bytes";
	}

	/** A handset number the gateway can deliver to: 11 digits starting with 1, with or without 86. */
	private static boolean isMobile(String number) {
		return number.trim().matches("(\\+?86)?1\\d{10}");
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A new gateway message id. */
	protected long nextMsgId() {
		return MSG_IDS.incrementAndGet();
	}

	/** The sequence id of the seq-th command, big-endian; 4 bytes unless the protocol says otherwise. */
	protected byte[] sequenceId(int seq) {
		return new byte[] { (byte) (seq >>> 24), (byte) (seq >>> 16), (byte) (seq >>> 8), (byte) seq };
	}

	/** The gateway message id given to an accepted submit, as OnAsyncSend hands it on. */
	protected String messageId(Command submit) {
		return String.valueOf(nextMsgId());
	}

	/** The submit command of msg; refuses a message of another protocol. */
	protected abstract Command submitCommand(Message msg) throws SMSException;

	protected abstract Message messageOf(Command submit);

	protected abstract Command submitResp(Command submit, int result);

	/** Whether the submit asked for a report of this outcome. */
	protected abstract boolean reportRequested(Message msg, boolean delivered);

	protected abstract Command stateReport(Command submit, String msgId, boolean delivered);

	protected abstract Message moMessage(String mobile, String serviceCode, int msgFmt, byte[] content);
}
