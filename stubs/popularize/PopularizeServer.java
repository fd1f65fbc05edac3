/*
 * Stand-in for the popularize server that the menu asks for its recommended app, which can't be
 * had here. It serves the files of one folder (info<N>.xml, icon<N>.png) by the last part of the
 * request's path, also when the request line carries the whole URL, as it does through a proxy,
 * and answers 404 for a file it doesn't have.
 *
 * Run: java stubs/popularize/PopularizeServer.java <folder> <port>
 */
package popularize;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PopularizeServer {
	private final HttpServer server;

	public PopularizeServer(File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
	}

	/** Starts serving and returns the port, which is a free one when 0 was given. */
	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new PopularizeServer(new File(args[0]), Integer.parseInt(args[1])).start();
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + port);
	}
}
