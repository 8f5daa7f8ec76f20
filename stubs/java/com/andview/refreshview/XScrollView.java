/*
 * Stand-in for XRefreshView's XScrollView (com.andview.refreshview, not served): a ScrollView that
 * asks its XRefreshView for a load-more when it is scrolled to its end.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t > oldt && !canScrollVertically(1) && getParent() instanceof XRefreshView) {
			((XRefreshView) getParent()).startLoadMore();
		}
	}
}
