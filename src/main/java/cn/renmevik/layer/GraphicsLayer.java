/*
 * Keeps a layer of map graphics that are drawn by the native engine reached through JNIMap, plus a
 * HashMap from engine id to Graphic so Java callers can look them up again. addGraphic picks an
 * add helper from the symbol's type string, and that helper turns the geometry and symbol into
 * native calls, often after rendering a Texture with GraphicUtil. The id the engine returns
 * becomes the graphic's uid and its map key. Selection, removal and update calls pass the map id
 * and this layer's id, then resolve returned ids through the same map, so the map and the engine
 * must stay in step.
 */
package cn.renmevik.layer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import cn.renmevik.MapView;
import cn.renmevik.geometry.Geometry;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polygon;
import cn.renmevik.geometry.Polyline;
import cn.renmevik.geometry.Segment;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.PictureTextSymbol;
import cn.renmevik.symbol.SimpleArrowSymbol;
import cn.renmevik.symbol.SimpleFillSymbol;
import cn.renmevik.symbol.SimpleLineSymbol;
import cn.renmevik.symbol.SimpleMarkerSymbol;
import cn.renmevik.symbol.Symbol;
import cn.renmevik.symbol.TextSymbol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.elbedor.jni.JNIMap;

public class GraphicsLayer extends OverLayer {
	/**
	 * Keyed by the id the engine returned at add time; only ids above zero are stored, and a
	 * picture-text graphic is keyed by its picture's id.
	 */
	private Map<Integer, Graphic> mMapGraphics = new HashMap<Integer, Graphic>();

	private int mSelectGeometryID = 0;

	public GraphicsLayer(MapView mapView) {
		super(mapView);
	}


	/**
	 * Returns -1 when the type string matches none of the branches; if a helper returns 0 or less,
	 * the graphic gets no uid and is not stored.
	 */
	public int addGraphic(Graphic g) {
		int graphicID = -1;
		String symbolType = g.getSymbol().getType();

		if(symbolType.equals("SimpleMarkerSymbol"))
			graphicID	=	addSimpleMarkerSymbol(g);
		else if(symbolType.equals("PictureMarkerSymbol"))
			graphicID	=	addPictureMarkerSymbol(g);
		else if(symbolType.equals("TextSymbol"))
			graphicID	=	addTextSymbol(g);
		else if(symbolType.equals("SimpleFillSymbol"))
			graphicID	=	addSimpleFillSymbol(g);
		else if(symbolType.equals("SimpleLineSymbol"))
			graphicID	=	addSimpleLineSymbol(g);
		else if(symbolType.equals("SimpleArrowSymbol"))
			graphicID	=	addSimpleArrowSymbol(g);
		else if(symbolType.equals("PictureTextSymbol")){
			// The helper returns two ids joined by a comma, picture first; e.g. "12,13" gives uid
			// 12 and text id 13.
			String pict_text = addPictureTextSymbol(g);
			graphicID = Integer.valueOf(pict_text.split(",")[0]);
			g.setTextId(Integer.valueOf(pict_text.split(",")[1]) );
		}

		if(graphicID > 0) {
			g.setUid(graphicID);
			mMapGraphics.put(graphicID, g);
		}

		return graphicID;

	}

	/**
	 * Adds a picture and a text label at the same point as two engine objects, passing the layer
	 * id as the picture's third argument and 0 for the text's; the text offset comes from both
	 * textures' sizes.
	 */
	private String addPictureTextSymbol(Graphic g) {		
		Point geo = (Point) g.getGeometry();
		PictureTextSymbol pt = (PictureTextSymbol) g.getSymbol();
		int gid = getId();
		GraphicUtil mGraphicUtil = new GraphicUtil(null);

		Texture texture_pic = mGraphicUtil.getIconByDrawable(pt.getDrawable(), g.select);
		int pic_width = texture_pic.getmWidth();
		int pic_height = texture_pic.getmHeight();
		int id_pic = JNIMap.add_picture_graphics(mapView.getMapId(), gid, gid, 
				texture_pic.getBytes(),	texture_pic.getnWidth(), texture_pic.getnHeight(),
				texture_pic.getfIcon_center_x(),texture_pic.getfIcon_center_y(),
				geo.getX(), geo.getY(), 
				texture_pic.getmWidth(),	texture_pic.getmHeight(), 
				texture_pic.isIsbSelFlag(), pt.getOffsetX(), pt.getOffsetY());

		Texture texture_text = mGraphicUtil.getIconByText1(pt.getSize(), pt.getText(), pt.getColor(), pt.getBgColor(), g.select);
		int text_width = texture_text.getmWidth();
		int text_height = texture_text.getmHeight();

		int start_offx = 0; int start_offy = 0;		
		// Locations 1 and 2 give a negative or positive x offset, 3 and 4 a positive or negative y
		// offset, equal to half of each size plus the distance; e.g. picture width 40, text width
		// 60, distance 5, location 1 gives -(20+30+5) = -55. Any other location leaves both
		// offsets 0, centring the text on the picture. Odd sizes round down in the halving.
		switch(pt.getLocation()){
		case 1:start_offx = -(pic_width/2+text_width/2 + pt.getDistance());
			break;
		case 2:start_offx = pic_width/2+text_width/2 + pt.getDistance();
			break;
		case 3:start_offy = pic_height/2+text_height/2 + pt.getDistance();
			break;

		case 4:start_offy = -(pic_height/2+text_height/2 + pt.getDistance());
			break;

		default:
			break;
		}

		int id_text = JNIMap.add_picture_graphics(mapView.getMapId(), gid, 0,
				texture_text.getBytes(), texture_text.getnWidth(), texture_text.getnHeight(),
				texture_text.getfIcon_center_x(),texture_text.getfIcon_center_y(),
				geo.getX(), geo.getY(), 
				texture_text.getmWidth(), texture_text.getmHeight(), 
				texture_text.isIsbSelFlag(), 
				start_offx, start_offy);	
		
		String res = id_pic + "," + id_text;		
		return res;
	}

	private int addSimpleArrowSymbol(Graphic g) {
		int gid = 0;

		Segment geo 		= (Segment) g.getGeometry();
		SimpleArrowSymbol ts 	= (SimpleArrowSymbol) g.getSymbol();

		// Creates an area graphic in the arrow colour, then has the engine build the arrow into
		// that same area id.
		gid = JNIMap.add_area_graphics(mapView.getMapId(), getId(), ts.getColor());
		Point startP = geo.getStartPoint();
		Point endP = geo.getDestPoint();

		// Coordinates are scaled by 1E6 here, while the other helpers pass getX/getY unscaled;
		// e.g. 116.5 becomes 116500000.0.
		JNIMap.add_arrow_to_map(mapView.getMapId(), getId(), gid, ts.getArrowType(),
				startP.getX()*1E6, startP.getY()*1E6, 
				endP.getX()*1E6, endP.getY()*1E6, ts.getPix());

		return gid;
	}

	private int addSimpleMarkerSymbol(Graphic g) {
		Point geo 					= (Point) g.getGeometry();
		SimpleMarkerSymbol pms 		= (SimpleMarkerSymbol) g.getSymbol();
		SimpleMarkerSymbol.STYLE s 	= pms.getStyle();
		int gid = 0;

		// Only CIRCLE is drawn natively from colour, size and style ordinal; X, SQUARE and CROSS
		// are rasterised into a Texture and added as pictures. Any other style leaves gid 0, which
		// addGraphic will not store.
		if(s == SimpleMarkerSymbol.STYLE.CIRCLE) {
			// g.getUid() is sent as the id argument, which is the old uid when updateGraphic
			// re-adds a graphic.
			gid = JNIMap.add_marker_graphics(mapView.getMapId(), getId(), g.getUid(), 
					pms.getColor(), (int) pms.getSize(), 
					pms.getStyle().ordinal(), geo.getX(), geo.getY(), 
					pms.getLineColor(), 4, pms.getOffsetX(), pms.getOffsetY());
		}
		else if(s == SimpleMarkerSymbol.STYLE.X) {
			GraphicUtil mGraphicUtil = new GraphicUtil(null);
			Texture texture = mGraphicUtil.getXTexture(pms);

			gid = JNIMap.add_picture_graphics(mapView.getMapId(), getId(), g.getUid(),
					texture.getBytes(),	texture.getnWidth(), texture.getnHeight(),
					texture.getfIcon_center_x(),texture.getfIcon_center_y(),
					geo.getX(), geo.getY(), 
					texture.getmWidth(),	texture.getmHeight(), 
					texture.isIsbSelFlag(),
					pms.getOffsetX(), pms.getOffsetY());
		}	
		else if(s == SimpleMarkerSymbol.STYLE.SQUARE) {
			GraphicUtil mGraphicUtil = new GraphicUtil(null);
			Texture texture = mGraphicUtil.getSQUARETexture(pms);

			gid = JNIMap.add_picture_graphics(mapView.getMapId(), getId(), g.getUid(),
					texture.getBytes(),	texture.getnWidth(), texture.getnHeight(),
					texture.getfIcon_center_x(),texture.getfIcon_center_y(),
					geo.getX(), geo.getY(), 
					texture.getmWidth(),	texture.getmHeight(), 
					texture.isIsbSelFlag(), 
					pms.getOffsetX(), pms.getOffsetY());
		}
		else if(s == SimpleMarkerSymbol.STYLE.CROSS) {
			GraphicUtil mGraphicUtil = new GraphicUtil(null);
			Texture texture = mGraphicUtil.getCROSSTexture(pms);

			gid = JNIMap.add_picture_graphics(mapView.getMapId(), getId(), g.getUid(),
					texture.getBytes(),	texture.getnWidth(), texture.getnHeight(),
					texture.getfIcon_center_x(),texture.getfIcon_center_y(),
					geo.getX(), geo.getY(), 
					texture.getmWidth(),	texture.getmHeight(), 
					texture.isIsbSelFlag(),
					pms.getOffsetX(), pms.getOffsetY());
		}

		return gid;
	}

	private int addPictureMarkerSymbol(Graphic g) {
		Point geo 					= (Point) g.getGeometry();
		PictureMarkerSymbol pms 	= (PictureMarkerSymbol) g.getSymbol();
		GraphicUtil mGraphicUtil = new GraphicUtil(null);
		// Rasterises the drawable with g.select, then adds it as a picture at the point with the
		// symbol's offsets.
		Texture texture = mGraphicUtil.getIconByDrawable(pms.getDrawable(), g.select);
		int id = JNIMap.add_picture_graphics(mapView.getMapId(), getId(), g.getUid(),
				texture.getBytes(),	texture.getnWidth(), texture.getnHeight(),
				texture.getfIcon_center_x(),texture.getfIcon_center_y(),
				geo.getX(), geo.getY(), 
				texture.getmWidth(),	texture.getmHeight(), 
				texture.isIsbSelFlag(),
				pms.getOffsetX(), pms.getOffsetY());

		return id;
	}

	private int addTextSymbol(Graphic g) {
		Point geo = (Point) g.getGeometry();
		TextSymbol ts = (TextSymbol) g.getSymbol();
		// Uses the shared iconFactory field instead of a new GraphicUtil.
		Texture texture = iconFactory.getIconByTextSymbol(ts, g.select);
		int id = JNIMap.add_picture_graphics(mapView.getMapId(), getId(), g.getUid(),
				texture.getBytes(),
				texture.getnWidth(),
				texture.getnHeight(),
				texture.getfIcon_center_x(),texture.getfIcon_center_y(),
				geo.getX(), geo.getY(), 
				texture.getmWidth(),	texture.getmHeight(), texture.isIsbSelFlag(),
				ts.getOffsetX(), ts.getOffsetY());
		return id;
	}

	private int addSimpleFillSymbol(Graphic g) {
		Polygon geo = (Polygon) g.getGeometry();
		SimpleFillSymbol ts = (SimpleFillSymbol) g.getSymbol();
		int gid = 0;

		gid = JNIMap.add_area_graphics(mapView.getMapId(), getId(), ts.getColor());
		// Vertices go to the engine only when a nonzero area id came back, appended in the
		// polygon's point order.
		if(gid != 0) {
			for(int i = 0; i < geo.getPointCount(); i++) {
				Point point = geo.getPoint(i);
				JNIMap.add_point_to_area_graphics(mapView.getMapId(), getId(), point.getX(), point.getY(), gid);
			}
		}

		return gid;
	}

	private int addSimpleLineSymbol(Graphic g) {
		Polyline geo = (Polyline) g.getGeometry();
		SimpleLineSymbol ts = (SimpleLineSymbol) g.getSymbol();
		int gid = 0;
		gid = JNIMap.add_line_graphics(mapView.getMapId(), getId(), ts.getColor(), ts.getWidth(),
				ts.getXLine(), ts.getXLen());
		// Points are appended in polyline order, and only when the engine returned a nonzero line
		// id.
		if(gid != 0) {
			for(int i = 0; i < geo.getPointCount(); i++) {
				Point point = geo.getPoint(i);
				JNIMap.add_point_to_line_graphics(mapView.getMapId(), getId(), point.getX(), point.getY(), gid);
			}
		}

		return gid;
	}


	/**
	 * result[i] holds what addGraphic returned for g[i], including -1 or 0 on failure; an empty
	 * array gives an empty result.
	 */
	public int[] addGraphics(Graphic[] g) {
		int[] result = new int[g.length];
		for(int i = 0; i < g.length; i++) {
			result[i] = addGraphic(g[i]);
		}
		return result;
	}

	public Graphic getGraphic(int id) {
		return mMapGraphics.get(id);
	}

	public int[] getGraphicIDs(float sx, float sy, int radius) {
		return JNIMap.get_ids_graphics(mapView.getMapId(), getId(), sx, sy, radius);
	}
	/**
	 * Returns the engine's id of the hit graphic, not a Graphic; selectMarker adds the map lookup.
	 */
	public int getGraphic(double lon, double lat) {
		return JNIMap.select_geometry_graphics(mapView.getMapId(), getId(), lon, lat);
	}

	/**
	 * Key order follows HashMap iteration and is unspecified; the curIndex check keeps writes
	 * inside the array sized from size().
	 */
	public int[] getGraphicIDs() {
		int[] result = new int[mMapGraphics.size()];
		int curIndex = 0;
		Integer key;
		for(Iterator<Integer> it = mMapGraphics.keySet().iterator(); it.hasNext(); ) {
			key = it.next();
			if(curIndex < result.length)
				result[curIndex++] = key.intValue();
		}

		return result;
	}

	public int[] getGraphicIDs(float x, float y, int radius, int flags) {
		return JNIMap.get_ids_graphics(mapView.getMapId(), getId(), x, y, radius, flags);		
	}

	public int getNumberOfGraphics() {
		return mMapGraphics.size();
	}

	/**
	 * Clears the engine's objects first, then the map, so ids callers still hold no longer
	 * resolve.
	 */
	public void removeAll() {
		JNIMap.remove_all_graphics(mapView.getMapId(), getId());
		mMapGraphics.clear();
	}

	/**
	 * An unknown uid returns without touching the engine. A picture-text graphic has its text and
	 * picture objects removed separately, by the ids stored on it; every other type uses its uid.
	 */
	public void removeGraphic(int uid) {
		Graphic g = this.getGraphic(uid);
		if(g == null) {
			return;			
		}

		if(g.getSymbol().getType().equals("PictureTextSymbol")){
			
			int id = g.getTextId();	
			JNIMap.remove_geometry_graphics(mapView.getMapId(), getId(), id, true);
			
			id = g.getPictureId();
			JNIMap.remove_geometry_graphics(mapView.getMapId(), getId(), id, true);
		}else{
			int id = g.getUid();			
			JNIMap.remove_geometry_graphics(mapView.getMapId(), getId(), id, true);
		}

		mMapGraphics.remove(uid);
	}

	/**
	 * Goes straight to the engine without checking the map.
	 */
	public void setGraphicVisible(int uid, boolean visible) {
		JNIMap.set_geometry_visible(mapView.getMapId(), getId(), uid, visible);
	}

	/**
	 * Shows or hides the whole layer in the engine only; the inherited visible field is not
	 * changed.
	 */
	public void setVisible(boolean visible) {
		JNIMap.set_graphic_visible(mapView.getMapId(), getId(), visible);
	}

	/**
	 * Replaces only Java-side attributes; nothing reaches the engine and an unknown id is ignored.
	 */
	public void updateGraphic(int uId, Map<String, Object> attributes) {
		Graphic g = mMapGraphics.get(uId);
		if(g != null) {
			g.setAttributs(attributes);
		}
	}

	public void updateGraphic(int uId, Geometry g) {
		Graphic graphic = mMapGraphics.get(uId);
		if(graphic != null) {

			int	gid = graphic.getUid();
			String type =  graphic.getSymbol().getType();
			// The geometry must be a Point, since it is cast before the type check. Fill and line
			// graphics get it appended as one more vertex; other types are left unchanged.
			Point pGeo = (Point) g;


			if(type.equals("SimpleMarkerSymbol")){

			}else if(type.equals("PictureMarkerSymbol")){

			}else if(type.equals("TextSymbol")){

			}else if(type.equals("SimpleFillSymbol")){
				JNIMap.add_point_to_area_graphics(mapView.getMapId(), getId(), pGeo.getX(), pGeo.getY(), gid);
			}else if(type.equals("SimpleLineSymbol")){
				JNIMap.add_point_to_line_graphics(mapView.getMapId(), getId(), pGeo.getX(), pGeo.getY(), gid);
			}else if(type.equals("SimpleArrowSymbol")){

			}
		}
	}

	public void updateGraphic(int uId, Symbol symbol) {
		Graphic graphic = mMapGraphics.get(uId);
		if(graphic != null) {
			// Keeps the stored geometry, swaps in the new symbol and replaces the old graphic
			// under uId.
			Graphic gNew = new Graphic(graphic.getGeometry(), symbol);
			updateGraphic(uId, gNew);
		}
	}



	/**
	 * The old native graphic (with the text of a picture-text graphic) and map entry are removed
	 * before re-adding, so the new graphic is recorded under whatever id addGraphic returns.
	 */
	public void updateGraphic(int uId, Graphic gNew) {
		Graphic graphic = mMapGraphics.get(uId);
		if(graphic != null) {
			// 删除已有标注
			JNIMap.remove_geometry_graphics(mapView.getMapId(), getId(), uId, false);
			// A picture-text graphic's separate text object is removed by its own text id.
			if(graphic.getSymbol().getType().equals("PictureTextSymbol"))
				JNIMap.remove_geometry_graphics(mapView.getMapId(), getId(), graphic.getTextId(), false);
			// 移除列表
			mMapGraphics.remove(uId);
			// 增加新标注
			gNew.setUid(uId);
			// Setting uId first lets helpers that send g.getUid() pass the old id; addGraphic then
			// replaces the uid with the returned one. If the add fails, the old entry stays out of
			// the map.
			addGraphic(gNew);
			mapView.refresh();
		}
	}

	public void onRotate(int x) {
		Log.i("onRotate", "onRotate");
	}

	/**
	 * Field initializer, so it exists as soon as the layer is constructed, before any add call.
	 */
	GraphicUtil iconFactory = new GraphicUtil(null);
	public void setPicGraphicsAngel(int uid, int angleDegree){
		Graphic graphic = mMapGraphics.get(uid);
		if(graphic != null) {
			// Rotates the picture in the engine, but only for a uid present in the map.
			JNIMap.update_icon_graphic_angel(mapView.getMapId(), this.getId(), uid, angleDegree);
		}
	}

	private Bitmap getScaleBitmap(Bitmap b, int nWidth, int nHeight) {
		// 按图标设置尺寸设置图标大小
		float scale_width = 0.0f;
		// Scales both axes by the ratio for the larger requested side, keeping aspect ratio; e.g.
		// a 100x50 bitmap with nWidth 60, nHeight 30 gets 0.6 and becomes 60x30.
		if(nWidth >= nHeight) {
			scale_width = (nWidth *1.0f) / b.getWidth();
		} else {
			scale_width = (nHeight * 1.0f) / b.getHeight();
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale_width, scale_width);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

		return b;
	}

	public Graphic selectMarker(double lon, double lat) {
		int result = JNIMap.select_geometry_graphics(mapView.getMapId(), getId(), lon, lat);
		// A positive id is resolved through the map; no hit, or an id the map lacks, gives null.
		if(result > 0) {
			return getGraphic(result);
		}
		return null;
	}

	public Graphic selectLine(double lon, double lat) {
		Point geo = new Point(lon,lat);
		// Line picks take screen pixels, so the lon/lat is projected and truncated to int first.
		Point p2 = mapView.translateLonLatToScreen(geo);
		int x_best = (int)p2.getX();
		int y_best = (int)p2.getY();

		int result = JNIMap.select_geometry_graphics_line(mapView.getMapId(), getId(), x_best, y_best);
		if(result > 0) {
			return getGraphic(result);
		}
		return null;
	}

	public Graphic selectArea(double lon, double lat) {
		Point geo = new Point(lon,lat);
		// Same projection and truncation as selectLine, then an area hit test.
		Point p2 = mapView.translateLonLatToScreen(geo);
		int x_best = (int)p2.getX();
		int y_best = (int)p2.getY();

		int result = JNIMap.select_geometry_graphics_area(mapView.getMapId(), getId(), x_best, y_best);
		if(result > 0) {
			return getGraphic(result);
		}
		return null;
	}
}
