/*
 * A ListView with a pull-down refresh header and a tap-to-load footer. While the first row is
 * showing, finger moves resize the header by the distance moved divided by 1.8. On release, a
 * header taller than 60 dp calls onRefresh and holds at 60 dp; otherwise the header collapses.
 * Tapping the visible footer calls onLoadMore. The caller ends each phase with stopRefresh or
 * stopLoadMore, because until then the matching flag blocks another refresh or load.
 */
package cn.sh.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;

/**
 * 下拉刷新、上拉加载更多的列表：第 0 行是刷新头，最后一行是“加载更多”
 */
public class XListView extends ListView {

	// 拉动距离与头部高度的比例
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Release threshold and resting height while refreshing: 60 dp in pixels, e.g. 120 px at
	 * density 2.0.
	 */
	private final int refreshHeight;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private TextView mFooter;
	/**
	 * Raw screen y of the last touch; reset to -1 on any action other than down or move.
	 */
	private float mLastY = -1;
	private boolean mPullLoading, mPullRefreshing, mPullLoadEnable;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Starts collapsed; setHeaderHeight also sets the matching hint text.
		setHeaderHeight(0);
		addHeaderView(header);
		mFooter = (TextView) View.inflate(context, R.layout.xlistview_footer, null);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter);
		// Footer stays hidden until the caller enables loading.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooter.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Clearing the flag first makes setHeaderHeight show the normal hint instead of the
			// loading one.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mPullLoading && mListener != null) {
			// Setting the flag before the callback means taps during loading are ignored.
			mPullLoading = true;
			mFooter.setText(R.string.xlistview_loading);
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights, from pushing up past a closed header, clamp to 0.
		params.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(params);
		// Hint priority is loading while refreshing, then ready above refreshHeight, else the pull
		// hint; exactly at refreshHeight it is still the pull hint.
		mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_loading
				: height > refreshHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Header height before this event; every branch below compares against this value.
		int height = mHeaderContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 90 px downward move grows the header by 50 px (90 / 1.8).
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉时拉出刷新头
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && height > 0) {
				// Without a listener, a pull past the threshold just collapses, so a refresh
				// starts only when something receives onRefresh.
				if (height > refreshHeight && mListener != null) {
					// Flag is set before resizing so that the header shows the loading hint.
					mPullRefreshing = true;
					setHeaderHeight(refreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Events not consumed above still reach ListView, so down and release also drive normal
		// scrolling and item clicks.
		return super.onTouchEvent(ev);
	}
}
