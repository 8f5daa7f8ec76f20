package cn.sh.ideal.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sh.ideal.activity.R;

/**
 * 仿Ios
 */
public class IOSDialog extends Dialog {

    /**
     * These views and the dialog are static, so only the most recent dialog is held; showing a
     * second one replaces the references and dismissDialog then closes only that newer one. A
     * dialog's own buttons close that dialog.
     */
    private static TextView title_tv;
    private static TextView msg_tv;
    private static TextView dialog_cancel_tv;
    private static TextView dialog_ok_tv;
    private static IOSDialog mLoadingProgress;

    public IOSDialog(Context context) {
        super(context);
    }

    public IOSDialog(Context context, int theme) {
        super(context, theme);
    }

    public static IOSDialog show(Context context, String title, String msg, View.OnClickListener clickListener) {
        return showDial(context, title, msg, null, clickListener, null);
    }

    /**
     * @param context
     * @param title     标题
     * @param msg       内容
     * @param okListener    确定监听
     * @param cancelListener    取消监听
     * @return
     */
    public static IOSDialog show(Context context, String title, String msg, View.OnClickListener okListener,
                                 View.OnClickListener cancelListener) {
        return showDial(context, title, msg, null, okListener, cancelListener);
    }

    /**
     *
     * @param context
     * @param title     标题
     * @param msg       内容
     * @param tipMsg    确定按钮文字
     * @param onClickok 确认监听
     * @param onClickcancel    取消监听
     * @return IOSDialog
     */
    public static IOSDialog showDial(Context context, String title, String msg, String tipMsg, final View.OnClickListener onClickok, final View.OnClickListener onClickcancel) {
        // A new dialog is built on each call; an earlier one still on screen is not dismissed
        // here.
        mLoadingProgress = new IOSDialog(context, R.style.Dialog);
        final IOSDialog dialog = mLoadingProgress;
        mLoadingProgress.setCanceledOnTouchOutside(false);
        mLoadingProgress.setTitle("");
        mLoadingProgress.setContentView(R.layout.dialog_call);
        title_tv = (TextView) mLoadingProgress.findViewById(R.id.dialog_title_tv);
        msg_tv = (TextView) mLoadingProgress.findViewById(R.id.dialog_msg_tv);
        dialog_cancel_tv = (TextView) mLoadingProgress.findViewById(R.id.dialog_cancel_tv);
        dialog_ok_tv = (TextView) mLoadingProgress.findViewById(R.id.dialog_ok_tv);

        // An empty tipMsg keeps the OK text set in the layout.
        if (!TextUtils.isEmpty(tipMsg)) {
            dialog_ok_tv.setText(tipMsg);
        }

        if(!TextUtils.isEmpty(title)){
            title_tv.setVisibility(View.VISIBLE);
        }
        // The text is set even when the title is empty, and the view is left at its layout
        // visibility in that case.
        title_tv.setText(title);
        if (!TextUtils.isEmpty(msg)) {
            msg_tv.setText(msg);
            msg_tv.setVisibility(View.VISIBLE);
        }
        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that opens a new dialog is not
                // closed by this one.
                dialog.dismiss();
                if (onClickcancel != null) {
                    onClickcancel.onClick(v);
                }
            }
        });

        dialog_ok_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickok != null) {
                    onClickok.onClick(v);
                }
            }
        });

        // Back presses do not close the dialog; only the two buttons do.
        mLoadingProgress.setCancelable(false);
        mLoadingProgress.show();
        return mLoadingProgress;
    }

    public static void dismissDialog() {
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
    }

}
