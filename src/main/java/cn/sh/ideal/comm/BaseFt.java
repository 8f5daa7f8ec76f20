/*
 * Abstract base fragment that builds the same header-plus-content frame as BaseAct, but inside
 * onCreateView. It keeps that frame in rootView, so later view creations reuse it instead of
 * rebuilding. On the first build, setContentView places the subclass layout, optionally inside a
 * pull-to-refresh view and/or a scroll view, then runs initBaseListener, initView, setListener and
 * getData in that order. The title bar is created only if showTitleBar returns true or getTitles
 * returns non-null; otherwise every title helper does nothing. The completion methods stop the
 * refresh view's refresh and load-more states.
 */
package cn.sh.ideal.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.util.GetViewUtils;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;

public abstract class BaseFt extends AppFt implements IBaseAct {
	/** 界面顶部的标题根布局 **/
	ViewGroup headView;
	/** 标题栏 **/
	public TitleLayout titleLayout;
	/** 滑动控件就是自己的xml **/
	ViewGroup containerView;
	/** 基类的base_content_layout **/
	ViewGroup rootView;
	/** 如果需要刷新或者上拉加载更多的操作,是刷新的ScrollViiew **/
	public XRefreshView xRefreshView;
	private boolean isShowLoadingView = true;
	/** 实际是否完成刷新,也就是操作结果是刷新还是加载更多 **/
	public boolean isRefresh = true;
	/** 是否加载更多 **/
	private boolean isMoreData;
	// ScrollView实际终于加到了自己的xml上了
	private XScrollView xScrollView;
	protected View mStatusBarView;
	/**
	 * Finishes the host activity; it is the fallback for null listeners in clickBack_iv.
	 */
	public View.OnClickListener backListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	/**
	 * Kept from onCreateView so that setContentView, which runs inside that call, can hand it to
	 * initView.
	 */
	private Bundle savedInstanceState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored before building, because setContentView below reads this field instead of taking
		// the bundle as a parameter.
		this.savedInstanceState = savedInstanceState;
		// Called for AppFt's side effects (start time, fresh bundle and intent); the view it
		// returns is not used.
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView survives as long as the fragment instance does, so initView, setListener and
		// the first getData run only on the first view creation.
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(R.layout.base_content_layout, null);
			containerView = (ViewGroup) rootView.findViewById(R.id.contentView);
			headView = (ViewGroup) rootView.findViewById(R.id.title_layout);
			BaseSetContentView(getContentView());
		} else {
			// A view can have only one parent, so the cached frame is removed from the container
			// it was last attached to before it is returned again; addView would otherwise throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	public void BaseSetContentView(int layoutResID){
		if (layoutResID != 0) {
			setContentView(layoutResID);
		}
	}
	
	/**
	 * 需要传入布局ID
	 * 
	 * @param layoutResID
	 */
	public void setContentView(int layoutResID) {
		setContentView(getActivity().getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * 需要配置标题返回getTitles并重写即可
	 * 
	 * @param view
	 */
	public void setContentView(View view) {
		/** 处理是否显示 **/
		if (showTitleBar() || getTitles() != null) {
			// AppFt's default showTitleBar is false and the default getTitles is null, so the bar
			// appears only when a subclass overrides one of them.
			titleLayout = (TitleLayout) LayoutInflater.from(getActivity()).inflate(R.layout.a_title_bar_layout, null);
			titleLayout.setTitle(getTitles());
			headView.addView(titleLayout);
		}

		/** 是否需要刷新Refresh */
		if (isNeedRefresh()) {
			xRefreshView = (XRefreshView) LayoutInflater.from(getActivity()).inflate(R.layout.xrefreshview_layout, null);
			containerView.addView(xRefreshView);
			if (isAddViewToSV()) {
				if (xRefreshView != null) {
					xScrollView = (XScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.xscrollview_layout, null);
					// Unlike BaseAct, the screen view is added without explicit layout params, so
					// it gets whatever defaults the parent's addView assigns.
					xScrollView.addView(view);
					xRefreshView.addView(xScrollView);
				}
			} else {
				xRefreshView.addView(view);
			}
		} else {
			if (isAddViewToSV()) {
				xScrollView = (XScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.xscrollview_layout, null);
				xScrollView.addView(view);
				containerView.addView(xScrollView);
			} else {
				containerView.addView(view);
			}
		}

		// Receives rootView with the header included, whereas BaseAct passes only the content
		// container.
		GetViewUtils.parseAnnotations(this, rootView);

		/** 初始化空间及控件 **/
		initBaseListener();
		getTitles();
		initView(rootView, savedInstanceState);
		setListener();
		// isRefresh starts true, so the first load asks for a refresh without going through
		// onRefresh.
		getData(isRefresh);
	}

	/**
	 * 初始化XRefreshView的监听
	 */
	protected void initBaseListener() {
		if (xRefreshView != null) {
			xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
				@Override
				public void onRefresh() {
					super.onRefresh();
					BaseFt.this.onRefresh();
				}

				@Override
				public void onLoadMore(boolean isSilence) {
					super.onLoadMore(isSilence);
					BaseFt.this.onLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// Set before getData so that code running after the request can tell a refresh from a
		// load-more.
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
	public void onDestroy() {
		super.onDestroy();
	}

	public void setTitle(int res) {
		setTitle(getString(res));
	}

	public void setTitle(CharSequence title) {
		if (titleLayout != null) {
			titleLayout.setTitle(title);
		}
	}

	public void setTitleImageResource(int res) {
		if (titleLayout != null) {
			titleLayout.setTitleImageResource(res);
		}
	}

	/**
	 * RB
	 */
	public void clickBack_iv(View.OnClickListener listener) {
		// 0 is View.VISIBLE, so this shows the back icon with the given listener.
		clickBack_iv(0, listener);
	}

	/**
	 * RB
	 */
	public void clickBack_iv(int visibility) {
		clickBack_iv(visibility, backListenr);
	}

	/**
	 * RB
	 */
	public void hideBack_iv() {
		if (titleLayout != null) {
			titleLayout.hideBack_iv();
		}
	}

	/**
	 * RB
	 */
	public void clickBack_iv(int visibility, View.OnClickListener listener) {
		if (titleLayout != null) {
			if (listener == null) {
				listener = backListenr;
			}
			// This int overload goes to the title bar's clickLeft_iv, while the boolean overload
			// below goes to its clickBack_iv.
			titleLayout.clickLeft_iv(visibility, listener);
		}
	}

	public void clickBack_iv(boolean visibility, View.OnClickListener listener) {
		if (titleLayout != null) {
			if (listener == null) {
				listener = backListenr;
			}
			titleLayout.clickBack_iv(visibility, listener);
		}
	}

	/**
	 * RL
	 */
	public void clickLeft_iv(int resID, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickLeft_iv(resID, listener);
		}
	}

	/**
	 * RR
	 */
	public void clickRight_iv(int resID, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickRight_iv(resID, listener);
		}
	}
	

	public void clickRight_iv(int resID, boolean visible, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickRight_iv(resID, visible, listener);
		}
	}

	/**
	 * RLDR
	 */
	public void clickLeft_tv(int textResID, View.OnClickListener listener) {
		clickLeft_tv(getString(textResID), listener);
	}

	/**
	 * RLDR
	 */
	public void clickLeft_tv(String text, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickLeft_tv(text, listener);
		}
	}

	/**
	 * RRDR
	 */
	public void clickRight_tv(int textResID, View.OnClickListener listener) {
		clickRight_tv(getString(textResID), listener);
	}

	/**
	 * RRDR
	 */
	public void clickRight_tv(String text, View.OnClickListener listener) {
		if (titleLayout != null) {
			titleLayout.clickRight_tv(text, listener);
		}
	}

	/**
	 * RLL RRR 左右按钮都出图像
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
	 * RLL RRTV
	 */
	public void clickLeft_iv_right_tv(int leftIvId, int rightTextId, TitltClick click) {
		clickLeft_iv_right_tv(leftIvId, getString(rightTextId), click);
	}

	/**
	 * RLL RRTV
	 */
	public void clickLeft_iv_right_tv(int leftIvId, String right, TitltClick click) {
		if (titleLayout != null) {
			titleLayout.clickLeft_iv_right_tv(leftIvId, right, click);
		}
	}

	/**
	 * Null means no title; together with AppFt's showTitleBar being false, this keeps the title
	 * bar off by default.
	 */
	@Override
	public Object getTitles() {
		return null;
	}

	public void onRequestFinish(String returnVal) {
		// Stops both states, so a caller need not know whether the request was a refresh or a
		// load-more; each stop is skipped when no refresh view exists.
		onRefreshComplete();
		onLoadMoreComplete();
	}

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

	public void setIsCanLoadMore(boolean isCan) {
		if (xRefreshView != null) {
			xRefreshView.setPullLoadEnable(isCan);
		}
	}

}
