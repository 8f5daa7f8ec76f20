/*
 * Subclasses give a layout id and a setup method; onCreate inflates the layout, sets it as
 * content, then passes its root to initView.
 */
package cn.sh.ideal.comm;

import android.os.Bundle;
import android.view.View;

/**
 * 只需给出布局与初始化的界面基类
 */
public abstract class EasyBaseAct extends AppAct {

	public abstract int bindLayout();

	public abstract void initView(View view);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = View.inflate(this, bindLayout(), null);
		setContentView(root);
		initView(root);
	}
}
