/*
 * Shows the register_agreement layout and closes itself when its back image is tapped.
 */
package cn.sh.ideal.activity.loginregister;

import android.view.View;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;

public class RegisterAgreementActivity extends EasyBaseAct {

	private ImageView mBack;


	@Override
	public int bindLayout() {
		return R.layout.register_agreement;
	}

	/**
	 * The framework hook delegates to the private no-argument initView, which wires the back
	 * button.
	 */
	@Override
	public void initView(View view) {
		initView();
	}
	private void initView() {
		mBack = (ImageView) findViewById(R.id.btn_register_agreement_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
