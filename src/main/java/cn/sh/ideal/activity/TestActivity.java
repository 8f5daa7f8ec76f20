/*
 * Shows a text block that starts clamped to four lines and can be grown one line at a time, plus a
 * button that posts a fixed JSON request and toasts the server's reply. Expansion runs on a worker
 * thread that sends line limits to a Handler, which applies them to the TextView; the pre-draw
 * listener, the expand button and that Handler share maxLines, currentLines and hasMesure. Replies
 * reach the UI through the handler field built in initView.
 */
package cn.sh.ideal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends EasyBaseAct{

	
	private TextView	mtvText;
	private Button		mbtnZhan;
	private Button		mbtnSend;
	
	private Thread		thread;
	private int			maxLines;
	private int			currentLines;
	/**
	 * Delay in milliseconds between expansion steps; MAX is the collapsed line count.
	 */
	private static final int	TIME = 15;
	private static final int	MAX = 4;
	/**
	 * Set after the first pre-draw so the text is clamped to MAX once, not on every frame.
	 */
	private boolean				hasMesure = false;
	
	private String returnCode; 

	
	private Handler		handler;
	
	@Override
	public void initView(View view) {
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// Reads the text the send button's onSuccess put under "returnValue".
				String returnValue=bundle.getString("returnValue");
				Toast.makeText(TestActivity.this, returnValue, Toast.LENGTH_SHORT).show(); 
			}; 
		};
		initsView();
	}
	
	private void initsView() {
		mtvText = (TextView)findViewById(R.id.text);
		mtvText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMesure) {
					maxLines = mtvText.getLineCount();
					mtvText.setMaxLines(MAX);
					hasMesure = true;
				}
				return true;
			}
		});
		
		mbtnZhan =(Button)findViewById(R.id.btn_test2);
		mbtnZhan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Worked case: with 10 lines and currentLines 0, the first click expands; the
				// worker's last step sets currentLines to 11, so the next click sees 10 > 11 as
				// false and collapses back to MAX.
				maxLines = mtvText.getLineCount();
				if (maxLines > currentLines) {
					toggle();
				} else {
					mtvText.setMaxLines(MAX);
					currentLines = MAX;
				}
			}
		});
		
		mbtnSend = (Button)findViewById(R.id.btn_test1);
		mbtnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try {
					JSONObject json = new JSONObject();
					// The method name and ids are fixed values; HttpPostNoFile posts them to
					// HttpUrl.url_rpinfo.
					json.put("callMethod", "getRpinfoDtl");
					json.put("rpid", "MP220150305000322U");
					json.put("userid", "100220");
					
					HttpPostNoFile posfile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
						
						@Override
						public void onSuccess(String result) {
							Message msg = new Message();
							JSONObject backJson;
							try {
								// The reply goes through Decrypt before returnDesc is read; a
								// JSONException here drops the reply with no toast.
								backJson = new Decrypt(result).result();
								returnCode = backJson.getString("returnDesc");
								Bundle bundle = new Bundle();
								bundle.putString("returnValue", returnCode);
								msg.setData(bundle);
								handler.sendMessage(msg);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onError(String erro) {
						}
					});
					try {
						posfile.Uploadpost(json, HttpUrl.url_rpinfo);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// Expands the text one line at a time until all lines are shown
	private void toggle() {
		// Made on each toggle; its messages are applied on the thread that called toggle, while
		// the worker below only counts and sleeps.
		Handler	handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int lines = msg.what;
				currentLines = lines;
				mtvText.setMaxLines(lines);
				mtvText.postInvalidate();
			}
		};
		if (thread != null){
			handler.removeCallbacks(thread);
		}
		
		thread = new Thread(){
			public void run() {
				// Sends i + 1 for i from MAX to maxLines, so with MAX 4 and 10 lines the limits 5
				// through 11 arrive 15 ms apart.
				for (int i = MAX; i <= maxLines; i++) {
					Message msg = new Message();
					msg.what = i + 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			};
		};
		thread.start();
	}

	@Override
	public int bindLayout() {
		
		return R.layout.test;
	}
	
	
}
