/*
 * Measures an area on a MapView by collecting points into a polygon and a polyline at the same
 * time, drawing a semi-transparent fill, a blue outline and a marker per point all in one graphics
 * layer. The fill and outline graphics are created on the first addGeometry call after a reset and
 * wrap the shared geometries that later calls extend; getCalArea asks the map for the polygon's
 * area.
 */
package cn.renmevik.app;

import android.graphics.Color;

import cn.renmevik.MapView;
import cn.renmevik.geometry.Point;
import cn.renmevik.geometry.Polygon;
import cn.renmevik.geometry.Polyline;
import cn.renmevik.layer.Graphic;
import cn.renmevik.layer.GraphicsLayer;
import cn.renmevik.symbol.PictureMarkerSymbol;
import cn.renmevik.symbol.SimpleFillSymbol;
import cn.renmevik.symbol.SimpleLineSymbol;

import net.zaltavan.app.R;

public class MeasurePolygon {
	private MapView mapView;
	/**
	 * Single layer for markers, fill and outline, so the one removeAll in clear erases everything
	 * drawn.
	 */
	GraphicsLayer gLayer;
	private boolean isFirst = true;
	Polygon polygon;
	Polyline polyline;
	Graphic polygonGraphic,polylineGraphic;
	int polygonId=-1;
	int polylineId=-1;
	int lastID=-1;
	public MeasurePolygon(MapView mapView) {
		this.mapView = mapView;
		gLayer = new GraphicsLayer(mapView);
		mapView.addLayer(gLayer);
		polygon = new Polygon();
		polyline = new Polyline();
	}

	public void addGeometry(Point pt) {
		polygon.addPoint(pt);
		polyline.addPoint(pt);
		if (isFirst) {
			lastID=gLayer.addGraphic(new Graphic(pt, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_dest))));
			isFirst = false;
			polygonGraphic = new Graphic(polygon, new SimpleFillSymbol(Color.argb(150, 255, 204, 0)));
			polygonId= gLayer.addGraphic(polygonGraphic);
			polylineGraphic = new Graphic(polyline, new SimpleLineSymbol(Color.argb(255, 0, 0, 255),2.0f,0,0));
			polylineId= gLayer.addGraphic(polylineGraphic);

		}else{
			// The previous newest marker is switched to the start icon before the new one is added.
			if(lastID!=-1)
			gLayer.updateGraphic(lastID, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_start)));
			lastID=gLayer.addGraphic(new Graphic(pt, new PictureMarkerSymbol(this.mapView.getResources().getDrawable(R.drawable.segment_dest))));
		}
		gLayer.updateGraphic(polygonId, pt);
		gLayer.updateGraphic(polylineId, pt);
	}
	
	/**
	 * Resets the ids and flag so the next point recreates the fill and outline graphics for a
	 * fresh shape.
	 */
	public void clear(){
		gLayer.removeAll();
		isFirst=true;
		polygonId=-1;
		polylineId=-1;
		lastID=-1;
		polygon.clear();
		polyline.clear();
	}

	public double getCalArea(){
		return mapView.getCalArea(polygon);
	}
	
	   
}
