/*
 * Runs ExampleActivity under Robolectric and plays its user until the activity's pending counter
 * reaches zero or 30 seconds pass. Each pass moves the main looper's clock on, then answers what
 * is on screen: it taps visitor on a started login screen, taps Alipay once the pay centre shows
 * that button, and picks the negative button on the matching dialog. The looper is drained again
 * at the end so that results posted by the last step still run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.rallerel.imgo.activity.account.ui.PayCenterActivity;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGTVLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the example host under Robolectric and lets its callbacks come back (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	@Test
	public void start() throws InterruptedException {
		// A fixed ANDROID_ID gives every run the same device id, unlike Screens.startGame, which
		// makes a new one on each call.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"example-device");
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Kept across passes because the Alipay button may become visible only after later idling,
		// so the pay centre is polled until then.
		Activity payCentre = null;
		// A wall-clock cap of 30 seconds; the loop stops then even if the counter is still above
		// zero.
		long end = System.currentTimeMillis() + 30000;
		while (activity.pending.get() > 0 && System.currentTimeMillis() < end) {
			// idleFor moves Robolectric's clock on by 50 ms and runs what is due, while the sleep
			// gives background threads real time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			// the player: logs in as a visitor on the login screen, and pays with Alipay on the pay centre
			Intent started = shadowOf(activity).getNextStartedActivity();
			// getNextStartedActivity consumes the intent, so each started screen is built once,
			// and intents for other activities are dropped.
			if (started != null && MGTVLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
				Activity login = Robolectric.buildActivity(MGTVLoginActivity.class, started).setup().get();
				login.findViewById(CusRes.getInstance(login).getResViewID("rallerel_sdk_login_mg_visitor_btn")).performClick();
			} else if (started != null && PayCenterActivity.class.getName().equals(started.getComponent().getClassName())) {
				payCentre = Robolectric.buildActivity(PayCenterActivity.class, started).setup().get();
			}
			View alipay = payCentre == null ? null
					: payCentre.findViewById(CusRes.getInstance(payCentre).getResViewID("rallerel_pay_center_alipay_btn"));
			if (alipay != null && alipay.getVisibility() == View.VISIBLE) {
				alipay.performClick();
				// Cleared so that each pay centre is clicked only once.
				payCentre = null;
			}
			// and, asked whether to quit the game, stays
			AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog stays the same across passes, so isShowing keeps a dismissed one
			// from being clicked again.
			if (exit != null && exit.isShowing() && "确认退出？".equals(String.valueOf(shadowOf(exit).getMessage()))) {
				exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		}
		// Drain, wait for late background results, then drain again so the callbacks they post run
		// before the test returns.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
