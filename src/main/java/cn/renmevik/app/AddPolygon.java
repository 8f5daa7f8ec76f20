/*
 * Builds a polygon on a MapView point by point, with a semi-transparent fill in one graphics layer
 * and a marker per point in a second layer. addGeometry appends to the shared Polygon and creates
 * the fill graphic on the first call; clear and clearMark reset the state so the next point starts
 * a new shape.
 */
package cn.renmevik.app;

import android.graphics.Color;

import cn.renmevik.MapView;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polygon;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.SimpleFillSymbol;

import net.zaltavan.app.R;

public class AddPolygon {
	private MapView mapView;
	/**
	 * gLayer holds the fill graphic; gMarkLayer, added to the map after it, holds the point
	 * markers.
	 */
	GraphicsLayer gLayer,gMarkLayer;
	private boolean isFirst = true;
	Polygon polygon;
	Graphic polygonGraphic,polylineGraphic;
	int polygonId=-1;
	int polylineId=-1;
	/**
	 * Id of the newest marker in gMarkLayer, or -1 when none has been added since the last reset.
	 */
	int lastID=-1;
	public AddPolygon(MapView mapView) {
		this.mapView = mapView;
		gLayer = new GraphicsLayer(mapView);
		mapView.addLayer(gLayer);
		polygon = new Polygon();
		gMarkLayer = new GraphicsLayer(mapView);
		mapView.addLayer(gMarkLayer);
	}

	public void addGeometry(Point pt) {
		polygon.addPoint(pt);
		if (isFirst) {
			lastID=gMarkLayer.addGraphic(new Graphic(pt, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_dest))));
			isFirst = false;
			polygonGraphic = new Graphic(polygon, new SimpleFillSymbol(Color
					.argb(150, 255, 204, 0)));
			polygonId= gLayer.addGraphic(polygonGraphic);

		}else{
			// The previous newest marker is switched to the start icon so only the latest point
			// shows the destination icon.
			if(lastID!=-1)
			gMarkLayer.updateGraphic(lastID, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_start)));
			lastID=gMarkLayer.addGraphic(new Graphic(pt, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_dest))));
		}
		gLayer.updateGraphic(polygonId, pt);
		gLayer.updateGraphic(polylineId, pt);
	}
	
	public void clear(){
		gLayer.removeAll();
		gMarkLayer.removeAll();
		isFirst=true;
		polygonId=-1;
		polylineId=-1;
		lastID=-1;
		polygon.clear();
	}
	/**
	 * Removes only the markers; the fill graphic stays in gLayer, but the reset points and ids
	 * make the next addGeometry create a new one.
	 */
	public void clearMark() {
		gMarkLayer.removeAll();
		isFirst=true;
		polygonId=-1;
		polylineId=-1;
		lastID=-1;
		polygon.clear();
	}
	public double getCalArea(){
		return mapView.getCalArea(polygon);
	}

	Graphic selectArea(double x, double y) {
		return gLayer.selectArea(x, y);
	}
	
	void remove(int id){
		gLayer.removeGraphic(id);
	}
}
