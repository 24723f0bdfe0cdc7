// The stand-in server: one small program that answers, on 127.0.0.1 ports 80 and 443, every host the
// SDK names (stubs/server/hosts), in the formats the SDK reads. It keeps what it is sent in memory.
// Started by the build before the tests (exec-maven-plugin) and by the README's start command.
// Settings (system properties): standin.keystore, standin.pass (TLS key made by the build),
// standin.gm.md5Key, standin.gm.teaKey, standin.gm.discount, standin.gm.codes (code=goods,...).

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vellalia.utils.Crypt;
import com.vellalia.utils.XXTEA2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	interface Handler {
		/** Answers one request: the text to send back, or null for 404. */
		String handle(Request request) throws Exception;
	}

	static class Request {
		String host;
		String path;
		String method;
		String body;
		Map<String, String> query = new HashMap<>();
		Map<String, String> form = new HashMap<>();
	}

	static final Gson GSON = new Gson();
	static final Map<String, Handler> HANDLERS = new HashMap<>();

	// channel SDK: delivered order ids by appId + "/" + channel; GMInf calls by pid
	static final Map<String, Set<String>> delivered = new ConcurrentHashMap<>();
	static final Map<String, List<String>> gmCalls = new ConcurrentHashMap<>();

	static final String MD5_KEY = System.getProperty("standin.gm.md5Key", "stand-in-md5-key");
	static final String TEA_KEY = System.getProperty("standin.gm.teaKey", "stand-in-teakey!");
	static final int DISCOUNT = Integer.getInteger("standin.gm.discount", 90);
	static final Map<String, String> CODES = parseCodes(System.getProperty("standin.gm.codes", "GIFT2026=gold*100"));

	public static void main(String[] args) throws Exception {
		routes();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StandInServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("stand-in server listening on 127.0.0.1:80 and :443");
	}

	static void routes() {
		// the channel SDK's deliver report and re-delivery list (hosts of the shipped LCAO asset)
		HANDLERS.put("qd.example/deliver", r -> {
			delivered.computeIfAbsent(r.form.get("appId") + "/" + r.form.get("qd"), k -> ConcurrentHashMap.newKeySet())
					.add(r.form.get("orderId"));
			return "success";
		});
		HANDLERS.put("qd.example/budan", r -> {
			Set<String> done = delivered.getOrDefault(r.form.get("appId") + "/" + r.form.get("qd"), Set.of());
			List<String> missing = new ArrayList<>();
			for (String id : r.form.getOrDefault("ids", "").split(",")) {
				if (!id.isEmpty() && !done.contains(id)) {
					missing.add(id);
				}
			}
			return String.join(",", missing);
		});
		// GMInf: nonce,..;x1,..;x2,.. with x1 = Base64(XXTEA(json)) and x2 = md5(md5Key,nonce,x1)
		HANDLERS.put("gm.example/gm", StandInServer::gm);
	}

	static String gm(Request r) {
		Map<String, String> parts = new HashMap<>();
		for (String part : r.body.split(";")) {
			int comma = part.indexOf(',');
			if (comma > 0) {
				parts.put(part.substring(0, comma), part.substring(comma + 1));
			}
		}
		String nonce = parts.get("nonce"), x1 = parts.get("x1");
		if (nonce == null || x1 == null
				|| !Crypt.MD5(MD5_KEY + "," + nonce + "," + x1).toLowerCase().equals(parts.get("x2"))) {
			return "403";
		}
		String json = XXTEA2.decryptBase64StringToString(x1, TEA_KEY);
		if (json == null) {
			return "400";
		}
		JsonObject call = GSON.fromJson(json, JsonObject.class);
		String pid = call.get("pid").getAsString();
		gmCalls.computeIfAbsent(pid, k -> new ArrayList<>()).add(json);
		JsonObject reply = new JsonObject();
		if ("2000".equals(pid)) {
			reply.addProperty("serverTime", System.currentTimeMillis() / 1000);
			reply.addProperty("discount", DISCOUNT);
		} else if ("8000".equals(pid)) {
			String goods = CODES.get(call.get("code").getAsString());
			reply.addProperty("success", goods == null ? 0 : 1);
			if (goods != null) {
				reply.addProperty("goods", goods);
			}
		}
		return "200" + Base64.getEncoder().encodeToString(XXTEA2.encrypt(reply.toString(), TEA_KEY));
	}

	static void serve(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			Request r = new Request();
			r.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			r.path = exchange.getRequestURI().getPath();
			r.method = exchange.getRequestMethod();
			r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			decode(exchange.getRequestURI().getRawQuery(), r.query);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				decode(r.body, r.form);
			}
			Handler handler = HANDLERS.get(r.host + r.path);
			String text = handler == null ? null : handler.handle(r);
			if (text == null) {
				status = 404;
				text = "not found: " + r.host + r.path;
			}
			answer = text.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	static void decode(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> parseCodes(String codes) {
		Map<String, String> map = new HashMap<>();
		for (String pair : codes.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("standin.pass").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
