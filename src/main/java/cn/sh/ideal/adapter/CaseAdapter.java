/*
 * Binds each row map to a case row: title, info and time go to text views, and img, which must
 * hold an Integer drawable id, sets the icon.
 */
package cn.sh.ideal.adapter;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 图标、标题、摘要、时间的列表行
 */
public class CaseAdapter extends CommonAdapter<Map<String, Object>> {

	public CaseAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.case_item);
	}

	/**
	 * Replaces the backing list without calling any notify method here.
	 */
	public void setData(List<Map<String, Object>> data) {
		mDatas = data;
	}

	@Override
	public void convert(ViewHolder helper, int position, Map<String, Object> item) {
		helper.setText(R.id.case_title, (String) item.get("title"))
				.setText(R.id.case_info, (String) item.get("info"))
				.setText(R.id.case_time, (String) item.get("time"))
				.setImageResource(R.id.case_img, (Integer) item.get("img"));
	}
}
