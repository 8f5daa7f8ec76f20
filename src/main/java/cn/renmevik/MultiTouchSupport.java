/*
 * Turns a two-finger touch into zoom and rotation callbacks. The second finger down records the
 * starting distance and line angle, and each move reports the distance relative to that start and
 * the change in angle. A finger lifting ends the gesture. Only pointers 0 and 1 are measured.
 * State persists between calls, so every event of a gesture must reach the same instance in order.
 */
package cn.renmevik;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 两指手势：缩放比（两指距离 / 起始距离）与旋转角（两指连线相对起始的角度，度）。
 * 单指按下时 isScroll 为 true，第二指按下后为 false，直到下一次单指按下。
 */
public class MultiTouchSupport {

	/**
	 * For each gesture, init, zoom start and rotate start fire on second finger down, zooming and
	 * rotating fire on every move, and zoom end and rotate end fire on pointer up.
	 */
	public interface MultiTouchZoomListener {
		void onGestureInit(float x1, float y1, float x2, float y2);

		void onZoomStarted(float distance, PointF centerPoint);

		void onZooming(float distance, float relativeToStart);

		void onZoomEnded(float distance, float relativeToStart);

		void onRotateStart(int angle);

		void onRotating(int angle);

		void onRotateEnd(int angle);
	}

	/**
	 * Set true by a first finger going down and false by a second finger going down.
	 */
	public boolean isScroll = true;

	private final MultiTouchZoomListener listener;
	/**
	 * Set on second finger down and cleared on pointer up, so moves outside a started gesture
	 * report nothing.
	 */
	private boolean inZoomMode = false;
	private float startDistance;
	private double startAngle;
	/**
	 * Last reported scale, which is handed again to onZoomEnded.
	 */
	private float relative = 1f;
	private int angle = 0;

	public MultiTouchSupport(Context context, MultiTouchZoomListener listener) {
		this.listener = listener;
	}

	/**
	 * @return 是否作为两指手势处理了该事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A first finger resets scroll mode, and returning false leaves single-finger events to
		// the caller.
		if (action == MotionEvent.ACTION_DOWN) {
			isScroll = true;
			return false;
		}
		if (event.getPointerCount() < 2) {
			return false;
		}
		float x1 = event.getX(0), y1 = event.getY(0), x2 = event.getX(1), y2 = event.getY(1);
		float distance = (float) Math.hypot(x2 - x1, y2 - y1);
		// Angle of the line from pointer 0 to pointer 1 in degrees, in the range -180 to 180 that
		// atan2 gives.
		double lineAngle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			isScroll = false;
			inZoomMode = true;
			startDistance = distance;
			startAngle = lineAngle;
			relative = 1f;
			angle = 0;
			listener.onGestureInit(x1, y1, x2, y2);
			listener.onZoomStarted(distance, new PointF((x1 + x2) / 2, (y1 + y2) / 2));
			// Rotation always starts at 0 because the start angle was just taken from this same
			// line.
			listener.onRotateStart(0);
		} else if (action == MotionEvent.ACTION_MOVE && inZoomMode) {
			// Example: fingers 100 px apart at start and 150 px now give 1.5, and a zero start
			// distance reports 1 instead of dividing by zero.
			relative = startDistance == 0 ? 1f : distance / startDistance;
			listener.onZooming(distance, relative);
			// Example: a start line at 10 degrees and a current line at 40.4 degrees give 30 after
			// rounding.
			angle = (int) Math.round(lineAngle - startAngle);
			listener.onRotating(angle);
		} else if (action == MotionEvent.ACTION_POINTER_UP && inZoomMode) {
			inZoomMode = false;
			listener.onZoomEnded(distance, relative);
			listener.onRotateEnd(angle);
		}
		// Any event with two or more pointers counts as handled, even a move before a gesture
		// started.
		return true;
	}
}
