// Base of the local server stand-ins (UC's account server, the game's statistics server, UC's log server):
// an HTTP server on 127.0.0.1 at a free port, reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort)
// or through a URL on 127.0.0.1. A server built on another one answers its own path on the same port.
// A server that stands for an HTTPS one answers on an HTTPS server instead, reached through the HTTPS proxy
// setting (https.proxyHost/https.proxyPort): a local tunnel that answers CONNECT and passes the bytes on.
// Its key (tls.p12 beside this class, made by the build with keytool) is for that host's name; useAsProxy
// makes this JVM trust it, as a test device set up for the stand-in would.
package stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class LocalServer implements AutoCloseable {
	private final HttpServer server;
	private final HttpsServer tlsServer;
	private final ServerSocket tunnel;
	private final SSLContext tlsContext;

	protected LocalServer(String path, LocalServer host, boolean tls) throws IOException {
		server = host != null ? host.server : HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tlsServer = host != null ? host.tlsServer : HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tunnel = host != null ? host.tunnel : new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		tlsContext = host != null ? host.tlsContext : tlsContext();
		HttpHandler handler = exchange -> {
			byte[] answer;
			try {
				answer = answer(exchange.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				answer = e.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		};
		(tls ? tlsServer : server).createContext(path, handler);
		if (host == null) {
			tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext));
			server.start();
			tlsServer.start();
			Thread t = new Thread(this::tunnel);
			t.setDaemon(true);
			t.start();
		}
	}

	/** The answer to a request body. */
	protected abstract String answer(byte[] body) throws Exception;

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Makes this server the JVM's HTTP and HTTPS proxy, and its key trusted. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext.getSocketFactory());
	}

	private static SSLContext tlsContext() throws IOException {
		char[] password = "changeit".toCharArray();
		try (InputStream in = LocalServer.class.getResourceAsStream("tls.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return context;
		} catch (Exception e) {
			throw new IOException("stub TLS key", e);
		}
	}

	/** Answers each CONNECT and passes the bytes both ways between the client and the HTTPS server. */
	private void tunnel() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				try {
					InputStream in = client.getInputStream();
					// the request line and headers end with an empty line
					for (int ends = 0, b; ends < 4 && (b = in.read()) != -1; ) {
						ends = b == '\r' || b == '\n' ? ends + 1 : 0;
					}
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					// The host and port named in CONNECT are read past and never used, so every
					// tunnel leads to this JVM's HTTPS server. A real HTTPS proxy would instead
					// connect to the host the client named.
					Socket target = new Socket("127.0.0.1", tlsServer.getAddress().getPort());
					pipe(in, target);
					pipe(target.getInputStream(), client);
				} catch (IOException dropped) {
					// this client went away; the tunnel goes on for the next
					client.close();
				}
			}
		} catch (IOException closed) {
			// the server was closed
		}
	}

	private static void pipe(InputStream from, Socket to) {
		Thread t = new Thread(() -> {
			try {
				from.transferTo(to.getOutputStream());
				to.shutdownOutput();
			} catch (IOException e) {
				// either side closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() {
		server.stop(0);
		tlsServer.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
