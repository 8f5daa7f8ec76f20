/*
 * Reuses IdealAdapter unchanged for a list of CaseModel items.
 */
package cn.sh.ideal.activity.caseselect;

import android.content.Context;

import cn.sh.ideal.activity.ideal.IdealAdapter;

import java.util.List;

/**
 * 公开案例列表：与金点子同一个适配器（标题、内容、回复时间）
 */
public class ModelAdapter extends IdealAdapter {

	public ModelAdapter(Context context, List<CaseModel> data) {
		super(context, data);
	}
}
