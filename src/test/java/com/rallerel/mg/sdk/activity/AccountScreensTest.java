/*
 * Tests the account screens directly by building each activity and working its views through the
 * Screens helpers. setUp hands calls to Screens.startGame, and login results later show up in
 * calls. Helpers register a new password account and log in on the account-and-password screen,
 * clearing or awaiting calls so each test sees only its own callbacks. Flows span screens by
 * building the next activity from the intent the previous one started, carrying extras such as
 * phoneNum, mail and bind. Covered areas are password reset by phone and by mail, visitor binding,
 * password change, number checks, auto login, the user centre and daily sign-in.
 */
package com.rallerel.mg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.click;
import static testsupport.Screens.nextStarted;
import static testsupport.Screens.nextStartedName;
import static testsupport.Screens.smsCode;
import static testsupport.Screens.type;
import static testsupport.Screens.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallerel.imgo.activity.account.ui.BindChooseActivity;
import com.rallerel.imgo.activity.account.ui.BindVisitorActivity;
import com.rallerel.imgo.activity.account.ui.CorrectLoginPassActivity;
import com.rallerel.imgo.activity.account.ui.DialogActivity;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.utils.MGCodeUtils;
import com.rallerel.mg.sdk.utils.MGUtils;
import com.rallerel.sdk.net.MGSDKConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private Activity game;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		// Each test gets a new host activity, and its login callbacks are recorded in calls.
		game = Screens.startGame(calls);
	}

	private static String newMobile() {
		// An 11-digit number with the 17 prefix and the first 9 digits of nanoTime, so each test
		// uses an unseen account.
		return "17" + String.valueOf(System.nanoTime()).substring(0, 9);
	}

	/** a new account with a password, registered through BindVisitorActivity's sibling MGRegisterActivity */
	private String register(String password) {
		String mobile = newMobile();
		Activity register = Robolectric.buildActivity(MGRegisterActivity.class).setup().get();
		type(register, "rallerel_register_account_et1", mobile);
		click(register, "rallerel_register_verify_tv1");
		Await.until(() -> !"获取验证码".contentEquals(((TextView) view(register, "rallerel_register_verify_tv1")).getText()));
		type(register, "rallerel_register_loginPass_et1", password);
		type(register, "rallerel_register_verify_et1", smsCode(mobile));
		click(register, "rallerel_register_btn1");
		Await.until(() -> !calls.isEmpty());
		// Clears the registration's own success callback, so the caller's checks start from an
		// empty list.
		calls.clear();
		return mobile;
	}

	/**
	 * Opens a new account-and-password screen, fills the phone field, and then uses the shared
	 * step below.
	 */
	private void thirdLogin(String mobile, String password) {
		Activity third = Robolectric.buildActivity(MGTVThirdLoginActivity.class).setup().get();
		type(third, "rallerel_sdk_login_phonenumber", mobile);
		thirdLogin(third, password);
	}

	/** logs in on an account-and-password screen whose phone field is already filled */
	private void thirdLogin(Activity third, String password) {
		type(third, "rallerel_sdk_login_password", password);
		click(third, "rallerel_sdk_login_game_btn");
		// Returns once any callback arrives; callers assert on what it was.
		Await.until(() -> !calls.isEmpty());
	}

	@Test
	public void accountAndPasswordScreenLogsInAndOffersTheOtherWays() {
		String mobile = register("pw-1");
		Activity third = Robolectric.buildActivity(MGTVThirdLoginActivity.class).setup().get();
		// The login button stays disabled until both the phone and the password fields hold text.
		assertFalse(view(third, "rallerel_sdk_login_game_btn").isEnabled());
		type(third, "rallerel_sdk_login_phonenumber", mobile);
		assertFalse(view(third, "rallerel_sdk_login_game_btn").isEnabled());
		type(third, "rallerel_sdk_login_password", "pw-1");
		assertTrue(view(third, "rallerel_sdk_login_game_btn").isEnabled());
		click(third, "rallerel_sdk_login_thirdlogin_weibo");
		assertEquals("暂不支持微博登录", ShadowToast.getTextOfLatestToast());
		click(third, "rallerel_sdk_login_customer_service");
		// The customer-service link shows the same toast as the weibo button.
		assertEquals("暂不支持微博登录", ShadowToast.getTextOfLatestToast());
		shadowOf(third).clearNextStartedActivities();
		click(third, "rallerel_sdk_login_forgot_pwd_btn");
		// The forgot-password link opens MGTVForgetPwdActivity.
		assertEquals(MGTVForgetPwdActivity.class.getName(), nextStarted(third).getComponent().getClassName());
		click(third, "rallerel_sdk_login_game_btn");
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("loginSuccess " + mobile), calls);
	}

	@Test
	public void aForgottenPasswordIsResetByPhone() throws Exception {
		String mobile = register("old-pw");
		Activity login = Robolectric.buildActivity(MGTVLoginActivity.class).setup().get();
		shadowOf(login).clearNextStartedActivities();
		click(login, "rallerel_sdk_login_mg_others_btn");
		// The account-and-password screen is built from the intent the phone screen's others
		// button started, so it is the same route a user takes.
		ActivityController<MGTVThirdLoginActivity> third = Robolectric.buildActivity(MGTVThirdLoginActivity.class, nextStarted(login)).setup();
		click(third.get(), "rallerel_sdk_login_forgot_pwd_btn");
		Activity forget = Robolectric.buildActivity(MGTVForgetPwdActivity.class, nextStarted(third.get())).setup().get();
		type(forget, "rallerel_sdk_forget_pwd_phonenumber", mobile);
		// A question mark never matches the picture code, so the next button stops at the
		// wrong-picture-code toast.
		type(forget, "rallerel_sdk_forget_pwd_picture_verification", "?");
		click(forget, "rallerel_sdk_forget_pwd_next_btn");
		assertEquals("图片验证码有误", ShadowToast.getTextOfLatestToast());
		shadowOf(forget).clearNextStartedActivities();
		// MGCodeUtils holds the current picture code, and a lower-cased copy of it is accepted
		// here.
		type(forget, "rallerel_sdk_forget_pwd_picture_verification", MGCodeUtils.getInstance().getCode().toLowerCase());
		click(forget, "rallerel_sdk_forget_pwd_next_btn");
		Intent next = nextStarted(forget);
		// The reset screen receives the entered number in the phoneNum extra.
		assertEquals(mobile, next.getStringExtra("phoneNum"));

		Activity reset = Robolectric.buildActivity(MGTVResetPwdActivity.class, next).setup().get();
		click(reset, "rallerel_sdk_reset_get_message_btn");
		// The message button disables once the SMS request is sent; only then is the code read.
		Await.until(() -> !view(reset, "rallerel_sdk_reset_get_message_btn").isEnabled());
		type(reset, "rallerel_sdk_reset_get_message", smsCode(mobile));
		type(reset, "rallerel_sdk_reset_password_1", "new-pw");
		type(reset, "rallerel_sdk_reset_password_2", "other");
		type(reset, "rallerel_sdk_reset_get_pic_message", MGCodeUtils.getInstance().getCode());
		click(reset, "rallerel_sdk_reset__btn");
		// Different values in the two password fields are refused with the mismatch toast before
		// any request.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, "rallerel_sdk_reset_password_2", "new-pw");
		shadowOf(reset).clearNextStartedActivities();
		click(reset, "rallerel_sdk_reset__btn");
		Await.until(() -> shadowOf(reset).peekNextStartedActivity() != null);
		// the manifest's launch mode hands the intent to the login screen that is still open
		Intent back = nextStarted(reset);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, game.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// Delivering the intent to the still-open screen refills its phone field with the reset
		// number, so only the new password is typed.
		third.newIntent(back);
		assertEquals(mobile, ((TextView) view(third.get(), "rallerel_sdk_login_phonenumber")).getText().toString());
		thirdLogin(third.get(), "new-pw");
		assertEquals(List.of("loginSuccess " + mobile), calls);
	}

	@Test
	public void aForgottenPasswordIsResetByMail() {
		Activity forget = Robolectric.buildActivity(MGTVForgetPwdActivity.class).setup().get();
		type(forget, "rallerel_sdk_forget_pwd_phonenumber", "player@qq.com");
		// An address in the phone field routes to the mail reset screen instead of the SMS one,
		// with the address in the mail extra.
		type(forget, "rallerel_sdk_forget_pwd_picture_verification", MGCodeUtils.getInstance().getCode());
		shadowOf(forget).clearNextStartedActivities();
		click(forget, "rallerel_sdk_forget_pwd_next_btn");
		Await.until(() -> shadowOf(forget).peekNextStartedActivity() != null);
		Intent next = nextStarted(forget);
		assertEquals("player@qq.com", next.getStringExtra("mail"));

		Activity mail = Robolectric.buildActivity(MGTVMailResetActivity.class, next).setup().get();
		String countdown = ((TextView) view(mail, "rallerel_sdk_email_count_down")).getText().toString();
		// The countdown shows between 110 and 129 seconds remaining, matched loosely because some
		// time passes before it is read.
		assertTrue(countdown, countdown.matches("重置邮件已发送，1[12]\\dS后可重新发送"));
		click(mail, "rallerel_sdk_email_resend");
		// Resending while the countdown runs is refused with the too-short-interval toast.
		assertEquals("间隔过短，请耐心等待", ShadowToast.getTextOfLatestToast());
		// Moving the main looper on by 121 seconds lets the countdown end, after which resend is
		// allowed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121));
		assertEquals("可以重新发送邮件了", ((TextView) view(mail, "rallerel_sdk_email_count_down")).getText().toString());
		click(mail, "rallerel_sdk_email_resend");
		Await.until(() -> "发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		shadowOf(mail).clearNextStartedActivities();
		click(mail, "rallerel_sdk_email_login_btn");
		// The open-mailbox button starts a view intent for the web mail address of the address's
		// domain.
		assertEquals("https://mail.qq.com", nextStarted(mail).getData().toString());
	}

	@Test
	public void theAccountFormsStillWorkAfterTheDeviceTurns() {
		Configuration landscape = new Configuration(game.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		Activity register = Robolectric.buildActivity(MGRegisterActivity.class).setup().get();
		// Calls onConfigurationChanged directly rather than recreating the activity; the form's
		// empty-field checks must still respond afterwards.
		register.onConfigurationChanged(landscape);
		click(register, "rallerel_register_btn1");
		assertEquals("注册账号不能为空", ShadowToast.getTextOfLatestToast());
		Activity login = Robolectric.buildActivity(MGLoginActivity.class).setup().get();
		login.onConfigurationChanged(landscape);
		click(login, "rallerel_login_toLogin_btn1");
		assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneNumbersAreCheckedForLengthAndPrefix() {
		// Spaces around the number are trimmed before checking. Seven digits is too short, twelve
		// too long, and an 11-digit number starting with 2 fails the format check.
		assertEquals(MGSDKConstant.PhoneFormatError.OK, MGUtils.checkPhoneNumberFormat(" 13800000000 "));
		assertEquals("电话号码长度太短", MGUtils.GetPhoneFormatErrorMessage(MGUtils.checkPhoneNumberFormat("1380000")));
		assertEquals("电话号码长度超长", MGUtils.GetPhoneFormatErrorMessage(MGUtils.checkPhoneNumberFormat("138000000001")));
		assertEquals("电话格式错误", MGUtils.GetPhoneFormatErrorMessage(MGUtils.checkPhoneNumberFormat("23800000000")));
		// An unknown mail domain falls back to a fixed default address.
		assertEquals("https://www.baidu.com", MGUtils.getMailURL("unknown.example"));
	}

	/** a visitor logged in on this device */
	private String visitor() {
		Screens.visitorLogin(calls);
		calls.clear();
		// Returns the visitor id stored on this device after the visitor login; calls is cleared
		// first.
		return new MySharedPreferences(game).getVistorId();
	}

	@Test
	public void aVisitorBindsAPhoneNumber() {
		visitor();
		shadowOf(game).clearNextStartedActivities();
		Activity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
		click(dialog, "rallerel_btn_bind");
		// The bind button on the dialog opens MGVistorBindAccountActivity.
		assertEquals(MGVistorBindAccountActivity.class.getName(), nextStarted(dialog).getComponent().getClassName());

		Activity bind = Robolectric.buildActivity(MGVistorBindAccountActivity.class).setup().get();
		type(bind, "rallerel_sdk_vistor_bind_phonenumber", "1380000");
		click(bind, "rallerel_sdk_vistor_bind_btn_verification_code");
		type(bind, "rallerel_sdk_vistor_bind_input_verification_code", "123456");
		click(bind, "rallerel_sdk_vistor_bind_btn");
		// A 7-digit number is rejected on submit with the too-short toast, whatever code was
		// typed.
		assertEquals("电话号码长度太短", ShadowToast.getTextOfLatestToast());
		String mobile = newMobile();
		type(bind, "rallerel_sdk_vistor_bind_phonenumber", mobile);
		click(bind, "rallerel_sdk_vistor_bind_btn_verification_code");
		// Waits until a code exists for the new number before typing it.
		Await.until(() -> !smsCode(mobile).isEmpty());
		type(bind, "rallerel_sdk_vistor_bind_input_verification_code", smsCode(mobile));
		click(bind, "rallerel_sdk_vistor_bind_btn");
		Await.until(() -> "成功绑定账号".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After binding, the stored user info carries the new number as its login account.
		assertEquals(mobile, new MySharedPreferences(game).getUserInfo().getLoginaccount());
	}

	@Test
	public void aVisitorRegistersThroughTheBindForm() {
		String visitorId = visitor();
		Activity choose = Robolectric.buildActivity(BindChooseActivity.class).setup().get();
		shadowOf(choose).clearNextStartedActivities();
		click(choose, "rallerel_bindTv");
		Intent mango = nextStarted(choose);
		// Binding by account opens the login route with bind set to yes.
		assertEquals("yes", mango.getStringExtra("bind"));

		Activity form = Robolectric.buildActivity(BindVisitorActivity.class).setup().get();
		// a code refused for a bad number is shown, and the login stays as it is
		type(form, "rallerel_register_account_et", "1380000");
		click(form, "rallerel_register_verify_tv");
		Await.until(() -> "手机号格式错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The refused code request produced no login callback, so the current login is unchanged.
		assertTrue(calls.isEmpty());
		String mobile = newMobile();
		type(form, "rallerel_register_account_et", mobile);
		type(form, "rallerel_register_loginPass_et", "pw-2");
		click(form, "rallerel_register_btn");
		// Submitting before any code was requested stops at the empty-code toast.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		click(form, "rallerel_register_verify_tv");
		Await.until(() -> !"获取验证码".contentEquals(((TextView) view(form, "rallerel_register_verify_tv")).getText()));
		type(form, "rallerel_register_verify_et", smsCode(mobile));
		click(form, "rallerel_register_btn");
		Await.until(() -> "绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(mobile, new MySharedPreferences(game).getUserInfo().getLoginaccount());
		// The visitor id read earlier was non-empty, so binding started from a real visitor login.
		assertTrue(visitorId.length() > 0);
	}

	@Test
	public void aPasswordIsChangedAndTheNewOneLogsIn() {
		String mobile = register("first");
		// The password screen learns which account to change from the loginAccount extra.
		Intent intent = new Intent(game, CorrectLoginPassActivity.class).putExtra("loginAccount", mobile);
		Activity change = Robolectric.buildActivity(CorrectLoginPassActivity.class, intent).setup().get();
		type(change, "rallerel_correct_login_old_pass_et", "first");
		type(change, "rallerel_correct_login_new_pass_et", "second");
		click(change, "rallerel_correct_login_submit_btn");
		Await.until(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Logging in with the new password on the account-and-password screen proves the change
		// took effect.
		thirdLogin(mobile, "second");
		assertEquals(List.of("loginSuccess " + mobile), calls);
	}

	@Test
	public void autoLoginUserCentreSignInOncePerDayAndTheAgreement() {
		Activity login = Robolectric.buildActivity(MGTVLoginActivity.class).setup().get();
		String mobile = newMobile();
		type(login, "rallerel_sdk_login_mg_phonenumber", mobile);
		click(login, "rallerel_sdk_login_mg_btn_verification_code");
		Await.until(() -> !view(login, "rallerel_sdk_login_mg_btn_verification_code").isEnabled());
		type(login, "rallerel_sdk_login_mg_input_verification_code", smsCode(mobile));
		((android.widget.CheckBox) view(login, "rallerel_sdk_login_mg_checkbox")).setChecked(true);
		click(login, "rallerel_sdk_login_mg_btn");
		Await.until(() -> !calls.isEmpty());
		calls.clear();
		// With a stored phone login, building MGAutoLogin alone reports success again for the same
		// account.
		Robolectric.buildActivity(MGAutoLogin.class).setup();
		Await.until(() -> !calls.isEmpty());
		assertEquals(List.of("loginSuccess " + mobile), calls);

		Activity centre = Robolectric.buildActivity(MGTVUserCenterActivity.class).setup().get();
		// The user centre labels the logged-in account as "账号: " followed by the number.
		assertEquals("账号: " + mobile, ((TextView) view(centre, "rallerel_sdk_mg_user_center_account")).getText().toString());
		shadowOf(centre).clearNextStartedActivities();
		click(centre, "rallerel_sdk_mg_user_center_sign");
		assertEquals(MGTVUserSignActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
		Activity sign = Robolectric.buildActivity(MGTVUserSignActivity.class).setup().get();
		Calendar today = Calendar.getInstance();
		// The first sign-in cell shows today as month.day, with Calendar's zero-based month plus
		// one; for example, 5 March gives "3.5".
		assertEquals((today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DATE),
				((TextView) view(sign, "rallerel_sdk_mg_user_sign_textview_0")).getText().toString());
		TextView integral = (TextView) view(sign, "rallerel_sdk_mg_user_sign_myintegral");
		Await.until(() -> "0".contentEquals(integral.getText()));
		click(sign, "rallerel_sdk_mg_user_click_sign_tv");
		// One sign-in moves the points from 0 to 10; a second one on the same day only shows the
		// already-signed toast.
		Await.until(() -> "10".contentEquals(integral.getText()));
		click(sign, "rallerel_sdk_mg_user_click_sign_tv");
		Await.until(() -> "今天已经签到过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The centre's close button finishes the screen.
		click(centre, "rallerel_sdk_mg_user_center_delete");
		assertTrue(centre.isFinishing());

		Activity protocol = Robolectric.buildActivity(MGTVUserProtocolActivity.class).setup().get();
		// The agreement screen loads the agreement page into its web view, and its button finishes
		// the screen.
		assertEquals("http://dev.api.example/agreement.html",
				shadowOf((WebView) view(protocol, "rallerel_sdk_mg_user_protocol_webview")).getLastLoadedUrl());
		click(protocol, "rallerel_sdk_mg_user_protocol_btn");
		assertTrue(protocol.isFinishing());
		// Both screens close through the same view id, rallerel_sdk_mg_user_click_gift_delete.
		for (Class<? extends Activity> close : List.of(MGTVUserClickGiftActivity.class, MGTVUserClickUserActivity.class)) {
			Activity screen = Robolectric.buildActivity(close).setup().get();
			click(screen, "rallerel_sdk_mg_user_click_gift_delete");
			assertTrue(screen.isFinishing());
		}
	}
}
