/*
 * Stand-in for RxPermissions 0.x (not served), over RxJava 1: request emits true when the platform
 * reports every permission granted. It asks the user nothing.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import rx.Observable;

public class RxPermissions {

	private final Context context;

	private RxPermissions(Context context) {
		this.context = context;
	}

	public static RxPermissions getInstance(Context context) {
		// New each call; RxPermissions 0.x returns a singleton.
		return new RxPermissions(context.getApplicationContext());
	}

	public Observable<Boolean> request(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= context.checkPermission(permission, Process.myPid(), Process.myUid())
					== PackageManager.PERMISSION_GRANTED;
		}
		return Observable.just(granted);
	}
}
