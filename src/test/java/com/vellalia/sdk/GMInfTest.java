/*
 * Robolectric tests that call GMInf's login and exchange against the server at the configured URL
 * and check the XXTEA2 round trip on its own. setUp runs before every test, so GMInf is
 * re-initialised with the right keys, user, channel, version and URL each time, and a test that
 * changes its keys affects only itself. The login and exchange helpers turn GMInf's callback into
 * a blocking call. Each answer is a HashMap whose "result" entry holds the outcome code.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.vellalia.utils.XXTEA2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMInfTest {
	/** the stand-in server's settings */
	private static final String MD5_KEY = "stand-in-md5-key";
	/**
	 * Sixteen characters long; encryption and decryption in xxteaRoundTripsTextOfAnyLength use
	 * this same key.
	 */
	private static final String TEA_KEY = "stand-in-teakey!";

	@Before
	public void setUp() {
		QdSdkBase.getInstance().init(RuntimeEnvironment.getApplication());
		// init returns the GMInf instance, so the setters chain off it.
		GMInf.getInstance().init(MD5_KEY, TEA_KEY).setUserId("u1").setQd("7001").setClientVer("1.0.1")
				.setServerUrl("http://gm.example/gm");
	}

	private HashMap<String, Object> login() throws Exception {
		// The future is completed by the callback whatever thread runs it. get waits at most 10 s,
		// so a callback that never fires fails the test with a TimeoutException instead of hanging
		// it.
		CompletableFuture<HashMap<String, Object>> result = new CompletableFuture<>();
		GMInf.getInstance().login(result::complete);
		return result.get(10, TimeUnit.SECONDS);
	}

	private HashMap<String, Object> exchange(String code) throws Exception {
		CompletableFuture<HashMap<String, Object>> result = new CompletableFuture<>();
		GMInf.getInstance().exchange(code, result::complete);
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void loginGetsServerTimeAndDiscount() throws Exception {
		HashMap<String, Object> ret = login();
		assertEquals(1, ret.get("result"));
		assertEquals(90, ret.get("discount"));
		// serverTime is in whole seconds and comes back as an Integer, so it is compared with the
		// local clock divided by 1000 and must lie within 60 s of it.
		assertTrue(Math.abs((Integer) ret.get("serverTime") - System.currentTimeMillis() / 1000) < 60);
	}

	@Test
	public void exchangeGivesTheGoodsOfAKnownCodeOnly() throws Exception {
		HashMap<String, Object> ret = exchange("GIFT2026");
		assertEquals(1, ret.get("result"));
		assertEquals("gold*100", ret.get("items"));
		// An unknown code is not an error reply: the call succeeds at transport level and reports
		// result 0.
		assertEquals(0, exchange("NO-SUCH-CODE").get("result"));
	}

	@Test
	public void aReplyOtherThan200IsResult9() throws Exception {
		// signed with another MD5 key, the server refuses the call
		GMInf.getInstance().init("another-key", TEA_KEY);
		assertEquals(9, login().get("result"));
		assertEquals(9, exchange("GIFT2026").get("result"));
	}

	@Test
	public void withNoChannelConfigTheChannelIsEmpty() throws Exception {
		// Reflection reaches the private static config field so it can be set to null for this
		// test only. It is restored in finally, so later tests still see the config.
		Field json = Constant.class.getDeclaredField("json");
		json.setAccessible(true);
		Object read = json.get(null);
		json.set(null, null);
		try {
			GMInf.getInstance().init(MD5_KEY, TEA_KEY);
			assertEquals("", QdSdkBase.getInstance().getQd());
		} finally {
			json.set(null, read);
		}
	}

	@Test
	public void xxteaRoundTripsTextOfAnyLength() {
		// Inputs of very different lengths, including multi-byte UTF-8 text, exercise the padding
		// and character conversion.
		for (String text : new String[] { "a", "{\"pid\":\"2000\"}", "登录成功，中文也可以" }) {
			byte[] sealed = XXTEA2.encrypt(text, TEA_KEY);
			// encrypt returns raw bytes, but the decrypt method takes Base64 text, so the bytes
			// are encoded with NO_WRAP, which adds no line breaks.
			assertEquals(text, XXTEA2.decryptBase64StringToString(Base64.encodeToString(sealed, Base64.NO_WRAP), TEA_KEY));
		}
	}
}
