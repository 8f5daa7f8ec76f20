/*
 * Binds each row map to the appeal list layout: title and date go to text views, and the red dot
 * flag is true only when addPot is the string "1", so a missing key or the number 1 hides it.
 */
package cn.sh.ideal.adapter;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 我的诉求列表行：标题、日期，有回执时显示小红点
 */
public class AppealAdapter extends CommonAdapter<Map<String, Object>> {

	public AppealAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.item_query_list_layout);
	}

	public void setData(List<Map<String, Object>> data) {
		mDatas = data;
	}

	@Override
	public void convert(ViewHolder helper, int position, Map<String, Object> item) {
		helper.setText(R.id.tv_name, (String) item.get("title"))
				.setText(R.id.tv_time, (String) item.get("date"))
				.setIsShowView(R.id.appeal_search_redpot, "1".equals(item.get("addPot")));
	}
}
