/*
 * Plays a video bundled in the app's raw resources, covered at first by a still frame taken from
 * the same file. Touching the video pauses or starts it; a start while the still frame shows
 * schedules a Timer whose task posts TIME_OUT to the Handler, which hides the frame one second
 * later on the thread that owns the views.
 */
package cn.sh.ideal.activity.aboutus;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;

import java.util.Timer;
import java.util.TimerTask;

public class HotlineInfoActivity extends EasyBaseAct {
	private ImageView mBack;

	
	private ImageView mControl;
	private VideoView mVideo;
	private ImageView mPic;
	
	private static final int	TIME_OUT = 0;
	/**
	 * Delay in milliseconds before the poster frame is hidden after playback starts.
	 */
	private static final int	TIME_LIMIT = 1000;
	private	Timer				timer;
	private Handler				handler;

	@Override
	public void initView(View view) {
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case TIME_OUT:
					mPic.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		mBack = (ImageView) findViewById(R.id.btn_hotline_info_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mControl = (ImageView)findViewById(R.id.playercontrol);
		mVideo = (VideoView)findViewById(R.id.video_view);
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(this,Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.spectrial));
		// getFrameAtTime takes microseconds, so 1000000 asks for the frame nearest one second in;
		// OPTION_CLOSEST picks the closest frame rather than a keyframe.
		Bitmap b = mediaMetadataRetriever.getFrameAtTime(1000000,MediaMetadataRetriever.OPTION_CLOSEST);
		mPic = (ImageView)findViewById(R.id.videopic);
		mPic.setImageBitmap(b);
		mVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.spectrial));
		mVideo.requestFocus();
		mVideo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mVideo.isPlaying()) {
					mControl.setVisibility(View.VISIBLE);
					mVideo.pause();
				} else {
					// The timer is armed only while the poster still shows; once TIME_OUT hides
					// it, later starts skip this branch, and several starts before then each arm
					// their own Timer.
					if (mPic.getVisibility() == View.VISIBLE) {
						timer = new Timer();
						timer.schedule(new TimerTask(){

							@Override
							public void run() {
								sendTimeOutMsg();
							}
							
							private void sendTimeOutMsg() {
								Message msg = new Message();
								msg.what = TIME_OUT;
								handler.sendMessage(msg);
							}
						}, TIME_LIMIT);
					}
					mControl.setVisibility(View.GONE);
					mVideo.start();
				}
				// Returning false leaves the event unconsumed, so the VideoView still gets its own
				// touch handling.
				return false;
			}
		});
		
	}

	

	@Override
	public int bindLayout() {
		
		return R.layout.hotline_info;
	}

}
