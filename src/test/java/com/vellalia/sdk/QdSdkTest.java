/*
 * Robolectric tests of QdSdk, the channel SDK built on QdSdkBase. They cover login on the QQ
 * platform, payment whose outcome is chosen by the static APMidasPayAPI.payState, orders marked in
 * the "settings" SharedPreferences until delivered, the budan list, the exit dialog and the signed
 * goods info. setUp clears the SDK's order store, logs YSDK out, initialises the base with the
 * application, then builds an activity and hands it to sdk.onCreate. tearDown puts payState back
 * to 1, so no test's billing state leaks into the next.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Looper;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.vellalia.callback.LcaoPayCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QdSdkTest {
	private Activity activity;
	private QdSdk sdk;
	/**
	 * Each callback is recorded as its name plus its arguments, so a test can compare the whole
	 * sequence in one assertion.
	 */
	private final List<String> calls = new ArrayList<>();
	private final LcaoPayCallback payCallback = new LcaoPayCallback() {
		@Override
		public void payFaild(String msg) {
			calls.add("payFaild " + msg);
		}

		@Override
		public void payCancel() {
			calls.add("payCancel");
		}

		@Override
		public void paySuccess(String orderId, String payCode) {
			calls.add("paySuccess " + orderId + " " + payCode);
		}
	};

	@Before
	public void setUp() throws Exception {
		// the SDK keeps its order store across games; each test starts from this test's own store
		Field orders = QdSdkBase.class.getDeclaredField("orders");
		orders.setAccessible(true);
		orders.set(QdSdk.getInstance(), null);
		// Logging out first keeps a login from an earlier test from carrying over;
		// payWhenLoggedOut depends on starting logged out.
		YSDKApi.logout();
		QdSdkBase.getInstance().init(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = QdSdk.getInstance();
		sdk.onCreate(activity);
	}

	@After
	public void tearDown() {
		// With payState 1, pay answers payCancel, as the first pay in payWhenLoggedIn shows.
		APMidasPayAPI.payState = 1;
	}

	private boolean marked(String orderId) {
		// pay stores the order id as a key in "settings", and onDeliverComplete removes it again.
		return activity.getSharedPreferences("settings", Context.MODE_PRIVATE).contains(orderId);
	}

	@Test
	public void initReadsTheShippedChannelParameters() throws Exception {
		// These values come from the channel config that init read.
		assertEquals("7001", sdk.getQd());
		assertEquals("http://qd.example/budan", Constant.GetConstant().getString("b_url"));
		assertFalse(Constant.isAd());
		assertEquals("1.0.1", sdk.getVersion());
	}

	@Test
	public void loginSignsInOnQQ() {
		sdk.letUserLogin();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ePlatform.QQ, sdk.getPlatform());
		sdk.letUserLogout();
		assertEquals(ePlatform.None, sdk.getPlatform());
	}

	@Test
	public void aFailedLoginShowsWhyAndLogsOut() {
		sdk.letUserLogin();
		UserLoginRet ret = new UserLoginRet();
		// A login result with flag 2000 is treated as a failure: its message is shown as a toast
		// and the platform drops back to None.
		ret.flag = 2000;
		sdk.OnLoginNotify(ret);
		assertEquals("手机未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(ePlatform.None, sdk.getPlatform());
	}

	@Test
	public void payWhenLoggedOutCancelsAndStartsLogin() {
		// When no one is logged in, pay answers payCancel at once, starts a QQ login and leaves
		// the order unmarked.
		sdk.pay("o1", "p1", "coins", 600, payCallback);
		assertEquals(List.of("payCancel"), calls);
		assertEquals(ePlatform.QQ, sdk.getPlatform());
		assertFalse(marked("o1"));
	}

	@Test
	public void payWhenLoggedInAnswersByTheBillingStateAndMarksTheOrder() {
		sdk.letUserLogin();
		sdk.pay("o1", "p1", "coins", 600, payCallback);
		// payState 1 gives payCancel, 2 and -1 each give payFaild with the same message, and 0
		// gives paySuccess with the order id and pay code. Every order is marked whatever the
		// outcome.
		APMidasPayAPI.payState = 2;
		sdk.pay("o2", "p2", "coins", 600, payCallback);
		APMidasPayAPI.payState = -1;
		sdk.pay("o3", "p3", "coins", 600, payCallback);
		APMidasPayAPI.payState = 0;
		sdk.pay("o4", "p4", "coins", 600, payCallback);
		assertEquals(List.of("payCancel", "payFaild 购买失败!", "payFaild 购买失败!", "paySuccess o4 p4"), calls);
		assertTrue(marked("o1") && marked("o2") && marked("o3") && marked("o4"));
	}

	@Test
	public void theBaseSdkHasNoWayToPay() {
		// The base class has no payment channel, so pay fails straight away with a fixed message.
		QdSdkBase.getInstance().pay("o1", "p1", "coins", 600, payCallback);
		assertEquals(List.of("payFaild 没有合适的支付方式！"), calls);
	}

	@Test
	public void budanWithNoMarkedOrderIsNull() {
		List<Object> got = new ArrayList<>();
		// With no marked order, the callback receives null rather than an empty list;
		// String.valueOf turns it into "null".
		sdk.getBuDanList(list -> got.add(String.valueOf(list)));
		assertEquals(List.of("null"), got);
	}

	@Test
	public void deliveredOrdersLeaveTheBudanList() throws Exception {
		sdk.letUserLogin();
		// Fresh ids on each run, so the server's record of earlier deliveries cannot match them.
		String delivered = "d" + System.nanoTime(), open = "n" + System.nanoTime();
		sdk.pay(delivered, "p1", "coins", 600, payCallback);
		sdk.pay(open, "p2", "coins", 600, payCallback);
		sdk.onDeliverComplete(delivered);
		assertFalse(marked(delivered));
		// marked again: the stand-in knows it was delivered, so only the other one comes back
		sdk.pay(delivered, "p1", "coins", 600, payCallback);
		long end = System.currentTimeMillis() + 10000;
		String last = null;
		// getBuDanList answers through the main looper after asking the server. The inner loop
		// idles the looper until the callback fires, and the outer loop asks again until exactly
		// one order comes back or 10 s pass. last keeps the final answer, so a failing assertion
		// shows it.
		while (System.currentTimeMillis() < end) {
			List<ArrayList<JSONObject>> got = new ArrayList<>();
			sdk.getBuDanList(got::add);
			while (got.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			ArrayList<JSONObject> list = got.get(0);
			last = String.valueOf(list);
			if (list != null && list.size() == 1) {
				break;
			}
		}
		assertEquals("[{\"orderId\":\"" + open + "\",\"payCode\":\"p2\",\"productName\":\"coins\"}]", last);
	}

	@Test
	public void exitAsksFirst() {
		List<String> exits = new ArrayList<>();
		sdk.onExit(() -> exits.add("Exit"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button only dismisses the dialog: the exit callback does not run and the
		// activity keeps running. idle runs the work that the click posted.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(exits.isEmpty());
		assertFalse(activity.isFinishing());
		sdk.onExit(() -> exits.add("Exit"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Exit"), exits);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void goodsInfoIsSignedWithSha1OfTheSortedParts() {
		// The price 6 appears as 60 in payitem.
		String info = sdk.getGoodsInfo("p1", "o1", "coins", "coins", 6);
		assertTrue(info, info.contains("payitem=p1*60*1"));
		String[] parts = { "p1*60*1", "1", "coins*coins", "o1", "YOUR_MIDAS_APP_KEY" };
		java.util.Arrays.sort(parts);
		// The signature is the SHA digest of the parts sorted as strings and joined with no
		// separator.
		assertTrue(info, info.contains("sig=" + new SHA().Digest(String.join("", parts))));
	}
}
