package cn.sh.ideal.activity.caseselect;

import android.content.Context;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;

import java.util.List;

/**
 * 公开案例列表：标题、内容、回复时间
 */
public class ModelAdapter extends CommonAdapter<CaseModel> {

	public ModelAdapter(Context context, List<CaseModel> data) {
		super(context, data, R.layout.case_item);
	}

	public void setData(List<CaseModel> data) {
		mDatas = data;
	}

	@Override
	public void convert(ViewHolder helper, int position, CaseModel item) {
		helper.setText(R.id.case_title, item.getRelTitle())
				.setText(R.id.case_info, item.getContent())
				.setText(R.id.case_time, item.getCreateTime());
	}
}
