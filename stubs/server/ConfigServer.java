/*
 * Stand-in for the app's config server, which can't be had here: on 127.0.0.1 it answers
 * GET /api?app=PACKAGE with the JSON list that the data file holds for that app, and 404 for an
 * app that it holds none for.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Serves the data file's entry for the requested app on a free loopback port, rereading the file
 * on each request. Call url() for the address to set, and stop() when done.
 */
public class ConfigServer {
	private final HttpServer server;

	public ConfigServer(final File data) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				JsonElement list = null;
				if (query != null && query.startsWith("app=")) {
					try (Reader reader = new InputStreamReader(new FileInputStream(data), "UTF-8")) {
						list = JsonParser.parseReader(reader).getAsJsonObject().get(query.substring(4));
					}
				}
				byte[] body = (list == null ? "" : list.toString()).getBytes("UTF-8");
				exchange.sendResponseHeaders(list == null ? 404 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	/** The address for the app's config.url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}
}
