/*
 * Stand-in for XRefreshView (com.andview.refreshview, not served): a vertical layout around one
 * content view. A pull down while the content is at its top starts a refresh, a pull up at its
 * bottom (or an XScrollView scrolled to its end) starts a load-more; a line of text shows each
 * until stopRefresh()/stopLoadMore(). Only the members the app calls.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRefreshView extends LinearLayout {

	public interface XRefreshViewListener {
		void onRefresh();

		void onLoadMore(boolean isSilence);
	}

	public static class SimpleXRefreshListener implements XRefreshViewListener {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore(boolean isSilence) {
		}
	}

	private final TextView header, footer;
	private final int slop;
	private XRefreshViewListener listener;
	private boolean pullRefreshEnable = true, pullLoadEnable = true, refreshing, loading;
	private View content;
	private float downY;
	private boolean dragging;

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = state(context, "正在刷新…");
		footer = state(context, "正在加载…");
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView state(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(android.view.Gravity.CENTER);
		view.setPadding(0, 16, 0, 16);
		view.setVisibility(GONE);
		return view;
	}

	/** The content goes between the refresh and the load-more line and takes the space left. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		content = child;
		super.addView(child, getChildCount() - 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void setXRefreshViewListener(XRefreshViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setVisibility(GONE);
	}

	void startRefresh() {
		if (pullRefreshEnable && !refreshing && !loading) {
			refreshing = true;
			header.setVisibility(VISIBLE);
			if (listener != null) {
				listener.onRefresh();
			}
		}
	}

	void startLoadMore() {
		if (pullLoadEnable && !refreshing && !loading) {
			loading = true;
			footer.setVisibility(VISIBLE);
			if (listener != null) {
				listener.onLoadMore(false);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			dragging = pulled(ev.getY() - downY) != 0;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int pull = pulled(ev.getY() - downY);
			if (pull > 0) {
				startRefresh();
			} else if (pull < 0) {
				startLoadMore();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	/** 1 for a pull down at the content's top, -1 for a pull up at its bottom, else 0. */
	private int pulled(float dy) {
		if (dy > slop && (content == null || !content.canScrollVertically(-1))) {
			return 1;
		}
		if (dy < -slop && (content == null || !content.canScrollVertically(1))) {
			return -1;
		}
		return 0;
	}
}
