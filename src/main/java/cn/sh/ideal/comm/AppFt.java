/*
 * Abstract base fragment that records when its view is created, supplies default layout-hook
 * answers that BaseFt reads, and tracks attachment and visibility. apiCallType chooses the
 * visibility source: setUserVisibleHint while the fragment is attached, or onHiddenChanged. It
 * also binds click listeners to this fragment by view id. Every forward overload ends in the
 * static AppAct.forward, with -1 for an unset flag or type.
 */
package cn.sh.ideal.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.ideal.util.Lg;
import cn.sh.ideal.util.SoftKeyboardUtil;

/**
 * 
 * @desc: 业务基类
 * @file:AppFt.java
 */
public abstract class AppFt extends Fragment implements View.OnClickListener {
	/** 当前的View **/
	public View rootView;
	/**是否完成刷新,用于数据请求完毕后的一些操作**/
	public boolean isRefresh;
	/** 页面开启的时间 **/
	public static long startTime;
	public Bundle bundle;
	public Intent intent;

	public boolean isLayoutScale() {
		return true;
	}

	/**
	 * 是否显示标题栏
	 * 
	 * @return
	 */
	public boolean showTitleBar() {
		return false;
	}

	/**
	 * 调用刷新夹加载更多
	 * 
	 * @return
	 */
	public boolean isNeedRefresh() {
		return false;
	}

	/**
	 * 是否把添加mScrollView添加到xRefreshView
	 * 
	 * @return
	 */
	public boolean isAddViewToSV() {
		return false;
	}

	/**
	 * 调用刷新夹加载更多是否缩放标题
	 * 
	 * @return
	 */
	public boolean isTitleLayoutScale() {
		return false;
	}

	private boolean isHidden;

	private boolean isVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Lg.e("-----cls----"+getClass().getSimpleName());
		// startTime is static, so each fragment that creates its view overwrites it; it holds the
		// moment of the latest view creation across all instances.
		startTime = System.currentTimeMillis();
		bundle = new Bundle();
		intent = new Intent();
		// Returns the Fragment default; BaseFt calls this only for the side effects above and
		// returns its own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	// ///////////////////////////////
	// 2: 由setUserVisibleHint记录可见性, 1: 由onHiddenChanged记录
	protected int apiCallType = 2;
	private boolean isAttached = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints are recorded only while attached, so a hint delivered before onAttach or after
		// onDetach leaves isVisible unchanged.
		if (apiCallType == 2) {
			if (isAttached)
				this.isVisible = isVisibleToUser;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy runs before onDetach, so getActivity() still returns the host here.
		SoftKeyboardUtil.hideSoftInputMode(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (apiCallType == 1)
			this.isHidden = hidden;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 给view设置点击事件
	 * 
	 * @param view
	 * @param id
	 */
	public void setOnClickListener(View view, int... id) {
		// A null varargs array binds nothing; an id not found under view makes bindView return
		// null, and setOnClickListener then throws NullPointerException.
		if (id == null) {
			return;
		}
		for (int i : id) {
			bindView(view, i).setOnClickListener(this);
		}
	}

	/**
	 * findViewById
	 * 
	 * @param convertView
	 * @param id
	 * @return
	 */
	public <VT extends View> VT bindView(View convertView, int id) {
		// Unchecked cast: the caller's target type decides VT, so a type mismatch surfaces as
		// ClassCastException where the result is assigned.
		return (VT) convertView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 界面跳转，无返回值，无Bundle
	 * 
	 * @param cls
	 */
	public final void forward(Class<?> cls) {
		forward(cls, -1, null);
	}

	/**
	 * 界面跳转，无返回值，带Bundle
	 * 
	 * @param cls
	 * @param bundle
	 */
	public final void forward(Class<?> cls, Bundle bundle) {
		forward(cls, -1, bundle);
	}

	/**
	 * 界面跳转，带flag，带Bundle
	 * 
	 * @param cls
	 * @param flag
	 */
	public final void forward(Class<?> cls, int flag, Bundle bundle) {
		forward(cls, bundle, flag, -1);
	}

	/**
	 * 界面跳转，带还回值，带Bundle
	 * 
	 * @param cls
	 * @param bundle
	 * @param flag
	 */
	public final void forward(Class<?> cls, Bundle bundle, int flag) {
		// Despite the parameter name, this int is passed in the type position, and flag is left at
		// -1.
		forward(cls, bundle, -1, flag);
	}
	/**
	 * 界面跳转
	 * 
	 * @param cls
	 * @param map
	 * @param flag
	 * @param type
	 */
	public final void forward(Class<?> cls, Bundle map, int flag, int type) {
		AppAct act = (AppAct) getActivity();
		AppAct.forward(cls, map, flag, type);
	}

}
