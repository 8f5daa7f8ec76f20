/*
 * Shows a list of strings one per row, inflating list_items and writing each string into its
 * tv_title text view. Rows handed back by the list view are reused instead of being inflated
 * again.
 */
package cn.renmevik.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.zaltavan.app.R;

/**
 * 查询结果列表：每行一个名称（行布局 list_items）
 */
public class MyListAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;

	public MyListAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the row id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; reused rows just get new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_items, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(data.get(position));
		return convertView;
	}
}
