package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import android.provider.Settings;

import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.sdk.interfac.LoginCallBack;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGTVLoginActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Drives the SDK's screens as a user would: views found by resource name, as the SDK finds them. */
public class Screens {
	public static View view(Activity activity, String name) {
		return activity.findViewById(CusRes.getInstance(activity).getResViewID(name));
	}

	public static void type(Activity activity, String name, String text) {
		((EditText) view(activity, name)).setText(text);
	}

	public static void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	/** the next activity started (by any activity), or null */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String nextStartedName(Activity activity) {
		Intent intent = nextStarted(activity);
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
	}

	/**
	 * A game's activity on a device of its own, with the account SDK initialised and its login callback
	 * recording "loginSuccess <account>", "loginFailed <code>" or "loginCancel" into calls.
	 */
	public static Activity startGame(final List<String> calls) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-" + System.nanoTime());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		HunanTVSDK.getInstance().init(game, "app-1");
		HunanTVSDK.mLoginCallBack = new LoginCallBack() {
			public void loginSuccess(UserInfo userInfo) {
				calls.add("loginSuccess " + userInfo.getLoginaccount());
			}

			public void loginFailed(int code, String msg) {
				calls.add("loginFailed " + code);
			}

			public void loginCancel() {
				calls.add("loginCancel");
			}
		};
		return game;
	}

	/** taps "visitor" on a new login screen and waits for the login callback; returns that screen */
	public static Activity visitorLogin(List<String> calls) {
		Activity login = Robolectric.buildActivity(MGTVLoginActivity.class).setup().get();
		int before = calls.size();
		click(login, "rallerel_sdk_login_mg_visitor_btn");
		Await.until(() -> calls.size() > before);
		return login;
	}

	/** the SMS code the stand-in server last sent to a number */
	public static String smsCode(String mobile) {
		return Await.get("https://account.example/standin/smscode?mobile=" + mobile);
	}
}
