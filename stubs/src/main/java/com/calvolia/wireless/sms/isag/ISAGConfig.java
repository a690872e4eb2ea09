/*
 * Stand-in for com.calvolia.wireless.sms.isag.ISAGConfig of the carriers' gateway client library
 * (not published anywhere). initIsagConfig starts, on this machine, the endpoint a China Telecom
 * ISAG sends its Parlay X notifications to: http://<ip>:9090/sms (SmsNotification: received SMS
 * and delivery receipts) and /mms (MessageNotification, with the MMS parts as SOAP attachments).
 * Each request goes through the Axis engine (document/literal, wrapped) to the object given, so
 * the object finds the request's SOAP headers and attachments in MessageContext as under any
 * Axis server. Without an MMS receiver given, /mms is served by the Axis server class generated
 * from the MessageNotification WSDL (MessageNotificationBindingImpl, named by class as its
 * deployment descriptor names it), a new one per request as Axis makes them.
 */
package com.calvolia.wireless.sms.isag;

import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference;
import cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.SmsMessage;
import cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.notification.v2_2._interface.MessageNotification;
import cn.com.chinatelecom.www.wsdl.ctcc.sms.notification.v2_1._interface.SmsNotification;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.apache.log4j.Logger;

public class ISAGConfig {

	/** The port of the notification endpoint, as the receipt addresses the code sends name it. */
	private static final int PORT = 9090;

	private static final String SCHEMA = "http://www.chinatelecom.com.cn/schema/ctcc/";

	/** The MMS notification service class of the wsdl2java deployment, served when no receiver is given. */
	private static final String MMS_BINDING_IMPL =
			"cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.notification.v2_2.service.MessageNotificationBindingImpl";

	private static Logger log = Logger.getLogger(ISAGConfig.class);

	private static HttpServer server;

	private static AxisServer engine;

	private static Map<String, SOAPService> services = new HashMap<String, SOAPService>();

	/**
	 * Serves the given notification receivers (a null SMS one is not served; a null MMS one is
	 * MMS_BINDING_IMPL) at ip:9090. A second
	 * call replaces the receivers. The WAP push receipts (/wappush) have no receiver in this
	 * stand-in, so wapPushNotification is not served.
	 */
	public static synchronized void initIsagConfig(String ip, SmsNotification smsNotification,
			MessageNotification mmsNotification, Object wapPushNotification) {
		Map<String, SOAPService> served = new HashMap<String, SOAPService>();
		if (smsNotification != null) {
			String local = SCHEMA + "sms/notification/v2_1/local";
			SOAPService sms = service(smsNotification, SmsNotification.class);
			addOperation(sms, local, "notifySmsReception", "registrationIdentifier", XMLType.XSD_STRING,
					String.class, "message", new QName(SCHEMA + "sms/v2_1", "SmsMessage"), SmsMessage.class);
			addOperation(sms, local, "notifySmsDeliveryReceipt", "correlator", XMLType.XSD_STRING, String.class,
					"deliveryStatus", new QName(SCHEMA + "sms/v2_1", "DeliveryInformation"),
					cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.DeliveryInformation.class);
			registerEnum(sms, new QName(SCHEMA + "sms/v2_1", "DeliveryStatus"),
					cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.DeliveryStatus.class);
			served.put("sms", sms);
		}
		String mmsLocal = SCHEMA + "multimedia_messaging/notification/v2_2/local";
		SOAPService mms = service(mmsNotification, MessageNotification.class);
		addOperation(mms, mmsLocal, "notifyMessageReception", "registrationIdentifier", XMLType.XSD_STRING,
				String.class, "message", new QName(SCHEMA + "multimedia_messaging/v2_2", "MessageReference"),
				MessageReference.class);
		addOperation(mms, mmsLocal, "notifyMessageDeliveryReceipt", "correlator", XMLType.XSD_STRING, String.class,
				"deliveryStatus", new QName(SCHEMA + "multimedia_messaging/v2_2", "DeliveryInformation"),
				cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryInformation.class);
		registerEnum(mms, new QName(SCHEMA + "multimedia_messaging/v2_2", "DeliveryStatus"),
				cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryStatus.class);
		served.put("mms", mms);
		if (wapPushNotification != null) {
			log.warn("no WAP push receipt port in this ISAG stand-in; /wappush is not served");
		}
		SimpleProvider provider = new SimpleProvider();
		for (Map.Entry<String, SOAPService> e : served.entrySet()) {
			provider.deployService(e.getKey(), e.getValue());
		}
		engine = new AxisServer(provider);
		services = served;
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(ip, PORT), 0);
			} catch (IOException e) {
				log.error("ISAG notification endpoint not started on " + ip + ":" + PORT, e);
				return;
			}
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			log.info("ISAG notification endpoint listening on http://" + ip + ":" + PORT + "/");
		}
	}

	/** A service whose every request is handled by the one object given, or by a new MMS_BINDING_IMPL when none is. */
	private static SOAPService service(final Object receiver, Class<?> port) {
		SOAPService service = new SOAPService(receiver == null ? new RPCProvider() : new RPCProvider() {
			private static final long serialVersionUID = 1L;

			protected Object makeNewServiceObject(MessageContext msgContext, String clsName) {
				return receiver;
			}
		});
		service.setOption("className", receiver == null ? MMS_BINDING_IMPL : port.getName());
		service.setOption("allowedMethods", "*");
		service.setStyle(Style.WRAPPED);
		service.setUse(Use.LITERAL);
		return service;
	}

	/** One wrapped operation with two parameters and no result; the second is a bean. */
	private static void addOperation(SOAPService service, String local, String name, String p1, QName t1,
			Class<?> c1, String p2, QName t2, Class<?> c2) {
		OperationDesc oper = new OperationDesc();
		oper.setName(name);
		oper.setElementQName(new QName(local, name));
		oper.addParameter(new ParameterDesc(new QName(local, p1), ParameterDesc.IN, t1, c1, false, false));
		oper.addParameter(new ParameterDesc(new QName(local, p2), ParameterDesc.IN, t2, c2, false, false));
		oper.setReturnType(XMLType.AXIS_VOID);
		oper.setStyle(Style.WRAPPED);
		oper.setUse(Use.LITERAL);
		ServiceDesc desc = service.getServiceDescription();
		desc.addOperationDesc(oper);
		TypeMapping tm = typeMapping(service);
		tm.register(c2, t2, new BeanSerializerFactory(c2, t2), new BeanDeserializerFactory(c2, t2));
	}

	private static void registerEnum(SOAPService service, QName type, Class<?> cls) {
		typeMapping(service).register(cls, type, new EnumSerializerFactory(cls, type),
				new EnumDeserializerFactory(cls, type));
	}

	private static TypeMapping typeMapping(SOAPService service) {
		return (TypeMapping) service.getTypeMappingRegistry().getOrMakeTypeMapping("");
	}

	/** Runs one POSTed SOAP request through the engine and sends back its answer or fault. */
	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		SOAPService service = services.get(path.startsWith("/") ? path.substring(1) : path);
		if (service == null || !"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		MessageContext mc = new MessageContext(engine);
		Message response;
		int status = 200;
		try {
			mc.setService(service);
			mc.setRequestMessage(new Message(exchange.getRequestBody(), false,
					exchange.getRequestHeaders().getFirst("Content-Type"), null));
			engine.invoke(mc);
			response = mc.getResponseMessage();
		} catch (AxisFault fault) {
			log.warn("ISAG notification to " + path + " failed: " + fault.getFaultString());
			status = 500;
			fault.removeFaultDetail(org.apache.axis.Constants.QNAME_FAULTDETAIL_STACKTRACE);
			response = new Message(fault);
		}
		if (response == null) {
			exchange.sendResponseHeaders(202, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			response.writeTo(body);
			exchange.getResponseHeaders().set("Content-Type", response.getContentType(mc.getSOAPConstants()));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(status, body.size());
		OutputStream out = exchange.getResponseBody();
		out.write(body.toByteArray());
		out.close();
	}
}
