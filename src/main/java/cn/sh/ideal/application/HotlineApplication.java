/*
 * Holds one process-wide instance, reached through getIns, with the logged-in user's profile, an
 * appeal draft, a few flags and the activity now in front. onCreate sets up the instance and
 * resets every session field to empty strings, zero and false. Calling it again on logout
 * therefore clears the user without a restart. A lifecycle tracker registered on the first run
 * keeps currentAct pointing at the newest created or resumed activity.
 */
package cn.sh.ideal.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用全局：登录用户的会话信息与当前界面
 */
public class HotlineApplication extends Application {

	/**
	 * Set in onCreate; before that first call, getIns returns null.
	 */
	private static HotlineApplication ins;
	private Activity currentAct;

	private String username, userid, id, gender, profession, address, email, realname, mobile, region, clientid;
	private String appealtitle, appealcontent, eventaddress, enventarea;
	private int disturb, intentfrom;
	private boolean loginstatus;

	public static HotlineApplication getIns() {
		return ins;
	}

	/**
	 * Also called by hand on logout, so it puts the session back to its logged-out state.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// ins is null on the first run and equals this on later manual calls, so the tracker is
		// registered and the image loader configured only once; registering again would add a
		// second tracker for every lifecycle event.
		if (ins != this) {
			registerActivityLifecycleCallbacks(new CurrentActTracker());
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		ins = this;
		// Chained assignment gives every profile field the same empty string, so callers can read
		// them without null checks right after logout.
		username = userid = id = gender = profession = address = email = realname = mobile = region = clientid = "";
		appealtitle = appealcontent = eventaddress = enventarea = "";
		disturb = intentfrom = 0;
		loginstatus = false;
	}

	public Activity getCurrentAct() {
		return currentAct;
	}

	/**
	 * Creation and resume both set currentAct, so it names the activity created or resumed most
	 * recently; start, pause, stop and state saving leave it untouched.
	 */
	private class CurrentActTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			currentAct = activity;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			currentAct = activity;
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Clears the reference only when the destroyed activity is the current one: if A is
			// destroyed after B has resumed, currentAct stays B.
			if (currentAct == activity) {
				currentAct = null;
			}
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getAppealtitle() {
		return appealtitle;
	}

	public void setAppealtitle(String appealtitle) {
		this.appealtitle = appealtitle;
	}

	public String getAppealcontent() {
		return appealcontent;
	}

	public void setAppealcontent(String appealcontent) {
		this.appealcontent = appealcontent;
	}

	public String getEventaddress() {
		return eventaddress;
	}

	public void setEventaddress(String eventaddress) {
		this.eventaddress = eventaddress;
	}

	public String getEnventarea() {
		return enventarea;
	}

	public void setEnventarea(String enventarea) {
		this.enventarea = enventarea;
	}

	public int getDisturb() {
		return disturb;
	}

	public void setDisturb(int disturb) {
		this.disturb = disturb;
	}

	public int getIntentfrom() {
		return intentfrom;
	}

	public void setIntentfrom(int intentfrom) {
		this.intentfrom = intentfrom;
	}

	public boolean getLoginstatus() {
		return loginstatus;
	}

	public void setLoginstatus(boolean loginstatus) {
		this.loginstatus = loginstatus;
	}
}
