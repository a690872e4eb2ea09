/*
 * Stand-in for com.cmcc.mm7.vasp.service.MM7Receiver of China Mobile's MM7 VASP SDK (not published
 * in any registry): the VASP side that takes the MMSC's requests. start() listens on the config's
 * listen IP and port for MM7 SOAP requests over HTTP (DeliverReq, DeliveryReportReq,
 * ReadReplyReq; a DeliverReq may come as multipart/related with the SOAP part first), hands each to
 * doDeliver, doDeliveryReport or doReadReply and answers with the result's status. A started
 * receiver also gets the reports of the MM7Sender stand-in, which plays the MMSC on this machine.
 */
package com.cmcc.mm7.vasp.service;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7VASPRes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.datatype.DatatypeFactory;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class MM7Receiver {

	static final String MM7_NS = "http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0";

	/** The receivers now listening; the MM7Sender stand-in reports to them. */
	static final List<MM7Receiver> started = new CopyOnWriteArrayList<MM7Receiver>();

	private static Logger log = Logger.getLogger(MM7Receiver.class);

	private MM7Config config;

	private HttpServer server;

	public void setConfig(MM7Config config) {
		this.config = config;
	}

	/** Listens on the config's listen IP (all addresses when it is blank) and port. */
	public synchronized void start() {
		if (server != null) {
			return;
		}
		String ip = config.getListenIP();
		InetSocketAddress address = ip == null || ip.trim().length() == 0 ? new InetSocketAddress(
				config.getListenPort()) : new InetSocketAddress(ip.trim(), config.getListenPort());
		try {
			server = HttpServer.create(address, config.getBackLog());
		} catch (IOException e) {
			log.error("MM7 receiver not started on " + address, e);
			return;
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		started.add(this);
		log.info("MM7 receiver listening on " + address);
	}

	public synchronized void stop() {
		started.remove(this);
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public abstract MM7VASPRes doDeliver(MM7DeliverReq request);

	public abstract MM7VASPRes doDeliveryReport(MM7DeliveryReportReq request);

	public abstract MM7VASPRes doReadReply(MM7ReadReplyReq request);

	/** One MM7 request of the MMSC: parse it, hand it on, answer with the result's status. */
	private void serve(HttpExchange exchange) throws IOException {
		String rsp;
		String tid = "";
		MM7VASPRes res;
		try {
			Document soap = DocumentHelper.parseText(soapPart(exchange));
			Element header = child(soap.getRootElement(), "Header");
			tid = header == null ? "" : text(header, "TransactionID");
			Element body = child(soap.getRootElement(), "Body");
			if (body == null || body.elements().isEmpty()) {
				throw new IllegalArgumentException("no SOAP Body");
			}
			Element req = (Element) body.elements().get(0);
			String kind = req.getName();
			if ("DeliverReq".equals(kind)) {
				rsp = "DeliverRsp";
				// Only Sender and Subject are taken from a DeliverReq here. The content parts and
				// other fields of an MM7 DeliverReq are dropped, so doDeliver never gets the
				// message's body.
				res = doDeliver(new MM7DeliverReq(tid, text(req, "Sender"), text(req, "Subject")));
			} else if ("DeliveryReportReq".equals(kind)) {
				rsp = "DeliveryReportRsp";
				res = doDeliveryReport(new MM7DeliveryReportReq(tid, text(req, "MessageID"),
						text(req, "Recipient"), date(req, "Date"), text(req, "MMStatus")));
			} else if ("ReadReplyReq".equals(kind)) {
				rsp = "ReadReplyRsp";
				res = doReadReply(new MM7ReadReplyReq(tid, text(req, "MessageID"), text(req, "Recipient"),
						date(req, "TimeStamp"), text(req, "MMStatus")));
			} else {
				throw new IllegalArgumentException("not an MM7 request of the MMSC: " + kind);
			}
		} catch (Exception e) {
			log.warn("bad MM7 request: " + e.getMessage());
			byte[] b = ("bad MM7 request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(400, b.length);
			exchange.getResponseBody().write(b);
			exchange.close();
			return;
		}
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Header>"
				+ "<mm7:TransactionID xmlns:mm7=\"" + MM7_NS + "\" env:mustUnderstand=\"1\">" + escape(tid)
				+ "</mm7:TransactionID></env:Header><env:Body><" + rsp + " xmlns=\"" + MM7_NS + "\">"
				+ "<MM7Version>" + MM7RSRes.MM7_VERSION + "</MM7Version><Status><StatusCode>" + res.getStatusCode() + "</StatusCode>"
				+ (res.getStatusText() == null ? "" : "<StatusText>" + escape(res.getStatusText()) + "</StatusText>")
				+ "</Status></" + rsp + "></env:Body></env:Envelope>";
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, b.length);
		OutputStream out = exchange.getResponseBody();
		out.write(b);
		out.close();
	}

	/** The SOAP envelope of the request: the body, or its first XML part when it is multipart. */
	private static String soapPart(HttpExchange exchange) throws Exception {
		InputStream in = exchange.getRequestBody();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(in, type));
			for (int i = 0; i < parts.getCount(); i++) {
				if (parts.getBodyPart(i).getContentType().toLowerCase().contains("xml")) {
					return new String(readAll(parts.getBodyPart(i).getInputStream()), StandardCharsets.UTF_8);
				}
			}
			throw new IllegalArgumentException("no SOAP part");
		}
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Element child(Element parent, String name) {
		for (Object o : parent.elements()) {
			if (((Element) o).getName().equals(name)) {
				return (Element) o;
			}
		}
		return null;
	}

	/** The trimmed text of the named child, with its own children's text (Sender/Number); null when absent. */
	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getStringValue().trim();
	}

	/** The named xsd:dateTime child; now when absent. */
	private static Date date(Element parent, String name) throws Exception {
		String s = text(parent, name);
		if (s == null || s.length() == 0) {
			return new Date();
		}
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
