/*
 * Stand-in for com.cmcc.mm7.vasp.service.MM7Sender of China Mobile's MM7 VASP SDK (not published in
 * any registry). No MMSC can be reached here, so the sender plays the MMSC on this machine: send()
 * checks the submit as an MMSC does (login, recipients, content, size) and answers with a
 * SubmitRsp that carries a new message id, or with the refusal's MM7 status code. When the submit
 * asked for them, the delivery report of each recipient and then, for a delivered message, its
 * read reply are handed a second apart to the started MM7Receivers, as the MMSC would send them
 * to the VASP.
 */
package com.cmcc.mm7.vasp.service;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class MM7Sender {

	/** MM7 status codes the MMSC answers with. */
	private static final int SUCCESS = 1000;

	private static final int ADDRESS_ERROR = 2002;

	private static final int CONTENT_REFUSED = 2004;

	private static final int FORMAT_CORRUPT = 2007;

	private static final int SERVICE_DENIED = 4002;

	static final long REPORT_DELAY_MS = 1000;

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private static final ScheduledExecutorService MMSC = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "MM7-MMSC");
					t.setDaemon(true);
					return t;
				}
			});

	private static Logger log = Logger.getLogger(MM7Sender.class);

	private MM7Config config;

	public MM7Sender(MM7Config config) {
		if (config == null) {
			throw new IllegalArgumentException("no MM7Config");
		}
		this.config = config;
	}

	public MM7RSRes send(MM7SubmitReq submit) {
		String tid = submit.getTransactionID();
		// Any non-blank user name and password pass here, while a real MMSC checks them against
		// the VASP account it holds.
		if (isBlank(config.getUserName()) || isBlank(config.getPassword())) {
			return new MM7RSRes(tid, SERVICE_DENIED, "Service denied: the MMSC refused the login of '"
					+ config.getUserName() + "'");
		}
		final List<String> recipients = new ArrayList<String>();
		recipients.addAll(submit.getTo());
		recipients.addAll(submit.getCc());
		recipients.addAll(submit.getBcc());
		if (recipients.isEmpty()) {
			return new MM7SubmitRes(tid, ADDRESS_ERROR, "Address Error", null, "no recipient");
		}
		for (String r : recipients) {
			if (r == null || !number(r).matches("\\+?\\d{5,21}")) {
				return new MM7SubmitRes(tid, ADDRESS_ERROR, "Address Error", null, "invalid recipient '" + r + "'");
			}
		}
		if (submit.getContent() == null) {
			return new MM7SubmitRes(tid, FORMAT_CORRUPT, "Message format corrupt", null, "no content");
		}
		int size = submit.getContent().getSizeInBytes();
		if (config.getMaxMsgSize() > 0 && size > config.getMaxMsgSize()) {
			return new MM7SubmitRes(tid, CONTENT_REFUSED, "Multimedia content refused", null, "message of " + size
					+ " bytes is larger than " + config.getMaxMsgSize());
		}
		final String messageID = new SimpleDateFormat("yyMMddHHmmss").format(new Date())
				+ String.format("%06d", SEQUENCE.incrementAndGet() % 1000000);
		final boolean report = submit.getDeliveryReport();
		final boolean readReply = submit.getReadReply();
		if (report || readReply) {
			MMSC.schedule(new Runnable() {
				public void run() {
					for (String r : recipients) {
						// Delivery here rests on the number's form alone: an optional +86, then 1
						// and ten digits, gives Retrieved, and anything else gives Rejected. A
						// real MMSC reports what became of the message on the network.
						boolean delivered = number(r).matches("(\\+?86)?1\\d{10}");
						if (report) {
							MM7DeliveryReportReq req = new MM7DeliveryReportReq(nextTransactionID(), messageID, r,
									new Date(), delivered ? "Retrieved" : "Rejected");
							// Reports reach the started receivers by a direct call on this thread,
							// not as SOAP over HTTP to their listen address, so serve() never sees
							// them.
							for (MM7Receiver receiver : MM7Receiver.started) {
								try {
									receiver.doDeliveryReport(req);
								} catch (RuntimeException e) {
									log.error("receiver failed on delivery report", e);
								}
							}
						}
						if (readReply && delivered) {
							final MM7ReadReplyReq req = new MM7ReadReplyReq(nextTransactionID(), messageID, r,
									new Date(System.currentTimeMillis() + REPORT_DELAY_MS), "Read");
							MMSC.schedule(new Runnable() {
								public void run() {
									for (MM7Receiver receiver : MM7Receiver.started) {
										try {
											receiver.doReadReply(req);
										} catch (RuntimeException e) {
											log.error("receiver failed on read reply", e);
										}
									}
								}
							}, REPORT_DELAY_MS, TimeUnit.MILLISECONDS);
						}
					}
				}
			}, REPORT_DELAY_MS, TimeUnit.MILLISECONDS);
		}
		log.debug("MMSC accepted " + tid + " for " + recipients + " as " + messageID);
		return new MM7SubmitRes(tid, SUCCESS, "Success", messageID, null);
	}

	private static String nextTransactionID() {
		return "MMSC" + SEQUENCE.incrementAndGet();
	}

	/** The number of an address, without a tel: prefix. */
	private static String number(String address) {
		String a = address.trim();
		return a.startsWith("tel:") ? a.substring(4) : a;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
