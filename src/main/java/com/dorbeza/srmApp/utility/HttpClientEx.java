/*
 * Builds an Apache HttpClient whose https sockets come from a custom layered factory. The factory
 * connects a plain socket, wraps it with the platform's default SSL socket factory, completes the
 * handshake and checks the host name with the default verifier before returning it.
 */
package com.dorbeza.srmApp.utility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public class HttpClientEx {

	/**
	 * SSLConnectionSocketFactory clashes with the org.apache.http classes that Android carries, so
	 * https goes through the system's SSL socket factory and host name check.
	 */
	public static HttpClient getNewHttpClient()
	{
		return HttpClientBuilder.create().setSSLSocketFactory(new LayeredConnectionSocketFactory() {
			public Socket createSocket(HttpContext context) throws IOException {
				return new Socket();
			}

			public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
					InetSocketAddress localAddress, HttpContext context) throws IOException {
				// Reuses the socket given by the client, or else a new unconnected one; it binds
				// to localAddress only when one is given.
				Socket sock = (socket != null) ? socket : createSocket(context);
				if (localAddress != null)
					sock.bind(localAddress);
				sock.connect(remoteAddress, connectTimeout);
				// Passes the host name rather than the address, so the TLS layer and the name
				// check both see the name.
				return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
			}

			public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
				// autoClose true: closing the SSL socket also closes the plain socket beneath it.
				SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
				// The handshake is done here so the session exists for the host name check that
				// follows.
				ssl.startHandshake();
				// A name mismatch throws, so the socket is never returned.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession()))
					throw new SSLPeerUnverifiedException(target);
				return ssl;
			}
		}).build();
	}
}
