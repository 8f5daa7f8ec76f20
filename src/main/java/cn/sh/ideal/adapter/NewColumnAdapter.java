/*
 * Fills each grid cell from a Column bean, with the icon from its resource id and the label from
 * its channel name; no per-cell state is kept, so each cell is rebound wholly every time.
 */
package cn.sh.ideal.adapter;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.bean.Column;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;

/**
 * 栏目宫格：每格显示栏目的图标与名称
 */
public class NewColumnAdapter extends CommonAdapter<Column> {

	public NewColumnAdapter(Context context, List<Column> columns) {
		super(context, columns, R.layout.item_new_column);
	}

	@Override
	public void convert(ViewHolder helper, int position, Column column) {
		helper.setImageResource(R.id.column_icon, column.getResourceId())
				.setText(R.id.column_name, column.getChannelName());
	}
}
