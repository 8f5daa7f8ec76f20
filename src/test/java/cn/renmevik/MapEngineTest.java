/*
 * Robolectric tests that drive the map engine through its public API. They cover the distance and
 * fit helpers, symbol copying and equality, two-finger gestures, graphics added to a layer,
 * zooming, panning and view placement, layout inside a padded parent, label textures, a cut-short
 * download and shape projection files. Three tests start from laidOutMap, which idles the main
 * looper so layout has finished before anything is checked. Animated steps are awaited with
 * Wait.until, given a condition and a time limit in milliseconds.
 */
package cn.renmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renmevik.event.OnZoomListener;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polygon;
import cn.renmevik.geometry.Polyline;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.layer.ViewLayer;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.PictureTextSymbol;
import cn.renmevik.symbol.SimpleArrowSymbol;
import cn.renmevik.symbol.SimpleFillSymbol;
import cn.renmevik.symbol.SimpleLineSymbol;
import cn.renmevik.symbol.SimpleMarkerSymbol;
import cn.renmevik.symbol.Symbol;
import cn.renmevik.symbol.TextSymbol;
import cn.sh.ideal.Wait;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.elbedor.GenTexture;
import net.elbedor.StyleLabel;
import net.elbedor.shp.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the map engine rests on, and the MapView widget as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class MapEngineTest {

	/**
	 * Builds and starts an activity, makes a new MapView its content and runs the queued
	 * main-looper work so the map is measured and laid out; the isLoaded assertion stops the test
	 * early if loading did not complete.
	 */
	private static MapView laidOutMap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity);
		activity.setContentView(map);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isLoaded());
		return map;
	}

	@Test
	public void distancesAndTheFitOfPoints() {
		MapUtil util = MapUtil.getInstance();
		// The same 0.01° step is expected to measure 955.47 m east-west and 1109.19 m north-south
		// at 31° N, each within 0.01 m.
		assertEquals(955.47, util.CalLength(new Point(121.0, 31.0), new Point(121.01, 31.0)), 0.01);
		assertEquals(1109.19, util.CalLength(new Point(121.0, 31.0), new Point(121.0, 31.01)), 0.01);

		// scale (Mercator metres per pixel, with a 1.5 margin), centre lon, centre lat
		String[] fit = MapUtil.getScaleAndCenterList(Arrays.asList(new Point(121.0, 31.0), new Point(121.01, 31.0)),
				100, 100).split(",");
		// Worked: 0.01° is 1113.19 Mercator metres; over a 100 px side that is 11.13 m per px, and
		// the 1.5 margin makes 16.70.
		assertEquals(0.01 * 20037508.342789244 / 180 / 100 * 1.5, Double.valueOf(fit[0]), 1e-6);
		// Centre is the midpoint of the two longitudes, (121.0 + 121.01) / 2.
		assertEquals(121.005, Double.valueOf(fit[1]), 1e-9);
		assertEquals(31.0, Double.valueOf(fit[2]), 1e-9);
		// one point has no extent: scale 0, which the search screen takes as no fit
		assertEquals(0.0, Double.valueOf(MapUtil.getScaleAndCenterList(Arrays.asList(new Point(121.0, 31.0)), 100, 100)
				.split(",")[0]), 0);
	}

	@Test
	public void symbolsCopyCompareAndTakeAlpha() throws Exception {
		SimpleFillSymbol fill = new SimpleFillSymbol(Color.RED);
		SimpleFillSymbol copy = (SimpleFillSymbol) fill.copy();
		assertEquals(fill, copy);
		// the outline is copied deeply
		Symbol outline = copy.getOutline();
		assertNotSame(fill.getOutline(), outline);
		((SimpleLineSymbol) outline).setWidth(5);
		// Changing only the copy's outline width breaks equality, so equals compares outlines as
		// well.
		assertNotEquals(fill, copy);
		fill.setAlpha(0x80);
		// setAlpha replaces only the top byte: red 0xFFFF0000 with alpha 0x80 becomes 0x80FF0000.
		assertEquals(0x80FF0000, fill.getColor());
		assertEquals(0x80, fill.getAlpha());

		// lines differing only in XLine and XLen are equal
		assertEquals(new SimpleLineSymbol(Color.BLUE, 2, 0, 16), new SimpleLineSymbol(Color.BLUE, 2, 3, 8));
		// Line style does take part in equality, unlike XLine and XLen.
		assertNotEquals(new SimpleLineSymbol(Color.BLUE, 2, 0, 16, SimpleLineSymbol.STYLE.DASH),
				new SimpleLineSymbol(Color.BLUE, 2, 0, 16));

		SimpleArrowSymbol arrow = new SimpleArrowSymbol(Color.RED, 7, -3);
		// A negative third constructor argument is expected to give arrow type 2 and a pix of 1.
		assertEquals(2, arrow.getArrowType());
		assertEquals(1, arrow.getPix(), 0);
		assertEquals(arrow, arrow.copy());

		PictureMarkerSymbol picture = new PictureMarkerSymbol(new ColorDrawable(Color.RED));
		picture.setbRotation(true);
		PictureMarkerSymbol pictureCopy = (PictureMarkerSymbol) picture.copy();
		// A picture copy shares the same Drawable instance and keeps the rotation flag.
		assertSame(picture.getDrawable(), pictureCopy.getDrawable());
		assertTrue(pictureCopy.isbRotation());
	}

	/**
	 * Builds a MotionEvent from x, y pairs, one pointer per pair with ids 0, 1 and so on; e.g.
	 * touch(action, 100, 300, 200, 300) gives pointers at (100, 300) and (200, 300). An odd
	 * trailing value is dropped by the integer division.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void twoFingersZoomAndTurnTheMap() {
		MapView map = laidOutMap();
		map.setRotationGesturesEnabled(true);
		final List<String> calls = new ArrayList<String>();
		map.setOnZoomListener(new OnZoomListener() {
			@Override
			public void preAction(double x, double y, double level) {
				calls.add("pre");
			}

			@Override
			public void postAction(double x, double y, double level) {
				calls.add("post");
			}
		});
		double before = map.getMapController().get_pix_by_scale(10);
		// Pointer-down action for pointer index 1, with the index placed in the bits above
		// ACTION_POINTER_INDEX_SHIFT.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		map.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// One finger scrolls; a second finger going down turns scrolling off for the pinch.
		assertTrue(map.getMapController().multiTouchSupport.isScroll);
		map.onTouchEvent(touch(second, 100, 300, 200, 300));
		assertFalse(map.getMapController().multiTouchSupport.isScroll);
		// fingers twice as far apart: half the metres per pixel
		map.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 300, 250, 300));
		// Worked: the finger gap goes from 100 px to 200 px, a ratio of 2, so metres per pixel
		// must be half the level-10 value.
		assertEquals(before / 2, net.elbedor.jni.JNIMap.get_pix_to_mecartor_param(map.getMapId()), 1e-9);
		// One zoom step fires the listener exactly once before and once after.
		assertEquals(Arrays.asList("pre", "post"), calls);
		// the line between the fingers turned by 90 degrees
		map.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 250, 150, 350));
		assertEquals(90, map.getnRotation());
		// once a finger is up, moving the other neither zooms nor turns
		map.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250, 150, 350));
		map.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 250, 300, 250));
		assertEquals(90, map.getnRotation());
		// The turning move also cut the gap from 200 px to 100 px, so it zoomed too and added a
		// second pre and post; the move after a finger lifted added nothing.
		assertEquals(4, calls.size());
		// with turning off, the layers hidden during a pinch are shown again when it ends
		map.setRotationGesturesEnabled(false);
		map.onTouchEvent(touch(second, 100, 300, 200, 300));
		// Gap goes from 100 px to 150 px, so this move is a pinch.
		map.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 300, 225, 300));
		assertFalse(map.layerVisible);
		map.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 75, 300, 225, 300));
		assertTrue(map.layerVisible);
	}

	@Test
	public void graphicsGoToTheEngineBySymbolType() {
		MapView map = laidOutMap();
		map.setZoom(15);
		GraphicsLayer layer = new GraphicsLayer(map);
		map.addLayer(layer);
		Drawable icon = new ColorDrawable(Color.RED);
		Point a = new Point(121.47, 31.23);
		Point b = new Point(121.48, 31.23);
		Polygon area = new Polygon();
		Polyline line = new Polyline();
		for (Point p : Arrays.asList(new Point(121.46, 31.22), new Point(121.465, 31.22), new Point(121.465, 31.225))) {
			area.addPoint(p);
			line.addPoint(p);
		}
		int picture = layer.addGraphic(new Graphic(a, new PictureMarkerSymbol(icon)));
		int[] ids = { picture,
				layer.addGraphic(new Graphic(b, new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE))),
				layer.addGraphic(new Graphic(b, new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.X))),
				layer.addGraphic(new Graphic(b, new TextSymbol(12, "标注", Color.BLACK))),
				layer.addGraphic(new Graphic(area, new SimpleFillSymbol(Color.GREEN))),
				layer.addGraphic(new Graphic(line, new SimpleLineSymbol(Color.BLUE, 2, 0, 16))) };
		// Every supported symbol type must get a positive id from the engine.
		for (int id : ids) {
			assertTrue(id > 0);
		}
		Graphic labelled = new Graphic(new Point(121.49, 31.24),
				new PictureTextSymbol(12, "文字", Color.BLACK, Color.WHITE, PictureTextSymbol.RIGHT, 4, icon));
		int both = layer.addGraphic(labelled);
		// A picture with text becomes two engine objects: the graphic's id is the picture's, and
		// the text gets its own distinct positive id.
		assertEquals(both, labelled.getPictureId());
		assertTrue(labelled.getTextId() > 0 && labelled.getTextId() != both);
		// a symbol of no known type is not drawn
		assertEquals(-1, layer.addGraphic(new Graphic(a, new Symbol() {
			@Override
			public Symbol copy() {
				return this;
			}

			@Override
			public String getType() {
				return "Other";
			}
		})));
		// Count is 7: the six graphics in ids plus the picture with text, counted once; the
		// unknown symbol added nothing.
		assertEquals(7, layer.getNumberOfGraphics());

		// Selecting at a marker's exact coordinates returns the same Graphic object that
		// getGraphic holds for its id.
		assertSame(layer.getGraphic(picture), layer.selectMarker(121.47, 31.23));
		assertSame(layer.getGraphic(ids[5]), layer.selectLine(121.465, 31.22));
		// removing the picture with text takes both of its parts off the map
		layer.removeGraphic(both);
		// Seven minus one: the two engine parts count as a single graphic.
		assertEquals(6, layer.getNumberOfGraphics());
		assertEquals(-1, layer.getGraphic(121.49, 31.24));
		// so does replacing it
		layer.updateGraphic(layer.addGraphic(labelled), new Graphic(a, new PictureMarkerSymbol(icon)));
		assertEquals(-1, layer.getGraphic(121.49, 31.24));

		// a layer removed by its id is gone from the map's layers
		map.removeLayer(layer.getId());
		assertFalse(map.getLayers().contains(layer));
	}

	@Test
	public void theWidgetZoomsPansAndPlacesViews() throws Exception {
		final MapView map = laidOutMap();
		map.setZoom(12);
		map.zoomIn();
		// zoomIn animates, so the test polls until the level is 13 and no animation is running,
		// with a 5000 ms limit.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getZoomLevel() == 13 && !map.getMapController().mapIsAnimating();
			}
		}, 5000));
		Point square = new Point(121.4752, 31.2328);
		map.zoomTodScale(square, 15);
		// Only the centre's x is checked, within 1e-6 degrees.
		assertEquals(121.4752, map.getCenter().getX(), 1e-6);

		// panning moves the old centre by the offset on screen
		map.moveTo(30, -20);
		Point moved = map.translateLonLatToScreen(square);
		// Worked: moveTo(30, -20) puts the former centre 30 px right of and 20 px above the
		// middle, within 1 px.
		assertEquals(map.getWidth() / 2 + 30, moved.getX(), 1);
		assertEquals(map.getHeight() / 2 - 20, moved.getY(), 1);
		// moving to a point centres it, and turning the device keeps it there
		map.moveTo(square);
		map.onConfigurationChanged(new Configuration());
		Point centred = map.translateLonLatToScreen(square);
		// After onConfigurationChanged, the point must still sit within 2 px of the middle.
		assertEquals(map.getWidth() / 2, centred.getX(), 2);
		assertEquals(map.getHeight() / 2, centred.getY(), 2);

		// a view layer stands with its bottom centre on its point
		TextView label = new TextView(map.getContext());
		label.setText("人民广场");
		ViewLayer view = new ViewLayer(label, square);
		map.addViewLayer(view);
		// Idling lets the added view be laid out before its edges are read.
		shadowOf(Looper.getMainLooper()).idle();
		Point at = map.translateLonLatToScreen(square);
		assertEquals(at.getX(), (label.getLeft() + label.getRight()) / 2, 1);
		assertEquals(at.getY(), label.getBottom(), 1);
		map.removeViewLayerID(view.getId());
		// Removing the layer by id detaches the label from its parent.
		assertNull(label.getParent());

		// a turn runs to its angle and ends
		map.getMapController().getAnimateDraggingMapThread().startRotate(-30);
		// The turn is awaited until no animation runs, with a 3000 ms limit.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !map.getMapController().mapIsAnimating();
			}
		}, 3000));
	}

	@Test
	public void theMapFillsItsPlaceAndOutlivesItsSurface() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		// Top padding of 100 px pushes the map down inside the parent.
		parent.setPadding(0, 100, 0, 0);
		MapView map = new MapView(activity);
		parent.addView(map);
		activity.setContentView(parent);
		shadowOf(Looper.getMainLooper()).idle();
		// the map stands 100 px down in its parent; its surfaces fill it from its own top
		assertEquals(100, map.getTop());
		// Child positions are relative to the map, so the surface's top is 0 and the GL surface's
		// bottom equals the map's height.
		assertEquals(0, map.getMapSurfaceView().getTop());
		assertEquals(map.getHeight(), map.getMapGLSurfaceView().getBottom());

		// the surface goes (the app in the background) and the map stays as it was
		map.setZoom(15);
		map.getMapGLSurfaceView().surfaceDestroyed(map.getMapGLSurfaceView().getHolder());
		assertEquals(15, map.getZoomLevel());

		// checkInternet must report true in this test environment.
		assertTrue(MapUtil.getInstance().checkInternet());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void labelsDownloadsAndShapeFiles() throws Exception {
		// an empty road name gets a texture
		StyleLabel style = new StyleLabel();
		// StyleLabel has no setters, so its package-private size is set by reflection.
		Field size = StyleLabel.class.getDeclaredField("size");
		size.setAccessible(true);
		size.setInt(style, 16);
		// Expected length is 256 × 32 × 4 = 32768 bytes, even for empty text at size 16.
		assertEquals(256 * 32 * 4, GenTexture.draw_poi_road_lable("", style, 1).length);

		// a download cut short before its length is no download
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			@Override
			public void run() {
				try {
					Socket socket = server.accept();
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads request lines until the blank line that ends the headers.
					while (request.readLine().length() > 0) {
					}
					// Promises 10 body bytes but sends only 3 before closing the connection.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes());
					socket.close();
				} catch (IOException e) {
				}
			}
		}.start();
		// The short body must make doDownload_its return null.
		assertNull(GenTexture.doDownload_its("http://localhost:" + server.getLocalPort() + "/its"));
		server.close();

		// a shape file's projection file goes beside it, in a folder with a dot in its name
		File folder = new File(Files.createTempDirectory("shape").toFile(), "app.data");
		folder.mkdirs();
		// The .prj path must come from replacing only the file's extension, so roads.shp becomes
		// roads.prj and the dot in app.data is left alone.
		new Shape(new File(folder, "roads.shp").getPath(), Shape.SHP_ARC).write_prj_file();
		assertTrue(new File(folder, "roads.prj").exists());
	}
}
