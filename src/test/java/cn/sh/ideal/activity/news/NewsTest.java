/*
 * Checks the home carousel and the notices list. A HotlineServer is started in each setUp and
 * stopped in each tearDown. The splash screen fills the static ImageUrls.imgurls, which
 * MainActivity then reads for its banner, so setUp clears that list. The notices tests read the
 * XListView adapter, whose count includes a header row and a footer row. They drive paging by
 * clicking the footer and refreshing by a synthetic pull-down. Each check polls through Wait.until
 * for up to 8000 ms, because the loads finish after the call that triggers them has returned.
 */
package cn.sh.ideal.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.IndexActivity;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.util.ImageUrls;
import cn.sh.ideal.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

import hotline.server.HotlineServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The carousel and the notices, read from the hotline server stand-in through the app. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The Robolectric application, used for the preference writes and for catching activities it
	 * starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private HotlineServer server;

	@Before
	public void setUp() throws Exception {
		// imgurls is static and would keep the previous test's URLs. Null is also the state the
		// no-server test expects.
		ImageUrls.imgurls = null;
		server = HotlineServer.start();
	}

	@After
	public void tearDown() {
		// The null check covers the test that stops the server itself and clears this field.
		if (server != null) {
			server.stop();
		}
		// Destroys the global ImageLoader instance, undoing the initialisation a screen did during
		// the test.
		ImageLoader.getInstance().destroy();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		assertTrue(Wait.until(condition, 8000));
	}

	@Test
	public void splashLoadsTheCarouselThatTheMainScreenShows() throws Exception {
		// Writing notFirst = "1" to the status preferences is what the test relies on for the
		// splash to reach the carousel load.
		app.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putString("notFirst", "1").commit();
		Robolectric.buildActivity(IndexActivity.class).setup();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImageUrls.imgurls != null;
			}
		});
		assertEquals(3, ImageUrls.imgurls.size());
		// Banner paths are joined onto HttpUrl.SERVER, so the first entry is the server base
		// followed by files/banner1.png.
		assertEquals(HttpUrl.SERVER + "files/banner1.png", ImageUrls.imgurls.get(0));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.main_banner);
		// One banner page per stored URL: 3 URLs give 3 pages.
		assertEquals(3, banner.getAdapter().getCount());
		final ImageView first = (ImageView) banner.getChildAt(0);
		// The image arrives after the page is created, so the test waits for the first page's
		// drawable rather than checking it at once.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return first.getDrawable() != null;
			}
		});
	}

	@Test
	public void withoutTheServerTheCarouselStaysEmpty() throws Exception {
		// With the server stopped before the splash runs, the carousel request cannot succeed.
		server.stop();
		server = null;
		app.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putString("notFirst", "1").commit();
		Robolectric.buildActivity(IndexActivity.class).setup();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The splash still starts its next activity. The wait ends on that start, and the
				// URLs are still null after it.
				return shadowOf(app).getNextStartedActivity() != null;
			}
		});
		assertNull(ImageUrls.imgurls);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no URLs, the banner adapter reports 0 pages.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.main_banner)).getAdapter().getCount());
	}

	/**
	 * Builds a wait on the adapter count; for 20 notices the adapter must report 22.
	 */
	private static Callable<Boolean> rows(final XListView list, final int rows) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the refresh header and the load-more footer are rows too
				return list.getAdapter().getCount() == rows + 2;
			}
		};
	}

	private static String title(XListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Inflates a fresh row with no recycled view, so the title reflects the data at that
		// position right now.
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(R.id.case_title)).getText().toString();
	}

	private static void pullDown(XListView list) {
		// Presses at y 50, moves in 50-pixel steps from 100 down to 500, and releases at 500.
		// XListView takes this pull as a refresh, as the reload to the first page afterwards
		// shows.
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 500; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void noticesPageOnAndRefreshFromTheFirstPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_news).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		// The list is built from the intent the main screen started, so any extras that click adds
		// reach NewsListActivity.
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, open).setup().get();
		final XListView list = (XListView) news.findViewById(R.id.news_list);
		await(rows(list, 20));
		// Position 1 is the first notice, because position 0 is the refresh header.
		assertEquals("市民服务热线春节期间服务安排", title(list, 1));
		// a short title of "null" shows as none
		assertEquals(news.getString(R.string.none),
				((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.case_info)).getText().toString());

		// Position 21 is the footer: header at 0, notices at 1 to 20.
		View footer = list.getAdapter().getView(21, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second page adds 5 rows, making 25 notices in all.
		await(rows(list, 25));
		// the last page is short, so loading more is switched off
		assertEquals(View.GONE, footer.getVisibility());

		pullDown(list);
		// A refresh drops the appended page and goes back to the first 20, with the same first
		// title.
		await(rows(list, 20));
		assertEquals("市民服务热线春节期间服务安排", title(list, 1));
	}

	@Test
	public void aNextPageThatFailsEndsItsLoadingAndIsAskedForAgain() throws Exception {
		final NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		XListView list = (XListView) news.findViewById(R.id.news_list);
		await(rows(list, 20));
		// Stopping the server between pages makes the next-page request fail while the first page
		// stays on screen.
		server.stop();
		View footer = list.getAdapter().getView(21, null, list);
		footer.performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The failure raises the check_net toast. Waiting for it ensures the failed load
				// has ended before the retry.
				return news.getString(R.string.check_net).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A new server is started and the same footer is clicked again. Reaching 25 rows shows the
		// failed attempt neither left loading stuck nor skipped the page.
		server = HotlineServer.start();
		footer.performClick();
		await(rows(list, 25));
	}

	@Test
	public void tappingANoticeOpensItsPage() throws Exception {
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		XListView list = (XListView) news.findViewById(R.id.news_list);
		await(rows(list, 20));
		// Position 2 is the second notice, and its url extra points at notice/n2 on the server.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(HttpUrl.SERVER + "notice/n2", detail.getStringExtra("url"));

		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		// The detail screen holds its WebView as the first child of flContent.
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.flContent)).getChildAt(0);
		assertNotNull(web);
		// getView returns the platform android.webkit.WebView inside the wrapper, and its shadow
		// records the last URL loaded.
		assertEquals(HttpUrl.SERVER + "notice/n2",
				shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
	}
}
