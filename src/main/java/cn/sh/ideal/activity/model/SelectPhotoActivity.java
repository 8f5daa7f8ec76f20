/*
 * Lets the user take a photo or pick one from the gallery, and hands the result back to the caller
 * as a local file path. A click starts the matching system activity. onActivityResult then turns
 * the returned address into a file through toFile and finishes with RESULT_OK and the path, or
 * with RESULT_CANCELED. cameraUri is the only state kept between the click and the result.
 */
package cn.sh.ideal.activity.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择照片：拍照或从相册选取，经 photo_path 交回照片的文件路径；取消时返回 RESULT_CANCELED
 */
public class SelectPhotoActivity extends EasyBaseAct {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	// 拍照时相机写入的位置
	private Uri cameraUri;

	@Override
	public void initView(View view) {
		findViewById(R.id.select_photo_camera).setOnClickListener(this);
		findViewById(R.id.select_photo_album).setOnClickListener(this);
		findViewById(R.id.select_photo_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photo_camera:
			// Inserts an empty image row into the media store to get an address the camera app can
			// write to; it is kept in a field because the result intent may come back without any
			// address.
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.select_photo_album:
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(album, PICK_PHOTO);
			break;
		case R.id.select_photo_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == Activity.RESULT_OK) {
			// An address in the result intent wins, as with a gallery pick; when there is none,
			// the photo is taken to be the one written to cameraUri.
			path = toFile(data != null && data.getData() != null ? data.getData() : cameraUri);
		}
		if (path == null) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK, new Intent().putExtra("photo_path", path));
		}
		finish();
	}

	/** 文件地址直接取其路径，其他（相册、相机的内容地址）复制到缓存目录 */
	private String toFile(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Content addresses cannot be read as paths, so the bytes are copied into a new cache
		// file; the millisecond timestamp keeps successive copies apart.
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// A failed copy returns null, which onActivityResult reports as RESULT_CANCELED.
			Lg.e("SelectPhotoActivity " + e);
			return null;
		}
		return file.getPath();
	}

	@Override
	public int bindLayout() {
		return R.layout.select_photo;
	}
}
