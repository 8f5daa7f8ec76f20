/*
 * Drives the two map screens through Robolectric, each opened by clicking its button on a fresh
 * main screen and then built from the intent that click started. The location tests plant a GPS
 * last fix and a shadowed Geocoder reply, the Geocoder going into the location client's static
 * geocoder field. They then advance the main looper past the fix delay and check the address line,
 * the single marker's converted position, its icon and the zoom. The search test submits a query,
 * checks that both result markers are fitted inside the view, then taps a marker and empty space
 * to open and close the callout. tearDown clears both static fields, the geocoder and the map's
 * callout, so no test inherits another's.
 */
package cn.sh.ideal.activity.appealsubmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import cn.renmevik.MapView;
import cn.renmevik.geometry.Point;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import smi.sh.cn.CoordTransform.CoordTransform;

/** The two map screens, opened from the main screen: my location and the map search. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	/**
	 * The Robolectric application: its shadow records each started activity and supplies the
	 * location service that deviceAt fills.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sets up a new main screen, clicks the button and asserts that the next started intent names
	 * the expected screen class. It then builds that screen from the same intent, so any extras
	 * the main screen put on it arrive as they would in the app. If the click started nothing, the
	 * intent is null and the call fails on getComponent.
	 */
	private <T extends Activity> T openFromMain(int button, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// The field is static, since set with a null receiver works on it; clearing it keeps this
		// test's planted geocoder away from the next test's location client.
		geocoder().set(null, null);
		// the engine keeps one callout for the app's one map: the next test's map gets its own, as after a destroy
		ReflectionHelpers.setStaticField(MapView.class, "callout", null);
	}

	/**
	 * Reflection on the client's declared field; each caller sets it with a null receiver, which
	 * only a static field accepts.
	 */
	private static Field geocoder() throws Exception {
		Field field = LocationClient.class.getDeclaredField("geocoder");
		field.setAccessible(true);
		return field;
	}

	/** The device's last fix and the address its geocoder gives. */
	private void deviceAt(double lat, double lon, String province, String city) throws Exception {
		// Enables the GPS provider and sets its last known location, so the location client has a
		// fix to return without any real hardware.
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		// The address line repeats province and city as given, for example "上海市上海市黄浦区人民大道200号" for
		// Shanghai; the screen is expected to print the shorter form, not this line.
		address.setAddressLine(0, province + city + "黄浦区人民大道200号");
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality("黄浦区");
		address.setThoroughfare("人民大道");
		address.setSubThoroughfare("200号");
		Geocoder coder = new Geocoder(app);
		// The shadowed geocoder answers every fromLocation query with this one address; a second
		// deviceAt call replaces both the fix and the geocoder.
		shadowOf(coder).setFromLocation(Arrays.asList(address));
		geocoder().set(null, coder);
	}

	/** A fix takes a second to come. */
	private static void settle() {
		// Runs every task posted within 2 s of simulated time, enough for a fix that comes after
		// about a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Asserts exactly one layer, so a second layer added on a new fix fails the test rather than
	 * going unnoticed.
	 */
	private static GraphicsLayer onlyLayer(MapView map) {
		List<GraphicsLayer> layers = map.getLayers();
		assertEquals(1, layers.size());
		return layers.get(0);
	}

	/**
	 * With the count asserted to be 1, the first id is the only graphic.
	 */
	private static Graphic onlyGraphic(GraphicsLayer layer) {
		assertEquals(1, layer.getNumberOfGraphics());
		return layer.getGraphic(layer.getGraphicIDs()[0]);
	}

	@Test
	public void aFixShowsTheMarkerAndTheAddress() throws Exception {
		deviceAt(31.2304, 121.4737, "上海市", "上海市");
		MapActivity screen = openFromMain(R.id.main_my_location, MapActivity.class);
		settle();

		TextView address = (TextView) screen.findViewById(R.id.tv_result);
		assertEquals(View.VISIBLE, address.getVisibility());
		// province and city are one name: it is printed once
		assertEquals("当前位置：上海市黄浦区人民大道200号", address.getText().toString());
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		Graphic marker = onlyGraphic(onlyLayer(map));
		// The marker is expected at the fix run through Baidu2WGS84 with longitude first, and the
		// result is read as [x = longitude, y = latitude]; so the screen treats the fix as Baidu
		// coordinates and converts before drawing.
		double[] wgs = CoordTransform.Baidu2WGS84(121.4737, 31.2304);
		Point at = (Point) marker.getGeometry();
		assertEquals(wgs[0], at.getX(), 1e-9);
		assertEquals(wgs[1], at.getY(), 1e-9);
		assertEquals(R.drawable.nav_turn_via_1_s,
				shadowOf(((PictureMarkerSymbol) marker.getSymbol()).getDrawable()).getCreatedFromResId());
		// Zoom 15 and a centre on the converted longitude; the centre gets the looser 1e-6
		// tolerance.
		assertEquals(15, map.getZoomLevel());
		assertEquals(wgs[0], map.getCenter().getX(), 1e-6);

		// a second fix replaces the marker; a province other than the city is printed too
		deviceAt(31.3, 120.6, "江苏省", "苏州市");
		// Starts the same client again to ask for a new fix; mLocationClient is reached directly
		// from the test's package.
		screen.mLocationClient.start();
		settle();
		assertEquals("当前位置：江苏省苏州市黄浦区人民大道200号", address.getText().toString());
		// onlyGraphic asserts the count is still 1, so the new fix replaced the old marker rather
		// than adding one.
		assertEquals(CoordTransform.Baidu2WGS84(120.6, 31.3)[0], ((Point) onlyGraphic(onlyLayer(map)).getGeometry()).getX(), 1e-9);
	}

	@Test
	public void failuresToastTheirStringAndBackStopsLocating() throws Exception {
		// no fix on the device: the failed code
		MapActivity screen = openFromMain(R.id.main_my_location, MapActivity.class);
		settle();
		// The first result comes from a device with no planted fix; the toast carries the
		// locatefailed string and the address line stays GONE.
		assertEquals(screen.getString(R.string.locatefailed), ShadowToast.getTextOfLatestToast());
		TextView address = (TextView) screen.findViewById(R.id.tv_result);
		assertEquals(View.GONE, address.getVisibility());

		// Takes the first listener registered on the screen's client, so that fixes can be fed to
		// it directly with any result code.
		Field field = LocationClient.class.getDeclaredField("listeners");
		field.setAccessible(true);
		BDLocationListener listener = ((List<BDLocationListener>) field.get(screen.mLocationClient)).get(0);
		// Parallel arrays: the code at index i must toast the string at index i, for example
		// TypeNetWorkException toasts check_net.
		int[] codes = { BDLocation.TypeServerError, BDLocation.TypeNetWorkException, BDLocation.TypeOffLineLocationFail };
		int[] texts = { R.string.serverfailed, R.string.check_net, R.string.lixianshibai };
		for (int i = 0; i < codes.length; i++) {
			BDLocation failed = new BDLocation();
			failed.setLocType(codes[i]);
			listener.onReceiveLocation(failed);
			assertEquals(screen.getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
		// an offline fix without an address draws the marker and keeps the address line hidden
		BDLocation offline = new BDLocation();
		offline.setLocType(66);
		listener.onReceiveLocation(offline);
		assertEquals(View.GONE, address.getVisibility());
		// Exactly one layer holding one graphic after the offline fix.
		assertEquals(1, onlyLayer((MapView) screen.findViewById(R.id.mapview)).getNumberOfGraphics());

		// back before the fix arrives: location stops, no marker is drawn
		deviceAt(31.2304, 121.4737, "上海市", "上海市");
		// A second screen, this time with a fix planted; back is clicked before settle, so the fix
		// would arrive during settle if locating had not stopped, and the empty layer list shows
		// nothing was drawn.
		MapActivity other = openFromMain(R.id.main_my_location, MapActivity.class);
		other.findViewById(R.id.iv_back).performClick();
		settle();
		assertTrue(other.isFinishing());
		assertTrue(((MapView) other.findViewById(R.id.mapview)).getLayers().isEmpty());
	}

	/**
	 * Dispatches a DOWN and an UP at the same point, 50 ms apart with one down time, straight to
	 * the view, then idles the main looper so any handling the map posts runs before the caller
	 * checks.
	 */
	private static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchShowsThePlacesAndATapShowsTheirCallout() {
		MapSearchActivity screen = openFromMain(R.id.main_map_search, MapSearchActivity.class);
		// Lets the screen's posted setup run before the query is submitted.
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		((SearchView) screen.findViewById(R.id.search_view)).setQuery("人民", true);

		// setQuery with submit true runs the search at once; "人民" is expected to match exactly two
		// places, one marker each.
		GraphicsLayer results = onlyLayer(map);
		assertEquals(2, results.getNumberOfGraphics());
		int[] ids = results.getGraphicIDs();
		for (int id : ids) {
			Graphic hit = results.getGraphic(id);
			assertEquals(R.drawable.icon_track_map_bar,
					shadowOf(((PictureMarkerSymbol) hit.getSymbol()).getDrawable()).getCreatedFromResId());
			// the view is fitted to the hits
			Point p = map.translateLonLatToScreen((Point) hit.getGeometry());
			// The bounds are strict, so a marker on the view's very edge fails the fit check.
			assertTrue(p.getX() > 0 && p.getX() < map.getWidth() && p.getY() > 0 && p.getY() < map.getHeight());
		}
		// fitted about the middle of the two places
		assertEquals((121.4752 + 121.4710) / 2, map.getCenter().getX(), 1e-4);

		// The first graphic id is expected to be the place at 121.4752, the one whose callout is
		// checked below.
		Graphic square = results.getGraphic(ids[0]);
		assertEquals(121.4752, ((Point) square.getGeometry()).getX(), 1e-9);
		Point at = map.translateLonLatToScreen((Point) square.getGeometry());
		// on the marker, off the centre of the place's label
		touch(map, (float) at.getX() + 12, (float) at.getY());
		// The callout must now be a child of the map, with its container visible.
		TextView callout = callout(map);
		assertEquals(View.VISIBLE, ((View) callout.getParent()).getVisibility());
		// the attributes as read: string values keep their quotes
		assertTrue(callout.getText().toString().contains("name=\"人民广场\""));

		// a tap away from any place closes it
		touch(map, 5, 5);
		// isShown is false when the container or any ancestor is not visible, or when it is
		// detached.
		assertFalse(((View) callout.getParent()).isShown());
	}

	/**
	 * Returns the TextView inside the first LinearLayout child of the map whose first child is a
	 * TextView; if there is none, it throws AssertionError, so the test fails when no callout was
	 * ever added.
	 */
	private static TextView callout(MapView map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof LinearLayout && ((ViewGroup) child).getChildAt(0) instanceof TextView) {
				return (TextView) ((ViewGroup) child).getChildAt(0);
			}
		}
		throw new AssertionError("no callout shown");
	}
}
