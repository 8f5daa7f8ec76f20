/*
 * Builds the test screen, forces its pre-draw pass so the text's line limit is applied, then
 * checks the expand-and-collapse cycle and the query the other button sends.
 */
package cn.sh.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.sh.ideal.Wait;

import hotline.server.HotlineServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test screen (opened by name): its text collapsed to 4 lines, grown line by line, collapsed again; its query. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

	@Test
	public void textExpandsLineByLineThenCollapsesAndQueryIsSent() throws Exception {
		final TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
		final TextView text = (TextView) screen.findViewById(R.id.text);
		// Runs the pre-draw listeners by hand, since no drawing pass happens here. After it, the
		// limit is 4 and the full line count is known.
		text.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals(4, text.getMaxLines());
		final int all = text.getLineCount();
		assertTrue(all > 4);

		screen.findViewById(R.id.btn_test2).performClick();
		// The text grows over time, so the poll lets real time and the main looper advance for up
		// to 5 s.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.getMaxLines() > all;
			}
		}, 5000));
		screen.findViewById(R.id.btn_test2).performClick();
		assertEquals(4, text.getMaxLines());

		// Started only now, just before the query button is tapped.
		final HotlineServer server = HotlineServer.start();
		try {
			screen.findViewById(R.id.btn_test1).performClick();
			assertTrue(Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return server.received().contains("rpinfo");
				}
			}, 8000));
		} finally {
			server.stop();
		}
	}
}
