// The stand-in server: one small program that answers, on 127.0.0.1 ports 80 and 443, every host the
// SDK names (stubs/server/hosts), in the formats the SDK reads. It keeps what it is sent in memory.
// Started by the build before the tests (exec-maven-plugin) and by the README's start command.
// Settings (system properties): standin.keystore, standin.pass (TLS key made by the build),
// standin.gm.md5Key, standin.gm.teaKey, standin.gm.discount, standin.gm.codes (code=goods,...),
// standin.plugin (the newer SDK plug-in file it offers for ywgameplugin_sdk_no_okhttp, made by the build).
// The account and pay SDK's requests (https://{pay-service,account,api}.example/s/...) are answered in the
// envelope {"result":"200","msg":..,"data":..} from the accounts, visitors, SMS codes, tickets, orders,
// codes and records kept here; games.example serves the recommended games' files, slowly, with Range.
// Stand-in-only (for tests): /standin/smscode?mobile= (the code last sent to a number), /standin/reports
// (on report.example and sdk.game-vendor.example), /standin/markpaid?outTradeNo= (an order is paid),
// /standin/activity (the hits and downloads reported).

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

/**
 * serve() answers every request on both listeners: it builds a Request (Host without its port,
 * path, query, form fields when the body is URL-encoded, Range) and looks up HANDLERS by host plus
 * path, so routes() must fill the table before the servers start. A missing handler or a null
 * result gives 404. Slow is sent in 8 KB pieces with 40 ms pauses (206 when partial), Chunked with
 * no length, byte[] as it is, anything else as UTF-8 text, and an exception as a 500 carrying its
 * text. Static concurrent maps hold state across requests: tickets from loginAnswer tie later
 * tvGetUser and tvLogout calls to an account, and markpaid and the pay queries read the orders
 * made by order().
 */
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
		String range;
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

	// account SDK: accounts by login account, visitors by id, SMS codes by mobile, tickets to uuid
	static class Account {
		String uuid, loginaccount, password, nickname, rtype = "tv", thirdId = "";
		String visitorOf; // the visitor this account was made from or bound to

		JsonObject userinfo() {
			JsonObject u = new JsonObject();
			u.addProperty("uuid", uuid);
			u.addProperty("loginaccount", loginaccount);
			u.addProperty("nickname", nickname);
			u.addProperty("rtype", rtype);
			u.addProperty("logintype", rtype);
			u.addProperty("thirdId", thirdId);
			u.addProperty("relate_mobile", loginaccount.matches("1\\d{10}") ? loginaccount : "");
			u.addProperty("isband", visitorOf == null ? "0" : "1");
			u.addProperty("avatar", "");
			u.addProperty("email", "");
			u.addProperty("reg_ip", "127.0.0.1");
			u.addProperty("firsttime", "0");
			u.addProperty("isValidated", "1");
			return u;
		}
	}

	static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	static final Map<String, Account> visitors = new ConcurrentHashMap<>();
	static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	static final Map<String, Account> tickets = new ConcurrentHashMap<>();
	static final Map<String, Account> visitorsByDevice = new ConcurrentHashMap<>();
	static final Map<String, Integer> integral = new ConcurrentHashMap<>();
	static final Map<String, String> signedOn = new ConcurrentHashMap<>();

	// pay: orders by out_trade_no, in the order they were made
	static class Order {
		String outTradeNo, userId, productName, channelType;
		int amount;
		boolean paid;
		String createTime = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
	}

	static final Map<String, Order> orders = new java.util.concurrent.ConcurrentSkipListMap<>();

	// action centre and VIP: feedback, codes by user, hits and downloads ("op gameId" each)
	static final List<String> feedback = new CopyOnWriteArrayList<>();
	static final Map<String, List<JsonObject>> vipCodes = new ConcurrentHashMap<>();
	static final List<String> activityCalls = new CopyOnWriteArrayList<>();
	static final int GAME_FILE_SIZE = 200 * 1024;
	static final List<String> reports = new CopyOnWriteArrayList<>();
	static final String RSA_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgIGPdUYJHlE9BtKpXjkjUV5riacFFCa1E7KxU9ocUDeBXn06WZEFGJ7uoQ7fRg+cNtyzl+OJWmHXQ/HOj2n4RKjpkcEa0BxnziRE0ZGEzz0Bzqt9fO8zUMcSErD/9ZO4OlKzkKyoUGICXw3a/AlWFJpDMOz9rfg9PW1X7vdTSVx2pK7lw3eOcLWEQXFfZRE1gTp60Vhl/IPZSdaAUpkofHL/ruLgwK2R5tcdpMI5tG3l7nvX1QB7Oxwze0qGbqz667tlofByinGmuFDWDg0ao0BE4RtxHb5422sp0/CFSF5ZRMixuEh0aoSucB/sHwiJnIZOS4mjJP7c6icYSjZ6HyGfTSIjV5RSwAWqrctdkXOYAy9/fCSma1MYWkSGMKKJxY121tVft5eFhP0Ye1GLrvZDJHEvp6i/vhfzPouEcTNXTiXJuEE3CuXHuvGLfODFH5MVSLMLpIwMBRBXWmjsY+KmtbyKCe9ViYJo2HRcmk3+ivSxzaEeT4TP25mCxKJRvDc3h3YUtYr6GPofrK2Ji6XMDUQEoU4RAIlkWRpVzIIajhPiyjPJpkj0iQTd9TuPzBlS6mFjNZg538ApL0Ht5dVVbsDY3HqSl0fE1InqcFR1Aa/qxGEAxWtw+oFH8krZxqkuJIOQgG2bDyy1gD1yVGEA8NTOUIStxD+kO6RI11sEOc5z6Fx333isx7eGlhRtbcsSrvL8TdvPfMjLy09LiKesp4qOUVuWJkBOTvxwJcvR6M/iCn3Z7xF2UTSoeaotxkzMy5kRlyMhLBBn3VbJ99lprmxy+xB0uTy";
	static final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong(100000);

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
			HANDLERS.put(host + "/plugin/" + OFFERED_PLUGIN + ".apk", r -> new Chunked(Files.readAllBytes(offeredPlugin())));
			HANDLERS.put(host + "/standin/reports", r -> String.join("\n", pluginReports));
		}
		// the account SDK
		for (String host : new String[] { "pay-service.example", "account.example", "api.example" }) {
			for (String op : new String[] { "tvGetmobilecode", "tvGetmobileauth", "tvMobileLogin", "visitorLogin",
					"findVisitor", "tvLogin", "tvRegister", "bindTvAccount", "tvGetUser", "tvLogout", "tvResetpwd",
					"tvResetEmailpwd", "bindAccount", "tvChangepwd", "qqLogin", "bindQQAccount" }) {
				HANDLERS.put(host + "/s/account/" + op, r -> account(op, r));
			}
			HANDLERS.put(host + "/standin/smscode", r -> smsCodes.getOrDefault(r.query.get("mobile"), ""));
			HANDLERS.put(host + "/s/intgrl/getUserIntegral", r -> integral(r, false));
			HANDLERS.put(host + "/s/intgrl/sign", r -> integral(r, true));
			HANDLERS.put(host + "/s/giftbag/getGiftbagList", r -> {
				JsonObject data = new JsonObject();
				data.add("list", new com.google.gson.JsonArray());
				data.addProperty("total", 0);
				return ok(data);
			});
		}
		// pay centre: channels, their icons, orders
		HANDLERS.put("pay-service.example/s/pay/paymentList", r -> {
			com.google.gson.JsonArray list = new com.google.gson.JsonArray();
			for (String type : new String[] { "1", "2", "3" }) {
				JsonObject channel = new JsonObject();
				channel.addProperty("type", type);
				channel.addProperty("icon", "/icons/pay_" + type + ".png");
				list.add(channel);
			}
			return array(list);
		});
		HANDLERS.put("cdn.pay-service.example/icons/pay_1.png", r -> png(0x1677ff));
		HANDLERS.put("cdn.pay-service.example/icons/pay_2.png", r -> png(0x07c160));
		HANDLERS.put("cdn.pay-service.example/icons/pay_3.png", r -> png(0x2aae67));
		HANDLERS.put("pay-service.example/s/pay/alipayOrder", r -> {
			Order o = order(r, "1");
			JsonObject data = new JsonObject();
			data.addProperty("url", "out_trade_no=" + o.outTradeNo + "&total_amount=" + o.amount + "&subject=" + o.productName);
			return ok(data);
		});
		HANDLERS.put("pay-service.example/s/pay/weixinH5Order", r -> {
			Order o = order(r, "2");
			JsonObject data = new JsonObject();
			data.addProperty("mweb_url", "https://pay-service.example/standin/wxpay?outTradeNo=" + o.outTradeNo);
			data.addProperty("transactionId", "wx" + o.outTradeNo);
			data.addProperty("outTradeNo", o.outTradeNo);
			return ok(data);
		});
		HANDLERS.put("pay-service.example/s/pay/queryWXH5PayResult", r -> {
			Order o = orders.get(params(r).get("outTradeNo").getAsString());
			if (o == null) {
				return failed("订单不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("trade_state", o.paid ? "SUCCESS" : "NOTPAY");
			return ok(data);
		});
		HANDLERS.put("pay-service.example/standin/wxpay",
				r -> "<html><head><meta charset=\"utf-8\"></head><body>微信支付 " + r.query.get("outTradeNo") + "</body></html>");
		// stand-in only: a test marks an order paid, as the payer's bank would
		HANDLERS.put("pay-service.example/standin/markpaid", r -> {
			Order o = orders.get(r.query.get("outTradeNo"));
			if (o == null) {
				return null;
			}
			o.paid = true;
			return "paid";
		});
		// pay records: the user's orders, paid ("3") or not ("4"), a page at a time
		HANDLERS.put("pay-service.example/s/pay/queryPayRecords", r -> {
			JsonObject q = params(r);
			boolean paid = "3".equals(q.get("status").getAsString());
			int size = q.get("pageSize").getAsInt(), page = q.get("pageNo").getAsInt();
			com.google.gson.JsonArray list = new com.google.gson.JsonArray();
			int i = 0;
			for (Order o : orders.values()) {
				if (o.userId.equals(q.get("user_id").getAsString()) && o.paid == paid && i++ >= page * size
						&& list.size() < size) {
					JsonObject record = new JsonObject();
					record.addProperty("orderId", o.outTradeNo);
					record.addProperty("productName", o.productName);
					record.addProperty("amount", String.valueOf(o.amount));
					record.addProperty("createTime", o.createTime);
					list.add(record);
				}
			}
			return array(list);
		});
		HANDLERS.put("pay-service.example/s/message/report", r -> {
			JsonObject q = params(r);
			if (q.get("content").getAsString().isEmpty()) {
				return failed("反馈内容不能为空");
			}
			feedback.add(q.toString());
			return ok(new JsonObject());
		});
		// action centre and VIP (s/activity/)
		HANDLERS.put("pay-service.example/s/activity/getActivityList", r -> {
			com.google.gson.JsonArray list = new com.google.gson.JsonArray();
			for (int i = 1; i <= 3; i++) {
				JsonObject a = new JsonObject();
				a.addProperty("id", "activity-" + i);
				a.addProperty("title", "活动" + i);
				a.addProperty("content", "活动" + i + "的内容");
				list.add(a);
			}
			return array(list);
		});
		HANDLERS.put("pay-service.example/s/activity/getRecomGameList", r -> {
			com.google.gson.JsonArray list = new com.google.gson.JsonArray();
			for (int i = 1; i <= 4; i++) {
				JsonObject game = new JsonObject();
				game.addProperty("id", "game-" + i);
				game.addProperty("name", "游戏" + i);
				game.addProperty("icon", "https://cdn.pay-service.example/icons/pay_" + (i % 3 + 1) + ".png");
				game.addProperty("appUrl", "https://games.example/files/game-" + i + ".apk");
				game.addProperty("packageName", "com.example.game" + i);
				game.addProperty("gameSize", "200K");
				game.addProperty("fakeDownload", "0");
				game.addProperty("versionCode", "1");
				game.addProperty("size", GAME_FILE_SIZE);
				JsonObject activity = new JsonObject();
				activity.addProperty("title", "下载游戏领会员");
				activity.addProperty("btnTitle", "领取会员");
				activity.addProperty("batchId", "batch-1");
				JsonObject item = new JsonObject();
				item.addProperty("activityId", "activity-vip");
				item.add("game", game);
				item.add("sdkActivity", activity);
				list.add(item);
			}
			return array(list);
		});
		HANDLERS.put("pay-service.example/s/activity/getActivityCode", r -> {
			JsonObject q = params(r);
			JsonObject code = new JsonObject();
			code.addProperty("code", "VIP" + ids.incrementAndGet());
			code.addProperty("receiverDate", java.time.LocalDate.now().toString());
			vipCodes.computeIfAbsent(q.get("userId").getAsString(), k -> new CopyOnWriteArrayList<>()).add(code);
			return ok(code);
		});
		HANDLERS.put("pay-service.example/s/activity/getActCodeRecord", r -> {
			com.google.gson.JsonArray list = new com.google.gson.JsonArray();
			vipCodes.getOrDefault(params(r).get("userId").getAsString(), List.of()).forEach(list::add);
			return array(list);
		});
		for (String op : new String[] { "hits", "download" }) {
			HANDLERS.put("pay-service.example/s/activity/" + op, r -> {
				activityCalls.add(op + " " + params(r).get("gameId").getAsString());
				return ok(new JsonObject());
			});
		}
		HANDLERS.put("pay-service.example/standin/activity", r -> String.join("\n", activityCalls));
		for (int i = 1; i <= 4; i++) {
			HANDLERS.put("games.example/files/game-" + i + ".apk", r -> {
				byte[] file = new byte[GAME_FILE_SIZE];
				for (int b = 0; b < file.length; b++) {
					file[b] = (byte) b;
				}
				String range = r.range;
				if (range != null && range.startsWith("bytes=")) {
					int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
					return new Slow(java.util.Arrays.copyOfRange(file, from, file.length), true);
				}
				return new Slow(file, false);
			});
		}
		HANDLERS.put("dev.api.example/agreement.html",
				r -> "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h1>用户协议</h1></body></html>");
		HANDLERS.put("pay-service.example/s/total/gatherActivateCount", r -> ok(new JsonObject()));
		HANDLERS.put("pay-service.example/s/total/gatherLaunchCount", r -> ok(new JsonObject()));
		HANDLERS.put("pay-service.example/s/account/loginList", r -> {
			JsonObject wx = new JsonObject();
			wx.addProperty("type", "3");
			wx.addProperty("status", "1");
			com.google.gson.JsonArray list = new com.google.gson.JsonArray();
			list.add(wx);
			return array(list);
		});
		HANDLERS.put("report.example/g", r -> {
			reports.add(r.body);
			return "{\"code\":0}";
		});
		HANDLERS.put("report.example/standin/reports", r -> String.join("\n", reports));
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

	static String ok(JsonObject data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "200");
		answer.addProperty("msg", "ok");
		answer.add("data", data);
		return answer.toString();
	}

	static String failed(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "500");
		answer.addProperty("msg", msg);
		return answer.toString();
	}

	static String loginAnswer(Account account, String ticketPrefix) {
		String ticket = ticketPrefix + java.util.UUID.randomUUID().toString().replace("-", "");
		tickets.put(ticket, account);
		JsonObject data = new JsonObject();
		data.addProperty("ticket", ticket);
		data.add("userinfo", account.userinfo());
		return ok(data);
	}

	static Account newAccount(String loginaccount, String password) {
		Account a = new Account();
		a.uuid = String.valueOf(ids.incrementAndGet());
		a.loginaccount = loginaccount;
		a.password = password;
		a.nickname = "玩家" + a.uuid;
		return a;
	}

	static String decryptPassword(String sealed) throws Exception {
		java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
				new java.security.spec.PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8);
	}

	/** a file sent slowly, as over a phone's network (whole: 200; the part a Range request asked for: 206) */
	/** sent with no length, in chunks, as a CDN may send a file */
	record Chunked(byte[] bytes) {
	}

	record Slow(byte[] bytes, boolean partial) {
	}

	static String array(com.google.gson.JsonArray list) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "200");
		answer.add("data", list);
		return answer.toString();
	}

	static JsonObject params(Request r) {
		JsonObject body = GSON.fromJson(r.body, JsonObject.class);
		return body != null && body.has("paramMap") ? body.getAsJsonObject("paramMap") : new JsonObject();
	}

	static Order order(Request r, String channelType) {
		JsonObject params = params(r);
		Order o = new Order();
		o.outTradeNo = String.valueOf(System.currentTimeMillis()) + ids.incrementAndGet();
		o.userId = params.has("user_id") ? params.get("user_id").getAsString() : "";
		o.productName = params.has("product_name") ? params.get("product_name").getAsString() : "";
		o.amount = params.has("amount") ? params.get("amount").getAsInt() : 0;
		o.channelType = channelType;
		orders.put(o.outTradeNo, o);
		return o;
	}

	/** a 16x16 PNG of one colour */
	static byte[] png(int rgb) throws IOException {
		java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
		for (int y = 0; y < 16; y++) {
			raw.write(0);
			for (int x = 0; x < 16; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2);
		chunk(out, "IHDR", header.array());
		java.io.ByteArrayOutputStream deflated = new java.io.ByteArrayOutputStream();
		try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(deflated)) {
			z.write(raw.toByteArray());
		}
		chunk(out, "IDAT", deflated.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Sign-in points: 10 for each day's first sign. */
	static String integral(Request r, boolean sign) {
		JsonObject params = GSON.fromJson(r.body, JsonObject.class).getAsJsonObject("paramMap");
		String user = params.get("userId").getAsString();
		if (sign) {
			String today = java.time.LocalDate.now().toString();
			if (today.equals(signedOn.put(user, today))) {
				return failed("今天已经签到过了");
			}
			integral.merge(user, 10, Integer::sum);
		}
		JsonObject data = new JsonObject();
		data.addProperty("integral", integral.getOrDefault(user, 0));
		data.addProperty("signed", signedOn.containsKey(user));
		return ok(data);
	}

	/** The account SDK's s/account/ requests; the caller's parameters come in the body's paramMap. */
	static String account(String op, Request r) throws Exception {
		JsonObject body = GSON.fromJson(r.body, JsonObject.class);
		JsonObject params = body != null && body.has("paramMap") ? body.getAsJsonObject("paramMap") : new JsonObject();
		java.util.function.Function<String, String> p = k -> params.has(k) && !params.get(k).isJsonNull()
				? params.get(k).getAsString() : "";
		switch (op) {
		case "tvGetmobilecode":
		case "tvGetmobileauth": {
			if (!p.apply("mobile").matches("1\\d{10}")) {
				return failed("手机号格式错误");
			}
			smsCodes.put(p.apply("mobile"), String.format("%06d", new java.util.Random().nextInt(1000000)));
			return ok(new JsonObject());
		}
		case "tvMobileLogin": {
			String mobile = p.apply("username");
			if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(p.apply("mobilecode"))) {
				return failed("验证码错误");
			}
			smsCodes.remove(mobile);
			Account a = accounts.computeIfAbsent(mobile, m -> newAccount(m, null));
			Account visitor = visitorsByDevice.get(body.get("did").getAsString());
			if ("true".equals(p.apply("isBind")) && visitor != null) {
				a.visitorOf = visitor.uuid;
			}
			return loginAnswer(a, "tv_");
		}
		case "visitorLogin": {
			String id = p.apply("visitorId");
			Account v = id.isEmpty() ? null : visitors.get(id);
			if (v == null) {
				v = newAccount("游客" + ids.incrementAndGet(), null);
				v.rtype = "visitor";
				visitors.put(v.uuid, v);
			}
			visitorsByDevice.put(body.get("did").getAsString(), v);
			return loginAnswer(v, "mghy_");
		}
		case "findVisitor": {
			JsonObject data = new JsonObject();
			for (Account a : accounts.values()) {
				if (p.apply("visitorId").equals(a.visitorOf)) {
					data.addProperty("qq".equals(a.rtype) ? "qqUuid" : "uuid", a.uuid);
				}
			}
			return ok(data);
		}
		case "tvLogin": {
			Account a = accounts.get(p.apply("username"));
			if (a == null || a.password == null || !a.password.equals(decryptPassword(p.apply("password")))) {
				return failed("账号或密码错误");
			}
			return loginAnswer(a, "tv_");
		}
		case "tvRegister": {
			String mobile = p.apply("username");
			if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(p.apply("mobilecode"))) {
				return failed("验证码错误");
			}
			if (accounts.containsKey(mobile)) {
				return failed("账号已存在");
			}
			smsCodes.remove(mobile);
			Account a = newAccount(mobile, decryptPassword(p.apply("password")));
			accounts.put(mobile, a);
			return loginAnswer(a, "tv_");
		}
		case "bindTvAccount": {
			Account a = accounts.get(p.apply("loginAccount"));
			if (a == null || !a.uuid.equals(p.apply("uuid")) || !visitors.containsKey(p.apply("visitorId"))) {
				return failed("绑定失败");
			}
			a.visitorOf = p.apply("visitorId");
			return loginAnswer(a, "tv_");
		}
		case "tvGetUser": {
			Account a = tickets.get(p.apply("ticket"));
			if (a == null) {
				return failed("登录已失效");
			}
			return loginAnswer(a, a.rtype.equals("visitor") ? "mghy_" : "tv_");
		}
		case "tvResetpwd": {
			Account a = accounts.get(p.apply("username"));
			if (smsCodes.get(p.apply("username")) == null || !smsCodes.get(p.apply("username")).equals(p.apply("mobilecode"))) {
				return failed("验证码错误");
			}
			if (a == null) {
				return failed("账号不存在");
			}
			smsCodes.remove(p.apply("username"));
			a.password = decryptPassword(p.apply("newpwd"));
			return ok(new JsonObject());
		}
		case "tvResetEmailpwd":
			return p.apply("email").contains("@") ? ok(new JsonObject()) : failed("邮箱格式错误");
		case "bindAccount": {
			String mobile = p.apply("username");
			if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(p.apply("mobilecode"))) {
				return failed("验证码错误");
			}
			if (accounts.containsKey(mobile) || !visitors.containsKey(p.apply("visitorId"))) {
				return failed("绑定失败");
			}
			smsCodes.remove(mobile);
			Account a = newAccount(mobile, decryptPassword(p.apply("password")));
			a.visitorOf = p.apply("visitorId");
			accounts.put(mobile, a);
			return loginAnswer(a, "tv_");
		}
		case "tvChangepwd": {
			Account a = accounts.get(p.apply("username"));
			if (a == null || a.password == null || !a.password.equals(decryptPassword(p.apply("oldpwd")))) {
				return failed("原密码错误");
			}
			a.password = decryptPassword(p.apply("newpwd"));
			return ok(new JsonObject());
		}
		case "qqLogin": {
			String openId = p.apply("openid");
			if (openId.isEmpty() || !("token_" + openId).equals(p.apply("access_token"))) {
				return failed("QQ授权无效");
			}
			Account a = accounts.computeIfAbsent("qq:" + openId, k -> {
				Account qq = newAccount("QQ用户" + ids.incrementAndGet(), null);
				qq.rtype = "qq";
				qq.thirdId = openId;
				return qq;
			});
			return loginAnswer(a, "tv_");
		}
		case "bindQQAccount": {
			Account a = null;
			for (Account candidate : accounts.values()) {
				if (candidate.uuid.equals(p.apply("uuid"))) {
					a = candidate;
				}
			}
			if (a == null || !visitors.containsKey(p.apply("visitorId"))) {
				return failed("绑定失败");
			}
			a.visitorOf = p.apply("visitorId");
			return ok(new JsonObject());
		}
		case "tvLogout":
			return tickets.remove(p.apply("ticket")) == null ? failed("登录已失效") : ok(new JsonObject());
		default:
			return null;
		}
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
		data.addProperty("url", "https://" + r.host + "/plugin/" + pluginId + ".apk");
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

	/** MD5 of the stand-in's certificate, given as the offered plug-in's signature; the file itself is unsigned */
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
			r.range = exchange.getRequestHeaders().getFirst("Range");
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
			if (text instanceof Slow) {
				Slow slow = (Slow) text;
				exchange.sendResponseHeaders(slow.partial() ? 206 : 200, slow.bytes().length);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int from = 0; from < slow.bytes().length; from += 8192) {
						out.write(slow.bytes(), from, Math.min(8192, slow.bytes().length - from));
						out.flush();
						Thread.sleep(40);
					}
				} catch (IOException e) {
					// the download was stopped
				}
				return;
			}
			if (text instanceof Chunked) {
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(((Chunked) text).bytes());
				}
				return;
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
