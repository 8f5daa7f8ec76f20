/*
 * Keeps one shared loading dialog in static fields. getLoadingDialog builds the dialog with the
 * caller's context if none exists, show displays it if it is not already showing, and dismiss
 * closes it and drops it. After a dismiss, show does nothing until getLoadingDialog builds a new
 * dialog.
 */
package cn.sh.ideal.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.sh.ideal.activity.R;

public class MyLoading {
	private static MyLoading myLoading;
	
	private static Dialog myDialog;


	public MyLoading initDialog() {
		if (myLoading == null) {
			myLoading = new MyLoading();
		}
		return myLoading;
	}
	
	public static MyLoading getLoadingDialog(Context ctx) {
		if (myLoading == null) {
			myLoading = new MyLoading();
		}
	    if (myDialog == null) {
	    	myDialog = new Dialog(ctx, R.style.Dialog);
	    	myDialog.setContentView(View.inflate(ctx, R.layout.my_loading_dialog, null));
	    	myDialog.setCanceledOnTouchOutside(false);
	    }

	    return myLoading;
	}
	
	public void show() {
		try{
			if (myDialog != null && !myDialog.isShowing()) {
				myDialog.show();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	public void dismiss() {
	    if (myDialog != null) {
	    	myDialog.dismiss();
	    	myDialog = null;
	    }
	}
}
