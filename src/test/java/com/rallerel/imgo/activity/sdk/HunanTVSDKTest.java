/*
 * Tests the login SDK end to end under Robolectric. Each test resets the singleton and initialises
 * it with a plain host activity. It then drives the SDK's own screens by typing into and clicking
 * views found by resource name. Results are checked through the callbacks recorded in calls, the
 * latest toast, the next started activity and what MySharedPreferences holds afterwards. The
 * helpers phoneLogin and register each finish a complete sign-in or sign-up and wait for its
 * callback, so a test can continue as a logged-in user. Steps whose result arrives later are
 * waited on with Await.until.
 */
package com.rallerel.imgo.activity.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallerel.imgo.activity.account.ui.AutoLoginActivity;
import com.rallerel.imgo.activity.account.ui.DialogActivity;
import com.rallerel.imgo.activity.account.ui.LoginChooseActivity;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.sdk.interfac.InitCallBack;
import com.rallerel.imgo.activity.sdk.interfac.LoginCallBack;
import com.rallerel.imgo.activity.sdk.interfac.LogoutCallBack;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.activity.MGLoginActivity;
import com.rallerel.mg.sdk.activity.MGRegisterActivity;
import com.rallerel.mg.sdk.activity.MGTVLoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;
import testsupport.Screens;

import static testsupport.Screens.smsCode;
import static testsupport.Screens.type;
import static testsupport.Screens.view;

@RunWith(RobolectricTestRunner.class)
public class HunanTVSDKTest {
	/**
	 * The host activity passed to init, login, switchAccount, logout and onStop; setUp builds a
	 * new one for each test.
	 */
	private Activity game;
	private HunanTVSDK sdk;
	/**
	 * Each LoginCallBack event in order, as "loginSuccess <account>", "loginFailed <code> <msg>"
	 * or "loginCancel". Tests compare the whole list, so an extra or repeated callback fails the
	 * assertion.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * The single login callback shared by the tests. It only records, so each test decides which
	 * events, and how many, it expects.
	 */
	private final LoginCallBack loginCallBack = new LoginCallBack() {
		public void loginSuccess(UserInfo userInfo) {
			calls.add("loginSuccess " + userInfo.getLoginaccount());
		}

		public void loginFailed(int code, String msg) {
			calls.add("loginFailed " + code + " " + msg);
		}

		public void loginCancel() {
			calls.add("loginCancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		// the SDK is a process-wide singleton; each test starts with a new one
		Field instance = HunanTVSDK.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Gives each test a distinct ANDROID_ID of the form device-<nanoTime>, so whatever the SDK
		// ties to the device id starts unseen.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-" + System.nanoTime());
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Must run after mInstance is cleared, so that getInstance builds a new SDK rather than
		// returning the previous test's one.
		sdk = HunanTVSDK.getInstance();
	}

	/**
	 * Maps the next intent started from an activity to its target class, or to null when nothing
	 * was started. A class name that cannot be loaded fails the test instead of being treated as
	 * null.
	 */
	private Class<?> nextStarted(Activity from) {
		Intent intent = Screens.nextStarted(from);
		try {
			return intent == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** logs a new phone user in through MGTVLoginActivity, as a user would */
	private String phoneLogin() {
		// Builds an 11-digit number from "13" and the first 9 digits of nanoTime. For example,
		// nanoTime 123456789012345 gives 13123456789, so each call logs in a new user.
		String mobile = "13" + String.valueOf(System.nanoTime()).substring(0, 9);
		Activity login = Robolectric.buildActivity(MGTVLoginActivity.class).setup().get();
		type(login, "rallerel_sdk_login_mg_phonenumber", mobile);
		view(login, "rallerel_sdk_login_mg_btn_verification_code").performClick();
		// The code button disables once the request has gone out. Waiting for that means smsCode
		// below is read only after a code was requested.
		Await.until(() -> !view(login, "rallerel_sdk_login_mg_btn_verification_code").isEnabled());
		type(login, "rallerel_sdk_login_mg_input_verification_code", smsCode(mobile));
		((CheckBox) view(login, "rallerel_sdk_login_mg_checkbox")).setChecked(true);
		// With number, code and agreement checkbox all set, the login button is expected to be
		// enabled.
		assertTrue(view(login, "rallerel_sdk_login_mg_btn").isEnabled());
		view(login, "rallerel_sdk_login_mg_btn").performClick();
		// Returns as soon as any login callback arrives; the caller checks whether it was a
		// success.
		Await.until(() -> !calls.isEmpty());
		return mobile;
	}

	/** registers a new account with password "secret-1" through MGRegisterActivity */
	private String register() {
		// Same number pattern as phoneLogin, but with the 15 prefix, so registered accounts never
		// collide with phone-login users.
		String mobile = "15" + String.valueOf(System.nanoTime()).substring(0, 9);
		Activity register = Robolectric.buildActivity(MGRegisterActivity.class).setup().get();
		// Clicking register on the empty form first checks the empty-account toast before the real
		// sign-up.
		view(register, "rallerel_register_btn1").performClick();
		assertEquals("注册账号不能为空", ShadowToast.getTextOfLatestToast());
		type(register, "rallerel_register_account_et1", mobile);
		view(register, "rallerel_register_verify_tv1").performClick();
		// The code link leaves its idle label once the request starts, which is the signal that a
		// code can be fetched.
		Await.until(() -> !"获取验证码".contentEquals(((android.widget.TextView) view(register, "rallerel_register_verify_tv1")).getText()));
		type(register, "rallerel_register_loginPass_et1", "secret-1");
		type(register, "rallerel_register_verify_et1", smsCode(mobile));
		view(register, "rallerel_register_btn1").performClick();
		Await.until(() -> !calls.isEmpty());

		return mobile;
	}

	@Test
	public void initCallsBackSuccessOrWhyItFailed() {
		List<String> got = new ArrayList<>();
		InitCallBack callBack = new InitCallBack() {
			public void initSuccess() {
				got.add("initSuccess");
			}

			// The init failure codes are recorded with the code, so the order and values of
			// failures can be compared exactly.
			public void initFaile(int code) {
				got.add("initFaile " + code);
			}
		};
		// A null activity and an empty app id each fail init; the wait below expects these two
		// failures plus one success.
		sdk.init(null, "app-1", callBack);
		sdk.init(game, "", callBack);
		// after a failed init, login is refused
		sdk.login(game, loginCallBack);
		assertEquals(List.of("loginFailed -100 初始化失败"), calls);
		sdk.init(game, "app-1", callBack);
		Await.until(() -> got.size() == 3);
		// Shows code 1 for the null activity, code 2 for the empty app id, then success for the
		// valid call.
		assertEquals(List.of("initFaile 1", "initFaile 2", "initSuccess"), got);
		// After a successful init, getFirstLogin reads false.
		assertFalse(new MySharedPreferences(game).getFirstLogin());
	}

	@Test
	public void loginBeforeInitFailsAndAfterItOpensTheLoginScreen() {
		sdk.login(game, loginCallBack);
		// Login before any init reports code -100 with the init-failure message.
		assertEquals(List.of("loginFailed -100 初始化失败"), calls);
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		// After init, a user with no stored login is sent to the phone-and-code screen.
		assertEquals(MGTVLoginActivity.class, nextStarted(game));
	}

	@Test
	public void phoneAndCodeLogInAndStoreTheTicket() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		String mobile = phoneLogin();
		assertEquals(List.of("loginSuccess " + mobile), calls);
		MySharedPreferences prefs = new MySharedPreferences(game);
		assertTrue(prefs.getIsLogin());
		// Phone logins store a ticket starting with tv_; visitor logins store one starting with
		// mghy_, as checked further down.
		assertTrue(prefs.getTiket().startsWith("tv_"));
	}

	@Test
	public void phoneLoginRefusesAnEmptyNumberAndAWrongCode() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		// The screen is built directly, yet its result still reaches the callback handed to
		// sdk.login just above.
		Activity login = Robolectric.buildActivity(MGTVLoginActivity.class).setup().get();
		// No number is typed yet, so the code request stops at the empty-number toast.
		view(login, "rallerel_sdk_login_mg_btn_verification_code").performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "rallerel_sdk_login_mg_phonenumber", "13900000001");
		// A code that cannot match makes login report -101 and show the wrong-code toast.
		type(login, "rallerel_sdk_login_mg_input_verification_code", "000000x");
		((CheckBox) view(login, "rallerel_sdk_login_mg_checkbox")).setChecked(true);
		view(login, "rallerel_sdk_login_mg_btn").performClick();
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("loginFailed -101 获取用户信息失败"), calls);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVisitorLogsInAndIsAskedToBindOnTheSecondLoginOfTheDay() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		Screens.visitorLogin(calls);
		assertTrue(calls.get(0), calls.get(0).startsWith("loginSuccess 游客"));
		assertEquals("正在使用游客账号登录，可在用户中心完善账号信息。", ShadowToast.getTextOfLatestToast());
		assertTrue(new MySharedPreferences(game).getTiket().startsWith("mghy_"));

		// A second visitor login reports the same account as the first and then opens
		// DialogActivity, the prompt to bind.
		Activity again = Screens.visitorLogin(calls);
		assertEquals(calls.get(0), calls.get(1));
		assertEquals(DialogActivity.class, nextStarted(again));
	}

	@Test
	public void aLoggedInUserIsLoggedInAgainAutomatically() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		String mobile = phoneLogin();
		calls.clear();
		sdk.login(game, loginCallBack);
		// With a login already stored, login goes to AutoLoginActivity instead of the phone
		// screen.
		assertEquals(AutoLoginActivity.class, nextStarted(game));
		Activity auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("loginSuccess " + mobile), calls);
		// AutoLoginActivity reports success by itself and finishes once it has.
		assertTrue(auto.isFinishing());
	}

	@Test
	public void theLoginChoiceScreenRoutesAndCancels() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		Activity choose = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
		// The choice screen reveals its options only after loading, so clicks wait until the
		// weixin row is visible.
		Await.until(() -> view(choose, "rallerel_login_choose_weixin_ll").getVisibility() == View.VISIBLE);
		view(choose, "rallerel_login_choose_mango_ll").performClick();
		assertEquals(MGLoginActivity.class, nextStarted(choose));
		assertEquals("注册芒果tv账号", ((TextView) view(choose, "rallerel_login_choose_register")).getText().toString());
		view(choose, "rallerel_login_choose_register").performClick();
		assertEquals(MGRegisterActivity.class, nextStarted(choose));
		// Cancel is the only click here that produces a callback; the routing clicks before it
		// left calls empty.
		view(choose, "rallerel_login_choose_cancel").performClick();
		assertEquals(List.of("loginCancel"), calls);
	}

	@Test
	public void aRegisteredAccountLogsInWithItsPassword() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		String mobile = register();
		assertEquals(List.of("loginSuccess " + mobile), calls);

		calls.clear();
		Activity login = Robolectric.buildActivity(MGLoginActivity.class).setup().get();
		// An empty form stops at the empty-account toast, then a wrong and a right password are
		// tried in turn.
		view(login, "rallerel_login_toLogin_btn1").performClick();
		assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "rallerel_login_account_edt1", mobile);
		type(login, "rallerel_login_login_pass_edt1", "wrong");
		view(login, "rallerel_login_toLogin_btn1").performClick();
		// A wrong password still ends in a callback, so its arrival is awaited; the list is then
		// cleared rather than checked.
		Await.until(() -> !calls.isEmpty());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		calls.clear();
		type(login, "rallerel_login_login_pass_edt1", "secret-1");
		view(login, "rallerel_login_toLogin_btn1").performClick();
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("loginSuccess " + mobile), calls);
	}

	@Test
	public void switchAccountNeedsALoginAndLogoutEndsIt() {
		sdk.init(game, "app-1");
		sdk.switchAccount(game);
		// switchAccount without a login only asks, by toast, for a login first.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		sdk.login(game, loginCallBack);
		phoneLogin();
		// Drops the intents started during phoneLogin, so the assertion below sees only what
		// switchAccount started.
		shadowOf(game).clearNextStartedActivities();
		sdk.switchAccount(game);
		assertEquals(MGTVLoginActivity.class, nextStarted(game));
		List<String> got = new ArrayList<>();
		sdk.logout(game, new LogoutCallBack() {
			public void logoutSuccess() {
				got.add("logoutSuccess");
			}

			public void logoutFailed(int code, String msg) {
				got.add("logoutFailed " + code + " " + msg);
			}
		});
		Await.until(() -> !got.isEmpty());
		assertEquals(List.of("logoutSuccess"), got);
		// A successful logout clears the stored logged-in flag.
		assertFalse(new MySharedPreferences(game).getIsLogin());
	}

	@Test
	public void queuedReportsArePostedWhenTheGameStops() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		phoneLogin();
		String marker = "coins-" + System.nanoTime();
		ReportInfo coins = new ReportInfo();
		// Type 7 marks this report, so the first post can be found in the received text.
		coins.type = 7;
		sdk.reportCoins(coins);
		sdk.reportTools(new ReportInfo());
		// Stopping the game posts the queued reports. The body carries wealth, consume and open
		// events, and gid equal to the app id given to init.
		sdk.onStop(game);
		Await.until(() -> Await.get("https://report.example/standin/reports").contains("\"type\":7"));
		String body = Await.get("https://report.example/standin/reports");
		assertTrue(body, body.contains("\"event\":\"wealth\"") && body.contains("\"event\":\"consume\"")
				&& body.contains("\"event\":\"open\"") && body.contains("\"gid\":\"app-1\""));
		// once the post is answered, the next stop sends only what was queued since
		Await.until(() -> sdk.list_report.isEmpty());
		ReportInfo later = new ReportInfo();
		later.type = 8;
		sdk.reportCoins(later);
		sdk.onStop(game);
		Await.until(() -> Await.get("https://report.example/standin/reports").contains("\"type\":8"));
		// Each line is one post. No single post may hold both type 8 and type 7, which shows the
		// first batch was not sent again.
		for (String sent : Await.get("https://report.example/standin/reports").split("\n")) {
			assertFalse(sent, sent.contains("\"type\":8") && sent.contains("\"type\":7"));
		}
	}

	@Test
	public void storedLoginIsEncryptedAndReadsBack() {
		MySharedPreferences prefs = new MySharedPreferences(game);
		prefs.setTiket("tv_ticket");
		assertEquals("tv_ticket", prefs.getTiket());
		// Reads the raw rallerel_sdk value under key tiket. It must differ from the plain ticket
		// and be non-empty, so the stored form is not the ticket itself.
		String raw = game.getSharedPreferences("rallerel_sdk", 0).getString("tiket", "");
		assertNotEquals("tv_ticket", raw);
		assertFalse(raw.isEmpty());
		prefs.setTiket("");
		// Clearing the ticket reads back as an empty string, not as an error or a leftover value.
		assertEquals("", prefs.getTiket());
	}

	@Test
	public void aVisitorBoundToAnAccountIsAskedWhichToUse() {
		sdk.init(game, "app-1");
		sdk.login(game, loginCallBack);
		Screens.visitorLogin(calls);
		String mobile = register();
		// The bind extra set to yes makes this login attach the account to the current visitor
		// rather than only sign in.
		Intent bind = new Intent(game, MGLoginActivity.class).putExtra("bind", "yes");
		Activity login = Robolectric.buildActivity(MGLoginActivity.class, bind).setup().get();
		type(login, "rallerel_login_account_edt1", mobile);
		type(login, "rallerel_login_login_pass_edt1", "secret-1");
		view(login, "rallerel_login_toLogin_btn1").performClick();
		// The success message is a toast with its own view, so the text is read from its
		// rallerel_toast_text view instead of getTextOfLatestToast.
		Await.until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		android.widget.TextView text = ShadowToast.getLatestToast().getView()
				.findViewById(CusRes.getInstance(game).getResViewID("rallerel_toast_text"));
		assertEquals("恭喜您成功绑定芒果TV账号!!!", text.getText().toString());

		Activity again = Robolectric.buildActivity(MGTVLoginActivity.class).setup().get();
		shadowOf(again).clearNextStartedActivities();
		view(again, "rallerel_sdk_login_mg_visitor_btn").performClick();
		// Once bound, the visitor button opens VisitorChooseActivity with login set to tv, asking
		// which account to use.
		Await.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals("com.rallerel.imgo.activity.account.ui.VisitorChooseActivity", next.getComponent().getClassName());
		assertEquals("tv", next.getStringExtra("login"));
	}
}
