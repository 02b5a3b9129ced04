/*
 * getHttpClient lazily builds one process-wide HttpClient whose pooled connection manager sends
 * http to the plain socket factory and https to an instance of this class. For https,
 * connectSocket opens a TCP socket, bound locally if asked, then createLayeredSocket wraps it in
 * TLS from the context built in the private constructor and completes the handshake. All callers
 * share the client and its connection pool.
 */
package com.albeto.lexifone.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The socket factory of https addresses, which accepts any certificate, and the HttpClient of
 * every request, for http and https addresses.
 */
public class MySSLSocketFactory implements LayeredConnectionSocketFactory {

	/**
	 * Stays null until the first getHttpClient call succeeds.
	 */
	private static HttpClient mHttpClient;

	private final javax.net.ssl.SSLSocketFactory mSslSocketFactory;

	/**
	 * Private, so getHttpClient is the only place an instance is made.
	 */
	private MySSLSocketFactory() throws Exception {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		mSslSocketFactory = sslContext.getSocketFactory();
	}

	/**
	 * Synchronized, so concurrent first calls build a single client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			try {
				PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory> create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new MySSLSocketFactory()).build());
				mHttpClient = HttpClients.custom().setConnectionManager(connections).build();
			} catch (Exception e) {
				// The checked setup failure is rethrown unchecked. mHttpClient stays null, so the
				// next call tries again.
				throw new IllegalStateException(e);
			}
		}
		return mHttpClient;
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		// Returns an unconnected plain socket; connectSocket adds TLS after connecting.
		return new Socket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpContext context) throws IOException {
		if (localAddress != null) {
			socket.bind(localAddress);
		}
		socket.connect(remoteAddress, connectTimeout);
		// The TLS layer is given the host name, not the resolved address.
		return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
		// With autoClose true, closing the TLS socket also closes the TCP socket under it.
		SSLSocket sslSocket = (SSLSocket) mSslSocketFactory.createSocket(socket, target, port, true);
		// Handshaking here makes a TLS failure surface during connect rather than on the first
		// write.
		sslSocket.startHandshake();
		return sslSocket;
	}
}
