package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rallerel.imgo.activity.utils.CusRes;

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

	/** the SMS code the stand-in server last sent to a number */
	public static String smsCode(String mobile) {
		return Await.get("https://account.example/standin/smscode?mobile=" + mobile);
	}
}
