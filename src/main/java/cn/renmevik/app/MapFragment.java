/*
 * Hosts a map screen that turns taps on a MapView into measurements, markers, popups, drawn lines
 * and areas, or GIS feature lookups, depending on the tap mode in ACTION and the flags bMeasure
 * and m_nAddStatus. Dialogs opened from the menu buttons set those modes, and onClick clears or
 * ends them. Slow work (the licence check, the update check and FileUtil.zipDat) is posted to
 * handler2 on a background HandlerThread, which reports back through the main-thread handler.
 * onCreateView must run initTask before zipDat, and initView before initLocation, because the
 * later steps use handler2 and mapView. Positions come from two sources: the Baidu LocationClient,
 * drawn while m_bLocation is set, and the map's MapLocationManager, drawn while bTrack is set.
 */
package cn.renmevik.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renmevik.Callout;
import cn.renmevik.GisDataInfo;
import cn.renmevik.MapProvider;
import cn.renmevik.util.FileUtil;
import cn.renmevik.MapView;
import cn.renmevik.dat.City;
import cn.renmevik.dat.DownAsync;
import cn.renmevik.dat.Province;
import cn.renmevik.dat.UpdateInfo;
import cn.renmevik.event.OnMapViewListener;
import cn.renmevik.event.OnSingleTapListener;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polygon;
import cn.renmevik.geometry.Segment;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.layer.TiledLayer;
import cn.renmevik.layer.ViewLayer;
import cn.renmevik.location.MapLocationListener;
import cn.renmevik.location.MapLocationManager;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.SimpleArrowSymbol;
import cn.renmevik.symbol.SimpleMarkerSymbol;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elbedor.DatVer;
import net.zaltavan.app.R;

public class MapFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, MapLocationListener {
	private MapView mapView;
	private RelativeLayout main_menu_nearby, main_menu_route,
			main_menu_personal, main_menu_tools, main_search_box;

	private RelativeLayout main_measure_box;
	private ImageButton main_btn_map_clearButton, main_btn_map_backButton;
	private TextView main_total_dis_tv;
	private ImageView main_btn_dis_backButton;

	/**
	 * One callout from the map, reused for each tapped graphic; onTapGraphic replaces its content
	 * and coordinate every time.
	 */
	Callout callout;

	/**
	 * Callout content, inflated again on each graphic tap and read only inside onTapGraphic.
	 */
	View convertView;

	/**
	 * Background looper for handler2; started in initTask and quit in onDestroy.
	 */
	public HandlerThread handlerThread;

	/**
	 * Alternative base-map tile layers, each created on its first selection in onCheckedChanged;
	 * the layer selector keeps at most one of them visible.
	 */
	TiledLayer tiledLayer, tiledLayer1;

	// 标绘类
	public GraphicsLayer graphicsLayer;
	/**
	 * graphicsLayer holds picture, rotatable, cross, square and X markers, graphicsLayer1 holds
	 * circles and graphicsLayer2 holds arrows. All three are created lazily on the first tap
	 * outside measure mode, so map_clear checks each for null.
	 */
	private GraphicsLayer graphicsLayer1, graphicsLayer2;

	/**
	 * Arrow under construction: the first tap in arrow mode sets its start, the second sets its
	 * end, draws the arrow and resets this to null so the next tap begins a new arrow.
	 */
	private Segment segment;

	/**
	 * Measurement geometries, created on the first measuring tap and emptied by clearTargetValues;
	 * they are separate from the drawn lines and areas in mAddLineTest and mAddAreaTest.
	 */
	private AddPolyline addPolyline;

	private AddPolygon addPolygon;

	/**
	 * main_ib_map_refresLayer is bound to the map_search view; pressing it sets each rotatable
	 * marker listed in ids to an angle of 30.
	 */
	private ImageButton main_ib_map_refresLayer, main_ib_map_clear,
			main_ib_map_map_ar, main_ib_map_layer, main_ib_map_zoomin,
			main_ib_map_zoomout;

	private ImageView main_ib_map_loc;

	// 添加线或面时显示的结束按钮
	private ImageButton main_ib_map_add_end;

	/**
	 * Drop-down holding the base-map radio group; the layers button toggles it, and a background
	 * drawable is set so a touch outside can dismiss it.
	 */
	private PopupWindow layerWindow;

	private RadioGroup layer_selector;

	private TextView tv_searchbox_home_text;

	// 动作

	private int ACTION = MEASURE_POLYGON;

	/**
	 * BASE_ACTION is also the idle tap mode set by the clear button, in which a tap adds nothing.
	 * handler2 treats the unnamed code 1004 as a request to run drawTest.
	 */
	private static final int BASE_ACTION = 1000, MEASURE_POLYGON = 1001,
			MEASURE_POLYLINE = 1002, MSG_REFRESH = 1003;

	/**
	 * Tap modes picked in showGraphicDialog, plus SELECT_GIS_DATA from showSettingDialog;
	 * onSingleTap switches on ACTION to apply one of them.
	 */
	private static final int SINGLETAPACTION_SQUARE = 1005,
			SINGLETAPACTION_CROSS = 1006, SINGLETAPACTION_X = 1007,
			SINGLETAPACTION_CIRCLE = 1008, SINGLETAPACTION_ARROW = 1009,
			SINGLETAPACTION_PICTURE = 1010, SINGLETAPACTION_PICTURE_ROTATE = 1011,
			SINGLETAPACTION_ADD_POPU = 1012, SINGLETAPACTION_SELECT_GIS_DATA = 1013;

	// 存储点线面的标绘
	private static final int SINGLETAPACTION_ADD_LINE = 1014,
			SINGLETAPACTION_ADD_AREA = 1015;

	/**
	 * Drawn lines and areas kept on the map. They are built in initView because every viewing tap
	 * calls selectLine and selectArea on them, and they take points only while m_nAddStatus
	 * matches their mode.
	 */
	private AddPolyline mAddLineTest;
	private AddPolygon mAddAreaTest;

	/** 动态定位图标 */

	private GraphicsLayer graphicsLayerLocation;

	/**
	 * m_bLocation is toggled by the location icon and gates the Baidu listener; bTrack comes from
	 * the settings dialog and gates drawing positions from MapLocationManager.
	 */
	private boolean m_bLocation = false, bTrack;

	public LocationClient mLocationClient;

	/**
	 * Main-thread handler, static so handler2 code reaches it as MapFragment.handler; each call of
	 * initTask replaces it.
	 */
	public static Handler handler;

	public Handler handler2;

	/**
	 * 0 means viewing, 1 adding line points, 2 adding area points. showGraphicDialog sets 1 or 2,
	 * the end button resets it to 0, and in state 0 a tap outside measure mode first tries to
	 * select and delete a drawn line or area.
	 */
	private int m_nAddStatus = 0;

	private MapLocationManager locationManager;

	/**
	 * 地图的测量状态
	 */
	private boolean bMeasure = false, bAddPopuView = false;

	/**
	 * Reloaded from resources on each position drawn.
	 */
	Drawable drawableLocation;

	/**
	 * Order matters here: zipDat posts to handler2, so initTask must run first, and initLocation
	 * reads mapView, so initView must run before it. The provider name is set before the layout
	 * holding the MapView is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MapProvider.setProviderName("ST_CHY");

		View view = inflater.inflate(R.layout.page_map, null);
		initTask();
		zipDat();
		initView(view);
		initLocation();
		return view;
	}

	/**
	 * Creates the background thread with handler2 on its looper, then the main-thread handler;
	 * both switch on msg.what. Must run before any message is posted, since zipDat and
	 * onWindowFocused send to handler2.
	 */
	public void initTask() {
		handlerThread = new HandlerThread("background");
		handlerThread.start();
		handler2 = new Handler(handlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The message codes mean different things on the two handlers. On handler2,
				// BASE_ACTION checks the stored authorization code, MSG_REFRESH calls
				// FileUtil.zipDat and MEASURE_POLYLINE checks for data updates. On handler, the
				// same codes show the screenshot toast, the measure result and the update dialog.
				case BASE_ACTION:// 验证机器码
					// A stored code is read back and checked by the map; a result of 0 from
					// autorize_map counts as failure.
					String orgin = FileUtil.getConfValue(getActivity(),
							"#orginzed");
					boolean orgin_ok = mapView.autorize_map(orgin) != 0;
					if (!orgin_ok) {
						// The dialog has to be built on the main thread, so this branch posts
						// MEASURE_POLYGON to handler instead of calling showOrginzedDialog
						// directly.
						Message message = MapFragment.handler.obtainMessage();
						message.what = MEASURE_POLYGON;
						MapFragment.handler.sendMessage(message);
					}
					break;
				case MSG_REFRESH:
					FileUtil.zipDat();
					break;
				case MEASURE_POLYLINE:
					checkDat();
					break;
				case 1004:
					drawTest();
					break;
				default:

					break;
				}
			}
		};

		// Made with no looper argument, so it binds to the thread running initTask, which from
		// onCreateView is the main thread; its branches update views and open dialogs.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case BASE_ACTION:

					// msg.obj is the path that onGetDrawingMapCache got from
					// FileUtil.writePNG2File.
					String path = (String) msg.obj;

					Toast.makeText(getActivity(),
							"截图已保存在" + path + "目录下", Toast.LENGTH_SHORT)
							.show();
					break;
				case MEASURE_POLYGON:

					showOrginzedDialog();

					break;
				case MEASURE_POLYLINE:

					showUpdateDialog();

					break;
				case MSG_REFRESH:
					// Result text from a measuring tap; for a polygon with fewer than three points
					// no result key is put, so getString yields null.
					String text = msg.getData().getString("result");
					main_total_dis_tv.setText(text);
					break;
				default:

					break;
				}
			};
		};
	}

	/**
	 * Binds views and click listeners, installs the map and tap callbacks, builds the drawing
	 * objects and the layer popup. ids is created here, before any tap, because rotate mode and
	 * the map_clear and map_search buttons use it.
	 */
	public void initView(View view) {

		main_menu_nearby = (RelativeLayout) view.findViewById(R.id.nearby);
		main_menu_route = (RelativeLayout) view.findViewById(R.id.route);
		main_menu_personal = (RelativeLayout) view
				.findViewById(R.id.to_personal);
		main_menu_tools = (RelativeLayout) view.findViewById(R.id.tools);

		main_ib_map_zoomin = (ImageButton) view.findViewById(R.id.zoom_in);
		main_ib_map_zoomout = (ImageButton) view.findViewById(R.id.zoom_out);
		main_ib_map_loc = (ImageView) view.findViewById(R.id.location_icon);

		main_ib_map_add_end = (ImageButton) view.findViewById(R.id.map_add_end);

		main_menu_nearby.setOnClickListener(this);
		main_menu_route.setOnClickListener(this);
		main_menu_personal.setOnClickListener(this);
		main_menu_tools.setOnClickListener(this);
		main_ib_map_zoomin.setOnClickListener(this);
		main_ib_map_zoomout.setOnClickListener(this);
		main_ib_map_loc.setOnClickListener(this);
		main_ib_map_add_end.setOnClickListener(this);

		main_search_box = (RelativeLayout) view.findViewById(R.id.searchbox);
		main_search_box.setOnClickListener(this);
		// 地图测量框
		main_measure_box = (RelativeLayout) view.findViewById(R.id.measurebox);
		main_btn_map_clearButton = (ImageButton) view
				.findViewById(R.id.caldis_btn_right);
		main_btn_map_backButton = (ImageButton) view
				.findViewById(R.id.caldis_btn_back);
		
		main_btn_map_clearButton.setOnClickListener(this);
		main_btn_map_backButton.setOnClickListener(this);
		main_total_dis_tv = (TextView) view.findViewById(R.id.total_dis_tv);
		main_btn_dis_backButton = (ImageView) view
				.findViewById(R.id.iv_topbar_left_back);
		main_btn_dis_backButton.setOnClickListener(this);

		ids = new ArrayList<Integer>();
		mapView = (MapView) view.findViewById(R.id.glmap);
		mapView.setRotationGesturesEnabled(true);
		mapView.setOnMapViewListener(new OnMapViewListener() {

			@Override
			public void onMapLoadFinish() {

				// Once the map has loaded it is centred on a fixed point, x as longitude and y as
				// latitude as elsewhere in this class, at zoom 10.
				mapView.zoomToScale(new Point(121.258915, 31.100485), 10);
				mapView.setZoom(10);
			}

			@Override
			public void onGetDrawingMapCache(Bitmap view) {

				// Screenshot callback after getMapCache: the bitmap is written under a name built
				// from the current time to the minute, and the path goes to handler, which shows
				// the toast on the main thread.
				String path = FileUtil.writePNG2File(view,
						new SimpleDateFormat("yyyyMMddHHmm")
								.format(new Date()));

				Message message = handler.obtainMessage();
				message.what = BASE_ACTION;
				message.obj = path;
				handler.sendMessage(message);
			}

			@Override
			public void onGetExtent(Polygon _polygon) {

			}
		});

		callout = mapView.getCallout();
		// Two branches: in measure mode each tap extends the measurement and sends its result text
		// to handler; otherwise the tap may first delete a selected drawing and then acts
		// according to ACTION.
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(double x, double y) {
				if (bMeasure) {

					// The message is obtained before the switch so the polygon case can leave the
					// result out until an area exists.
					Message message = handler.obtainMessage();
					message.what = MSG_REFRESH;
					switch (ACTION) {
					case MEASURE_POLYGON:
						if (addPolygon == null)
							addPolygon = new AddPolygon(mapView);

						addPolygon.addGeometry(new Point(x, y));
						// An area needs three vertices: the first two taps send a message with no
						// result, the third sends the first area in square metres.
						if (addPolygon.polygon.getPointCount() >= 3) {
							double area = addPolygon.getCalArea();
							message.getData().putString("result",
									area + "平方米");
						}

						break;
					case MEASURE_POLYLINE:
						if (addPolyline == null)
							addPolyline = new AddPolyline(mapView);

						addPolyline.addGeometry(new Point(x, y));
						// Unlike area, a distance in metres is sent on every tap.
						double distance = addPolyline.getCalDis();
						message.getData().putString("result", distance + "米");
						break;

					}
					handler.sendMessage(message);
				} else {

					// ids is filled only in rotate mode after graphicsLayer exists, which is why
					// map_search can use graphicsLayer without a null check.
					if (graphicsLayer == null) {
						graphicsLayer = new GraphicsLayer(mapView);
						mapView.addLayer(graphicsLayer);
					}
					if (graphicsLayer1 == null) {
						graphicsLayer1 = new GraphicsLayer(mapView);
						mapView.addLayer(graphicsLayer1);
					}
					if (graphicsLayer2 == null) {
						graphicsLayer2 = new GraphicsLayer(mapView);
						mapView.addLayer(graphicsLayer2);
					}

					// 查看模式下点中的线或面会被删除
					if (m_nAddStatus == 0) {
						Graphic line = mAddLineTest.selectLine(x, y);
						if(line==null){
							// 查看面是否选中
							Graphic area = mAddAreaTest.selectArea(x, y);
							if (area != null) {
								Toast.makeText(getActivity(), "面", Toast.LENGTH_SHORT).show();
								mAddAreaTest.remove(area.getUid());
							}
							
						}else{

							Toast.makeText(getActivity(), "线", Toast.LENGTH_SHORT).show();
							mAddLineTest.remove(line.getUid());
						}
					}
					switch (ACTION) {
					case BASE_ACTION:

						break;

					case SINGLETAPACTION_CIRCLE:

						Graphic circleGraphic = new Graphic(new Point(x, y),
								new SimpleMarkerSymbol(Color.argb(122, 255, 0,
										0), 1000, Color.argb(122, 0, 255, 0),
										SimpleMarkerSymbol.STYLE.CIRCLE));

						graphicsLayer1.addGraphic(circleGraphic);

						break;
					case SINGLETAPACTION_PICTURE:

						PictureMarkerSymbol picSymbol = new PictureMarkerSymbol(
								getResources()
										.getDrawable(
												R.drawable.icon_track_map_bar));

						Map<String, Object> attributes = new HashMap<String, Object>();
						// The tap point is stored under the key pCoordiates, which onTapGraphic
						// reads to place the callout, so the two spellings must match.
						attributes.put("pCoordiates", new Point(x, y));

						Graphic g = new Graphic(new Point(x, y), picSymbol,
								attributes);

						graphicsLayer.addGraphic(g);

						break;
					case SINGLETAPACTION_PICTURE_ROTATE:

						PictureMarkerSymbol picSymbol1 = new PictureMarkerSymbol(
								getResources()
										.getDrawable(
												R.drawable.icon_track_map_bar));
						// Rotation is enabled on the symbol, and the id returned by addGraphic is
						// kept in ids so map_search can set the angle again later.
						picSymbol1.setbRotation(true);

						int graphicId = graphicsLayer.addGraphic(new Graphic(
								new Point(x, y), picSymbol1));

						graphicsLayer.setPicGraphicsAngel(graphicId, 30);
						ids.add(graphicId);

						break;
					case SINGLETAPACTION_CROSS:
						Graphic graphic = new Graphic(new Point(x, y),
								new SimpleMarkerSymbol(Color.RED, 50,
										SimpleMarkerSymbol.STYLE.CROSS));
						graphicsLayer.addGraphic(graphic);
						break;
					case SINGLETAPACTION_ARROW:
						Point point = new Point(x, y);

						if (segment == null) {
							segment = new Segment();
						}
						if (segment.getStartPoint() == null) {
							segment.setStartPoint(point);

						} else if (segment.getDestPoint() == null) {

							segment.setDestPoint(point);

							SimpleArrowSymbol arrowSymbol = new SimpleArrowSymbol(
									Color.GRAY, 3, 0.5);
							Graphic arrowGraphic = new Graphic(segment,
									arrowSymbol);

							graphicsLayer2.addGraphic(arrowGraphic);
							segment = null;
						}
						break;
					case SINGLETAPACTION_SQUARE:
						Graphic graphic2 = new Graphic(new Point(x, y),
								new SimpleMarkerSymbol(Color.argb(255, 233,
										122, 122), 50, SimpleMarkerSymbol.STYLE.SQUARE));
						graphicsLayer.addGraphic(graphic2);
						break;
					case SINGLETAPACTION_X:
						Graphic graphic3 = new Graphic(new Point(x, y),
								new SimpleMarkerSymbol(Color.BLUE, 50,
										SimpleMarkerSymbol.STYLE.X));
						graphicsLayer.addGraphic(graphic3);

						break;
					// 添加多个弹出气泡
					case SINGLETAPACTION_ADD_POPU:

						// Each tap adds a new ViewLayer with its own inflated view at the tapped
						// point; the id returned by addViewLayer is only logged.
						View v = LayoutInflater.from(getActivity()).inflate(
								R.layout.callout_layout1, null);

						Point pForView = new Point(x, y);

						ViewLayer vLayer = new ViewLayer();

						vLayer.setPopuView(v);

						vLayer.setpLonLat(pForView);

						int layerID = mapView.addViewLayer(vLayer);

						Log.i("popu", "ID = " + layerID);

						break;
					case SINGLETAPACTION_SELECT_GIS_DATA:

						GisDataInfo dataInfo = new GisDataInfo();

						// Labels, then lines, then areas are tested, and the first hit wins; the
						// first argument to getGisInfoFromDB, 0, 1 or 2, matches the kind that was
						// hit.
						if (mapView.identify_gis_lable(x, y, -1, 10, dataInfo)) {
							// The database is opened for each lookup and closed after the toast;
							// if opening fails the tap handling ends there.
							String dataPath = MapView.map_path + "/data.sqlite";
							if (mapView.openGisDB(dataPath) == false)
								return;
							String sql = mapView
									.getGisInfoFromDB(0,
											dataInfo.getM_nLayerIndex(),
											dataInfo.getM_nID());
							sql = sql.trim();

							Toast.makeText(getActivity(), sql,
									Toast.LENGTH_SHORT).show();

							mapView.closeGisDB();

							return;
						}
						if (mapView.identify_gis_line(x, y, -1, 10, dataInfo)) {
							String dataPath = MapView.map_path + "/data.sqlite";
							if (mapView.openGisDB(dataPath) == false)
								return;

							String sql = mapView
									.getGisInfoFromDB(1,
											dataInfo.getM_nLayerIndex(),
											dataInfo.getM_nID());
							sql = sql.trim();

							Toast.makeText(getActivity(), sql,
									Toast.LENGTH_SHORT).show();
							mapView.closeGisDB();

							return;
						}
						if (mapView.identify_gis_area(x, y, -1, dataInfo)) {
							String dataPath = MapView.map_path + "/data.sqlite";
							if (mapView.openGisDB(dataPath) == false)
								return;
							String sql = mapView
									.getGisInfoFromDB(2,
											dataInfo.getM_nLayerIndex(),
											dataInfo.getM_nID());
							sql = sql.trim();

							Toast.makeText(getActivity(), sql,
									Toast.LENGTH_SHORT).show();
							mapView.closeGisDB();

							return;
						}
						break;
					case SINGLETAPACTION_ADD_LINE:
						// Points are added only while m_nAddStatus is 1; after the end button
						// resets it, taps in this mode add nothing until the line item is chosen
						// again.
						if (mAddLineTest == null)
							mAddLineTest = new AddPolyline(mapView);

						if (m_nAddStatus == 1)
							mAddLineTest.addGeometry(new Point(x, y));

						break;
					case SINGLETAPACTION_ADD_AREA:
						if (mAddAreaTest == null)
							mAddAreaTest = new AddPolygon(mapView);

						// Same as lines, but gated on status 2.
						if (m_nAddStatus == 2)
							mAddAreaTest.addGeometry(new Point(x, y));
						break;
					}
				}
			}

			@Override
			public boolean onTapGraphic(int graphicsID, final GraphicsLayer gLayer) {
				Log.d("xxxx", "graphicsID = " + graphicsID + "GraphicsLayer = "
						+ gLayer.getId());
				Graphic graphic = gLayer.getGraphic(graphicsID);
				// Only graphics created in PICTURE mode have this attribute. Any other marker is
				// placed at its own point.
				Point point = (Point) graphic.getAttributeValue("pCoordiates");
				if (point == null && graphic.getGeometry() instanceof Point)
					point = (Point) graphic.getGeometry();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.callout_layout, null);
				TextView callout_tv_index = (TextView) convertView
						.findViewById(R.id.callout_tv_index);
				// The tapped id is kept in a field so the callout's click handler removes that
				// graphic from the layer that was tapped.
				nSelectID = graphicsID;
				callout_tv_index.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						gLayer.removeGraphic(nSelectID);

						callout.dismiss();

					}
				});
				callout.setCoordinate(point);
				callout.setConent(convertView);

				return true;
			}
		});
		// Created eagerly, not lazily like the measuring objects, because viewing taps call
		// selectLine and selectArea on them before any line or area mode is chosen.
		mAddLineTest = new AddPolyline(mapView);
		mAddAreaTest = new AddPolygon(mapView);
		View view1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.map_layer_change, null);

		layerWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layerWindow.setAnimationStyle(R.style.LayerPopAnimationStyle);
		layerWindow.update();
		layerWindow.setOutsideTouchable(true);
		layerWindow.setTouchable(true);
		layerWindow.setBackgroundDrawable(new ColorDrawable());
		layerWindow.setOutsideTouchable(true);

		layer_selector = (RadioGroup) view1.findViewById(R.id.layer_selector);
		layer_selector.setOnCheckedChangeListener(this);

		main_ib_map_refresLayer = (ImageButton) view
				.findViewById(R.id.map_search);
		main_ib_map_map_ar = (ImageButton) view.findViewById(R.id.map_ar);
		main_ib_map_clear = (ImageButton) view.findViewById(R.id.map_clear);
		main_ib_map_layer = (ImageButton) view.findViewById(R.id.map_layers);

		main_ib_map_refresLayer.setOnClickListener(this);
		main_ib_map_map_ar.setOnClickListener(this);
		main_ib_map_clear.setOnClickListener(this);
		main_ib_map_layer.setOnClickListener(this);

		tv_searchbox_home_text = (TextView) view
				.findViewById(R.id.tv_searchbox_home_text);

		tv_searchbox_home_text.setOnClickListener(this);
	}

	/**
	 * sel remembers the last item chosen in showGraphicDialog so the dialog reopens with it
	 * checked; nSelectID is -1 until a graphic is tapped.
	 */
	public List<Integer> ids;
	int nSelectID = -1, sel = 0;

	/**
	 * One handler for all buttons, dispatched on view id. The route and personal buttons leave
	 * measure mode first, so the next tap goes to the drawing branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby:
			startActivity(new Intent(getActivity(), NCIAroundSearchActivity.class));
			break;
		case R.id.searchbox:
		case R.id.tv_searchbox_home_text:
			startActivity(new Intent(getActivity(), NCISearchActivity.class));
			break;
		case R.id.route:
			clearTargetValues(true);
			showGraphicDialog();
			break;
		case R.id.tools:// 测量工具
			showMeasureDialog();
			break;
		case R.id.to_personal:
			clearTargetValues(true);
			showSettingDialog();
			break;
		case R.id.map_layers:// 底图切换

			if (layerWindow.isShowing()) {
				layerWindow.dismiss();
			} else {
				layerWindow.showAsDropDown(main_ib_map_layer);
			}
			break;
		case R.id.map_clear:

			// Clears every marker layer, the rotatable ids, the callout and the drawn lines and
			// areas, and sets the idle mode; the measurement geometries and m_nAddStatus are left
			// as they are.
			if (graphicsLayer1 != null)
				graphicsLayer1.removeAll();
			if (graphicsLayer2 != null)
				graphicsLayer2.removeAll();
			if (graphicsLayer != null)
				graphicsLayer.removeAll();
			ids.clear();
			if (callout != null)
				callout.dismiss();
			ACTION = BASE_ACTION;

			if (mAddLineTest != null) {
				mAddLineTest.clear();
			}

			if (mAddAreaTest != null) {
				mAddAreaTest.clear();
			}
			break;
		case R.id.map_ar:
			// Asks the map for a bitmap; the result arrives later in onGetDrawingMapCache.
			mapView.getMapCache();
			break;
		case R.id.map_search:
			int size = ids.size();
			for (int i = 0; i < size; i++) {
				int graphicID = ids.get(i);
				graphicsLayer.setPicGraphicsAngel(graphicID, 30);
			}
			break;
		case R.id.zoom_in:

			mapView.zoomIn();
			break;
		case R.id.zoom_out:
			mapView.zoomOut();
			break;
		case R.id.location_icon:// 定位图标

			if (!m_bLocation) {
				showLocationIcon(true);
			} else {
				showLocationIcon(false);
			}

			break;
		case R.id.iv_topbar_left_back:
			clearTargetValues(true);
			break;
		case R.id.caldis_btn_right:
			// Clears the measured values but stays in measure mode.
			clearTargetValues(false);
			break;
		case R.id.map_add_end:

			// Ends line or area entry: the marks shown while adding are removed with clearMark,
			// and status 0 returns taps to select-and-delete. ACTION is left unchanged, so that
			// mode's case still runs but adds no points.
			main_ib_map_add_end.setVisibility(View.INVISIBLE);
			if (m_nAddStatus == 1) {
				if (mAddLineTest != null) {
					mAddLineTest.clearMark();
				}

			} else if (m_nAddStatus == 2) {

				if (mAddAreaTest != null) {
					mAddAreaTest.clearMark();
				}
			}
			m_nAddStatus = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * m_bLocation is set before start so the listener accepts the first result; stopping also
	 * removes the drawn icon.
	 */
	public void showLocationIcon(boolean bShow) {
		if (bShow) {
			m_bLocation = true;
			mLocationClient.start();
		} else {
			m_bLocation = false;
			mLocationClient.stop();
			removeLocationIcon();
		}
	}

	/**
	 * Keeps at most one marker in its own layer: the layer is made on first use, emptied, given
	 * one picture marker at (x, y), and the map is centred there. onLocationChanged repeats these
	 * steps for tracking and shares the same layer.
	 */
	public void addLocationIcon(double x, double y) {
		Point point = new Point(x, y);
		if (graphicsLayerLocation == null) {
			graphicsLayerLocation = new GraphicsLayer(mapView);
			mapView.addLayer(graphicsLayerLocation);
		}

		drawableLocation = getResources().getDrawable(R.drawable.nav_turn_via_1_s);

		graphicsLayerLocation.removeAll();

		PictureMarkerSymbol picSymbol1 = new PictureMarkerSymbol(
			drawableLocation);

		Graphic g = new Graphic(point, picSymbol1);

		graphicsLayerLocation.addGraphic(g);

		mapView.setCenter(point);
	}

	public void removeLocationIcon() {
		// 尚未收到定位结果时图层还未创建
		if (graphicsLayerLocation != null) {
			graphicsLayerLocation.removeAll();
		}

	}

	/**
	 * Only picking an item does anything; both buttons just close the dialog. Item 0 measures
	 * distance, item 1 area (checked initially), and the measure box replaces the search box. An
	 * earlier measurement is not cleared here.
	 */
	public void showMeasureDialog() {
		final String[] items = new String[] { "测距", "测面" };
		// 单选dialog
		new AlertDialog.Builder(getActivity()).setTitle("测量工具")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setSingleChoiceItems(items, 1,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									ACTION = MEASURE_POLYLINE;
								} else if (which == 1) {
									ACTION = MEASURE_POLYGON;
								}
								bMeasure = true;
								if (!main_measure_box.isShown()) {
									main_measure_box.setVisibility(View.VISIBLE);
								}
								if (main_search_box.isShown()) {
									main_search_box.setVisibility(View.INVISIBLE);
								}
							}
						}).show();

	}

	/**
	 * Checkbox states are read from the map, except items 3 and 4, which start unchecked on every
	 * opening. Each toggle takes effect at once rather than on the OK button.
	 */
	public void showSettingDialog() {
		final String[] items = new String[] { "地图旋转", "地图移动", "地图缩放",
				"地图跟随", "底图是否显示", "GIS数据显示" };
		boolean[] multiStatus = new boolean[] { mapView.isRotationGesturesEnabled(),
				mapView.isbScrollGestureEnable(), mapView.isbZoomGestureEnable(), false,
				false, mapView.isGisDataShow() };
		new AlertDialog.Builder(getActivity()).setTitle("标注类型")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})

				.setMultiChoiceItems(items, multiStatus,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {

								switch (whichButton) {
								case 0:
									if (isChecked) {
										mapView.setRotationGesturesEnabled(true);
									} else {
										mapView.setRotationGesturesEnabled(false);
									}
									break;
								case 1:
									if (isChecked) {
										mapView.setbScrollGestureEnable(true);
									} else {
										mapView.setbScrollGestureEnable(false);
									}
									break;
								case 2:
									if (isChecked) {
										mapView.setbZoomGestureEnable(true);
									} else {
										mapView.setbZoomGestureEnable(false);
									}
									break;
								case 3:
									bTrack = isChecked;
									break;
								case 4:

									mapView.setBaseMapLayerVisable(isChecked);
									break;
								// Turning GIS display on also switches taps to feature lookup;
								// turning it off leaves ACTION as it was.
								case 5:
									mapView.setAllGisDataDisPlay(isChecked);
									if (isChecked) {
										ACTION = SINGLETAPACTION_SELECT_GIS_DATA;
									}
									break;
								default:
									break;
								}
							}
						}).show();
	}

	/**
	 * Maps list positions 0 to 9 to tap modes; the last two also show the end button and set
	 * m_nAddStatus. Other items don't reset the status: choosing the line item and then the X item
	 * adds X marks with selection disabled and the end button still shown.
	 */
	public void showGraphicDialog() {
		final String[] items = new String[] { "绘制图片", "绘制Square", "绘制CROSS",
				"绘制X", "绘制圆", "绘制箭头1", "可旋转标注", "添加多个弹出框", "添加线", "添加面" };
		new AlertDialog.Builder(getActivity()).setTitle("标注类型")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setSingleChoiceItems(items, sel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Log.i("xxxx", "which = " + which);
								sel = which;
								switch (which) {
								case 0:// 绘制图片
									ACTION = SINGLETAPACTION_PICTURE;
									break;
								case 1:
									ACTION = SINGLETAPACTION_SQUARE;
									break;
								case 2:
									ACTION = SINGLETAPACTION_CROSS;
									break;
								case 3:
									ACTION = SINGLETAPACTION_X;
									break;
								case 4:
									ACTION = SINGLETAPACTION_CIRCLE;

									break;
								case 5:
									ACTION = SINGLETAPACTION_ARROW;

									break;
								case 6:
									ACTION = SINGLETAPACTION_PICTURE_ROTATE;
									break;
								case 7:
									ACTION = SINGLETAPACTION_ADD_POPU;

									break;
								case 8:
									ACTION = SINGLETAPACTION_ADD_LINE;
									main_ib_map_add_end
											.setVisibility(View.VISIBLE);
									m_nAddStatus = 1;
									break;
								case 9:
									ACTION = SINGLETAPACTION_ADD_AREA;
									main_ib_map_add_end
											.setVisibility(View.VISIBLE);
									m_nAddStatus = 2;
									break;
								}
							}

						}).show();
	}

	/**
	 * 清理测量值 true 表示 连界面也一同回到原来模式
	 */
	public void clearTargetValues(boolean bGUI) {
		if (addPolyline != null) {
			addPolyline.clear();
		}
		if (addPolygon != null) {
			addPolygon.clear();
		}
		main_total_dis_tv.setText("");
		// With bGUI false, from the clear button in the measure box, only the values reset and
		// measuring continues.
		if (bGUI) {
			if (main_measure_box.isShown()) {
				main_measure_box.setVisibility(View.INVISIBLE);
			}
			if (!main_search_box.isShown()) {
				main_search_box.setVisibility(View.VISIBLE);
			}
			bMeasure = false;
		}
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// The background thread, which calls into the map, is ended before the map is destroyed.
		if (handlerThread != null) {
			handlerThread.quit();
		}
		if (mapView != null) {
			mapView.onDestory();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	/**
	 * Id returned when the first tile layer is added; the second tile layer's id is not kept.
	 */
	int tiledLayerId = -1;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.layer_satellite:
			if (tiledLayer == null) {
				String url = "http://203.0.113.6:8399/arcgis/rest/services/tiles/MapServer";
				tiledLayer = new TiledLayer(mapView, url, TiledLayer.Level.eltBeforeTx,
						true);

				tiledLayerId = mapView.addLayer(tiledLayer);
			}
			if (tiledLayer1 != null) {
				tiledLayer1.setVisable(false);
			}
			tiledLayer.setVisable(true);
			mapView.refresh();
			break;
		case R.id.layer_satellite1:

			if (tiledLayer1 == null) {
				String url = "http://maptiles.example/ArcGIS/rest/services/BASEMAP_D/MapServer";
				tiledLayer1 = new TiledLayer(mapView, url, TiledLayer.Level.eltBeforeBk,
						true);

				mapView.addLayer(tiledLayer1);
			}
			if (tiledLayer != null) {
				tiledLayer.setVisable(false);
			}
			tiledLayer1.setVisable(true);
			mapView.refresh();
			break;

		case R.id.layer_3d:

			mapView.setMapMode(MapView.LAYER_3D);

			if (tiledLayer != null) {
				tiledLayer.setVisable(false);
			}
			if (tiledLayer1 != null) {
				tiledLayer1.setVisable(false);
			}

			break;

		case R.id.layer_2d:

			mapView.setMapMode(MapView.LAYER_2D);

			if (tiledLayer != null) {
				tiledLayer.setVisable(false);
			}
			if (tiledLayer1 != null) {
				tiledLayer1.setVisable(false);
			}
			break;

		}

	}

	// 百度定位
	private void initLocation() {
		// Configures the Baidu client for battery-saving mode, gcj02 coordinates and a 1500 ms
		// scan span with GPS allowed, and also registers this fragment with the map's location
		// manager on its GPS provider. The client is not started here; showLocationIcon starts it.
		mLocationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("gcj02");
		option.setScanSpan(1500);
		// 手机定位使用
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		locationManager = mapView.getMapLocationManager();
		locationManager.setMapLocationListener(this);
		locationManager.setLocationInfo(MapLocationManager.LOCATION_PROVIDER_GPS);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bLocation) {
				// Results arriving after the icon is turned off are ignored, and only location
				// types 61, 66 and 161 are drawn.
				if (!m_bLocation) {
					return;
				}
				int type = bLocation.getLocType();
				if (type == 61 || type == 66 || type == 161) {
					double x = bLocation.getLongitude();
					double y = bLocation.getLatitude();
					addLocationIcon(x, y);

				}
			}
		});
	}

	/**
	 * Draws the position only while bTrack is set. It uses the same layer as addLocationIcon, so
	 * the two position sources replace each other's marker.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		// MapLocationManager passes the cached fix at registration, which is null before any fix.
		if (loc == null)
			return;
		double lon = loc.getLongitude();
		double lat = loc.getLatitude();
		Point point = new Point(lon, lat);
		if (bTrack) {
			if (graphicsLayerLocation == null) {
				graphicsLayerLocation = new GraphicsLayer(mapView);
				mapView.addLayer(graphicsLayerLocation);
			}
			drawableLocation = getResources().getDrawable(R.drawable.nav_turn_via_1_s);

			graphicsLayerLocation.removeAll();

			PictureMarkerSymbol picSymbol1 = new PictureMarkerSymbol(
				drawableLocation);

			Graphic g = new Graphic(point, picSymbol1);

			graphicsLayerLocation.addGraphic(g);

			mapView.setCenter(point);

		}

	}

	// 请求判断dat是否下载
	UpdateInfo updateInfo;

	/** 需要更新数据的城市 **/
	List<City> citys;

	/**
	 * Shows the map's machine code and asks for an authorization code. A code is saved with
	 * FileUtil.setConfValue only after autorize_map accepts it, so the BASE_ACTION check on
	 * handler2 finds it next time; a rejected code keeps the dialog open.
	 */
	protected void showOrginzedDialog() {

		final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);// 创建自定义样式dialog
		dialog.setContentView(R.layout.bm_alert_dialog2);

		// button items
		Button negativeButton = (Button) dialog
				.findViewById(R.id.negativeButton);
		Button positiveButton = (Button) dialog
				.findViewById(R.id.positiveButton);
		String code = mapView.get_machine_code();
		EditText machine = (EditText) dialog.findViewById(R.id.machine);
		machine.setText(code);
		final EditText orginzedEt = (EditText) dialog
				.findViewById(R.id.orginzed);

		// listener
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String val = orginzedEt.getText().toString();
				if (val != null) {
					boolean bOK = mapView.autorize_map(val) != 0;
					if (!bOK) {
						Toast.makeText(getActivity(), "验证不成功，请重新输入！",
								Toast.LENGTH_LONG).show();
					} else {
						dialog.dismiss();
						FileUtil.setConfValue(getActivity(), "#orginzed",
								val);
					}
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * On confirm, starts one DownAsync per entry in citys, the list checkDat stored; cancel
	 * downloads nothing. checkDat posts the message that opens this only after storing a non-empty
	 * list.
	 */
	protected void showUpdateDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);// 创建自定义样式dialog
		dialog.setContentView(R.layout.bm_alert_dialog3);

		// button items
		Button negativeButton = (Button) dialog
				.findViewById(R.id.negativeButton);
		Button positiveButton = (Button) dialog
				.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "正在后台更新数据", 1000).show();

				int cityCount = citys.size();
				for (int i = 0; i < cityCount; i++) {
					City city = citys.get(i);
					DownAsync task = new DownAsync(city.downUrl, city.datPath);
					task.execute();
				}

			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * handler2 has one thread, so the licence check queued first runs to completion before the
	 * update check.
	 */
	public void onWindowFocused() {
		// The licence check and the update check both run on handler2, off the UI thread.
		handler2.sendEmptyMessage(BASE_ACTION);
		Message message = handler2.obtainMessage();
		message.what = MEASURE_POLYLINE;
		handler2.sendMessage(message);
	}

	// 检测dat文件是否需要更新
	public void checkDat() {

		// Runs on handler2 and stops early if parserXMl returns null. Provinces whose name
		// contains 全国 or one of the four city names are taken whole; other provinces contribute
		// their sub-cities.
		UpdateInfo info = DatUpdate.parserXMl();
		if (info == null)
			return;
		updateInfo = info;
		int size = info.updataDat.size();
		List<City> citys = new ArrayList<City>();
		for (int i = 0; i < size; i++) {
			Province province = info.updataDat.get(i);
			if (province.Name.contains("全国") || province.Name.contains("上海市")
					|| province.Name.contains("南京市")
					|| province.Name.contains("重庆市")
					|| province.Name.contains("北京市")) {
				City city = new City(province.Name, province.downUrl,
						province.datPath);
				citys.add(city);
			} else {
				int citySize = province.subCities.size();
				for (int j = 0; j < citySize; j++) {
					City city = (City) province.subCities.get(j);
					citys.add(city);
				}
			}

		}
		// A city needs an update when some local dat name contains its name and that dat's
		// nDataVerion4 is below the server's i_ver4. With server version 5 and a local 上海市 dat at
		// 4, 上海市 is added once because the inner loop breaks on the first match; cities with no
		// local dat are not added.
		int m_nVer4 = info.i_ver4;

		List<DatVer> localDats = mapView.getAllDarV();
		int serverCount = citys.size();
		int localCount = localDats.size();
		List<City> localNeedUpdate = new ArrayList<City>();
		for (int i = 0; i < serverCount; i++) {
			City city = citys.get(i);
			for (int j = 0; j < localCount; j++) {
				DatVer datVer = localDats.get(j);
				if (datVer.strName.contains(city.Name)) {
					if (datVer.nDataVerion4 < m_nVer4) {
						localNeedUpdate.add(city);
						break;
					}
				}
			}
		}
		// The field is replaced before the size check, so an empty result also clears an earlier
		// list.
		this.citys = localNeedUpdate;

		int citySize = this.citys.size();
		if (citySize == 0) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.what = MEASURE_POLYLINE;// 显示下载
		handler.sendMessage(msg);
	}

	/**
	 * Only posts the request, so onCreateView does not wait for the work; handler2 must already
	 * exist, which initTask guarantees when called first.
	 */
	protected void zipDat() {
		Message msg = handler2.obtainMessage();
		msg.what = MSG_REFRESH;
		handler2.sendMessage(msg);
	}

	/**
	 * Runs on handler2. Adds a new layer with 500 picture markers stepping 0.01 in both
	 * coordinates from a fixed start, e.g. i = 2 gives (121.449423, 31.731279), then logs the
	 * elapsed milliseconds. Each call adds another layer.
	 */
	protected void drawTest() {
		long start = System.currentTimeMillis();
		GraphicsLayer layer = new GraphicsLayer(mapView);
		mapView.addLayer(layer);
		Drawable drawable = getResources().getDrawable(R.drawable.hot_point);
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
		for (int i = 0; i < 500; i++) {
			Point point = new Point(121.429423 + i * 0.01, 31.711279 + i
					* 0.01);
			Graphic graphic = new Graphic(point, symbol);
			layer.addGraphic(graphic);
		}

		long end = System.currentTimeMillis();

		Log.d("xxxx", "time = " + (end - start));

	}
}
