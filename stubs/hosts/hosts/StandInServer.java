/*
 * Stand-in for the servers the app talks to (not rebuilt here), one JDK HTTP server on the
 * loopback port that the app's settings name (28173):
 *   /user_info  the game's app server: id and name for a token that a test's own call
 *               registered (registerUser), an error for any other;
 *   /crash      the crash-report receiver: records the form fields of each POST, answers 200.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
	public static final int PORT = 28173;
	private static HttpServer server;
	private static final Map<String, String[]> users = new ConcurrentHashMap<>();
	/** The form fields of each crash report received, in order. */
	public static final List<Map<String, String>> crashReports = new ArrayList<>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/user_info", StandInServer::userInfo);
		server.createContext("/crash", StandInServer::crash);
		server.createContext("/pp/gateway", PpGateway::gateway);
		server.createContext("/pp/update.apk", PpGateway::update);
		server.start();
	}

	/** A test's own call: the app server knows this token as this user. */
	public static void registerUser(String token, String id, String name) {
		users.put(token, new String[] { id, name });
	}

	private static void userInfo(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		String[] user = users.get(String.valueOf(query.get("token")));
		if (user == null) {
			answer(exchange, 200, "{\"status\":\"error\",\"error\":\"invalid token\"}");
		} else {
			answer(exchange, 200, "{\"status\":\"ok\",\"data\":{\"id\":\"" + user[0] + "\",\"name\":\"" + user[1] + "\"}}");
		}
	}

	private static void crash(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		synchronized (crashReports) {
			crashReports.add(form);
		}
		answer(exchange, 200, "ok");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) {
			return fields;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			fields.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
