/*
 * Supplies TLS sockets to commons-httpclient for two-way authentication, using a client key store
 * and a trust store that are both read from URLs. The constructor only stores the six settings.
 * The first createSocket call goes through getSSLContext, which loads both stores, builds key and
 * trust managers and caches one SSLContext that every later socket shares. Every createSocket
 * variant takes its SocketFactory from that context. If a store cannot be read, the connection
 * attempt fails with IOException, and the load is tried again on the next attempt.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.log4j.Logger;

/**
 * 双向认证(ssl authType="double")的https连接工厂：用客户端证书库(keystore)向服务器证明身份，
 * 用信任库(truststore)校验服务器证书。证书库由URL指定(file:、http:等)，类型如 PKCS12、JKS。
 */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	static Logger log = Logger.getLogger(AuthSSLProtocolSocketFactory.class);

	private URL keystoreUrl;

	private String keystorePassword;

	private URL truststoreUrl;

	private String truststorePassword;

	private String keystoreType;

	private String truststoreType;

	/**
	 * Stays null until getSSLContext succeeds. It is read and written only inside that
	 * synchronized method, so concurrent first connections load the stores once.
	 */
	private SSLContext sslcontext = null;

	public AuthSSLProtocolSocketFactory(URL keystoreUrl, String keystorePassword, URL truststoreUrl,
			String truststorePassword, String keystoreType, String truststoreType) {
		this.keystoreUrl = keystoreUrl;
		this.keystorePassword = keystorePassword;
		this.truststoreUrl = truststoreUrl;
		this.truststorePassword = truststorePassword;
		this.keystoreType = keystoreType;
		this.truststoreType = truststoreType;
	}

	/**
	 * Opens the URL stream, loads it as a store of the given type, and closes the stream in
	 * finally even when load throws. A null password loads the store without an integrity check.
	 * Errors reach the caller unchanged.
	 */
	private static KeyStore loadKeyStore(URL url, String password, String type) throws GeneralSecurityException,
			IOException {
		KeyStore keystore = KeyStore.getInstance(type);
		InputStream is = url.openStream();
		try {
			keystore.load(is, password != null ? password.toCharArray() : null);
		} finally {
			is.close();
		}
		return keystore;
	}

	/**
	 * 第一次建立连接时读取证书库，之后共用同一个SSLContext。证书库读不出时抛出IOException，连接失败。
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if (sslcontext == null) {
			try {
				KeyStore keystore = loadKeyStore(keystoreUrl, keystorePassword, keystoreType);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The key store password also unlocks the private keys inside it, so the store
				// password and the key passwords must be the same.
				kmf.init(keystore, keystorePassword != null ? keystorePassword.toCharArray() : null);

				KeyStore truststore = loadKeyStore(truststoreUrl, truststorePassword, truststoreType);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(truststore);

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				// The field is set only after init succeeds. Any failure above leaves it null, and
				// the next call loads both stores again.
				sslcontext = context;
			} catch (GeneralSecurityException e) {
				log.error("SSL证书库读取失败：" + e.getMessage());
				// Wrapped as IOException because the createSocket methods declare IO errors but
				// not GeneralSecurityException.
				throw new IOException("SSL证书库读取失败：" + e.getMessage(), e);
			}
		}
		return sslcontext;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// Without params the timeout is 0, and the plain connect below is used. A 5000 ms timeout,
		// for example, takes the unconnected-socket path instead.
		int timeout = params != null ? params.getConnectionTimeout() : 0;
		SocketFactory socketfactory = getSSLContext().getSocketFactory();
		if (timeout == 0) {
			return socketfactory.createSocket(host, port, localAddress, localPort);
		}
		// An unconnected socket lets bind and a timed connect run as separate steps.
		Socket socket = socketfactory.createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (java.net.SocketTimeoutException e) {
			// The socket is closed before rethrowing, which frees the bound local port. The JDK
			// timeout becomes httpclient's ConnectTimeoutException.
			socket.close();
			throw new ConnectTimeoutException("连接 " + host + ":" + port + " 超时(" + timeout + "ms)");
		}
		return socket;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException,
			UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Layers TLS over an already connected socket, such as a proxy tunnel. autoClose decides
		// whether closing the TLS socket also closes the underlying one.
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
