package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.mg.sdk.activity.MGTVLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example host under Robolectric and lets its callbacks come back (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	@Test
	public void start() throws InterruptedException {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"example-device");
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		long end = System.currentTimeMillis() + 30000;
		while (activity.pending.get() > 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			// the player: on the account SDK's login screen, logs in as a visitor
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && MGTVLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
				Activity login = Robolectric.buildActivity(MGTVLoginActivity.class, started).setup().get();
				login.findViewById(CusRes.getInstance(login).getResViewID("rallerel_sdk_login_mg_visitor_btn")).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
