// Replacement for the outside servers the app calls: one JDK HTTP server on 127.0.0.1 at a port chosen
// at start. start() points the app's address setting (AppConstants.serverAddress) at it, so every
// outside address the code names reaches the same path here. Each request is logged.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import us.melsavel.AppConstants;

public final class ReplacementServer {

	/** "METHOD /path?query" of each request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	private ReplacementServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static ReplacementServer start() throws IOException {
		ReplacementServer replacement = new ReplacementServer();
		replacement.server.start();
		AppConstants.serverAddress = "http://127.0.0.1:" + replacement.server.getAddress().getPort();
		System.out.println("replacement server at " + AppConstants.serverAddress);
		return replacement;
	}

	public void stop() {
		server.stop(0);
		AppConstants.serverAddress = null;
	}

	private void handle(String path, final HttpHandler handler) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				try {
					handler.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
