package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host under Robolectric and lets its callbacks come back (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	@Test
	public void start() throws InterruptedException {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		long end = System.currentTimeMillis() + 30000;
		while (activity.pending.get() > 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
