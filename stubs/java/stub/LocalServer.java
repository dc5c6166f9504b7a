// Base of the local server stand-ins (UC's account server, the game's statistics server, UC's log server):
// an HTTP server on 127.0.0.1 at a free port, reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort)
// or through a URL on 127.0.0.1. A server built on another one answers its own path on the same port.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LocalServer implements AutoCloseable {
	private final HttpServer server;

	protected LocalServer(String path, LocalServer host) throws IOException {
		server = host != null ? host.server : HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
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
		});
		if (host == null) {
			server.start();
		}
	}

	/** The answer to a request body. */
	protected abstract String answer(byte[] body) throws Exception;

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Makes this server the JVM's HTTP proxy (http.proxyHost/http.proxyPort). */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
