/*
 * Shows short messages through one shared Toast that is created once with the application context
 * and then reused by changing its text. Calls from a background thread are posted to the current
 * activity's UI thread before the toast is touched.
 */
package cn.sh.ideal.util;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sh.ideal.application.HotlineApplication;

public class T {

    /**
     * Built on first use; later calls only change its text, so it keeps the duration chosen when
     * it was created.
     */
    private static Toast toast;

    public static void show(final CharSequence sequence) {
        // Null or empty input becomes null, and nothing is shown.
        final String text = TextUtils.isEmpty(sequence) ? null : sequence.toString();
        if (!TextUtils.isEmpty(text)){
            if (isMainThread())
                setToast(text,sequence);
            else
                HotlineApplication.getIns().getCurrentAct()
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setToast(text,sequence);
                            }
                        });

        }
    }

    private static void setToast (String text , CharSequence sequence){
        if (toast == null)
            toast = Toast.makeText(HotlineApplication.getIns(), text,
                    text.length() > 10 ? Toast.LENGTH_LONG
                            : Toast.LENGTH_SHORT);
        else
            toast.setText(sequence);
        if (!TextUtils.isEmpty(text))
            toast.show();
    }

    public static void show(int msg) {
        // msg is a string resource id, resolved through the application context.
        show(HotlineApplication.getIns().getString(msg));
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null here and so counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
