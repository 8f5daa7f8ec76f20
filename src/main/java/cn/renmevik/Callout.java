/*
 * Shows a map callout: a LinearLayout with a nine-patch background that setConent adds to the
 * MapView and that dismiss hides. refresh places it above the screen point of the coordinate given
 * to setCoordinate, and it has no effect until a non-null point has been set.
 */
package cn.renmevik;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renmevik.geometry.Point;

/**
 * 弹出气泡
 * 
 */
public class Callout {

	private Context context;

	private LinearLayout parent;

	private MapView mapView;

	private Point pCoordinate;

	public Callout(MapView mapView) {
		super();
		this.mapView = mapView;
		this.context = mapView.getContext();

		parent = new LinearLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(params);

		Drawable drawable = null;
		try {
			drawable = NinePatchUtils.decodeDrawableFromAsset(context,
					"popup_pointer_button_normal.9.png");
		} catch (Exception e) {

			e.printStackTrace();
		}

		parent.setBackgroundDrawable(drawable);

	}

	/**
	 * 如果已设置坐标，则按坐标刷新气泡显示的位置
	 */
	public void refresh() {

		if (pCoordinate==null) {
			return;
		}

		Point point = mapView.translateLonLatToScreen(pCoordinate);

		parent.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int width = parent.getMeasuredWidth();
		int height = parent.getMeasuredHeight();

		// Centres the bubble horizontally on the point with its bottom edge on it; a point at
		// (200, 300) with a 100×40 measure gives bounds (150, 260, 250, 300).
		parent.layout((int) point.getX() - width / 2, (int) point.getY()
				- height, (int) point.getX() + width / 2, (int) point.getY());

        parent.bringToFront();
		
	}

	public void setConent(View content){
		parent.removeAllViews();
		// Removing before adding keeps the bubble attached to mapView only once when its content
		// is replaced.
		mapView.removeView(parent);
		parent.addView(content);
		mapView.addView(parent);
		
		if(!parent.isShown()){
			parent.setVisibility(View.VISIBLE);
		}

		mapView.requestLayout();

	}
	
	public void setCoordinate(Point p){
		this.pCoordinate = p;
	}

	
	public void dismiss(){
		if(parent.isShown()){
			parent.setVisibility(View.INVISIBLE);
		}
	}

}
