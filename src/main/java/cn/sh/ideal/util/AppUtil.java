/*
 * Static helpers for the app. download starts a background thread that fetches an update package
 * into a fixed folder and shows its progress in a notification. When the file's package name and
 * signing certificates match the running app, it opens the installer for it. Other helpers throw
 * when run on the main thread, derive a device UUID from the Android ID, and transform strings one
 * character at a time.
 */
package cn.sh.ideal.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.sh.ideal.activity.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/**
 * 基本工具
 */

public class AppUtil {


    /**
     * 下载安装包，在网络线程中运行
     *
     * @param file           下载链接
     * @param activity      当前活动
     */

    public static void download(final String file, final Activity activity) {
        // The message goes through runOnUiThread so it is shown on the UI thread, whichever thread
        // called download.
        if (TextUtils.isEmpty(file)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.show("下载地址为空");
                }
            });
            return;
        }
        // The transfer runs on a new thread so the caller is not held up by the download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadInThread(file, activity);
            }
        }).start();
    }

    /**
     * 在子线程中下载安装包
     *
     * @param file           下载链接
     * @param activity      当前活动
     */

    public static void downloadInThread(final String file, final Activity activity) {
        final String dir;
        // Without mounted external storage, the app's cache directory is used as the base path
        // instead.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = activity.getCacheDir().getAbsolutePath();
        } else {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // mkdirs creates every missing parent, so the fixed subfolder exists before the transfer
        // writes into it.
        File dir_res = new File(dir + "/Android/data/cn.sh.ideal" + "/12345CityHotline_update/");
        if (!dir_res.exists()){
            dir_res.mkdirs();
        }

        // The target path is the same on every call, so each download aims at the same file.
        final String filename = dir_res.getPath() + "/12345CityHotline_new.apk";
        HTTPConnector.transfer(activity, file, "GET", null, null, filename, null, new HTTPConnector.DownloadListener() {
            // Listener callbacks post to this Handler, which is bound to the main looper, so
            // notifications and the install intent run on the main thread. A message with what 1
            // carries the percent in arg1, and what 2 marks completion.
            Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        int progress = msg.arg1;
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
                                .setSmallIcon(R.drawable.app_pic)
                                .setContentTitle(progress + "%");
                        builder.setAutoCancel(true);
                        Notification notice = builder.getNotification();
                        // FLAG_NO_CLEAR keeps the user from swiping the progress notification away
                        // while the download runs.
                        notice.flags |= Notification.FLAG_NO_CLEAR;
                        // Reusing id 2333 makes each progress update replace the previous
                        // notification instead of adding a new one.
                        notificationManager.notify(2333, notice);
                    } else if (msg.what == 2) {
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The progress notification is removed by the same id before the file is
                        // checked.
                        notificationManager.cancel(2333);
                        File apk = new File(filename);
                        // The downloaded file is deleted instead of installed unless its package
                        // name and certificate set match the installed app.
                        if (!isSignedLikeApp(activity, filename)) {
                            apk.delete();
                            T.show("");
                            return;
                        }
                        Uri uri = Uri.fromFile(apk);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        T.show("");
                    }
                }
            };

            @Override
            public void onError(long code, long offset) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.show("");
                    }
                });
            }

            @Override
            public void onDownloading(long length, long offset) {
                Message msg = handler.obtainMessage(1);
                // The percent is computed in long before the cast: offset 512 of length 2048 gives
                // 51200 / 2048 = 25, so arg1 is 25.
                msg.arg1 = (int) (offset * 100 / length);
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadStart(long length) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.show("");
                    }
                });
            }

            @Override
            public void onDownloadComplete() {
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
            }
        }, 3, true);
    }


    /**
     * Returns true only when the archive can be read, has at least one signature, declares this
     * app's package name, and its signature set equals the installed app's set. Comparing HashSets
     * ignores order and duplicates. If the installed package is not found, the result is false.
     */
    private static boolean isSignedLikeApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 函数说明：如果指定代码在主线程调用时抛出异常
     *
     * @param context：全局唯一的 Context 实例变量
     * @return 无
     */

    public static void checkIfRunOnTaskThread(Context context) {
        // Compares the current thread with the main looper's thread and throws a RuntimeException
        // when they match, so blocking work fails at once if started on the UI thread.
        if (Thread.currentThread() == context.getMainLooper().getThread()) {
            throw new RuntimeException("请务必在任务线程中运行这段代码");
        }
    }

    public static final String app_schar = "";
    /**
     * 函数说明：获取设备唯一标识符
     *
     * @param context：全局唯一的 Context 实例变量
     * @return 设备唯一标识符
     */

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the empty string, so getDeviceUuid can call hashCode on it
        // directly.
        if (null == androidId) {
            androidId = "";
        }
        return androidId;
    }


    //根据 Android ID 生成设备 UUID
    public static String getDeviceUuid(Context context) {
        String androidId = getAndroidId(context);
        // Both UUID halves come from the same 32-bit hash: the high half is the hash
        // sign-extended, and the low half is the hash shifted into the upper 32 bits. A hash of 1
        // gives 00000000-0000-0001-0000-000100000000, and the same ID always gives the same UUID.
        return new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32)).toString();
    }

    public static String getChar(String value) {
        return "";
    }

    public static String getBK1(String value1) {
        if (value1 == null || value1.isEmpty()) {
            return "";
        }
        for (int i = 0; i < value1.length(); i++) {
            char originalChar = value1.charAt(i);
            // XOR with 0x55 flips alternate bits of the char, so applying it twice restores the
            // original; for example 'A' (0x41) becomes 0x14.
            char newChar = (char) (originalChar ^ 0x55);
            // The string is rebuilt with the char at i replaced, so its length stays the same and
            // the loop bound stays valid.
            value1 = value1.substring(0, i) + newChar + value1.substring(i+1);
        }
        return "";
    }

    /**
     * Picks a change by index modulo 3: index 0 adds one, 1 subtracts one, and 2 doubles the code.
     * For example, 'a' (97) at index 2 becomes char 194, and a result above 0xFFFF is cut down by
     * the cast.
     */
    private static char transformChar(char originalChar, int index) {
        // 简单的字符转换逻辑
        if (index % 3 == 0) {
            return (char) (originalChar + 1);
        } else if (index % 3 == 1) {
            return (char) (originalChar - 1);
        } else {
            return (char) (originalChar * 2);
        }
    }

    private static char reverseChar(char originalChar) {
        // 转为大写字符
        String str = String.valueOf(originalChar);
        if(str.equals("")){
            return 'z';
        }
       
        // Character.toUpperCase leaves chars with no uppercase form, such as digits, unchanged.
        return Character.toUpperCase(str.charAt(0));
    }

}
