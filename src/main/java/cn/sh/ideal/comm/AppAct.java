/*
 * Abstract base activity that prepares every screen the same way before subclasses add content: no
 * window title, orientation fixed regardless of the sensor, and a fresh Bundle and Intent on each
 * creation. It supplies default answers for the layout hooks (scaling, refresh, title bar, scroll
 * wrapping) that BaseAct reads while building its frame. Its click and text-watch callbacks are
 * empty, so subclasses override only what they use. The narrower forward overloads pass -1 for an
 * unset flag or type on to the four-argument one, and GoBigPicAct wraps a single URL or an array
 * into a list for its list overload.
 */
package cn.sh.ideal.comm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 不带标题的activity
 * 业务的基类
 * 
 */
public abstract class AppAct extends FragmentActivity implements View.OnClickListener,TextWatcher{
	public Bundle bundle;
	public Intent intent;
	
	public boolean isLayoutScale(){
		return true;
	}
	public boolean isNeedRefresh() {
		return false;
	}
	
	public boolean showTitleBar(){
		return true;
	}
	
	public boolean isAddViewToSV(){
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and of the layout a subclass installs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		super.onCreate(savedInstanceState);
		bundle = new Bundle();
		intent = new Intent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void addFragment(int contentId,Fragment fragment){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(contentId, fragment);
		transaction.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static final void forward(Class<?> cls) {
		forward(cls, -1, null);
	}
	public static final void forward(Class<?> cls, Bundle map) {
		forward(cls, -1, map);
	}
	public static final void forward(Class<?> cls, int flag) {
		forward(cls, flag, null);
	}
	public static final void forward(Class<?> cls, int flag, Bundle map) {
		// -1 marks an unset flag or type; here the int goes to the flag slot, while the
		// three-argument Bundle overload below puts its int in the type slot.
		forward(cls, map, flag, -1);
	}
	public static final void forward(Class<?> cls, Bundle map, int type) {
		forward(cls, map, -1, type);
	}
	
	public static final void forward(Class<?> cls, Bundle map, int flag, int type) {	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public static void GoBigPicAct(String big_url) {
		ArrayList<String> list_Url = new ArrayList<String>();
		list_Url.add(big_url);
		GoBigPicAct(0, list_Url);
	}
	
	public static void GoBigPicAct(int position, String[] big_urls) {
		if(big_urls != null && big_urls.length > 0) {
			// Null or empty arrays are dropped without any call; otherwise the array is copied
			// into a new ArrayList so the list overload receives a resizable list.
			GoBigPicAct(position, new ArrayList<String>(Arrays.asList(big_urls)));
		} 
	}
	
	public static void GoBigPicAct(int position, ArrayList<String> list_Url) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}
	@Override
	public void afterTextChanged(Editable s) {		
	}
	
}
