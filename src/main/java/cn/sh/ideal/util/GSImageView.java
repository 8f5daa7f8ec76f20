/*
 * Shows pictures through the shared ImageLoader singleton with two option sets: thumbnails are
 * centre-cropped and decoded at the view's exact size, while large images fit the view and are
 * decoded with power-of-two subsampling. Both sets use RGB_565 and follow the EXIF orientation.
 * delete cancels any pending load before resetting to the add-photo drawable.
 */
package cn.sh.ideal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 照片控件：经 universal-image-loader 显示缩略图或大图，删除后回到添加照片的占位图
 */
public class GSImageView extends ImageView {

	public GSImageView(Context context) {
		super(context);
	}

	public GSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 缩略图：按控件大小缩小解码 */
	public void displayThumbImage(String uri) {
		setScaleType(ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(uri, this, new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build());
	}

	/** 大图：整屏显示 */
	public void displayLargeImage(String uri) {
		setScaleType(ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(uri, this, new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build());
	}

	/** 删除照片，回到添加照片的占位图 */
	public void delete() {
		// Cancelling first stops a load still in progress from replacing the placeholder when it
		// finishes.
		ImageLoader.getInstance().cancelDisplayTask(this);
		setScaleType(ScaleType.FIT_CENTER);
		setImageResource(R.drawable.add_photo);
	}
}
