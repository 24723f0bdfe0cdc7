/*
 * Robolectric tests of the SDK's QQ and WeChat login, QQ binding and payment screens, driven
 * through testsupport helpers that start the game, click views by resource name and poll with
 * Await. The same calls list is given to Screens.startGame and filled by payCallBack, so tests
 * assert on the exact sequence of login and payment outcomes. Static fields on PayTask and
 * WXAPIFactory decide third-party answers; tearDown resets them after each test because static
 * values would otherwise carry into the next one.
 */
package com.rallerel.imgo.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.click;
import static testsupport.Screens.nextStarted;
import static testsupport.Screens.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rallerel.imgo.activity.account.adapter.QQAdapter;
import com.rallerel.imgo.activity.account.adapter.WXAdapter;
import com.rallerel.imgo.activity.account.bean.PayResult;
import com.rallerel.imgo.activity.account.ui.BindChooseActivity;
import com.rallerel.imgo.activity.account.ui.LoginChooseActivity;
import com.rallerel.imgo.activity.account.ui.PayCenterActivity;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.OrderInfo;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.sdk.interfac.PayCallBack;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MgPayDialog;
import com.rallerel.mg.sdk.activity.MGWXH5PayActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class PayAndThirdPartyTest {
	private Activity game;
	private final List<String> calls = new ArrayList<>();
	/**
	 * Records each payment outcome as one string, with failures including code and message, so
	 * tests can compare whole lists.
	 */
	private final PayCallBack payCallBack = new PayCallBack() {
		public void paySuccess(OrderInfo orderInfo) {
			calls.add("paySuccess");
		}

		public void payFailed(int code, String msg) {
			calls.add("payFailed " + code + " " + msg);
		}

		public void cancel() {
			calls.add("cancel");
		}
	};

	@Before
	public void setUp() {
		game = Screens.startGame(calls);
		// Clears the WeChat app id so every test starts with WeChat unconfigured; the first
		// attempts in the WeChat login test rely on this.
		HunanTVSDK.WXAPP_ID = null;
	}

	@After
	public void tearDown() {
		// Restores the alipay status that the alipay test first sees as unpaid, and marks WeChat
		// as installed again.
		PayTask.resultStatus = "6001";
		WXAPIFactory.installed = true;
	}

	private void visitor() {
		Screens.visitorLogin(calls);
		// Removes the visitor-login entries so that later assertions see only what the test itself
		// triggers.
		calls.clear();
	}

	@Test
	public void qqLogsInANewQQUser() {
		Activity choose = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
		click(choose, "rallerel_login_choose_qq_ll");
		// The login result is not yet in calls when click returns, so the test polls for it.
		Await.until(() -> !calls.isEmpty());
		assertTrue(calls.get(0), calls.get(0).startsWith("loginSuccess QQ用户"));
	}

	@Test
	public void qqCancelledOrEmptyAnswersAreShown() {
		QQAdapter adapter = new QQAdapter(game);
		// Request code 11101 with RESULT_CANCELED takes the cancel branch; RESULT_OK with an empty
		// Intent takes the empty-answer branch.
		adapter.onActivityResult(11101, Activity.RESULT_CANCELED, null);
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		adapter.onActivityResult(11101, Activity.RESULT_OK, new Intent());
		assertEquals("返回为空,登录失败", ShadowToast.getTextOfLatestToast());
		// Neither branch reports anything into calls.
		assertTrue(calls.isEmpty());
	}

	@Test
	public void aVisitorBindsQQ() {
		visitor();
		Activity choose = Robolectric.buildActivity(BindChooseActivity.class).setup().get();
		click(choose, "rallerel_bindQQ");
		// Waits for a toast with a custom view, because the bind message is read from
		// rallerel_toast_text inside that view rather than from toast text.
		Await.until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		TextView text = ShadowToast.getLatestToast().getView()
				.findViewById(CusRes.getInstance(game).getResViewID("rallerel_toast_text"));
		assertEquals("恭喜您成功绑定QQ账号!!!", text.getText().toString());
	}

	@Test
	public void weChatLoginSendsTheAuthRequestWhenItCan() {
		// Without an app id, initSDK only toasts a failure, and the first click sends no auth
		// request.
		new WXAdapter(game).initSDK();
		assertEquals("微信调用失败", ShadowToast.getTextOfLatestToast());
		Activity choose = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
		WXAPIFactory.sent.clear();
		click(choose, "rallerel_login_choose_weixin_ll");
		assertTrue(WXAPIFactory.sent.isEmpty());
		HunanTVSDK.getInstance().setWxAPPId("wx-app", "wx-secret");
		// Marks WeChat as absent to reach the not-installed toast; reset clears the earlier toast
		// so this check cannot match stale text.
		WXAPIFactory.installed = false;
		ShadowToast.reset();
		click(choose, "rallerel_login_choose_weixin_ll");
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		WXAPIFactory.installed = true;
		WXAPIFactory.sent.clear();
		click(choose, "rallerel_login_choose_weixin_ll");
		// With an id set and WeChat present, the click sends a SendAuth request whose scope and
		// state are checked, and the id is registered.
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sent.get(0);
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("rallerel", req.state);
		assertTrue(WXAPIFactory.registered.contains("wx-app"));
	}

	/**
	 * Starts a payment of 600 through the SDK, and builds the pay centre from a copy of its intent
	 * read back out of a Parcel, so the screen sees only what survives parcelling. It returns once
	 * the alipay and WeChat H5 buttons the server offers are visible.
	 */
	private Activity payCentre() {
		PaymentInfo info = new PaymentInfo();
		info.setLoginAccount("player-1");
		info.setMoney("600");
		info.setProductName("60 coins");
		info.setProductId("coins-60");
		HunanTVSDK.getInstance().pay(game, info, payCallBack);
		Intent intent = nextStarted(game);
		assertEquals(PayCenterActivity.class.getName(), intent.getComponent().getClassName());
		// the payment info travels in the intent as a Parcelable
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start before reading; otherwise createFromParcel would read from the end
		// of the written data.
		parcel.setDataPosition(0);
		Intent parcelled = Intent.CREATOR.createFromParcel(parcel);
		Activity centre = Robolectric.buildActivity(PayCenterActivity.class, parcelled).setup().get();
		Await.until(() -> view(centre, "rallerel_pay_center_alipay_btn").getVisibility() == View.VISIBLE
				&& view(centre, "rallerel_pay_center_wx_h5_btn").getVisibility() == View.VISIBLE);
		return centre;
	}

	@Test
	public void thePayCentreShowsTheOrderAndTheChannelsTheServerOffers() {
		visitor();
		Activity centre = payCentre();
		assertTrue(((TextView) view(centre, "rallerel_pay_center_money_tv")).getText().toString().contains("6"));
		assertTrue(((TextView) view(centre, "rallerel_pay_center_product_tv")).getText().toString().endsWith("60 coins"));
		// Waits until the alipay button's background image has loaded as a bitmap.
		Await.until(() -> view(centre, "rallerel_pay_center_alipay_btn").getBackground() instanceof BitmapDrawable);
		click(centre, "rallerel_pay_center_wx_btn");
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		click(centre, "rallerel_pay_center_cancel_iv");
		// Only the cancel entry appears: opening the screen and tapping the unopened WeChat button
		// report nothing.
		assertEquals(List.of("cancel"), calls);
	}

	@Test
	public void alipayAnswersUnpaidUnlessPaid() throws InterruptedException {
		visitor();
		Activity centre = payCentre();
		click(centre, "rallerel_pay_center_alipay_btn");
		Await.until(() -> !calls.isEmpty());
		// With the default status, the first attempt reports failure code -1 with a message
		// starting with the order's out_trade_no; status 9000 then yields paySuccess.
		assertTrue(calls.get(0), calls.get(0).startsWith("payFailed -1 out_trade_no="));
		calls.clear();
		PayTask.resultStatus = "9000";
		Thread.sleep(600);
		click(centre, "rallerel_pay_center_alipay_btn");
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("paySuccess"), calls);
	}

	@Test
	public void weChatH5PayAsksTheServerWhetherTheOrderWasPaid() {
		visitor();
		Activity centre = payCentre();
		click(centre, "rallerel_pay_center_wx_h5_btn");
		// Waits for the H5 button to start MGWXH5PayActivity, then builds that activity from the
		// started intent.
		Await.until(() -> shadowOf(centre).peekNextStartedActivity() != null);
		Intent intent = nextStarted(centre);
		ActivityController<MGWXH5PayActivity> controller = Robolectric.buildActivity(MGWXH5PayActivity.class, intent).setup();
		MGWXH5PayActivity pay = controller.get();
		WebView page = (WebView) view(pay, "rallerel_mg_pay_webview");
		assertEquals(intent.getStringExtra("pay_url"), shadowOf(page).getLastLoadedUrl());
		// the page's wallet link with no wallet app to open it
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the pay activity brings up the paid-or-not prompt.
		controller.pause().resume();
		assertEquals(View.VISIBLE, view(pay, "rallerel_payed_desired_container").getVisibility());
		click(pay, "rallerel_payed_desired_tv");
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("payFailed -1 支付失败"), calls);
		calls.clear();
		// Marks the order as paid on the test server, so asking again reports paySuccess instead
		// of failure.
		Await.get("https://pay-service.example/standin/markpaid?outTradeNo=" + intent.getStringExtra("outTradeNo"));
		click(pay, "rallerel_payed_desired_tv");
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("paySuccess"), calls);
		calls.clear();
		click(pay, "rallerel_payed_cancel_tv");
		assertEquals(List.of("cancel"), calls);
	}

	@Test
	public void alipayResultsAreReadFromTheirFields() {
		// Each value is taken from inside its braces, so the ; and = within result survive; null
		// input gives an empty status rather than throwing.
		PayResult result = new PayResult("resultStatus={9000};memo={ok};result={a=b;c}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("a=b;c", result.getResult());
		assertEquals("", new PayResult(null).getResultStatus());
	}

	@Test
	public void thePaidDialogReportsThePayment() {
		List<String> finished = new ArrayList<>();
		// Tapping the dialog's paid button runs the given callback once.
		MgPayDialog dialog = new MgPayDialog(game, () -> finished.add("finishPay"));
		dialog.show();
		dialog.findViewById(CusRes.getInstance(game).getResViewID("rallerel_payed_desired_tv")).performClick();
		assertEquals(List.of("finishPay"), finished);
	}
}
