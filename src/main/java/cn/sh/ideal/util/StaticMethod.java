/*
 * Small screen helpers: a network check that delegates to NetworkDetector, a live character
 * counter for an input box, and a confirm dialog shown before leaving a screen.
 */
package cn.sh.ideal.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.ideal.activity.R;

/**
 * 公共静态方法
 */
public class StaticMethod {

	/** 网络是否可用 */
	public static boolean isNetWork(Context context) {
		return NetworkDetector.detect(context);
	}

	/** 输入框字数随输入显示在countView上 */
	public static void inputCountWatcher(final EditText editText, final TextView countView) {
		// Sets the count once up front so it is already correct before the first edit; after that,
		// only afterTextChanged updates it.
		countView.setText(String.valueOf(editText.length()));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				countView.setText(String.valueOf(s.length()));
			}
		});
	}

	/** 询问是否返回, 确定后按返回键处理 */
	public static void backQuery(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.back_query)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls onBackPressed directly, so the activity's own back handling runs;
						// the cancel button has no listener and only closes the dialog.
						activity.onBackPressed();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
