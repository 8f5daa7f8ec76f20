/*
 * Tests the map demo's MapActivity under Robolectric by driving it as a user would. start() builds
 * and idles the activity and keeps the activity and map fields. The click, choose and tap helpers
 * press views, pick an item from the dialog a tab opens, and tap the map at a longitude and
 * latitude. Several tests rewrite the static DatUpdate.SERVER_MAP_XML, and tearDown restores it
 * and clears the MapView's static callout. tearDown then finishes the activity and quits its
 * fragment's handler thread.
 */
package cn.renmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.renmevik.Callout;
import cn.renmevik.MapUtil;
import cn.renmevik.MapView;
import cn.renmevik.dat.UpdateInfo;
import cn.renmevik.geometry.Point;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.search.MKPoiResult;
import cn.renmevik.search.MKSearch;
import cn.renmevik.search.MKSearchListener;
import cn.renmevik.util.FileUtil;
import cn.sh.ideal.Wait;

import hotline.server.HotlineServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.zaltavan.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The map engine's demo app (cn.renmevik.app), started as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MapDemoTest {

	private MapActivity activity;
	private MapView map;
	/**
	 * Read each time JUnit creates an instance for a test, so it holds the URL in force before
	 * that test rewrote it.
	 */
	private final String xml = DatUpdate.SERVER_MAP_XML;

	@After
	public void tearDown() {
		// SERVER_MAP_XML is static, so a URL set by parse or the licence test would otherwise
		// carry into later tests.
		DatUpdate.SERVER_MAP_XML = xml;
		// the engine keeps one callout for the app's one map: the next test's map gets its own, as after a destroy
		ReflectionHelpers.setStaticField(MapView.class, "callout", null);
		// Null for tests that never build an activity, such as the MKSearch paging and the id
		// checks.
		if (activity != null) {
			// Finishing the activity does not end the fragment's handler thread, so the thread is
			// quit here and does not outlive the test.
			activity.finish();
			((MapFragment) activity.getFragmentManager().findFragmentById(R.id.local_map_tab_fragment)).handlerThread.quit();
		}
	}

	/**
	 * setup() runs create, start and resume, then idling the main looper runs the tasks they
	 * posted before the map view and fragment are read.
	 */
	private MapFragment start() throws Exception {
		activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		map = (MapView) activity.findViewById(R.id.glmap);
		return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.local_map_tab_fragment);
	}

	/**
	 * Idles after the click so handlers it posted, such as showing a dialog, have run before the
	 * caller looks.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the dialog just opened by a tab. */
	private void choose(int tab, int item) {
		click(tab);
		// The tab's click shows an AlertDialog, and the latest one is taken as the one it opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// Dismissed so it does not stay over the map for the following taps.
		dialog.dismiss();
	}

	/**
	 * Converts the point to map pixels, sends a down and an up there 50 ms apart, then advances
	 * the looper 500 ms so delayed tap handling fires.
	 */
	private Point tap(Point at) {
		Point s = map.translateLonLatToScreen(at);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) s.getX(), (float) s.getY(), 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) s.getX(), (float) s.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// Returns the point under the truncated pixels, which may differ slightly from the
		// argument; tests tap this returned point again to hit the same marker.
		return map.translateScreenToLonLat((int) s.getX(), (int) s.getY());
	}

	@Test
	public void startsOnTheBundledDataCentredAtLevel10AndZooms() throws Exception {
		start();
		assertEquals(121.258915, map.getCenter().getX(), 1e-5);
		assertEquals(31.100485, map.getCenter().getY(), 1e-5);
		// The zoom can be fractional, so it is rounded before comparing with 10.
		assertEquals(10, Math.round(map.getZoom()));
		click(R.id.zoom_in);
		// Polls up to 5 s until the zoom reaches 11 within 0.01 and shanghai.dat exists under the
		// data root.
		assertTrue(Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(map.getZoom() - 11) < 0.01 && new File(FileUtil.getRootPath(), "ST_CHY/data/shanghai.dat").isFile();
			}
		}, 5000));
	}

	@Test
	public void aDrawnMarkerIsDeletedFromItsCallout() throws Exception {
		MapFragment fragment = start();
		// The route tab's item 0; after it, one tap adds exactly one graphic to graphicsLayer.
		choose(R.id.route, 0);
		Point at = tap(new Point(121.26, 31.10));
		assertEquals(1, fragment.graphicsLayer.getNumberOfGraphics());
		// Tapping the marker again opens its callout, whose convertView holds the delete view.
		tap(at);
		TextView delete = (TextView) fragment.convertView.findViewById(R.id.callout_tv_index);
		delete.performClick();
		assertEquals(0, fragment.graphicsLayer.getNumberOfGraphics());
	}

	/** A marker other than a picture: its callout sits on it and deletes it from its own layer. */
	@Test
	public void aCircleIsDeletedFromItsCallout() throws Exception {
		MapFragment fragment = start();
		// Item 4 of the same dialog; its shape lands in graphicsLayer1, which is read later by
		// reflection.
		choose(R.id.route, 4);
		Point at = tap(new Point(121.22, 31.12));
		tap(at);
		// pCoordinate is the callout's anchor; matching the tapped point to 1e-6 shows the callout
		// sits on the shape.
		Field placed = Callout.class.getDeclaredField("pCoordinate");
		placed.setAccessible(true);
		Point on = (Point) placed.get(fragment.callout);
		assertNotNull(on);
		assertEquals(at.getX(), on.getX(), 1e-6);
		assertEquals(at.getY(), on.getY(), 1e-6);
		fragment.convertView.findViewById(R.id.callout_tv_index).performClick();
		Field circles = MapFragment.class.getDeclaredField("graphicsLayer1");
		circles.setAccessible(true);
		assertEquals(0, ((GraphicsLayer) circles.get(fragment)).getNumberOfGraphics());
	}

	/** Recreated from its saved state, the screen shows the restored map alone; destroyed, it ends its thread. */
	@Test
	public void aRecreatedScreenKeepsOneMapAndADestroyedOneEndsItsThread() throws Exception {
		// The first activity stays alive so its saved state can fill the bundle for the second
		// one.
		ActivityController<MapActivity> first = Robolectric.buildActivity(MapActivity.class).setup();
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		activity = Robolectric.buildActivity(MapActivity.class).setup(saved).get();
		shadowOf(Looper.getMainLooper()).idle();
		// One child in the container means the restored map is not joined by a newly added one.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.local_map_tab_fragment)).getChildCount());
		Thread thread = ((MapFragment) first.get().getFragmentManager().findFragmentById(R.id.local_map_tab_fragment)).handlerThread;
		// The handler thread was taken before destroy; it must end within the 5 s join.
		first.pause().stop().destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void measuresDistanceAndArea() throws Exception {
		start();
		TextView total = (TextView) activity.findViewById(R.id.total_dis_tv);
		choose(R.id.tools, 0);
		// markers take taps within 20 px: the points lie farther apart (152 m a pixel at level 10)
		Point a = tap(new Point(121.2, 31.05)), b = tap(new Point(121.3, 31.05));
		// Truncates the engine's length to three decimals, e.g. 9512.34567 becomes 9512.345, the
		// value the label must show before 米.
		double metres = (int) (MapUtil.getInstance().CalLength(a, b) * 1000) / 1000.0;
		assertEquals(metres + "米", total.getText().toString());
		// 0.1° of longitude at 31.05°N is about 9.54 km, so this range checks the map's scale.
		assertTrue(metres > 9300 && metres < 9700);
		// Back leaves distance mode before tool item 1 starts an area.
		click(R.id.iv_topbar_left_back);
		choose(R.id.tools, 1);
		tap(a);
		tap(b);
		// The three taps form a right triangle of about 9.54 km by 11.1 km, near 5.3e7 m², hence
		// the check against 5e7.
		tap(new Point(121.3, 31.15));
		String area = total.getText().toString();
		assertTrue(area, area.endsWith("平方米") && Double.valueOf(area.replace("平方米", "")) > 5e7);
	}

	@Test
	public void aSettingTurnsRotationOff() throws Exception {
		start();
		assertTrue(map.isRotationGesturesEnabled());
		// The personal tab's item 0 turns rotation gestures off.
		choose(R.id.to_personal, 0);
		assertFalse(map.isRotationGesturesEnabled());
	}

	/**
	 * Clicks entry on the map, checks the started intent names screen, builds that activity from
	 * the intent, optionally types key, presses button and returns the screen's list.
	 */
	private ListView listOf(Class<? extends android.app.Activity> screen, int entry, int button, String key) {
		click(entry);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// Robolectric only records the started intent, so the screen is built here from it.
		android.app.Activity search = Robolectric.buildActivity(screen, open).setup().get();
		if (key != null) {
			((EditText) search.findViewById(R.id.et_key)).setText(key);
		}
		search.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) search.findViewById(android.R.id.list);
	}

	@Test
	public void keywordAndNearbySearchListPlaces() throws Exception {
		start();
		ListView list = listOf(NCISearchActivity.class, R.id.searchbox, R.id.btn_search, "人民");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("人民广场", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		// The toast lists the clicked row's name, coordinates, id and address, one per line.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("名称:人民广场\nX=121.4752\nY=31.2328\nID=1\n地址=黄浦区人民大道"));
		// Nearby search takes no keyword; xfs_btn runs it.
		list = listOf(NCIAroundSearchActivity.class, R.id.nearby, R.id.xfs_btn, null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("世纪大道消防栓", list.getAdapter().getItem(1));
	}

	@Test
	public void mkSearchPagesItsResults() {
		final List<String> pages = new ArrayList<String>();
		MKSearch search = new MKSearch();
		FileUtil.initMapDataPath(RuntimeEnvironment.getApplication());
		// One result per page, so the two 人民 matches span pages 1 and 2.
		search.setPoiPageCapacity(1);
		search.setOnMKSearchListener(new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				pages.add(res == null ? "error " + error : res.getPageIndex() + "/" + res.getNumPages() + " " + res.getPoi(0).strPoiName);
			}
		});
		search.nciSearchInCity("上海市", "人民");
		search.goToPoiPage(2);
		// Page 3 is past the two pages, so the listener gets a null result and error 100.
		search.goToPoiPage(3);
		// Idling runs the listener calls queued on the main looper; pages then records them in
		// request order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1/2 人民广场, 2/2 人民公园, error 100]", pages.toString());
	}

	@Test
	public void theUpdateDialogDownloadsTheOutdatedCity() throws Exception {
		HotlineServer server = HotlineServer.start();
		try {
			final File local = new File(FileUtil.getRootPath(), "ST_CHY/data/shanghai.dat");
			MapFragment fragment = start();
			// Waits for the bundled shanghai.dat to reach storage before the focus triggers the
			// check.
			Wait.until(new Callable<Boolean>() {
				public Boolean call() {
					return local.isFile();
				}
			}, 5000);
			activity.onWindowFocusChanged(true);
			final Dialog[] shown = new Dialog[1];
			assertTrue(Wait.until(new Callable<Boolean>() {
				public Boolean call() {
					shown[0] = ShadowDialog.getLatestDialog();
					// The update dialog is told from the licence dialog by having no orginzed
					// field.
					return shown[0] != null && shown[0].findViewById(R.id.orginzed) == null && shown[0].isShowing();
				}
			}, 5000));
			assertEquals(1, fragment.citys.size());
			assertEquals("上海市", fragment.citys.get(0).Name);
			shown[0].findViewById(R.id.positiveButton).performClick();
			assertTrue(Wait.until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The download is done when the local file contains ver4=2.
					return new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).contains("ver4=2");
				}
			}, 5000));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}

	@Test
	public void theLicenceDialogRefusesACode() throws Exception {
		start();
		// With the update list unreachable, window focus brings up the licence dialog, found by
		// its orginzed field.
		DatUpdate.SERVER_MAP_XML = "file:///nonexistent.xml";
		activity.onWindowFocusChanged(true);
		final Dialog[] shown = new Dialog[1];
		assertTrue(Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				shown[0] = ShadowDialog.getLatestDialog();
				return shown[0] != null && shown[0].findViewById(R.id.orginzed) != null;
			}
		}, 5000));
		// The machine field is prefilled with the map's machine code.
		assertEquals(map.get_machine_code(), ((EditText) shown[0].findViewById(R.id.machine)).getText().toString());
		((EditText) shown[0].findViewById(R.id.orginzed)).setText("1234-5678");
		shown[0].findViewById(R.id.positiveButton).performClick();
		assertEquals("验证不成功，请重新输入！", ShadowToast.getTextOfLatestToast());
		// A refused code shows the toast and leaves the dialog open; only the negative button
		// closes it.
		assertTrue(shown[0].isShowing());
		shown[0].findViewById(R.id.negativeButton).performClick();
		assertFalse(shown[0].isShowing());
	}

	/**
	 * Writes body to a temp file and points SERVER_MAP_XML at its file URI, so parserXMl reads it
	 * as the server list.
	 */
	private UpdateInfo parse(String body) throws Exception {
		File file = File.createTempFile("update", ".xml");
		Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
		DatUpdate.SERVER_MAP_XML = file.toURI().toString();
		return DatUpdate.parserXMl();
	}

	@Test
	public void theUpdateListIsParsedAndCheckedByVersion() throws Exception {
		// No stmap-city element yields null.
		assertNull(parse("<stmap-update><group name='上海市' path='/data/shanghai.dat'/></stmap-update>"));
		// A stmap-city without ver4 also yields null.
		assertNull(parse("<stmap-update><stmap-city ver1='1' ver2='0' ver3='0'/></stmap-update>"));
		UpdateInfo info = parse("<u><stmap-city title='t' ver1='1' ver2='0' ver3='0' ver4='3'/>"
				+ "<group name='北京市' path='/data/beijing.dat'/><group name='江苏省' path='/p/js.dat'>"
				+ "<rcd name='苏州市' path='/data/suzhou.dat'/><rcd name='南京' path='/data/nj.dat'/></group></u>");
		assertEquals(3, info.i_ver4);
		// downUrl is BASE_URL plus the group's path, while the local datPath keeps only the file
		// name under ST_CHY/data.
		assertEquals(DatUpdate.BASE_URL + "/p/js.dat", info.updataDat.get(1).downUrl);
		assertTrue(info.updataDat.get(1).datPath.endsWith("/ST_CHY/data/js.dat"));
		// The group's rcd children become its subCities.
		assertEquals(2, info.updataDat.get(1).subCities.size());
		// checkDat: single-region names go whole, provinces by city; only cities older than ver4
		MapFragment fragment = start();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(FileUtil.getRootPath(), "ST_CHY/data/suzhou.dat").isFile();
			}
		}, 5000);
		// beijing.dat is rewritten with ver4=3, not older than the list's ver4, so only 苏州市
		// remains outdated.
		Files.write(new File(FileUtil.getRootPath(), "ST_CHY/data/beijing.dat").toPath(),
				"name=北京市\nver4=3\n".getBytes(StandardCharsets.UTF_8));
		fragment.checkDat();
		assertEquals(1, fragment.citys.size());
		assertEquals("苏州市", fragment.citys.get(0).Name);
	}

	/** The demo's hand-written ids (net.zaltavan.app.R) are pinned by public.xml and given so by aapt. */
	@Test
	public void theDemosIdsAreTheGeneratedOnes() throws Exception {
		// Each match gives a pin's resource type, name and hex id from public.xml.
		java.util.regex.Matcher pin = java.util.regex.Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"")
				.matcher(new String(Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()), StandardCharsets.UTF_8));
		int pins = 0;
		for (; pin.find(); pins++) {
			int id = Integer.parseInt(pin.group(3), 16);
			assertEquals(pin.group(2), id, Class.forName("net.zaltavan.app.R$" + pin.group(1)).getField(pin.group(2)).getInt(null));
			// The same id must appear in both generated R classes.
			assertEquals(pin.group(2), id, Class.forName("cn.sh.ideal.activity.R$" + pin.group(1)).getField(pin.group(2)).getInt(null));
		}
		// The count shows all 63 pins matched the pattern, so none went unchecked.
		assertEquals(63, pins);
	}
}
