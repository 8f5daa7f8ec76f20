/*
 * Abstract base activity that wraps each screen's own layout in a shared frame. The frame has a
 * header that can hold a title bar, and a content area. The isNeedRefresh and isAddViewToSV hooks
 * decide whether the screen sits inside a pull-to-refresh view, a scroll view, both or neither.
 * onCreate drives a fixed order: build the frame from getContentView, hand the content area to
 * initView, call setListener, then start the first load through onRefresh. Refresh and load-more
 * gestures reach getData through onRefresh and onLoadMore, which record in isRefresh which kind of
 * load is running. The click and setTitle helpers forward to the title bar and do nothing when it
 * was not created.
 */
package cn.sh.ideal.comm;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.util.GetViewUtils;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;

public abstract class BaseAct extends AppAct implements IBaseAct {
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 界面顶部的标题根布局 **/
	private ViewGroup headView;
	/** 标题栏 **/
	TitleLayout titleLayout;
	// base 标题的TitleLayout ,标题的底部
	private ViewGroup titleBottomLayout;
	/** 滑动控件就是自己的xml **/
	private ViewGroup containerView;
	/** 基类的base_content_layout **/
	private ViewGroup rootView;
	/** 底部的布局 **/
	private ViewGroup baseBootomLayout;
	/** 如果需要刷新或者上拉加载更多的操作,是刷新的ScrollViiew **/
	public XRefreshView xRefreshView;
	/** 实际是否完成刷新,也就是操作结果是刷新还是加载更多 **/
	public boolean isRefresh = true;
	// ScrollView实际终于加到了自己的xml上了
	private XScrollView xScrollView;
	/**
	 * Default left-button action: finishes this activity; it is also used whenever a null listener
	 * is passed to clickBack.
	 */
	public View.OnClickListener backListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: the frame and containerView are built here, so initView below receives a
		// populated container. A getContentView of 0 skips building, leaving containerView,
		// titleLayout and xRefreshView null.
		BaseSetContentView(getContentView());
		getTitles();
		
		initView(containerView , savedInstanceState);
		setListener();
		onRefresh();
		
	}

	public void BaseSetContentView(int layoutResID){
		if (layoutResID != 0) {
			setContentView(layoutResID);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the root's XML layout params, which is why the View
		// overload supplies MATCH_PARENT in both directions.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * 把自定义的view加到头的下发
	 */
	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (view != null) {
			// Building the frame first sets xRefreshView and titleLayout, which initBaseListener
			// needs; in the reverse order no listeners would be attached.
			initBaseView(view, params);
			initBaseListener();
		} else {
			try {
				throw new NullPointerException("View is Null Exception!");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 是否需要下拉刷新,上拉加载更多
	 * 
	 * @param view
	 * @param params
	 */
	private void initBaseView(View view, ViewGroup.LayoutParams params) {
		// Example: isNeedRefresh true and isAddViewToSV false gives rootView > contentView >
		// XRefreshView > screen view; with both true, an XScrollView sits between the refresh view
		// and the screen view.
		rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.base_content_layout, null);
		containerView = (ViewGroup) rootView.findViewById(R.id.contentView);
		headView = (ViewGroup) rootView.findViewById(R.id.title_layout);
		// AppAct's default showTitleBar is true, so the bar is built unless a subclass overrides
		// it; otherwise titleLayout stays null.
		if (showTitleBar()) {
			titleLayout = (TitleLayout) getLayoutInflater().inflate(R.layout.a_title_bar_layout, null);
			titleLayout.setTitle(getTitles());
			headView.addView(titleLayout);
		}
		if (isNeedRefresh()) {
			xRefreshView = (XRefreshView) getLayoutInflater().inflate(R.layout.xrefreshview_layout, null);
			containerView.addView(xRefreshView);
			if (isAddViewToSV()) {
				if (xRefreshView != null) {
					xScrollView = (XScrollView) getLayoutInflater().inflate(R.layout.xscrollview_layout, null);
					xRefreshView.addView(xScrollView);
					xScrollView.addView(view, params);
				}
			} else {
				xRefreshView.addView(view, params);
			}
		} else {
			if (isAddViewToSV()) {
				xScrollView = (XScrollView) getLayoutInflater().inflate(R.layout.xscrollview_layout, null);
				containerView.addView(xScrollView);
				xScrollView.addView(view, params);
			} else {
				containerView.addView(view, params);
			}
		}
		// Calls the superclass version because the overridden setContentView(View) would wrap
		// rootView in another frame.
		super.setContentView(rootView);
		
		// Receives containerView, not rootView, so the header views are outside what it is given.
		GetViewUtils.parseAnnotations(this, containerView);
	}

	protected void initBaseListener() {
		if (xRefreshView != null) {
			// Pull and load-more gestures call this activity's onRefresh and onLoadMore, which set
			// isRefresh before calling getData.
			xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
				@Override
				public void onRefresh() {
					super.onRefresh();
					BaseAct.this.onRefresh();
				}

				@Override
				public void onLoadMore(boolean isSilence) {
					super.onLoadMore(isSilence);
					BaseAct.this.onLoadMore();
				}
			});
		}

		if (titleLayout != null) {
			titleLayout.clickBack_iv(backListenr);
		}

	}

	public void setSubTtitle(Object titles) {
		if (titleLayout != null) {
			titleLayout.setSubTitle(titles);
		}
	}

	/**
	 * Both completion methods do nothing when isNeedRefresh was false at creation, since
	 * xRefreshView is then null.
	 */
	public void onRefreshComplete() {
		if (xRefreshView != null) {
			xRefreshView.stopRefresh();
		}
	}

	public void onLoadMoreComplete() {
		if (xRefreshView != null) {
			xRefreshView.stopLoadMore();
		}
	}

	public void setIsCanRefresh(boolean isCan) {
		if (xRefreshView != null) {
			xRefreshView.setPullRefreshEnable(isCan);
		}
	}

	public void setIsCanLoadMore(boolean isCan) {
		if (xRefreshView != null) {
			xRefreshView.setPullLoadEnable(isCan);
		}
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// isRefresh is set before getData so that code running after the request can tell a
		// refresh (true) from a load-more (false).
		isRefresh = true;
		getData(true);
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		isRefresh = false;
		getData(false);
	}

	@Override
	public void setTitle(int res) {
		// Resolves the string and routes it through setTitle(CharSequence), so the custom title
		// bar is updated as well as the window title.
		setTitle(getString(res));
		super.setTitle(res);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleLayout != null) {
			titleLayout.setTitle(title);
		}
		super.setTitle(title);
	}

	/**
	 * 重新定义标题根布局
	 * 
	 * @param resID
	 *            重新定义标题的布局ResID
	 * @return
	 */
	public View resetTitleLayout(int resID) {
		// Replaces the title bar at index 0; with the title bar turned off there is none.
		if (headView.getChildCount() > 0) {
			headView.removeViewAt(0);
		}
		View view = getLayoutInflater().inflate(resID, headView, false);
		headView.addView(view, 0);
		return view;
	}

	public View addViewToBottom(int resId) {
		return null;
	}

	/**
	 * ALeftRB
	 */
	public void clickBack(View.OnClickListener listener){
		// 0 is View.VISIBLE, so this shows the left icon with the given listener.
		clickBack(0, listener);
	}
	
	/**
	 * ALeftRB
	 */
	public void clickBack(int visibility){
		clickBack(visibility, backListenr);
	}
	/**
	 * 此方法是用来删减左侧的图标和事件,一般情况下该图标只当做后退功能 第一个什么时候用呢 当你需要在用一个按钮的时候 img不显示时 如果不需要改变监听只传第一个参数即可
	 * 
	 * @param visibility
	 */
	public void clickBack(int visibility, View.OnClickListener listener) {
		if (titleLayout != null) {
			// A null listener falls back to backListenr, so the button still finishes the
			// activity; the visibility goes to the same title bar method that clickLeft_iv uses.
			if (listener == null) {
				listener = backListenr;
			}
			titleLayout.clickLeft_iv(visibility, listener);
		}
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	/**
	 * ALeftRL
	 */
	public void clickLeft_iv(int resID, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickLeft_iv(resID, listener);
		}
	}

	/**
	 * ALR
	 */
	public void clickRight_iv(int resID, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickRight_iv(resID, listener);
		}
	}
	/**
	 * AR2
	 */
	public TitleLayout clickRight_2tv(String rightText1, String rightText2,TitltClick click) {
		if (titleLayout != null) {
			titleLayout.clickRight_2tv(rightText1, rightText2, click);
		}
		// Returns null when no title bar was built, so callers chaining on the result need a null
		// check.
		return titleLayout;
	}
	
	/**
	 * ALDAndr
	 */
	public void clickLeft_tv(int textResID, View.OnClickListener listener) {
		clickLeft_tv(getString(textResID), listener);
	}

	/**
	 * ALDAndr
	 */
	public void clickLeft_tv(String text, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickLeft_tv(text, listener);
		}
	}

	/**
	 * 最好的就是同一个activity使用同一种规则
	 * void
	 */
	public void clickRight_tv(int textResID, View.OnClickListener listener) {
		clickRight_tv(getString(textResID), listener);
	}

	/**
	 * 最好的就是同一个activity使用同一种规则
	 * 
	 * @param text
	 * @param listener
	 *            void
	 */
	public void clickRight_tv(String text, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickRight_tv(text, listener);
		}
	}

	/**
	 * ALiv 左右按钮都出图像
	 * 
	 * @param leftIvId
	 * @param rightIvId
	 * @param click
	 */
	public void clickLeftAndRight_iv(int leftIvId, int rightIvId, TitltClick click) {
		if (titleLayout != null) {
			titleLayout.clickLeftAndRight_iv(leftIvId, rightIvId, click);
		}
	}
	
	
	/**
	 * ALLDAndr
	 */
	public void clickRight(int left, String right, TitltClick click) {
		if (titleLayout != null) {
			titleLayout.clickRight(left, right, click);
		}
	}

	/**
	 * ALDAndr
	 */
	public void clickLeft_iv_right_tv(int leftIvId, int rightTextId, TitltClick click) {		
		clickLeft_iv_right_tv(leftIvId, getString(rightTextId), click);
	}

	/**
	 * ALDAndr
	 */
	public void clickLeft_iv_right_tv(int leftIvId, String right, TitltClick click) {
		if (titleLayout != null) {
			titleLayout.clickLeft_iv_right_tv(leftIvId, right, click);
		}
	}
	

	/**
	 * ALinterLI
	 */
	public void clickRightLeft_iv(int rightIvId, int leftIvId, TitltClick click) {
		if (titleLayout != null) {
			titleLayout.clickRightLeft_iv(rightIvId, leftIvId, click);
		}
	}
}
