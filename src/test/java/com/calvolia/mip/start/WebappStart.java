/*
 * Starts the program once per JVM from the webapp's own files and keeps what it built for the
 * tests. start seeds the database and reads web.xml with dom4j. It then gives the context
 * parameters to a MockServletContext and runs the context listeners in file order. Last it creates
 * and initialises every servlet, those with load-on-startup first, and records each one under its
 * url-pattern. servletAt and bean only read what start built, so they must come after it; the
 * synchronized start makes any later call return the first context. The nested classes play a
 * container's response and the client side of the socket layer.
 */
package com.calvolia.mip.start;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import net.sf.cindy.Session;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.DataPackageOut;

/**
 * Starts the program once per test JVM the way a servlet container does it from the real webapp files:
 * the seed rows of WEB-INF/seed.sql are put in the database of jdbc.properties, then WEB-INF/web.xml is
 * read and its context parameters, listeners (in order) and start-up servlets (by load-on-startup) are
 * run on a servlet context whose root is src/main/webapp. The tests run from the checkout (Maven's basedir).
 */
public final class WebappStart {

	/**
	 * A relative path, so it resolves against the working directory; every file the start reads
	 * lies under it.
	 */
	public static final String WEBAPP = "src/main/webapp";

	/**
	 * Set only at the end of a start that got through every step, so a start that throws leaves it
	 * null and the next call begins again from the seeding.
	 */
	private static MockServletContext servletContext;
	/**
	 * Filled by start from the servlet-mapping elements; a mapping whose servlet-name matches no
	 * created servlet stores null.
	 */
	private static final Map<String, HttpServlet> servletsByUrl = new HashMap<String, HttpServlet>();

	private WebappStart() {
	}

	public static synchronized MockServletContext start() throws Exception {
		// Later calls in the same JVM get the first context unchanged, and the database is not
		// seeded again.
		if (servletContext != null)
			return servletContext;
		seed();
		// The base path is a file: URL of the absolute webapp directory, and the
		// FileSystemResourceLoader resolves the context's resource paths on disk.
		MockServletContext sc = new MockServletContext("file:" + new File(WEBAPP).getAbsolutePath(), new FileSystemResourceLoader());
		Element webApp = new SAXReader().read(new File(WEBAPP, "WEB-INF/web.xml")).getRootElement();
		// Context parameters are added before any listener runs, so listeners can read them in
		// contextInitialized.
		for (Element p : elements(webApp, "context-param"))
			sc.addInitParameter(text(p, "param-name"), text(p, "param-value"));
		for (Element l : elements(webApp, "listener")) {
			// the session listener (ServerSessionListener) has no part in the start
			Object listener = Class.forName(text(l, "listener-class")).newInstance();
			// A listener that is not a ServletContextListener is still instantiated but gets no
			// call; the others all receive the same context, in web.xml order.
			if (listener instanceof ServletContextListener)
				((ServletContextListener) listener).contextInitialized(new ServletContextEvent(sc));
		}
		Map<String, Element> servletElements = new HashMap<String, Element>();
		List<Element> startup = new ArrayList<Element>();
		List<Element> onFirstRequest = new ArrayList<Element>();
		// Each servlet goes into startup if it has a load-on-startup element and into
		// onFirstRequest otherwise, and each list keeps file order.
		for (Element s : elements(webApp, "servlet")) {
			servletElements.put(text(s, "servlet-name"), s);
			(s.element("load-on-startup") != null ? startup : onFirstRequest).add(s);
		}
		// Sorts by the numeric load-on-startup value, ascending; Collections.sort is stable, so
		// servlets A=2, B=1, C=1 are created as B, C, A.
		Collections.sort(startup, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				// An empty or non-numeric load-on-startup makes parseInt throw, which ends the
				// start.
				return Integer.parseInt(text(a, "load-on-startup")) - Integer.parseInt(text(b, "load-on-startup"));
			}
		});
		// the servlets without load-on-startup are made after the start, as a container does on their first request
		startup.addAll(onFirstRequest);
		Map<String, HttpServlet> servletsByName = new HashMap<String, HttpServlet>();
		// Each servlet gets its own MockServletConfig named as in web.xml, with its init-params,
		// and is initialised before the next one is created.
		for (Element s : startup) {
			MockServletConfig config = new MockServletConfig(sc, text(s, "servlet-name"));
			for (Element p : elements(s, "init-param"))
				config.addInitParameter(text(p, "param-name"), text(p, "param-value"));
			// The class needs a public no-argument constructor and must be an HttpServlet, or the
			// cast throws.
			HttpServlet servlet = (HttpServlet) Class.forName(text(s, "servlet-class")).newInstance();
			servlet.init(config);
			servletsByName.put(text(s, "servlet-name"), servlet);
		}
		// Mappings are resolved by name only after all servlets exist, so a mapping may come
		// before its servlet in the file, and several patterns can point to one instance.
		for (Element m : elements(webApp, "servlet-mapping"))
			servletsByUrl.put(text(m, "url-pattern"), servletsByName.get(text(m, "servlet-name")));
		// Assigned last, so the early return fires only once every step above has finished.
		servletContext = sc;
		return sc;
	}

	/** The servlet web.xml maps at this URL pattern (e.g. "/http.do"). */
	public static HttpServlet servletAt(String urlPattern) {
		return servletsByUrl.get(urlPattern);
	}

	/** A bean of the running Spring context. */
	@SuppressWarnings("unchecked")
	public static <T> T bean(String id) {
		// Reads the static factory the program's start filled in, so this works only after start;
		// the cast is unchecked, and a wrong type fails at the caller's assignment.
		return (T) ServerConfig.beanFacotry.getBean(id);
	}

	/** Reads a client socket until end has come; gives back all read. */
	public static String readUntil(InputStream in, String end) throws Exception {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The whole buffer is decoded again on every pass, so end is found even when it is split
		// across two reads.
		while (!new String(got.toByteArray(), "utf-8").contains(end)) {
			int n;
			// A read timeout the caller set on the socket becomes a test failure that shows
			// everything received so far.
			try {
				n = in.read(buf);
			} catch (SocketTimeoutException e) {
				throw new AssertionError("no \"" + end + "\" in: " + new String(got.toByteArray(), "utf-8"));
			}
			// A negative count means the peer closed the stream before end arrived.
			if (n < 0)
				throw new AssertionError("closed before \"" + end + "\": " + new String(got.toByteArray(), "utf-8"));
			got.write(buf, 0, n);
		}
		// The result can include bytes that came after end in the last chunk read.
		return new String(got.toByteArray(), "utf-8");
	}

	/** As a servlet container (Tomcat) does it, a header set to null is left out; the mock response refuses null. */
	public static class ContainerResponse extends HttpServletResponseWrapper {
		public ContainerResponse(HttpServletResponse response) {
			super(response);
		}

		@Override
		public void setHeader(String name, String value) {
			// A null value is dropped and not passed to the wrapped response.
			if (value != null)
				super.setHeader(name, value);
		}
	}

	/** What a command node sends back, as the client receives it. */
	public static class Replies implements INetworkHandle {
		/**
		 * Both send paths append here in call order, so a test sees every package a command
		 * produced.
		 */
		public final List<DataPackageOut> sent = new ArrayList<DataPackageOut>();

		public void SocketSend(Session session, DataPackageOut dpo) {
			sent.add(dpo);
		}

		public void pushSend(Session session, DataPackageOut dpo) {
			sent.add(dpo);
		}

		/**
		 * Session registration and removal are ignored; only sends are recorded.
		 */
		public void addSession(String uid, Session session) {
		}

		public void removeSession(String uid, Session session) {
		}

		public String last() throws Exception {
			// Null when nothing was sent; otherwise the latest package's MSC object, serialised by
			// out() and decoded as UTF-8.
			return sent.isEmpty() ? null : new String(sent.get(sent.size() - 1).getMscObject().out(), "utf-8");
		}
	}

	/** Runs WEB-INF/seed.sql on the database of jdbc.properties (it creates the tables it fills when missing). */
	private static void seed() throws Exception {
		Properties jdbc = new Properties();
		// jdbc.properties comes from the test class path, not from the webapp directory.
		InputStream in = WebappStart.class.getClassLoader().getResourceAsStream("jdbc.properties");
		jdbc.load(in);
		in.close();
		// Loads the driver class named in the properties, so DriverManager can find it for the
		// URL.
		Class.forName(jdbc.getProperty("jdbc.driver"));
		Connection connection = DriverManager.getConnection(jdbc.getProperty("jdbc.url"), jdbc.getProperty("jdbc.username"), jdbc.getProperty("jdbc.password"));
		try {
			ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
			populator.addScript(new FileSystemResource(new File(WEBAPP, "WEB-INF/seed.sql")));
			// The populator runs the script's statements on this one connection; by default, a
			// failing statement stops it with an exception.
			populator.populate(connection);
		} finally {
			// Closed in finally, so a failing script still releases the connection.
			connection.close();
		}
	}

	/**
	 * dom4j's elements(name) gives only the direct children with that name, as a raw List, hence
	 * the suppressed warning.
	 */
	@SuppressWarnings("unchecked")
	private static List<Element> elements(Element parent, String name) {
		return parent.elements(name);
	}

	private static String text(Element parent, String name) {
		// Gives the trimmed text of the first child with that name, or null when there is no such
		// child.
		return parent.elementTextTrim(name);
	}
}
