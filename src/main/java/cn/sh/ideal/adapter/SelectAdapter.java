/*
 * Binds each row map to one text view from its name entry; the value is cast to String, so any
 * other type under that key throws ClassCastException.
 */
package cn.sh.ideal.adapter;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 选择列表的一行文字（键 name）
 */
public class SelectAdapter extends CommonAdapter<Map<String, Object>> {

	public SelectAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.select_item);
	}

	@Override
	public void convert(ViewHolder helper, int position, Map<String, Object> item) {
		helper.setText(R.id.select_item_name, (String) item.get("name"));
	}
}
