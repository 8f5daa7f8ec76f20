/*
 * Binds each row map to a department row with department and status text; the red dot flag is true
 * only when addPot holds the string "1", so absent, null or numeric values keep it false.
 */
package cn.sh.ideal.adapter;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 承办部门列表行：部门、办理状态，有未读回执时显示小红点
 */
public class DepartmentAdapter extends CommonAdapter<Map<String, Object>> {

	public DepartmentAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.department_item);
	}

	@Override
	public void convert(ViewHolder helper, int position, Map<String, Object> item) {
		helper.setText(R.id.tv_name, (String) item.get("department"))
				.setText(R.id.tv_status, (String) item.get("status"))
				.setIsShowView(R.id.appeal_search_redpot, "1".equals(item.get("addPot")));
	}
}
