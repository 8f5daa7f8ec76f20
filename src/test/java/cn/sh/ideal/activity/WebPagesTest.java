/*
 * Follows taps from the main screen to two web screens and reads back the URL each one loaded.
 * tap() clicks a view and returns the intent it started. loaded() takes the first child of
 * flContent, unwraps the library WebView to the platform view, and asks that view's shadow for the
 * last loaded URL, which is null when nothing was loaded.
 */
package cn.sh.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import cn.sh.ideal.activity.datareport.DataReportActivity;
import cn.sh.ideal.activity.datareport.DataReportDetailActivity;
import cn.sh.ideal.posthttp.HttpUrl;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web tile and the data report's page, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String loaded(Activity page) {
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.flContent)).getChildAt(0);
		// getView() gives the platform WebView held inside the library's wrapper.
		return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
	}

	@Test
	public void webTileLoadsOnlyWebAddresses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent tile = tap(main, R.id.main_ddt);
		assertEquals(HttpUrl.url_ddt, loaded(Robolectric.buildActivity(DDTActivity.class, tile).setup().get()));

		// The same intent is reused with a file: address in its url extra, and the screen must
		// load nothing.
		tile.putExtra("url", "file:///data/data/cn.sh.ideal.activity/shared_prefs/status.xml");
		assertNull(loaded(Robolectric.buildActivity(DDTActivity.class, tile).setup().get()));
	}

	@Test
	public void dataReportOpensTheDailyBroadcast() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent reports = tap(main, R.id.main_data_report);
		// Second step: the report list's button starts the detail screen.
		Intent daily = tap(Robolectric.buildActivity(DataReportActivity.class, reports).setup().get(), R.id.btn_data_report);
		assertEquals(DataReportDetailActivity.class.getName(), daily.getComponent().getClassName());
		assertEquals(HttpUrl.url_dailybroadcastservice, loaded(Robolectric.buildActivity(DataReportDetailActivity.class, daily).setup().get()));
	}
}
