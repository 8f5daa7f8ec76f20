/*
 * Builds a blue polyline on a MapView from points passed to addGeometry, with the line in one
 * graphics layer and a marker per point in a second, and sums its length. The line graphic is
 * created on the first addGeometry call after a reset and wraps the shared Polyline, which later
 * calls extend.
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

public class AddPolyline {
	private MapView mapView;
	GraphicsLayer gLayer,gMarkLayer;
	private boolean isFirst = true;
	Polyline polyline;
	Graphic polylineGraphic;
	int polylineId=-1;
	int lastID=-1;
	public AddPolyline(MapView mapView) {
		this.mapView = mapView;
		gLayer = new GraphicsLayer(mapView);
		mapView.addLayer(gLayer);
		polyline = new Polyline();
		gMarkLayer = new GraphicsLayer(mapView);
		mapView.addLayer(gMarkLayer);
	}

	public void addGeometry(Point pt) {
		polyline.addPoint(pt);
		if (isFirst) {
			lastID=gMarkLayer.addGraphic(new Graphic(pt, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_dest))));
			isFirst = false;
			polylineGraphic = new Graphic(polyline, new SimpleLineSymbol(Color.argb(255, 0, 0, 255),2.0f,0,0));
			
			polylineId= gLayer.addGraphic(polylineGraphic);

		}else{
			// The earlier newest marker switches to the start icon, so only the latest point
			// carries the destination icon.
			if(lastID!=-1)
			gMarkLayer.updateGraphic(lastID, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_start)));
			lastID=gMarkLayer.addGraphic(new Graphic(pt, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_dest))));
		}
		gLayer.updateGraphic(polylineId, pt);
	}
	
	public void clear(){
		gLayer.removeAll();
		gMarkLayer.removeAll();
		isFirst=true;
		polylineId=-1;
		lastID=-1;
		polyline.clear();
	}
	
	public void clearMark() {
		gMarkLayer.removeAll();
		isFirst=true;
		polylineId=-1;
		lastID=-1;
		polyline.clear();
	}

	/**
	 * Sums the length of each segment between consecutive points, so fewer than two points give 0.
	 */
	public double getCalDis(){
		double ret=0;
		
		int count = polyline.getPointCount();
		for(int i=0;i<count-1;i++){
			ret+=MapUtil.getInstance().CalLength(polyline.getPoint(i), polyline.getPoint(i+1));
		}
		
		// Truncates rather than rounds to three decimals: 1.23456 becomes 1234.56, then 1234, then
		// 1.234.
		ret = (double) ((int)(ret*1000))/1000;
		
		return ret;		
	}
	Graphic selectLine(double x, double y) {
		return gLayer.selectLine(x, y);
	}
	
	void remove(int id){
		gLayer.removeGraphic(id);
	}
	
   
}
