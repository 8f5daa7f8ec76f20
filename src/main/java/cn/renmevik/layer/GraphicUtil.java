/*
 * Renders drawables, text and simple marker shapes onto ARGB_8888 bitmaps and packs each into a
 * Texture holding its pixel bytes and size. Every path ends in texture(), which copies the pixels
 * out. The select flag is passed through for icons and text, while shapes are always unselected.
 */
package cn.renmevik.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cn.renmevik.symbol.SimpleMarkerSymbol;
import cn.renmevik.symbol.TextSymbol;

import java.nio.ByteBuffer;

/**
 * 把图片、文字和点状符号画成位图，再转成纹理（RGBA 像素与尺寸）
 */
public class GraphicUtil {

	private Context context;

	public GraphicUtil(Context context) {
		this.context = context;
	}

	public Texture getIconByDrawable(Drawable drawable, boolean select) {
		// Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel
		// to keep createBitmap from failing.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return texture(bitmap, select);
	}

	public Texture getIconByText1(float size, String text, int color, int bgColor, boolean select) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setColor(color);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Width is the measured text advance and height spans ascent to descent; for example, an
		// ascent of -20 and a descent of 5 give a bitmap 25 px tall.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
				Math.max(1, (int) Math.ceil(fm.descent - fm.ascent)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);
		// Drawing at y = -ascent puts the baseline 20 px down in that example, so the tallest
		// glyphs touch the top edge.
		canvas.drawText(text, 0, -fm.ascent, paint);
		return texture(bitmap, select);
	}

	public Texture getIconByTextSymbol(TextSymbol ts, boolean select) {
		// A background of 0 is fully transparent, so only the glyphs show.
		return getIconByText1(ts.getSize(), ts.getText(), ts.getColor(), 0, select);
	}

	public Texture getXTexture(SimpleMarkerSymbol sms) {
		// Two diagonals running corner to corner, in units of the square's side.
		return shape(sms, new float[] { 0, 0, 1, 1, 0, 1, 1, 0 });
	}

	public Texture getCROSSTexture(SimpleMarkerSymbol sms) {
		// One vertical and one horizontal line through the centre.
		return shape(sms, new float[] { 0.5f, 0, 0.5f, 1, 0, 0.5f, 1, 0.5f });
	}

	public Texture getSQUARETexture(SimpleMarkerSymbol sms) {
		return shape(sms, null);
	}

	/**
	 * 边长为符号大小的方块；lines 为两条线的端点（以边长为 1），为空时画实心方块
	 */
	private static Texture shape(SimpleMarkerSymbol sms, float[] lines) {
		int size = Math.max(1, (int) sms.getSize());
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(sms.getColor());
		// The stroke grows with size: a 16 px symbol gets a 3 px line.
		paint.setStrokeWidth(size / 8f + 1);
		if (lines == null) {
			canvas.drawRect(0, 0, size, size, paint);
		} else {
			for (int i = 0; i < lines.length; i++) {
				// Scaling is done in place, and each caller passes a fresh array.
				lines[i] *= size;
			}
			canvas.drawLines(lines, paint);
		}
		return texture(bitmap, false);
	}

	private static Texture texture(Bitmap bitmap, boolean select) {
		// ARGB_8888 stores four bytes per pixel, so a 10 by 10 bitmap gives 400 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		Texture texture = new Texture();
		texture.textureData = buffer.array();
		// The texture size and the display size are both the bitmap size.
		texture.textureWidth = texture.mWidth = bitmap.getWidth();
		texture.textureHeight = texture.mHeight = bitmap.getHeight();
		texture.isbSelFlag = select;
		return texture;
	}
}
