/*
 * Tests MMS pushes through two gateways set up in start. One is an MM7 gateway whose listener is
 * the program's port 55604; the other sends to a small HTTP server on port 9091 that plays the
 * ISAG. Pushes go through the push service to the seeded user, and the tests switch that user's
 * mobile to pick the path. They then poll mip_mmsdata for the states the program records. Reports
 * and incoming messages are posted as SOAP to the MM7 listener and to :9090/mms, and a Recorder
 * filter on the chain collects what incoming messages hand on into the shared list seen.
 */
package com.calvolia.mip.wireless;

import static com.calvolia.mip.wireless.Gateways.ENT;
import static com.calvolia.mip.wireless.Gateways.MOBILE;
import static com.calvolia.mip.wireless.Gateways.UID;
import static com.calvolia.mip.wireless.Gateways.db;
import static com.calvolia.mip.wireless.Gateways.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference;

import com.calvolia.mip.config.wireless.MMSConfig;
import com.calvolia.mip.config.wireless.MMS_ISAG;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.wireless.filter.Filter;
import com.calvolia.mip.wireless.filter.FilterChain;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * An MMS push out over MM7 (the MMSC stand-in) and over the China Telecom ISAG (played here by a SOAP endpoint
 * on this machine), the delivery reports and read replies the MMSC and the ISAG send back to the program's MM7
 * listener (DHMMSReceiver) and to the ISAG receipt endpoint :9090/mms (MessageNotificationBindingImpl), kept in
 * mip_mmsdata by CommunicationFilter; incoming MMS from both handed to the filter chain.
 */
public class MmsTest {

	/**
	 * A number the ISAG test gives the seeded user for one push; finally puts MOBILE back.
	 */
	static final String TELECOM_MOBILE = "18900000000";

	/** the filter types the chain was run with and their objects, as a filter the program registers sees them */
	static final List<Object[]> seen = new CopyOnWriteArrayList<Object[]>();

	public static class Recorder implements Filter {
		public void doFilter(FilterChain chain, int type, Throwable error, String id, Object... objs) {
			// Stores type, id and the objects array; find matches on the boxed int type.
			seen.add(new Object[] { type, id, objs });
		}
	}

	/** the requests the ISAG got */
	static final List<String> isagGot = new CopyOnWriteArrayList<String>();

	private static ServerPushServiceImpl push;

	@BeforeClass
	public static void start() throws Exception {
		Gateways.start();
		// Added before either gateway is started, so incoming messages reach the Recorder from the
		// start.
		CommunicationAbilityServiceImpl.addFilter(new Recorder());
		push = Gateways.bean("serverPushServiceImpl");
		CommunicationAbilityServiceImpl cas = Gateways.bean("communicationAbilityServiceImpl");
		MMSConfig mm7 = new MMSConfig();
		mm7.setOperators(0);
		mm7.setEnterpriseid(ENT);
		mm7.setEnable(true);
		mm7.setBaseNumber("10658");
		mm7.setUsername("vasp");
		mm7.setPassword("secret");
		mm7.setMmscUrl("/vas/");
		mm7.setMmscIp("127.0.0.1:55603");
		mm7.setListenport("55604");
		mm7.setServiceCode("MIP");
		mm7.setVasid("mip");
		mm7.setVaspid("901234");
		mm7.setTimeout(1);
		cas.saveAndStartMms(mm7);
		// the China Telecom ISAG: takes sendMessage, answers with a request id
		HttpServer isag = HttpServer.create(new InetSocketAddress("127.0.0.1", 9091), 0);
		isag.createContext("/isag/mms", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Records the Content-Type header and the body together, so a test can check both.
				isagGot.add(ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(read(ex.getRequestBody()), "utf-8"));
				// The result is isag- plus the number of requests received so far, so the first
				// request is answered with isag-1.
				byte[] b = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
						+ "<loc:sendMessageResponse xmlns:loc=\"http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local\">"
						+ "<loc:result>isag-" + isagGot.size() + "</loc:result></loc:sendMessageResponse></soapenv:Body></soapenv:Envelope>").getBytes("utf-8");
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				// Sends 200 with the exact byte length, then the body; close ends the exchange.
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		isag.start();
		// The program is pointed at the endpoint above, with SP id sp01; the other constructor
		// values are passed as they are.
		MMS_ISAG ctcc = new MMS_ISAG("http://127.0.0.1:9091/isag/mms", "sp01", "secret", "0", "", "", 0, "10659", false);
		ctcc.setOperators(1);
		ctcc.setEnterpriseid(ENT);
		ctcc.setEnable(true);
		cas.saveAndStartMms(ctcc);
	}

	@Test
	public void anMm7PushIsSubmittedAndItsDeliveryReportAndReadReplyAreKept() throws Exception {
		final String mmsId = pushMms("Photo of the day");
		// Submission is asynchronous, so the test waits for the message id the MMSC returned.
		Gateways.await("the MMSC's message id", new Callable<Boolean>() {
			public Boolean call() {
				return row("select messageId from mip_mmsdata where id=?", mmsId).get("messageId") != null;
			}
		});
		String messageId = (String) row("select messageId from mip_mmsdata where id=?", mmsId).get("messageId");
		assertEquals(1000, row("select mmsServerState from mip_mmsdata where id=?", mmsId).get("mmsServerState"));
		// A delivery report for that message id and the seeded mobile, posted the way the MMSC
		// would; the listener must answer with StatusCode 1000.
		String answer = mm7("DeliveryReportReq", "<MessageID>" + messageId + "</MessageID><Recipient><Number>" + MOBILE
				+ "</Number></Recipient><Date>2026-01-01T10:00:00+08:00</Date><MMStatus>Retrieved</MMStatus>");
		assertTrue(answer, answer.contains("<StatusCode>1000</StatusCode>"));
		// The report is applied asynchronously; mmsUserState must reach 1.
		awaitUserState(mmsId, 1);
		mm7("ReadReplyReq", "<MessageID>" + messageId + "</MessageID><Recipient><Number>" + MOBILE
				+ "</Number></Recipient><TimeStamp>2026-01-01T10:05:00+08:00</TimeStamp><MMStatus>Read</MMStatus>");
		Gateways.await("the read reply time", new Callable<Boolean>() {
			public Boolean call() {
				return row("select readReplyTime from mip_mmsdata where id=?", mmsId).get("readReplyTime") != null;
			}
		});
		// The read reply also marks as read the mip_message row linked through relationId.
		assertEquals(Boolean.TRUE, row("select m.isread from mip_message m where m.relationId=?", mmsId).get("isread"));
	}

	@Test
	public void anMm7MessageFromAPhoneReachesTheFilterChain() throws Exception {
		// Cleared first, because seen is shared across tests.
		seen.clear();
		String answer = mm7("DeliverReq", "<Sender><Number>13900000001</Number></Sender><Subject>Hello</Subject>");
		assertTrue(answer, answer.contains("<StatusCode>1000</StatusCode>"));
		Object[] in = await(10);
		// For an MM7 message the filter id is "0", and the first object is the MM7DeliverReq
		// carrying the sender posted above.
		assertEquals("the CMCC operator", "0", in[1]);
		assertEquals("13900000001", ((MM7DeliverReq) ((Object[]) in[2])[0]).getSender());
	}

	@Test
	public void anIsagPushGoesOutWithItsTextPartAndItsReceiptIsKept() throws Exception {
		// With this mobile the push goes to the ISAG gateway and not MM7; finally restores MOBILE
		// even if the push fails.
		db.update("update mip_sysuser set mobile=? where id=?", TELECOM_MOBILE, UID);
		String mmsId;
		try {
			isagGot.clear();
			mmsId = pushMms("Telecom news");
		} finally {
			db.update("update mip_sysuser set mobile=? where id=?", MOBILE, UID);
		}
		// Exactly one request reached the ISAG server, sent as multipart/related with the SP id,
		// the tel: address and the text.
		assertEquals(1, isagGot.size());
		String req = isagGot.get(0);
		assertTrue(req, req.startsWith("multipart/related"));
		assertTrue(req, req.contains("spId>sp01</") && req.contains("tel:" + TELECOM_MOBILE) && req.contains("Telecom news"));
		assertEquals(1000, row("select mmsServerState from mip_mmsdata where id=?", mmsId).get("mmsServerState"));
		// the ISAG's delivery receipt for the message, sent back under its correlator
		isag("notifyMessageDeliveryReceipt", "<loc:correlator>" + mmsId
				+ "</loc:correlator><loc:deliveryStatus><deliveryStatus>DeliveredToTerminal</deliveryStatus></loc:deliveryStatus>", null);
		// The receipt's correlator is the mip_mmsdata id, and the receipt brings mmsUserState to
		// 1.
		awaitUserState(mmsId, 1);
	}

	@Test
	public void anIsagMessageFromAPhoneIsKeptWithItsPartsAndHandedOn() throws Exception {
		seen.clear();
		// A multipart notification: a SOAP part with the registration id and the sender, and a
		// plain text part.
		isag("notifyMessageReception", "<loc:registrationIdentifier>reg-1</loc:registrationIdentifier>"
				+ "<loc:message><senderAddress>tel:+8618900000001</senderAddress></loc:message>", "Hello from the phone");
		Object[] in = await(10);
		Object[] objs = (Object[]) in[2];
		// For an ISAG message the filter id is the registrationIdentifier, objs[0] is a
		// MessageReference with the sender, and objs[1] holds the text part's content.
		assertEquals("reg-1", in[1]);
		assertEquals("tel:+8618900000001", ((MessageReference) objs[0]).getSenderAddress().toString());
		assertTrue((String) objs[1], ((String) objs[1]).contains("Hello from the phone"));
	}

	@Test
	public void anMmsToANumberThatIsNoMobileIsRecordedAsFailed() throws Exception {
		// The assertion right after the push needs the failed state to be written before
		// submitPushContent returns.
		db.update("update mip_sysuser set mobile='12345' where id=?", UID);
		try {
			String mmsId = pushMms("nowhere");
			assertEquals(789, row("select mmsServerState from mip_mmsdata where id=?", mmsId).get("mmsServerState"));
		} finally {
			db.update("update mip_sysuser set mobile=? where id=?", MOBILE, UID);
		}
	}

	/** An MMS push to the seeded user; returns its mip_mmsdata id. */
	private static String pushMms(String text) {
		// The arguments 17, 5 and the empty string are passed as they are; the text is given both
		// to the constructor and as the message.
		MSCPushObject p = new MSCPushObject(17, 5, "", text);
		p.set_msg(text);
		// Returns the mip_message id; that row's relationId points to the mip_mmsdata row.
		String msgId = push.submitPushContent(UID, p);
		String mmsId = (String) row("select relationId from mip_message where id=?", msgId).get("relationId");
		// A push that created no MMS row fails here.
		assertNotNull(mmsId);
		return mmsId;
	}

	private static void awaitUserState(final String mmsId, final int state) throws Exception {
		Gateways.await("mip_mmsdata " + mmsId + " user state " + state, new Callable<Boolean>() {
			public Boolean call() {
				// Compared through Integer.equals, so a null column, before the state is written,
				// counts as false and does not throw.
				return Integer.valueOf(state).equals(row("select mmsUserState from mip_mmsdata where id=?", mmsId).get("mmsUserState"));
			}
		});
	}

	/**
	 * Waits for the first recorded entry of that type and returns it; an older entry of the same
	 * type would also match, which is why tests clear seen.
	 */
	private static Object[] await(final int type) throws Exception {
		Gateways.await("filter type " + type, new Callable<Boolean>() {
			public Boolean call() {
				return find(type) != null;
			}
		});
		return find(type);
	}

	private static Object[] find(int type) {
		for (Object[] s : seen)
			if (s[0].equals(type))
				return s;
		return null;
	}

	/** One MM7 request of the MMSC to the program's MM7 listener; returns the answer. */
	private static String mm7(String kind, String fields) throws Exception {
		// SOAP envelope with the fixed TransactionID t1 and MM7Version 5.3.0; the body element is
		// named by kind, in the MM7 namespace.
		String body = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Header><mm7:TransactionID"
				+ " xmlns:mm7=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0\">t1</mm7:TransactionID>"
				+ "</env:Header><env:Body><" + kind + " xmlns=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0\">"
				+ "<MM7Version>5.3.0</MM7Version>" + fields + "</" + kind + "></env:Body></env:Envelope>";
		return post("http://127.0.0.1:55604/", "text/xml; charset=utf-8", body);
	}

	/** One Parlay X notification of the ISAG to :9090/mms, with a text part when given. */
	private static String isag(String op, String params, String text) throws Exception {
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><loc:" + op
				+ " xmlns:loc=\"http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/notification/v2_2/local\">" + params
				+ "</loc:" + op + "></soapenv:Body></soapenv:Envelope>";
		// Without text the SOAP goes alone as text/xml; with text it becomes a two-part
		// multipart/related body with boundary B and the SOAP part first, named by start=<soap>.
		if (text == null)
			return post("http://127.0.0.1:9090/mms", "text/xml; charset=utf-8", soap);
		String body = "--B\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-ID: <soap>\r\n\r\n" + soap
				+ "\r\n--B\r\nContent-Type: text/plain\r\nContent-ID: <1.txt>\r\n\r\n" + text + "\r\n--B--\r\n";
		return post("http://127.0.0.1:9090/mms", "multipart/related; type=\"text/xml\"; start=\"<soap>\"; boundary=B", body);
	}

	private static String post(String url, String type, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		// An empty quoted SOAPAction header is sent on every post.
		c.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("utf-8"));
		out.close();
		// 202 is counted as 200, so accepted answers pass; any other code fails with the URL as
		// the message.
		assertEquals(url, 200, c.getResponseCode() == 202 ? 200 : c.getResponseCode());
		return new String(read(c.getInputStream()), "utf-8");
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Collects the stream until read stops returning bytes.
		for (int n; (n = in.read(buf)) > 0;)
			got.write(buf, 0, n);
		return got.toByteArray();
	}
}
