package cn.sh.ideal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import com.baidu.location.LocationClient;

import cn.sh.ideal.util.GetSDPath;

import hotline.server.HotlineServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the hotline server stand-in, then the app under Robolectric as a user would: the manifest's launcher activity (a first run,
 * then a later run), or the activity named on the command line; then it taps the views named after
 * it, in the window on top (a dialog or popup window over the screen, else the screen). It lets the
 * screens' timers fire, follows every activity started, prints an intent handed to another app (and
 * goes on on the same screen), prints each screen's view tree with the toasts shown since the last
 * one and saves a screenshot of it.
 * Usage: Launcher SCREENSHOT_DIR [ACTIVITY_CLASS|-] [VIEW_ID|VIEW_TEXT|scroll:LIST_ID|query:SEARCH_ID:TEXT
 * |type:FIELD_ID:TEXT|touch:VIEW_ID:X,Y|location:LAT,LON[,PROVINCE,CITY,DISTRICT,STREET,NUMBER]|grant|photo:PATH ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	// Robolectric loads this class again in its sandbox, so the arguments travel as properties.
	private final String shotDir = System.getProperty("launcher.shots", "screenshots");
	/**
	 * Null runs the launcher activity, a first run and then a later run; "-" does the same.
	 */
	private final String activityName = System.getProperty("launcher.activity");
	private int shots;
	private Activity current;
	/**
	 * Every activity opened, in order; back() searches it for the screen below a finished one.
	 */
	private final List<Activity> opened = new ArrayList<Activity>();
	/** The dialogs and popup windows showing, in the order they came up. */
	private final List<Object> tops = new ArrayList<Object>();
	/** The texts of the toasts shown since the last screen was printed, and how many were seen. */
	private final List<String> toasts = new ArrayList<String>();
	/**
	 * Index into the shadow's list of shown toasts, so that each toast is copied only once.
	 */
	private int toastsSeen;
	/** The gallery pick handed to another app that no photo has answered yet. */
	private Intent pick;
	/**
	 * Counts the photos given, so each answer gets its own content Uri.
	 */
	private int photos;

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("launcher.shots", args[0]);
		}
		if (args.length > 1) {
			System.setProperty("launcher.activity", args[1]);
		}
		StringBuilder taps = new StringBuilder();
		// The taps are joined by newlines into one property, because the sandboxed copy of this
		// class sees no arguments.
		for (int i = 2; i < args.length; i++) {
			taps.append(args[i]).append('\n');
		}
		// Always set, even when empty, so that no value from an earlier run in the same JVM is
		// reused.
		System.setProperty("launcher.taps", taps.toString());
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		new File(shotDir).mkdirs();
		// the device's storage holds its Android/data folder, as a phone's does
		new File(GetSDPath.getSDPath(), "Android/data").mkdirs();
		HotlineServer server = HotlineServer.start();
		try {
			// A named activity opens alone; otherwise the launcher opens twice, so that code keyed
			// to a first run and to a later run both show.
			if (activityName != null && !activityName.equals("-")) {
				open(new Intent().setClassName(RuntimeEnvironment.getApplication(), activityName));
			} else {
				System.out.println("=== first run");
				open(launcherIntent());
				System.out.println("=== later run");
				open(launcherIntent());
			}
			for (String tap : System.getProperty("launcher.taps", "").split("\n")) {
				// An empty property splits to one empty string, which is skipped.
				if (!tap.isEmpty()) {
					System.out.println("=== tap " + tap);
					tap(tap);
					settle();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The app's own launcher activity, the manifest's first (the map demo is a second one). */
	private static Intent launcherIntent() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		for (android.content.pm.ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			// Only a launcher activity whose class lies under the package name is taken; null if
			// none does.
			if (info.activityInfo.name.startsWith(pkg)) {
				return main.setClassName(pkg, info.activityInfo.name);
			}
		}
		return null;
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Focus is given after setup, as a device gives it, so code that waits for window focus
		// runs.
		current = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		opened.add(current);
		settle();
	}

	/** Lets the shown activity run until it starts another (which is then opened) or 10 s pass. */
	private void settle() throws Exception {
		Intent next = null;
		for (int waited = 0; waited < 10000 && next == null; waited += 100) {
			// Real time passes as well as looper time, so background threads move on between the
			// main thread's steps.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// a frame, as the screen would draw one: scroll animations move on
			draw(current.getWindow().getDecorView());
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A start with no component, or one in another package, is printed and then ignored;
			// the wait goes on for this screen.
			if (next != null && !RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent() == null ? null : next.getComponent().getPackageName())) {
				handOff(next);
				next = null;
			}
			// Toasts are gathered on each step, so none is missed before the screen is printed.
			toasts();
		}
		show(current);
		// A start inside the app opens that activity, which then settles in its turn.
		if (next != null) {
			open(next);
		} else if (current.isFinishing()) {
			back();
		}
	}

	/** An activity of another app is not run: what was handed to it is printed, and a gallery pick waits for "photo:PATH". */
	private void handOff(Intent intent) {
		System.out.println("=== handed to another app: action=" + intent.getAction() + " data=" + intent.getData()
				+ " type=" + intent.getType() + " package=" + intent.getPackage()
				+ " extras=" + (intent.getExtras() == null ? "[]" : new TreeSet<String>(intent.getExtras().keySet())));
		if (Intent.ACTION_PICK.equals(intent.getAction())) {
			pick = intent;
		}
	}

	/** Keeps the text of each toast as it was shown. */
	private void toasts() throws Exception {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		for (; toastsSeen < shown.size(); toastsSeen++) {
			// The shadow's private text field holds the text as it was when the toast was shown.
			toasts.add(String.valueOf(text.get(Shadow.extract(shown.get(toastsSeen)))));
		}
	}

	/** The finished screen hands its result to the screen below it, which is shown again. */
	private void back() throws Exception {
		Activity done = current;
		// The finished screen is skipped because it is finishing; the nearest open one below it
		// takes over. If none is open, the current screen stays.
		for (int i = opened.size() - 2; i >= 0; i--) {
			if (!opened.get(i).isFinishing()) {
				current = opened.get(i);
				try {
					shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				} catch (NullPointerException e) {
					// Robolectric throws this when the finished screen was not started for a
					// result; any other NullPointerException is passed on.
					if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) {
						throw e;
					}
					// not started for a result
				}
				settle();
				return;
			}
		}
	}

	/**
	 * Taps the view with that id name or text, as a touch would: a list row is an item click.
	 * "scroll:ID" scrolls that list to its end; "query:ID:TEXT" submits the text in that search
	 * view; "type:ID:TEXT" types the text into that field; "touch:ID:X,Y" touches that view at X,Y; "location:..." sets the device's location;
	 * "grant" grants the permissions the app asks for; "photo:PATH" answers the gallery pick with that image.
	 */
	private void tap(String target) throws Exception {
		// Read first so the list of windows on top stays current, even for commands that touch no
		// view.
		View root = window();
		if (target.startsWith("location:")) {
			device(target.substring("location:".length()).split(","));
			return;
		}
		if (target.equals("grant")) {
			grant();
			return;
		}
		if (target.startsWith("photo:")) {
			photo(target.substring("photo:".length()));
			return;
		}
		if (target.startsWith("query:") || target.startsWith("touch:") || target.startsWith("type:")) {
			// The limit of 3 lets the text after the id contain colons.
			String[] parts = target.split(":", 3);
			View view = find(root, parts[1]);
			if (parts[0].equals("type")) {
				((TextView) view).setText(parts[2]);
			} else if (parts[0].equals("query")) {
				((SearchView) view).setQuery(parts[2], true);
			} else {
				String[] xy = parts[2].split(",");
				press(view, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			return;
		}
		if (target.startsWith("scroll:")) {
			AbsListView list = (AbsListView) find(root, target.substring("scroll:".length()));
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return;
		}
		View view = find(root, target);
		if (view == null) {
			throw new AssertionError("no view shown with the id or text " + target);
		}
		View touched = view;
		// Climbs to the first clickable ancestor, or to a row directly inside a list; if the root
		// is reached first, the view found is touched at its centre.
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			if (!(view.getParent() instanceof View)) {
				touch(root, touched);
				return;
			}
			view = (View) view.getParent();
		}
		// A row with its own click listener is clicked; any other row goes through the list as an
		// item click with its position and id.
		if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	/** A view that nothing around it takes clicks for gets a touch at its centre, as a finger gives it. */
	private static void touch(View root, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates go to the root: a 200×60 view at (40,100) is pressed at (140,130).
		press(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** A finger's tap on that view at X,Y: down, and up 50 ms later. */
	private static void press(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * "location:LAT,LON[,PROVINCE,CITY,DISTRICT,STREET,NUMBER]": the device's last GPS fix and the
	 * address the location stand-in's geocoder gives for it.
	 */
	private static void device(String[] fix) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(fix[0]));
		location.setLongitude(Double.parseDouble(fix[1]));
		ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// An address is set only when all seven fields are given; with two, only the GPS fix
		// changes.
		if (fix.length == 7) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, fix[2] + fix[3] + fix[4] + fix[5] + fix[6]);
			address.setAdminArea(fix[2]);
			address.setLocality(fix[3]);
			address.setSubLocality(fix[4]);
			address.setThoroughfare(fix[5]);
			address.setSubThoroughfare(fix[6]);
			Geocoder geocoder = new Geocoder(app);
			shadowOf(geocoder).setFromLocation(Arrays.asList(address));
			Field shared = LocationClient.class.getDeclaredField("geocoder");
			shared.setAccessible(true);
			// The geocoder is put into LocationClient's static geocoder field, which the app's
			// location lookups read.
			shared.set(null, geocoder);
		}
	}

	/**
	 * The permissions the manifest asks for granted: the dangerous ones as by a user who accepts the
	 * prompts, the others as a device grants them at install (the host knows no framework permission's level).
	 */
	private static void grant() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		System.out.println("=== granted " + Arrays.toString(permissions));
	}

	/** The gallery's answer to the pending pick: a content Uri whose stream is that image file. */
	private void photo(String path) throws Exception {
		if (pick == null) {
			throw new AssertionError("no gallery pick is waiting for a photo");
		}
		// Each answer gets a fresh media Uri, so the registered streams do not clash.
		Uri uri = Uri.parse("content://media/external/images/media/" + ++photos);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(new File(path).toPath())));
		shadowOf(current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Cleared, so a further photo needs a new pick first.
		pick = null;
	}

	private static View find(View view, String target) {
		// Matches a view's text or its id name; a match that is not shown is skipped, and the
		// search goes on into its children.
		boolean match = view instanceof TextView && target.contentEquals(((TextView) view).getText());
		try {
			match |= view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).equals(target);
		} catch (Exception e) {
			// an id without a name
		}
		if (match && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The window on top: the latest dialog or popup window still showing, else the activity's. */
	private View window() {
		// Only the latest popup window is known; null when there is none, which showing() treats
		// as closed.
		List<Object> showing = new ArrayList<Object>(ShadowDialog.getShownDialogs());
		showing.add(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Closed windows are dropped first, then new ones appended, so the last entry is the most
		// recent one still showing.
		for (int i = tops.size() - 1; i >= 0; i--) {
			if (!showing(tops.get(i))) {
				tops.remove(i);
			}
		}
		for (Object top : showing) {
			if (showing(top) && !tops.contains(top)) {
				tops.add(top);
			}
		}
		if (tops.isEmpty()) {
			return current.getWindow().getDecorView();
		}
		Object top = tops.get(tops.size() - 1);
		return top instanceof Dialog ? ((Dialog) top).getWindow().getDecorView() : ((PopupWindow) top).getContentView().getRootView();
	}

	private static boolean showing(Object top) {
		return top instanceof Dialog ? ((Dialog) top).isShowing() : top != null && ((PopupWindow) top).isShowing();
	}

	private void show(Activity activity) throws Exception {
		// The current screen prints whatever window is on top; any other screen prints its own
		// window.
		View root = activity == current ? window() : activity.getWindow().getDecorView();
		System.out.println("--- " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
				+ (activity != current || tops.isEmpty() ? "" : ", on top: " + tops.get(tops.size() - 1).getClass().getName()));
		for (String toast : toasts) {
			System.out.println("  toast \"" + toast + "\"");
		}
		toasts.clear();
		print(root, "  ");
		Bitmap bitmap = draw(root);
		if (bitmap != null) {
			// Screenshots are numbered in the order taken, for example 3-MapActivity.png.
			File file = new File(shotDir, ++shots + "-" + activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("    screenshot: " + file);
		}
	}

	private static Bitmap draw(View root) {
		// A view that has not been laid out has no size to draw, so no screenshot is taken.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				// An id with no entry name is printed as its number.
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof WebView) {
			line.append(" url=").append(((WebView) view).getUrl());
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
