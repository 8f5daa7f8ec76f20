package cn.sh.ideal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Lets real time pass (the app's Timers and request threads) while the main looper runs. */
public class Wait {

	/**
	 * Checks every 50 ms until the condition holds, then once more at the limit; 5000 ms gives up
	 * to 100 checks.
	 */
	public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		for (long waited = 0; waited < millis; waited += 50) {
			if (condition.call()) {
				return true;
			}
			// The sleep lets background threads run; idleFor then runs main-looper work that is
			// due within those 50 ms.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return condition.call();
	}
}
