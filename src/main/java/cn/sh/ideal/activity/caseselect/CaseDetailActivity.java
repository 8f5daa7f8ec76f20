/*
 * Shows one case handed over in the Intent extra "case", filling six text views from the model's
 * getters. The content text is measured after layout; if it wraps to more than two lines, it is
 * cut to two and the row rl_down is shown. Tapping that row switches between two lines and the
 * full line count and swaps the arrow image to match. The back button closes the screen.
 */
package cn.sh.ideal.activity.caseselect;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;

public class CaseDetailActivity extends EasyBaseAct {
	
	private TextView tv_title;
	private TextView tv_starttime;
	private TextView tv_content;
	private TextView tv_overtime;
	private TextView tv_reply;
	private TextView tv_depatment;
	private ImageView im_down;
	private RelativeLayout rl_down;
	private Intent intent;
	private CaseModel model;
	/**
	 * Full wrapped line count of tv_content, set once by the posted Runnable; stays 0 until that
	 * Runnable runs.
	 */
	private int MaxLines;  
	/**
	 * Lines now shown, either 2 or MaxLines; the click handler compares it with MaxLines to pick
	 * the next state.
	 */
	private int CurrentLines;
	private ImageView mBack;

	@Override
	public int bindLayout() {
		return R.layout.case_detail;
	}

	@Override
	public void initView(View view) {
		initView();
	}

	private void initView() {
		try {
			intent = getIntent();
			model = (CaseModel) intent.getSerializableExtra("case");
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(model.getRelTitle());
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_starttime.setText(model.getStartTime());
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(model.getContent());
		tv_overtime = (TextView) findViewById(R.id.tv_overtime);
		tv_overtime.setText(model.getCreateTime());
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_reply.setText(model.getReply());
		tv_depatment = (TextView) findViewById(R.id.tv_depatment);
		tv_depatment.setText(model.getStruName());
		rl_down = (RelativeLayout) findViewById(R.id.rl_down);
		im_down = (ImageView) findViewById(R.id.im_down);
		// Posted so it runs after tv_content is laid out; before layout getLineCount returns 0 and
		// no collapse would happen.
		tv_content.post(new Runnable() {
			@Override
			public void run() {
				MaxLines = tv_content.getLineCount();  
	            if (MaxLines > 2) {
	            	rl_down.setVisibility(View.VISIBLE);
	            	tv_content.setLines(2);
	            	CurrentLines = 2;
	            }
			}
		});
		rl_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: content wraps to 5 lines, so MaxLines is 5 and CurrentLines starts at
				// 2; the first tap shows 5 lines with the up arrow, and the next tap goes back to
				// 2 with the down arrow.
				if(CurrentLines != MaxLines){
	            	tv_content.setLines(MaxLines);
	            	CurrentLines = MaxLines;
	            	im_down.setBackgroundResource(R.drawable.jt_up);
	            }else{
	            	tv_content.setLines(2);
	            	CurrentLines = 2;
	            	im_down.setBackgroundResource(R.drawable.jt_down);
	            }
			}
		});
		mBack = (ImageView) findViewById(R.id.btn_case_detail_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CaseDetailActivity.this.finish();
			}
		});
	}
}
