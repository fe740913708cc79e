/*
 * Test double for HTTP fetches: the constructor binds, registers one handler under the root path
 * that every request path falls into, and starts serving, after which url builds addresses from
 * the port actually bound.
 */
package lb.android.shared.network;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/* An HTTP server on 127.0.0.1 that answers every request with one body and keeps the last request */
public class LoopbackServer {
	public final HttpServer server;
	public volatile String method, query, body;

	public LoopbackServer(byte[] answer) throws IOException {
		// Port 0 lets the system pick any free port, so url reads the bound port back instead of
		// assuming one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			query = exchange.getRequestURI().getRawQuery();
			body = new String(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
