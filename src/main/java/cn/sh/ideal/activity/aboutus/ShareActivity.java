/*
 * Holds the share screen and opens a bottom share board from its button. On each resume it reads
 * the intent WBShareActivity sends back: a back tag closes the screen, and a share tag reopens the
 * board.
 */
package cn.sh.ideal.activity.aboutus;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.WBShareActivity;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.view.CustomShareBoard;

public class ShareActivity extends EasyBaseAct implements View.OnClickListener{
	private ImageView mBack;
	
	private Button  btn_share;

	@Override
	public void initView(View view) {
		mBack = (ImageView) findViewById(R.id.btn_about_us_back);
		btn_share = (Button) this.findViewById(R.id.btn_share);
		mBack.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just creation, so returning with the same intent repeats the
		// action.
		backCallBack();
	}
	
	/**
	 * Both checks run in order, so an intent carrying a back tag and the share tag would finish
	 * and still show the board; any exception finishes the screen.
	 */
	private void backCallBack(){
		Intent intent = getIntent();
		if(intent == null) return;
		
		try{
			String img_back = intent.getStringExtra(WBShareActivity.IMG_BACK_TAG);
			String back_key = intent.getStringExtra(WBShareActivity.BACK_KEY_TAG);
			if(TextUtils.equals(img_back, WBShareActivity.IMG_BACK_TAG) 
					|| TextUtils.equals(back_key, WBShareActivity.BACK_KEY_TAG)){
				finish();
			}
			
			String btn_share_tag = intent.getStringExtra(WBShareActivity.BTN_SHARE_TAG);
			if(TextUtils.equals(btn_share_tag, WBShareActivity.BTN_SHARE_TAG)){
				postShare();
			}
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_us_back :
			finish();
			break;
		case R.id.btn_share : 
			postShare();
			break;
		}
		
	}
	
	private void postShare(){
		// Anchored to the window's decor view at the bottom with no offset.
		CustomShareBoard shareBoard = new CustomShareBoard(this);
		shareBoard.showAtLocation(this.getWindow().getDecorView(),
				            Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public int bindLayout() {
		return R.layout.activity_share;
	}
	
}
