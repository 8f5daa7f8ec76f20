/*
 * Collects points one at a time into a single polyline on its own graphics layer, drawing a blue
 * line and a marker at each point, and reports the line's total length. Each addGeometry call
 * depends on the isFirst, lastID and polylineId state left by the calls before it, until clear
 * resets that state.
 */
package cn.renmevik.app;

import android.graphics.Color;

import cn.renmevik.MapUtil;
import cn.renmevik.MapView;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polyline;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.SimpleLineSymbol;

import net.zaltavan.app.R;

public class MeasurePolyline {
	private MapView mapView;
	GraphicsLayer gLayer;
	private boolean isFirst = true;
	int polylineId = -1;
	int lastID = -1;
	Polyline polyline;
	Graphic polylineGraphic;
	public MeasurePolyline(MapView mapView) {
		this.mapView = mapView;
		gLayer = new GraphicsLayer(mapView);
		mapView.addLayer(gLayer);

		polyline = new Polyline();
	}

	public void addGeometry(Point point) {
		polyline.addPoint(point);
		if (isFirst) {
			// The first point creates both the end marker and the line graphic. Later calls reuse
			// polylineId to update that same line instead of adding a new one.
			lastID = gLayer.addGraphic(new Graphic(point, new PictureMarkerSymbol(
					mapView.getResources().getDrawable(R.drawable.segment_dest))));
			isFirst = false;
			polylineGraphic = new Graphic(polyline, new SimpleLineSymbol(
					Color.argb(255, 0, 0, 255), 2, 0, 0));
			polylineId = gLayer.addGraphic(polylineGraphic);
		} else {
			// Before the new end marker is added, the previous end marker is switched to the start
			// icon.
			if (lastID != -1) {
				gLayer.updateGraphic(lastID, new PictureMarkerSymbol(
						mapView.getResources().getDrawable(R.drawable.segment_start)));
			}
			lastID = gLayer.addGraphic(new Graphic(point,
					new PictureMarkerSymbol(mapView.getResources().getDrawable(R.drawable.segment_dest))));
		}
		gLayer.updateGraphic(polylineId, point);
	}

	public void clear() {
		gLayer.removeAll();
		isFirst = true;
		polylineId = -1;
		lastID = -1;
		// The same Polyline object is emptied rather than replaced, so the next first call wraps
		// it in a fresh line graphic.
		polyline.clear();
	}

	public double getCalDis() {
		double dis = 0;
		int size = polyline.getPointCount();
		// Adds up the length between each consecutive pair of points, so zero or one point yields
		// 0.
		for (int i = 0; i < size - 1; i++) {
			dis += MapUtil.getInstance().CalLength(polyline.getPoint(i), polyline.getPoint(i + 1));
		}
		// truncate to three decimal places
		dis *= 1000;
		// Example: 1.23456 becomes 1234.56, then 1234, then 1.234.
		dis = (int)dis;
		dis /= 1000;
		return dis;
	}
}
