/*
 * Shows the service_info layout, and its back button finishes the activity.
 */
package cn.sh.ideal.activity.aboutus;

import android.view.View;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;

/**
 * 服务信息
 */
public class ServiceInfoActivity extends EasyBaseAct {

	private ImageView mBack;

	@Override
	public int bindLayout() {
		return R.layout.service_info;
	}

	@Override
	public void initView(View view) {
		mBack = (ImageView) findViewById(R.id.btn_service_info_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to the previous screen in the back stack.
				finish();
			}
		});
	}
}
