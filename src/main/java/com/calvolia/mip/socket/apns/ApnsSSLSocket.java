/*
 * Keeps one process-wide TLS connection to the APNs gateway and writes push notifications to it.
 * The lazily built singleton reads its settings once. If the settings are missing or the
 * certificates fail to load, the factory stays null, and every later send throws IOException
 * without retrying the setup. sendMessage builds a whole binary frame in memory, reconnects when
 * there is no open socket, and writes the frame. On a write failure it closes and drops the
 * socket, so the next call connects again. Both entry points are synchronized: the class lock
 * guards creation and the instance lock keeps frames from different threads from interleaving on
 * the socket.
 */
package com.calvolia.mip.socket.apns;

import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 苹果推送(APNs)的SSL长连接，全进程一个(getApnsSSLSocket)。第一次取用时按类路径下apns.properties
 * 连到APNs网关，此后每条通知按APNs二进制接口(命令0：令牌+JSON负载)写到这条连接上；连接断了在下一条通知时重连。
 * <p>apns.properties：
 * <ul>
 * <li>apns.host、apns.port：APNs网关的地址和端口；</li>
 * <li>apns.keystore、apns.keystore.password：推送证书(PKCS12)，相对路径在ServerConfig.installdir下，为空时不出示证书；</li>
 * <li>apns.truststore、apns.truststore.password：信任的证书库，相对路径在ServerConfig.installdir下，为空时用JVM默认的。</li>
 * </ul>
 */
public class ApnsSSLSocket {
	/**
	 * One static logger shared by every use of the class.
	 */
	private static Logger log = Logger.getLogger(ApnsSSLSocket.class);

	/**
	 * Assigned even when setup fails part way, so the configuration file is never read again for
	 * the life of the process.
	 */
	private static ApnsSSLSocket apnsSSLSocket = null;

	/* APNs网关地址 */
	private String host;
	/* APNs网关端口 */
	private int port;
	/* 没有配置或者证书读不出时为null */
	private SSLSocketFactory factory;
	/* 当前连接 */
	private SSLSocket socket;

	/**
	 * 取得APNs连接，第一次调用时读配置并连接网关(连不上只写日志，发送时再连)。
	 */
	public static synchronized ApnsSSLSocket getApnsSSLSocket() {
		if (apnsSSLSocket == null) {
			apnsSSLSocket = new ApnsSSLSocket();
		}
		return apnsSSLSocket;
	}

	private ApnsSSLSocket() {
		Properties properties = new Properties();
		InputStream in = ApnsSSLSocket.class.getClassLoader().getResourceAsStream("apns.properties");
		if (in == null) {
			log.warn("apns.properties not found, APNs push is not configured");
			return;
		}
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			log.error("can not read apns.properties", e);
			return;
		}
		host = properties.getProperty("apns.host");
		if (StringUtils.isBlank(host) || StringUtils.isBlank(properties.getProperty("apns.port"))) {
			log.warn("apns.host or apns.port is not set, APNs push is not configured");
			return;
		}
		host = host.trim();
		// A non-numeric port makes parseInt throw NumberFormatException. It is not caught, so it
		// escapes the constructor and getApnsSSLSocket, the singleton stays unset, and the next
		// call tries again.
		port = Integer.parseInt(properties.getProperty("apns.port").trim());
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = null;
			String keystore = properties.getProperty("apns.keystore");
			if (StringUtils.isNotBlank(keystore)) {
				KeyStore ks = loadKeyStore(keystore, "PKCS12", properties.getProperty("apns.keystore.password"));
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The same password unlocks both the PKCS12 file and its private key. A missing
				// password becomes an empty char array.
				kmf.init(ks, password(properties.getProperty("apns.keystore.password")));
			}
			TrustManagerFactory tmf = null;
			String truststore = properties.getProperty("apns.truststore");
			if (StringUtils.isNotBlank(truststore)) {
				KeyStore ts = loadKeyStore(truststore, KeyStore.getDefaultType(), properties.getProperty("apns.truststore.password"));
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ts);
			}
			// A null array makes SSLContext use the JVM default for that side. With no keystore no
			// client certificate is offered, and with no truststore the default trust store
			// decides which gateways are trusted. The null SecureRandom selects the default
			// source.
			context.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
			factory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			log.error("can not set up the APNs certificates", e);
			return;
		} catch (IOException e) {
			log.error("can not read the APNs certificates", e);
			return;
		}
		try {
			connect();
		} catch (IOException e) {
			// Only the connection failed here. factory stays set, so sendMessage will connect on
			// demand.
			log.error("can not connect to APNs " + host + ":" + port + ", will retry on the next push", e);
		}
	}

	/**
	 * 发送一条通知。
	 *
	 * @param alert 提示文字
	 * @param token 设备令牌，十六进制(可带空格和尖括号，如"&lt;1a2b 3c4d ...&gt;")
	 * @param appid 业务模块，放在负载的appid中
	 * @param type 推送类型("00"、"01")，放在负载的type中
	 * @throws IOException 没有配置APNs、连不上或写失败时；令牌不是十六进制时抛IllegalArgumentException
	 */
	public synchronized void sendMessage(String alert, String token, String appid, String type) throws IOException {
		if (factory == null) {
			throw new IOException("APNs push is not configured");
		}
		// The token is decoded before any socket work, so a malformed token fails without touching
		// the connection.
		byte[] deviceToken = decodeToken(token);
		byte[] payload = ("{\"aps\":{\"alert\":\"" + json(alert) + "\"},\"appid\":\"" + json(appid) + "\",\"type\":\""
				+ json(type) + "\"}").getBytes("UTF-8");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream frame = new DataOutputStream(buf);
		// The frame is command byte 0, a big-endian 2-byte token length, the token, a big-endian
		// 2-byte payload length, then the payload. A 32-byte token with a 60-byte payload gives
		// 1+2+32+2+60 = 97 bytes.
		frame.writeByte(0);
		frame.writeShort(deviceToken.length);
		frame.write(deviceToken);
		frame.writeShort(payload.length);
		frame.write(payload);
		frame.flush();
		// isClosed reports only a local close. A connection the gateway dropped still looks open
		// and may only show up as a write failure below.
		if (socket == null || socket.isClosed()) {
			connect();
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write(buf.toByteArray());
			out.flush();
			log.debug("APNs notification sent to " + token + ": " + new String(payload, "UTF-8"));
		} catch (IOException e) {
			// The failed notification is not resent. Dropping the socket makes the next call
			// connect afresh.
			close();
			throw e;
		}
	}

	private void connect() throws IOException {
		SSLSocket s = (SSLSocket) factory.createSocket(host, port);
		try {
			// The handshake is forced now so TLS or certificate errors are thrown here. On failure
			// the new socket is closed and the field keeps its old value.
			s.startHandshake();
		} catch (IOException e) {
			s.close();
			throw e;
		}
		socket = s;
		log.info("connected to APNs " + host + ":" + port);
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				log.debug("closing the APNs socket", e);
			}
			socket = null;
		}
	}

	private static KeyStore loadKeyStore(String path, String type, String password) throws GeneralSecurityException,
			IOException {
		File file = new File(path.trim());
		if (!file.isAbsolute()) {
			// Relative paths resolve against ServerConfig.installdir, not the process working
			// directory.
			file = new File(ServerConfig.installdir, path.trim());
		}
		KeyStore ks = KeyStore.getInstance(type);
		InputStream in = new FileInputStream(file);
		try {
			ks.load(in, password(password));
		} finally {
			in.close();
		}
		return ks;
	}

	private static char[] password(String password) {
		return password == null ? new char[0] : password.toCharArray();
	}

	/* 十六进制令牌转成字节，去掉其中的空格和尖括号 */
	private static byte[] decodeToken(String token) {
		// For example, "<1a2b 3c4d>" becomes "1a2b3c4d", giving bytes 0x1a 0x2b 0x3c 0x4d. An
		// empty or odd-length string is rejected, and a non-hex pair throws NumberFormatException,
		// which is itself an IllegalArgumentException.
		String hex = token.replaceAll("[<>\\s]", "");
		if (hex.length() == 0 || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("invalid APNs device token: " + token);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/* JSON字符串转义 */
	private static String json(String s) {
		if (s == null) {
			// A null field is written as an empty JSON string.
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
