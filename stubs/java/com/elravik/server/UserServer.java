// Stand-in for the framework's user server, which is not here: a small HTTP server on loopback.
// A form POST that carries uid and session gets {"status":"ok","common":{"uid":...},"ext":...},
// the uid being the channel's name and its uid; one that lacks either gets status "fail",
// error_no and error. Start it by hand: java -cp target/classes com.elravik.server.UserServer [port]
package com.elravik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UserServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		start(port);
		System.out.println("user server on http://localhost:" + port + "/user/getAccessToken");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/user/getAccessToken", UserServer::getAccessToken);
		server.start();
		return server;
	}

	private static void getAccessToken(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		String uid = form.getOrDefault("uid", ""), session = form.getOrDefault("session", "");
		String answer;
		if (uid.isEmpty() || session.isEmpty()) {
			answer = "{\"status\":\"fail\",\"error_no\":\"1001\",\"error\":\"uid and session are required\"}";
		} else {
			String channel = form.getOrDefault("channel", "");
			answer = "{\"status\":\"ok\",\"common\":{\"uid\":" + quote(channel + "_" + uid) + ",\"channel\":" + quote(channel)
					+ "},\"ext\":{\"plugin_id\":" + quote(form.getOrDefault("plugin_id", "")) + "}}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
