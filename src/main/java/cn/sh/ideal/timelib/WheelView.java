/*
 * Draws a vertical picker of five rows around currentItem from a WheelAdapter, with the middle row
 * bold and framed by two lines. Dragging turns accumulated finger travel into whole-item steps.
 * Every change goes through setCurrentItem, which clamps the index and notifies listeners only
 * when it actually moves.
 */
package cn.sh.ideal.timelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示适配器中当前项及上下各两项，居中的为选中项；上下拖动逐项切换
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	private final int itemHeight;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY, scrolled;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		itemPaint.setTextSize(16 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint.set(itemPaint);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setFakeBoldText(true);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-clamps the old position to the new item count: with currentItem 10 and five items it
		// becomes 4, and listeners fire.
		setCurrentItem(currentItem);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围的位置取最近的一项 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or no items, count - 1 is -1, and the clamp yields 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is fixed at five rows; at density 2 that is 5 × 72 = 360 pixels.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float x = getWidth() / 2f;
		int middle = VISIBLE_ITEMS / 2;
		canvas.drawLine(0, itemHeight * middle, getWidth(), itemHeight * middle, itemPaint);
		canvas.drawLine(0, itemHeight * (middle + 1), getWidth(), itemHeight * (middle + 1), itemPaint);
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			// Row i shows item currentItem - 2 + i, so near either end the rows past the list stay
			// blank.
			int index = currentItem - middle + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				// ascent is negative, so this baseline centers the text inside row i.
				float y = itemHeight * i + (itemHeight - itemPaint.ascent() - itemPaint.descent()) / 2f;
				canvas.drawText(adapter.getItem(index), x, y, i == middle ? centerPaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指上移一项的高度，选中下一项
			scrolled += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero and the remainder is kept: with 72-pixel rows, 150
			// pixels upward gives 2 steps and leaves 6, while dragging down gives negative steps.
			int steps = (int) (scrolled / itemHeight);
			if (steps != 0) {
				scrolled -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		}
		// Returning true keeps the move events coming after the down event.
		return true;
	}
}
