package cn.sh.ideal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.bean.Column;

import java.util.List;

/**
 * 栏目宫格：每格显示栏目的图标与名称
 */
public class NewColumnAdapter extends BaseAdapter {

	private Context context;
	private List<Column> columns;

	public NewColumnAdapter(Context context, List<Column> columns) {
		this.context = context;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_column, parent, false);
		}
		Column column = columns.get(position);
		((ImageView) convertView.findViewById(R.id.column_icon)).setImageResource(column.getResourceId());
		((TextView) convertView.findViewById(R.id.column_name)).setText(column.getChannelName());
		return convertView;
	}
}
