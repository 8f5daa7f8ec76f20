/*
 * Loads a named asset image into a BitmapDrawable using the context's resources. The stream is
 * closed in finally even if decoding throws, and a missing asset throws from open.
 */
package cn.renmevik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 从 assets 读取图片（气泡背景）
 */
public class NinePatchUtils {

	public static Drawable decodeDrawableFromAsset(Context context, String name) throws Exception {
		InputStream in = context.getAssets().open(name);
		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}
}
