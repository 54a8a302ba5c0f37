/*
 * Stand-in for the Metrorex update server (its index.php and content folders), which can't be had here.
 * Run: java stubs/UpdateServer.java PORT FOLDER, and point the app at it with
 * -Dmetrorex.remoteUrl=http://127.0.0.1:PORT/Metrorex/
 * index.php answers update_type 1 with FOLDER's name as path when FOLDER/settings.json (UTF-16) holds
 * a newer contentVersion than the one posted and the posted appVersion is at least its
 * minimum_app_version, else update_type 2; <path>/<file> serves FOLDER's files.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String file = path[path.length - 1];
			if (file.equals("index.php")) {
				answer(exchange, 200, ("{\"update_type\":" + updateType(folder, form(exchange)) + ",\"path\":\""
						+ folder.getName() + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if (path.length > 1 && path[path.length - 2].equals(folder.getName())
					&& new File(folder, file).isFile()) {
				answer(exchange, 200, Files.readAllBytes(new File(folder, file).toPath()));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server;
	}

	static int updateType(File folder, Map<String, String> form) throws IOException {
		String settings = new String(Files.readAllBytes(new File(folder, "settings.json").toPath()), StandardCharsets.UTF_16);
		boolean newer = number(settings, "contentVersion") > Integer.parseInt(form.get("contentVersion"));
		boolean allowed = Integer.parseInt(form.get("appVersion")) >= number(settings, "minimum_app_version");
		return newer && allowed ? 1 : 2;
	}

	static int number(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\\d+)").matcher(json);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return form;
	}

	static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
		System.out.println("Update server on http://127.0.0.1:" + args[0] + "/Metrorex/ serving " + args[1]);
	}
}
