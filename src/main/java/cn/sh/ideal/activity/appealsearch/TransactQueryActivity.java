/*
 * Hosts FragTransactQuery for category 0 in fl_transact_query, with the transact_query string as
 * the title; the listener and data hooks are empty.
 */
package cn.sh.ideal.activity.appealsearch;

import android.os.Bundle;
import android.view.View;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.BaseAct;

/**
 * 办件查询：登录用户的办件列表（FragTransactQuery）
 */
public class TransactQueryActivity extends BaseAct {

	// 办件类别（rpSubType）
	private static final int QUERY_CATEGORY = 0;

	@Override
	public int getContentView() {
		return R.layout.activity_transact_query;
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// On recreation the fragment manager restores the earlier fragment, so adding it only on a
		// fresh start avoids a second copy.
		if (savedInstanceState == null) {
			addFragment(R.id.fl_transact_query, FragTransactQuery.newInstance(QUERY_CATEGORY));
		}
	}

	@Override
	public void setListener() {
	}

	@Override
	public void getData(boolean isLoading) {
	}

	@Override
	public Object getTitles() {
		return getString(R.string.transact_query);
	}
}
