/*
 * Pairs an Android View with a lon/lat point and an optional second coordinate point, giving each
 * instance an id from a static counter.
 */
package cn.renmevik.layer;

import android.view.View;

import cn.renmevik.geometry.Point;

/** 自定义画布叠加在地图上
 *
 *
 */
public class ViewLayer {
	/**
	 * Shared by all instances and bumped on each construction, so ids start at 1; setId can
	 * override and nothing checks duplicates.
	 */
	private static int ID = 0;
	private View popuView; 
	private int id = 0;
	private Point pLonLat ; //经纬度点
	private Point pCoodinate ;
	
	public ViewLayer() {
		id = ++ID;
	}
	
	public ViewLayer(View popuView,Point pLonLat,Point pCoodinate) {
		this.popuView = popuView;
		this.pLonLat = pLonLat;
		this.pCoodinate =pCoodinate;
		id = ++ID;
	}
	public ViewLayer(View popuView,Point p) {
		this.popuView = popuView;
		this.pLonLat = p;
		id = ++ID;
	}
	
	public View getPopuView() {
		return popuView;
	}
	public void setPopuView(View popuView) {
		this.popuView = popuView;
	}
	
	public Point getpLonLat() {
		return pLonLat;
	}
	public void setpLonLat(Point pLonLat) {
		this.pLonLat = pLonLat;
	}
	public Point getpCoodinate() {
		return pCoodinate;
	}
	public void setpCoodinate(Point pCoodinate) {
		this.pCoodinate = pCoodinate;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
