// The stand-in server: one small program that answers, on 127.0.0.1 ports 80 and 443, every host the
// SDK names (stubs/server/hosts), in the formats the SDK reads. It keeps what it is sent in memory.
// Started by the build before the tests (exec-maven-plugin) and by the README's start command.
// Settings (system properties): standin.keystore, standin.pass (TLS key made by the build),
// standin.gm.md5Key, standin.gm.teaKey, standin.gm.discount, standin.gm.codes (code=goods,...),
// standin.plugin (the newer SDK plug-in file it offers for ywgameplugin_sdk_no_okhttp, made by the build).

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vellalia.utils.Crypt;
import com.vellalia.utils.XXTEA2;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.Certificate;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	interface Handler {
		/** Answers one request: the text (or bytes) to send back, or null for 404. */
		Object handle(Request request) throws Exception;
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
	// plug-in bridge: reportPlugin calls, "pluginId status" each
	static final List<String> pluginReports = new CopyOnWriteArrayList<>();
	static final String OFFERED_PLUGIN = "ywgameplugin_sdk_no_okhttp";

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
		// the plug-in bridge: update check (release and test hosts), the plug-in file, reports, game URLs
		for (String host : new String[] { "sdk.game-vendor.example", "tmp.sdk.game-vendor.example" }) {
			HANDLERS.put(host + "/Home/SdkPlugin/LatestPlugin", StandInServer::latestPlugin);
			HANDLERS.put(host + "/Home/SdkPlugin/reportPlugin", r -> {
				pluginReports.add(r.query.get("pluginId") + " " + r.query.get("status"));
				return "{\"ReturnCode\":0}";
			});
			HANDLERS.put(host + "/plugin/" + OFFERED_PLUGIN + ".apk", r -> Files.readAllBytes(offeredPlugin()));
			HANDLERS.put(host + "/standin/reports", r -> String.join("\n", pluginReports));
		}
		HANDLERS.put("games.example/api/AjaxDispatcher.php", r -> {
			if (!"getgamebyid".equals(r.query.get("Action"))) {
				return "{\"ReturnCode\":1}";
			}
			String id = r.query.get("iGameID");
			JsonObject game = new JsonObject();
			game.addProperty("surl", "http://games.example/game/" + id + "/standard");
			game.addProperty("qurl", "http://games.example/game/" + id + "/channel");
			return returnData(game);
		});
	}

	static Path offeredPlugin() {
		return Path.of(System.getProperty("standin.plugin"));
	}

	/** Offers the build's newer plug-in for OFFERED_PLUGIN; for any other plug-in nothing newer. */
	static String latestPlugin(Request r) throws Exception {
		String pluginId = r.query.get("pluginId");
		if (!OFFERED_PLUGIN.equals(pluginId)) {
			JsonObject none = new JsonObject();
			none.addProperty("ReturnCode", 0);
			none.addProperty("ReturnMessage", "");
			none.addProperty("ReturnData", "");
			return none.toString();
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", 1);
		data.addProperty("pluginid", pluginId);
		data.addProperty("signature", certificateMd5());
		data.addProperty("size", String.valueOf(Files.size(offeredPlugin())));
		data.addProperty("url", "http://" + r.host + "/plugin/" + pluginId + ".apk");
		data.addProperty("versioncode", 2);
		return returnData(data);
	}

	/** {ReturnCode:0, ReturnData:"{\"data\":\"<data>\"}"}: the data nested as text twice, as the bridge reads it */
	static String returnData(JsonObject data) {
		JsonObject returnData = new JsonObject();
		returnData.addProperty("data", data.toString());
		JsonObject answer = new JsonObject();
		answer.addProperty("ReturnCode", 0);
		answer.addProperty("ReturnMessage", "ok");
		answer.addProperty("ReturnData", returnData.toString());
		return answer.toString();
	}

	/** MD5 of the stand-in's signing certificate, the one the build signs the offered plug-in with */
	static String certificateMd5() throws Exception {
		Certificate cert = keyStore().getCertificate("standin");
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(cert.getEncoded())) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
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
			Object text = handler == null ? null : handler.handle(r);
			if (text == null) {
				status = 404;
				text = "not found: " + r.host + r.path;
			}
			answer = text instanceof byte[] ? (byte[]) text : text.toString().getBytes(StandardCharsets.UTF_8);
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

	static KeyStore keyStore() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keys.load(in, System.getProperty("standin.pass").toCharArray());
		}
		return keys;
	}

	static SSLContext sslContext() throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(), System.getProperty("standin.pass").toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
