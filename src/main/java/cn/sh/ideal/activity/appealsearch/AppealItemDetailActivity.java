/*
 * Shows one receipt's text, department and date taken from intent extras, and on opening sends a
 * single updateReceiptStatus request for its autoId. If the content ends in a bracket pair built
 * from the left and right string resources, the text inside it becomes the department and is
 * removed from the content. The back key and the back button both finish with RESULT_CANCELED.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.util.Lg;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealItemDetailActivity extends EasyBaseAct {

	private TextView mtvContent, mtvDepartment, mtvDate;
	private String content, department, date, autoId;
	private Intent intent;
	private ImageView mBack;

	@Override
	public void initView(View view) {

		department = "";
		try {
			intent = getIntent();
			department = intent.getStringExtra("department");
			// trim throws when the "content" extra is absent; the catch then closes the screen
			// before any view is filled.
			content = intent.getStringExtra("content").trim();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// Assumes the left and right markers are one character each. Example with markers L and R:
		// "abcLxyR" has its last L at index 3, so department becomes substring(4, 6), which is
		// "xy", and content becomes "abc".
		if (content.endsWith(getString(R.string.right))
				&& content.lastIndexOf(getString(R.string.left)) != -1) {
			department = content.substring(
					content.lastIndexOf(getString(R.string.left)) + 1,
					content.length() - 1);
			content = content.substring(0,
					content.lastIndexOf(getString(R.string.left)));
		}

		// Three tabs act as a first-line indent in the content view.
		content = "\t\t\t" + content;
		date = intent.getStringExtra("date");
		autoId = intent.getStringExtra("autoId");
		posthttp();
		initView();
	}

	/**
	 * Fire-and-forget: the success callback only logs, errors are ignored, and nothing on screen
	 * depends on the reply.
	 */
	private void posthttp() {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("callMethod", "updateReceiptStatus");
			jsonObject.put("autoid", autoId);

			HttpPostNoFile httpPost = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {
						@Override
						public void onSuccess(String result) {
							Lg.d("error",
									"updateReceiptStatus=%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
						}

						@Override
						public void onError(String error) {
						}
					});
			try {
				httpPost.Uploadpost(jsonObject, HttpUrl.url_receipt);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.appeal_item_detail;
	}

	private void initView() {

		mtvContent = (TextView) this.findViewById(R.id.appeal_item_detail_content);
		mtvContent.setText(content);

		mtvDepartment = (TextView) this
				.findViewById(R.id.appeal_item_detail_department);
		mtvDepartment.setText(department);

		mtvDate = (TextView) this.findViewById(R.id.appeal_item_detail_date);
		mtvDate.setText(date);

		mBack = (ImageView) this
				.findViewById(R.id.btn_appeal_item_detail_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppealItemDetailActivity.this.setResult(RESULT_CANCELED, intent);
				AppealItemDetailActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RESULT_CANCELED is what the list screen takes as the cue to refresh.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		// Still passes the key on after finish, so the default back handling also runs.
		return super.onKeyDown(keyCode, event);
	}
}
