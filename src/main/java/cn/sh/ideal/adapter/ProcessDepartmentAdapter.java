/*
 * Binds each receipt row map to four text views: department, status, date and content. The red dot
 * flag is true only when addPot is exactly the string "1". Values are cast to String, so another
 * type under those keys throws ClassCastException.
 */
package cn.sh.ideal.adapter;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 回执列表行：部门、状态、时间与回执内容，未读时显示小红点
 */
public class ProcessDepartmentAdapter extends CommonAdapter<Map<String, Object>> {

	public ProcessDepartmentAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.process_department_item);
	}

	@Override
	public void convert(ViewHolder helper, int position, Map<String, Object> item) {
		helper.setText(R.id.tv_name, (String) item.get("department"))
				.setText(R.id.tv_status, (String) item.get("status"))
				.setText(R.id.tv_time, (String) item.get("date"))
				.setText(R.id.tv_content, (String) item.get("content"))
				.setIsShowView(R.id.appeal_search_redpot, "1".equals(item.get("addPot")));
	}
}
