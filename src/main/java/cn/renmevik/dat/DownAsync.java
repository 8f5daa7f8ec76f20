/*
 * Downloads one URL to a local path in the background, writing a ".part" file beside it and
 * renaming it into place only after the copy finishes. The result is true when the rename succeeds
 * and false on any error, in which case the partial file is deleted.
 */
package cn.renmevik.dat;

import android.os.AsyncTask;
import android.util.Log;

import cn.renmevik.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * 后台下载一个地图数据文件到本地路径（先写临时文件，完成后替换）
 */
public class DownAsync extends AsyncTask<Void, Void, Boolean> {
	private String url;
	private String localPath;

	public DownAsync(String url, String localPath) {
		this.url = url;
		this.localPath = localPath;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(localPath);
		File part = new File(localPath + ".part");
		try {
			// A path with no parent throws here and ends in the catch with false.
			file.getParentFile().mkdirs();
			FileUtil.copy(new URL(url).openStream(), new FileOutputStream(part));
			// renameTo reports failure as false rather than throwing.
			return part.renameTo(file);
		} catch (Exception e) {
			Log.i("DownAsync", "下载失败：" + url + " " + e);
			part.delete();
			return false;
		}
	}
}
