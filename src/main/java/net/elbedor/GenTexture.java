/*
 * Renders map text labels, road-number shields and image files into raw ARGB_8888 pixel byte
 * arrays, and fetches tile images, binary data and text over HTTP, all through static methods. The
 * label methods share one Paint, a scratch bitmap with its canvas, and the last measured width and
 * height. The width and height getters therefore report only what the most recent draw call
 * computed, so they must be read after that call. Each label is drawn into a scratch bitmap sized
 * to its text, then copied to the top-left corner of a len*256 by len*32 grid whose pixels are
 * returned. The class also keeps the latest GPS values, which can be read back as one array.
 */
package net.elbedor;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import cn.renmevik.MapView;
import cn.renmevik.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GenTexture {
	/**
	 * Canvas over tempBitmap while a label is drawn; each label call then points it at
	 * texture_Bitmap for the final copy.
	 */
	public static Canvas canvasTemp;
	
	/**
	 * Scratch bitmap sized to the label text. It is reused with its old size unless a new
	 * power-of-two text size exceeds iWordWidthMax or iWordHightMax.
	 */
	public static Bitmap tempBitmap;
	/**
	 * Grid-sized target bitmap of the most recent label draw.
	 */
	public static Bitmap texture_Bitmap;
	/**
	 * Paint shared by most methods here. The two label-drawing methods reset it. The other methods
	 * create it lazily and afterwards only change some of its settings, so earlier settings carry
	 * over between calls.
	 */
	public static Paint texture_Paint;
	
	/**
	 * Width of the last POI label texture, including 10 pixels of padding when it has a
	 * background; read back by get_poi_lable_width.
	 */
	private static float mBitmapW;
	/**
	 * Width of the last road label, measured as the plain text advance.
	 */
	private static float mBitmapW_road;
	/**
	 * Height shared by both label kinds; doubled for texts longer than 8 characters.
	 */
	private static float mBitmapH;

	/**
	 * Set when a text's power-of-two size exceeds the cached maximum. No code here sets it back to
	 * false, so once it is set, every later label draw allocates a new tempBitmap.
	 */
	public static boolean bBmpChange = false;//位图是否需要变化
	public static int[] buffer;
	/**
	 * Largest power-of-two text width and height seen so far; these values only grow.
	 */
	public static int iWordWidthMax  = 0;
	public static int iWordHightMax  = 0;
	/**
	 * Latest position fix, read by get_gps_info_from_android in this field order.
	 */
	public static double lon = 0.0;// 经度
	public static double lat = 0.0;// 纬度
	public static long time = 0;// 时间
	public static double bearing = 0.0;// 方向
	public static double speed = 0.0;// 速度
	public static double altitude = 0.0 ;//高程

	/**
	 * Set by getBitmapFromSD, which clears all three flags first. At most one is true afterwards,
	 * and getTextureRoad reads them to choose text colour and placement.
	 */
	public static boolean isRxD = false;// 是否显示乡道
	public static boolean isRsD = false;// 是否显示省道
	public static boolean isRgD = false;// 是否显示国道

	/**
	 * Reference density. scale is densityDPI / 320, so a 480 dpi screen gives 1.5.
	 */
	public static final int standDPI = 320;
	public static float scale;
	/**
	 * Width in pixels of the last scaled road icon, returned by getWidthRoad.
	 */
	public static float widthR;// 获取道路图片宽度
	/**
	 * Listener notified by doDownload_its only after a complete response body has been read.
	 */
	private static IDownLoad_its iDownLoad_its;
	public interface IDownLoad_its {
		public void onFinish();
	}


	/**
	 * Draws black text with its baseline at y = size into a transparent 256x32 bitmap, then
	 * returns its 256*32*4 = 32768 pixel bytes. Text wider than 256 pixels, or larger than about
	 * 32 pixels, is clipped.
	 */
	public static byte[] getBitmapBytes(String text,float size) {
		if(texture_Paint == null){
			texture_Paint= new Paint();
			texture_Paint.setStrokeWidth(1);
			texture_Paint.setStrokeCap(Cap.ROUND);
			texture_Paint.setStrokeJoin(Join.ROUND);
			texture_Paint.setStyle(Style.STROKE);
			texture_Paint.setTextSize(size);
			texture_Paint.setAntiAlias(true);
		}
		texture_Paint.setColor(Color.BLACK);
		texture_Paint.setTextSize(size);
		Bitmap bitmap2 = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2); //create a new canvas
		canvas.drawARGB(0,0,0,0); //set bimap transparent
		canvas.drawText(text, 0, size, texture_Paint);
		// The same text is drawn a second time at the same spot. With anti-aliasing, source-over
		// blending makes partly covered edge pixels more opaque.
		canvas.drawText(text, 0, size, texture_Paint);
		// The buffer holds exactly width*height*4 bytes, which matches ARGB_8888 at 4 bytes per
		// pixel.
		ByteBuffer bb = ByteBuffer.allocate(256 * 32 * 4);
		bitmap2.copyPixelsToBuffer(bb);
		return bb.array();
		
	}
	
	/**
	 * Same as the black variant, but draws the text once in the given colour.
	 */
	public static byte[] getBitmapBytes(String text,float size,int color,String typeface) {
		if(texture_Paint == null){
			texture_Paint= new Paint();
			texture_Paint.setStrokeWidth(1);
			texture_Paint.setTextSize(size);
			texture_Paint.setStrokeCap(Cap.ROUND);
			texture_Paint.setStrokeJoin(Join.ROUND);
			texture_Paint.setStyle(Style.STROKE);
			texture_Paint.setAntiAlias(true);
		}
		texture_Paint.setColor(color);
		texture_Paint.setTextSize(size);
		Bitmap bitmap2 = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2); //create a new canvas
		canvas.drawARGB(0,0,0,0); //set bimap transparent
		canvas.drawText(text, 0, size, texture_Paint);
		ByteBuffer bb = ByteBuffer.allocate(256 * 32 * 4);
		bitmap2.copyPixelsToBuffer(bb);
		return bb.array();
		
	}
	/**
	 * Road label pipeline. Reset the paint, measure the text, grow or clear the scratch bitmap,
	 * fill the optional background, draw the optional stroke outline, then the fill. Finally copy
	 * the scratch bitmap into the grid bitmap and return its bytes.
	 */
	public static byte[] draw_poi_road_lable(String text,StyleLabel style,int len){
		int size = style.getSize();
		if (texture_Paint == null) {
			texture_Paint = new Paint();
		} else {
			texture_Paint.reset();
		}
		texture_Paint.setSubpixelText(true);
		texture_Paint.setAntiAlias(true);
		texture_Paint.setFilterBitmap(true); 
		texture_Paint.setTextSize(size);
		// Measured after setting the text size, because getTextureRW and getTextureH measure with
		// this same shared paint.
		mBitmapW_road = getTextureRW(text, style);
		mBitmapH = getTextureH(text, style);
		//宽度为0时无法创建位图
		if(mBitmapW_road == 0){
			mBitmapW_road = 1;
		}
		// For example, len = 2 gives a 512x64 grid and a 131072-byte result.
		int mGridWidth = len*256;
		int mGridHeight = len*32;
		texture_Bitmap = Bitmap.createBitmap(mGridWidth,mGridHeight, Bitmap.Config.ARGB_8888);
		FontMetrics fm = texture_Paint.getFontMetrics();
        // 获取字符串最大宽度
        int maxTextLength = (int) texture_Paint.measureText(text);
        // 获取字符串最大高度
        int needHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // 获取最接近最大宽高的2的幂作为宽高
        int textWidth = (int) Math.pow(2, (int) Math.ceil(Math.log(maxTextLength) / Math.log(2)));
        // Rounds both sizes up to a power of two. A measured width of 100 gives log2 = 6.64, ceil
        // 7, so 128; a height of 30 gives 32. These rounded values are only compared with the
        // cached maximums.
        int textHeight = (int) Math.pow(2, (int) Math.ceil(Math.log(needHeight) / Math.log(2)));
        // The maximums only grow, so a smaller text never triggers a reallocation by itself.
        if (iWordWidthMax < textWidth || iWordHightMax < textHeight) {
            bBmpChange = true;
            iWordWidthMax = textWidth;
            iWordHightMax = textHeight;
        }
        if (bBmpChange) {
            // 如果当前路况图文宽高大于缓存的最大WordWidth和WordHight，那么久需要重新申请内存
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            // The new scratch bitmap takes the exact text size truncated to int, not the
            // power-of-two size. The old one is recycled first to free its pixel memory.
            tempBitmap = Bitmap.createBitmap((int) mBitmapW_road, (int) mBitmapH, Bitmap.Config.ARGB_8888);
            canvasTemp = new Canvas();
            canvasTemp.setBitmap(tempBitmap);
        } else {
            //如果不需要重新申请内存，把多余的部分去掉
            tempBitmap.eraseColor(Color.TRANSPARENT);
            // tempBitmap keeps the size of its last allocation; it is only cleared to transparent.
            canvasTemp = new Canvas();
            canvasTemp.setBitmap(tempBitmap);
        }
		// The background fill covers the whole scratch bitmap before any text is drawn.
		if(style.getBack() == 1){
			canvasTemp.drawColor(style.getBackColor());
			
		}
        //绘制描边
		if (style.getBorder() == 1) {
		//画笔属性定义
		texture_Paint.setStrokeWidth(style.getBorderSize());
		//防抖动
		texture_Paint.setDither(true);
		// Outline pass: strokes the glyph edges with a width of getBorderSize in the border
		// colour. The fill pass below paints over the inner half of that stroke, so only an outer
		// ring stays visible.
		texture_Paint.setFilterBitmap(true);
		//设定画笔为空芯
		texture_Paint.setStyle(Style.STROKE);
		//笔触（画笔）类型
		texture_Paint.setStrokeCap(Paint.Cap.ROUND);
		//角类型（影响: 画笔一端的形状）
		texture_Paint.setStrokeJoin(Paint.Join.MITER);
		//绘制边框颜色
		texture_Paint.setColor(style.getBorderColor());
			if (style.getBack() == 1) {
				
				// ascent is negative, so a baseline of -ascent places the top of the tallest
				// glyphs at y = 0. For example, an ascent of -28 gives a baseline of 28.
				canvasTemp.drawText(text, 0, 0-fm.ascent, texture_Paint);

			} else {
				canvasTemp.drawText(text, 0, 0-fm.ascent, texture_Paint);

			}
		}
        // 绘制字体
		texture_Paint.setStyle(Style.FILL);
		// Fill pass, drawn after the outline so that it sits on top.
		texture_Paint.setColor(style.getColor());
		if(style.getBack() == 1){
			canvasTemp.drawText(text, 0, 0-fm.ascent, texture_Paint);
		}else{
			canvasTemp.drawText(text,0, 0-fm.ascent, texture_Paint);
		}
		// A newly created ARGB_8888 bitmap starts fully transparent, so only the top-left area
		// covered by tempBitmap gets pixels. Anything beyond the grid is clipped.
		canvasTemp = new Canvas(texture_Bitmap);
		canvasTemp.drawBitmap(tempBitmap,0, 0, texture_Paint);
		// Buffer size is width*height*4, matching the grid's pixel data exactly.
		ByteBuffer byteBuffer = ByteBuffer.allocate(mGridWidth*mGridHeight*4);
        // copy图片数据到byteBuffer中
        texture_Bitmap.copyPixelsToBuffer(byteBuffer);
		return byteBuffer.array();
	}
	/**
	 * 绘制标注
	 * @param text 标注内容
	 * @param style 标注风格
	 * @param len 纹理尺寸倍数
	 * @return 纹理像素数据
	 */
	public static byte[] draw_poi_lable(String text,StyleLabel style,int len){
		// Same pipeline as the road label, with two differences. Texts longer than 8 characters
		// are split into two lines by get2Str. With a background, text is inset 5 pixels and the
		// corners are rounded afterwards.
		int size = style.getSize();
		if (texture_Paint == null) {
			texture_Paint = new Paint();
		} else {
			texture_Paint.reset();
		}
		texture_Paint.setSubpixelText(true);
		texture_Paint.setAntiAlias(true);
		texture_Paint.setFilterBitmap(true);
		//设置字体大小
		texture_Paint.setTextSize(size);
		//最大宽度
		mBitmapW = getTextureW(text, style);
		//最大高度
		mBitmapH = getTextureH(text, style);
		//宽度为0时无法创建位图
		if(mBitmapW == 0){
			mBitmapW = 1;
		}
		int mGridWidth = len*256;
		// The grid depends only on len, not on the measured text size, so a texture larger than
		// the grid is cut at its edges.
		int mGridHeight = len*32;
		texture_Bitmap = Bitmap.createBitmap(mGridWidth,mGridHeight, Bitmap.Config.ARGB_8888);
		FontMetrics fm = texture_Paint.getFontMetrics();
        // 获取字符串最大宽度
        int maxTextLength = (int) texture_Paint.measureText(text);
        // 获取字符串最大高度
        int needHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // 获取最接近最大宽高的2的幂作为宽高
        int textWidth = (int) Math.pow(2, (int) Math.ceil(Math.log(maxTextLength) / Math.log(2)));
        int textHeight = (int) Math.pow(2, (int) Math.ceil(Math.log(needHeight) / Math.log(2)));
        if (iWordWidthMax < textWidth || iWordHightMax < textHeight) {
            bBmpChange = true;
            iWordWidthMax = textWidth;
            iWordHightMax = textHeight;
        }
        if (bBmpChange) {
            // 如果当前路况图文宽高大于缓存的最大WordWidth和WordHight，那么久需要重新申请内存
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            tempBitmap = Bitmap.createBitmap((int) mBitmapW, (int) mBitmapH, Bitmap.Config.ARGB_8888);
            canvasTemp = new Canvas();
            canvasTemp.setBitmap(tempBitmap);
        } else {
            //如果不需要重新申请内存，把多余的部分去掉
            tempBitmap.eraseColor(Color.TRANSPARENT);
            canvasTemp = new Canvas();
            canvasTemp.setBitmap(tempBitmap);
        }
		if(style.getBack() == 1){
			canvasTemp.drawColor(style.getBackColor());
			
		}
        //绘制描边
		if (style.getBorder() == 1) {
		//画笔属性定义
		texture_Paint.setStrokeWidth(style.getBorderSize());
		//防抖动
		texture_Paint.setDither(true);
		texture_Paint.setFilterBitmap(true);
		//设定画笔为空芯
		texture_Paint.setStyle(Style.STROKE);
		//笔触（画笔）类型
		texture_Paint.setStrokeCap(Paint.Cap.ROUND);
		//角类型（影响: 画笔一端的形状）
		texture_Paint.setStrokeJoin(Paint.Join.MITER);
		//绘制边框颜色
		texture_Paint.setColor(style.borderColor);
			if (style.getBack() == 1) {
				if(text.length() >8){
				  // The split is recomputed with the same paint and size as in getTextureW, so the
				  // first line matches the measured width.
				  String[] str = get2Str(text,texture_Paint);
				  canvasTemp.drawText(str[0], 5, 0-fm.ascent, texture_Paint);
				  // The second baseline at -2*ascent sits one ascent below the first. getTextureH
				  // reserved twice (descent - ascent) for this.
				  canvasTemp.drawText(str[1], 5, 0-fm.ascent*2, texture_Paint);
				}else{
					  canvasTemp.drawText(text, 5, 0-fm.ascent, texture_Paint);
				}
			} else {
				if(text.length() >8){
					  String[] str = get2Str(text,texture_Paint);
					  canvasTemp.drawText(str[0], 0, 0-fm.ascent, texture_Paint);
					  canvasTemp.drawText(str[1], 0, 0-fm.ascent*2, texture_Paint);
					}else{
						  canvasTemp.drawText(text,0, 0-fm.ascent, texture_Paint);
					}

			}
		}
        // 绘制字体
		texture_Paint.setStyle(Style.FILL);
		texture_Paint.setColor(style.getColor());
		if(style.getBack() == 1){
			if(text.length() >8){
				  String[] str = get2Str(text,texture_Paint);
				  canvasTemp.drawText(str[0], 5, 0-fm.ascent, texture_Paint);
				  canvasTemp.drawText(str[1], 5, 0-fm.ascent*2, texture_Paint);
				}else{
					  canvasTemp.drawText(text, 5, 0-fm.ascent, texture_Paint);
				}
			// Clips the finished text to a rectangle with 5-pixel rounded corners. The returned
			// bitmap replaces tempBitmap and becomes the scratch bitmap for later calls.
			tempBitmap = getRouteBitamp(tempBitmap, 5);
		}else{
			if(text.length() >8){
				  String[] str = get2Str(text,texture_Paint);
				  canvasTemp.drawText(str[0], 0, 0-fm.ascent, texture_Paint);
				  canvasTemp.drawText(str[1], 0, 0-fm.ascent*2, texture_Paint);
				}else{
					  canvasTemp.drawText(text,0, 0-fm.ascent, texture_Paint);
				}
		}
		canvasTemp = new Canvas(texture_Bitmap);
		canvasTemp.drawBitmap(tempBitmap,0, 0, texture_Paint);
		ByteBuffer byteBuffer = ByteBuffer.allocate(mGridWidth*mGridHeight*4);
        // copy图片数据到byteBuffer中
        texture_Bitmap.copyPixelsToBuffer(byteBuffer);
		return byteBuffer.array();
	}
	

	/**
	 * 将字符串切割成长度相等的两个字符串
	 */
	public static String[] get2Str(String str,Paint paint){
		String strs[] = new String[2];
		
		int size = str.length();
		float length = paint.measureText(str);
		 //换行的基准线，超出一半的长度就换行
        int rangeLine = (int) (length / 2 + 0.5f);
        //应该切断的倒序位数
        int wipeIndex = 0;
        //计算出切断的点
        while (length >= rangeLine) {
            // Moves the cut one character left per pass. The loop stops at the first prefix
            // narrower than half, then steps one character back, so strs[0] is the shortest prefix
            // at least half as wide. For 10 characters each 10 wide, half is 50: prefixes of 9
            // down to 5 characters are at least 50, 4 characters give 40, so the cut is after 5.
            int index = size - (++wipeIndex);
            strs[0] = str.substring(0, index);
            length = paint.measureText(strs[0]);
            if (length < rangeLine) {
            	strs[0] = str.substring(0, ++index);
                break;
            }
        } 
        // The second line is the remainder, so the two parts always join back to str.
        strs[1] = str.substring(strs[0].length(), size);
		return strs;
	}

	/**
	 * 解析图片
	 */
	public static TextureInfo load_image(String imgPath) {
		Log.e("st-inoor", "load_image " + imgPath);
		Bitmap source = null;
		TextureInfo textureInfo = new TextureInfo();
		try {
			source = BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
			Log.e("st-indoor", e.toString());
		}
		if (source == null)
			return textureInfo;
		// Redrawing the decoded image into a new ARGB_8888 bitmap means the copied bytes are 4 per
		// pixel, whatever format the decoder produced. If the file cannot be decoded, the empty
		// TextureInfo is returned without data.
		Bitmap text_texture_bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas texture_canvas = new Canvas(text_texture_bitmap);
		text_texture_bitmap.eraseColor(0); // 背景颜色
		Log.e("st-inoor", "load_image eraseColor" + source.getConfig().toString());
		texture_canvas.drawBitmap(source, 0.0f, 0.0f, null);

		ByteBuffer byteBuffer = ByteBuffer.allocate(text_texture_bitmap.getHeight() * text_texture_bitmap.getWidth() * 4);
		text_texture_bitmap.copyPixelsToBuffer(byteBuffer);
		textureInfo.textureData = byteBuffer.array();
		textureInfo.textureHeight = text_texture_bitmap.getHeight();
		textureInfo.textureWidth = text_texture_bitmap.getWidth();
		return textureInfo;
	}

	/**
	 * The result depends only on the most recent draw_poi_lable call, not on the arguments.
	 */
	public static float get_poi_lable_width(String txt, float fontSize, int fontHeight) {
		return mBitmapW;
	}
	
	/**
	 * Holds the width from the most recent draw_poi_road_lable call.
	 */
	public static float get_poi_road_lable_width(String txt, float fontSize, int fontHeight) {
		return mBitmapW_road;
	}

	/**
	 * Holds the height from whichever label method ran last.
	 */
	public static float getTextureHeight(String text, float size) {
		float textHeight = mBitmapH;
		return textHeight;
	}
	
	/**
	 * With a border, this switches the shared paint to stroke style, and that setting stays on the
	 * paint after this method returns.
	 */
	public static float getTextureH(String text, StyleLabel style) {
		if (texture_Paint == null) {
			texture_Paint = new Paint();
			texture_Paint.setColor(style.getBorderColor());
			texture_Paint.setTextSize(style.getSize());
			texture_Paint.setAntiAlias(true);
		}
		if(style.getBorder() == 1){ //如果有描边的情况下
			texture_Paint.setStrokeWidth(style.getBorderSize());
			texture_Paint.setStrokeCap(Cap.ROUND);
			texture_Paint.setStrokeJoin(Join.ROUND);
			texture_Paint.setStyle(Style.STROKE);
		}
		
		texture_Paint.setTextSize(style.getSize());
		float textHeight;
		FontMetrics fm = texture_Paint.getFontMetrics();
		// The 8-character threshold matches the one draw_poi_lable uses to draw two lines.
		if(text.length() > 8){
			textHeight = 2*(fm.descent - fm.ascent);
		}else{
			textHeight = fm.descent - fm.ascent;
		}
		return textHeight;
	}

	/**
	 * For split texts, only the first part is measured. get2Str makes it at least half the total
	 * width, so it is the wider line.
	 */
	public static float getTextureW(String text, StyleLabel style) {
		
		if (texture_Paint == null) {
			texture_Paint = new Paint();
			texture_Paint.setColor(style.getColor());
			texture_Paint.setStrokeWidth(1);
			texture_Paint.setStrokeCap(Cap.ROUND);
			texture_Paint.setStrokeJoin(Join.ROUND);
			texture_Paint.setStyle(Style.STROKE);
			texture_Paint.setTextSize(style.getSize());
			texture_Paint.setAntiAlias(true);
		}
		float textWidth;
		texture_Paint.setTextSize(style.getSize());
		if(text.length() > 8){
			// The 10 added pixels cover the 5-pixel inset that draw_poi_lable uses on each side.
			String[] str = get2Str(text,texture_Paint);
			if(style.getBack()== 1){//10像素是左右间距各5像素的和
				textWidth = texture_Paint.measureText(str[0]) + 10;
					
			}else{
				textWidth = texture_Paint.measureText(str[0]);
			}
		}else{
			if(style.getBack()== 1){//10像素是左右间距各5像素的和
				textWidth = texture_Paint.measureText(text) + 10;
			}else{
				textWidth = texture_Paint.measureText(text);
			}
		}
		
		
		return textWidth;
	}
	//获取路况图文宽
	private static float getTextureRW(String text, StyleLabel style){
			if (texture_Paint == null) {
				texture_Paint = new Paint();
				texture_Paint.setColor(style.getColor());
				texture_Paint.setStrokeWidth(1);
				texture_Paint.setStrokeCap(Cap.ROUND);
				texture_Paint.setStrokeJoin(Join.ROUND);
				texture_Paint.setStyle(Style.STROKE);
				texture_Paint.setTextSize(style.getSize());
				texture_Paint.setAntiAlias(true);
			}
			float textWidth;
			texture_Paint.setTextSize(style.getSize());
			// Both branches measure the same way, with no padding, because draw_poi_road_lable
			// draws at x = 0.
			if(style.getBack()== 1){
				textWidth = texture_Paint.measureText(text);
					
			}else{
				textWidth = texture_Paint.measureText(text);
			}
			return textWidth;
	}

	/**
	 * Uses its own paint each call, so the shared paint is untouched. The array has one advance
	 * width per UTF-16 char of text.
	 */
	public static float[] getTextWidths(String text, float size) {
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeJoin(Join.ROUND);
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		return widths;
	}

	/**
	 * Raised by getBitmapFromSD when the icon file cannot be decoded, and caught in
	 * getTextureRoad.
	 */
	static class BitmapFileNotFoundException extends Exception {

		private static final long serialVersionUID = 623122606560657459L;

		public BitmapFileNotFoundException(String string) {
			super(string);
		}

	}

	/**
	 * Chooses a shield icon from the road code's first letter and length. For example, "G15" has
	 * length 3 and gives G2.png, while "S101" has length 4, gives RSD.png and sets isRsD. Any
	 * other first letter gives RXD.png. An empty code makes charAt(0) throw.
	 */
	private static Bitmap getBitmapFromSD(String gpNum) throws BitmapFileNotFoundException {
		String paths = MapView.map_path;
		String fileName = null;
		isRxD = false;
		isRsD = false;
		isRgD = false;
		paths = paths + "/stconfig/res/";
		if (gpNum.charAt(0) == 'G') {
			if (gpNum.length() == 2) {
				fileName = "/G1.png";
			} else if (gpNum.length() == 3) {
				fileName = "/G2.png";
			} else if (gpNum.length() == 4) {
				isRgD = true;
				fileName = "/RGD.png";
			} else if (gpNum.length() == 5) {
				fileName = "/G4.png";
			}
		} else if (gpNum.charAt(0) == 'S') {
			if (gpNum.length() == 2) {
				fileName = "/S1.png";
			} else if (gpNum.length() == 3) {
				fileName = "/S2.png";
			} else if (gpNum.length() == 4) {
				isRsD = true;
				fileName = "/RSD.png";
			} else if (gpNum.length() == 5) {
				fileName = "/S4.png";
			}
		} else {
			isRxD = true;
			fileName = "/RXD.png";
		}
		// For a G or S code whose length is outside 2 to 5, fileName is still null. The path then
		// ends in the text null, decoding fails and the exception is raised.
		String path = paths + fileName;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		 if (bitmap == null) {
			 throw new BitmapFileNotFoundException("道路图标文件未找到！");
		 }
		return bitmap;
	}

	/**
	 * Returns the pixel bytes of a road-number shield drawn in a fontHeight*256 by fontHeight*32
	 * grid, or null when no icon could be loaded.
	 */
	public static byte[] getTextureRoad(String text, float size, int fontHeight) {
		// scale is computed once, on first use, and scaleRoadNumBitmapDPI depends on it.
		if(scale == 0){
			 scale = ((float) DeviceUtil.densityDPI) / standDPI;
		}
		// Doubles the size and scales it for density. For example, size 10 at 480 dpi becomes 10 *
		// 2 * 1.5 = 30.
		size = size * 2 *scale;
		Log.e("showtek getTextureRoad", text + size);
		if (texture_Paint == null) {
			texture_Paint = new Paint();
			texture_Paint.setTextSize(size);
			texture_Paint.setStyle(Paint.Style.FILL);
			texture_Paint.setAntiAlias(true);
		}
		texture_Paint.setColor(Color.WHITE);
		texture_Paint.setTextSize(size);
		float textLength = texture_Paint.measureText(text);
		try {
			Bitmap data = getBitmapFromSD(text);
			data = scaleRoadNumBitmapDPI(data, DeviceUtil.densityDPI);
			widthR = data.getWidth();
			// The local texture_Bitmap declared below is separate from the static field of the
			// same name.
			int mGridWidth = fontHeight * 256;
			int mGridHeight = fontHeight * 32;
			Bitmap texture_Bitmap = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
			Canvas texture_canvas = new Canvas(texture_Bitmap);
			texture_canvas.drawARGB(0, 0, 0, 0);
			texture_canvas.drawBitmap(data, 0, 0, null);// 覆盖bitmap到当前的canvas上并把bitmap绘制到canvas上去

			// The number is centred horizontally: x = (icon width - text width) / 2. Only the RXD
			// icon uses grey text; the white set earlier is restored on every call.
			if (isRxD) {
				// 获取数字的中心位置
				texture_Paint.setColor(Color.GRAY);
				FontMetrics fm = texture_Paint.getFontMetrics();
				float textHeight = fm.descent - fm.ascent;
				// Uses size as an approximate ascent to centre the text vertically. For an icon 60
				// high, size 30 and a text height of 35, the baseline is 30 + 12.5 = 42.5.
				float baseline = size +((data.getHeight() - textHeight)/2);
				texture_canvas.drawText(text, 0 + (data.getWidth() - textLength) / 2, baseline, texture_Paint);
			} else if (isRsD) {
				FontMetrics fm = texture_Paint.getFontMetrics();
				float textHeight = fm.descent - fm.ascent;
				float baseline = size +((data.getHeight() - textHeight)/2);
				texture_canvas.drawText(text, 0 + (data.getWidth() - textLength) / 2, baseline, texture_Paint);
			} else if (isRgD) {
				FontMetrics fm = texture_Paint.getFontMetrics();
				float textHeight = fm.descent - fm.ascent;
				float baseline = size+ ((data.getHeight() - textHeight)/2);
				texture_canvas.drawText(text, 0 + (data.getWidth() - textLength) / 2, baseline, texture_Paint);
			} else {
				// Icons without a flag use a fixed baseline of size plus 6 density-scaled pixels.
				texture_canvas.drawText(text, 0 + (data.getWidth() - textLength) / 2, size+6*scale, texture_Paint);// 指定位置开始画字
			}
			byte[] texture_bytes;
			final ByteBuffer buf = ByteBuffer.allocate(mGridWidth * mGridHeight * 4);
			texture_Bitmap.copyPixelsToBuffer(buf);
			texture_bytes = buf.array();
			return texture_bytes;
		} catch (BitmapFileNotFoundException e) {
			Log.i("Exception", e.getMessage());
		}
		return null;
	}

	/**
	 * Width of the last icon drawn by getTextureRoad; 0 before the first call.
	 */
	public static float getWidthRoad() {
		return widthR;
	}

	/**
	 * Downloads an image, decodes it and returns the decoded bitmap's raw pixel bytes. Returns
	 * null on an I/O error or when decoding fails. Error HTTP statuses surface as an IOException
	 * from getInputStream.
	 */
	public static byte[] doDownload_tile(String path) {

		HttpURLConnection conn = null;
		InputStream is = null;
		URL url = null;
		Log.e("showtek", "download tile:  " + path);
		Bitmap bitmap = null;

		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "showtek-tile");
			conn.setConnectTimeout(2 * 1000);
			int resultCode = 200;
			Log.e("showtek", "download tile:  " + path + "resultCode:" + resultCode);
			is = conn.getInputStream();
			int length = 0;
			length = conn.getContentLength();
			// The whole body is buffered as boxed bytes in a list and copied into an array
			// afterwards, because no length is relied on here.
			List<Byte> bList = new ArrayList<Byte>();
			byte rc[] = new byte[512];
			int len = 0;
			// Reads until the stream reports end of data (-1).
			while ((len = is.read(rc)) > -1) {
				for (int i = 0; i < len; i++) {
					bList.add(Byte.valueOf(rc[i]));
				}
			}
			int bytes = bList.size();

			byte byteRet[] = new byte[bytes];

			for (int i = 0; i < bytes; i++) {
				byteRet[i] = bList.get(i).byteValue();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			try {
				bitmap = BitmapFactory.decodeByteArray(byteRet, 0, bytes);
			} catch (OutOfMemoryError ex) {

				System.out.println("outofmemoryerror...");
				ex.printStackTrace();
				bitmap = BitmapFactory.decodeByteArray(byteRet, 0, bytes, opts);
			}
		} catch (IOException ex) {
			Log.e("doDownload_its", "doDownload_its error3");
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException iex) {
					iex.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		byte[] bytes = null;
		if (bitmap != null) {
			// 创建ByteBuffer格式的数组
			ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
			// copy图片数据到byteBuffer中
			bitmap.copyPixelsToBuffer(byteBuffer);
			bytes = byteBuffer.array();
			Log.e("doDownload_its", "doDownload_its  " + bytes.length);
			return bytes;
		} else {
			Log.e("doDownload_its", "doDownload_its error4");
			return null;
		}

	}

	/**
	 * Only one listener is kept; a new call replaces the previous one.
	 */
	public static void setOnDownLoadListener(IDownLoad_its iDownLoad) {
		iDownLoad_its = iDownLoad;
	}

	/**
	 * Returns the exact response body as bytes. It returns null when the status is not 200, when
	 * Content-Length is missing, when the body ends early, or on an I/O error.
	 */
	public static byte[] doDownload_its(String path) {

		HttpURLConnection conn = null;
		InputStream is = null;
		URL url = null;
		Log.e("showtek", "download its:  " + path);
		byte[] data = null;
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "showtek-tile");
			conn.setConnectTimeout(1 * 1000);
			int resultCode = conn.getResponseCode();
			Log.e("showtek", "download its:  " + path + "resultCode:" + resultCode);
			// The finally block still closes the stream and disconnects on each early return.
			if (resultCode == 200) {
				is = conn.getInputStream();
				int length = 0;
				length = conn.getContentLength();
				Log.e("showtek", "length" + length);
				// A missing Content-Length is reported as -1, so bodies of unknown length are
				// rejected.
				if (length < 0)
					return null;
				data = new byte[length];
				byte[] rc = new byte[512];
				int len = 0;
				int offset = 0;
				// Each read is capped at what remains. For a length of 1200, reads ask for at most
				// 512, 512, then 176 bytes, so data never overflows.
				while (offset < length && (len = is.read(rc, 0, Math.min(rc.length, length - offset))) > -1) {
					System.arraycopy(rc, 0, data, offset, len);
					offset += len;
				}
				// A stream that ends before the declared length counts as a failed download.
				if (offset < length)
					return null;
				// Runs before the finally block closes the connection, and only for complete
				// bodies.
				if (iDownLoad_its != null) {
					iDownLoad_its.onFinish();
				}

			} else {
				return null;
			}
		} catch (IOException ex) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException iex) {
					iex.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}

	/**
	 * Reads the response as UTF-8 text and returns it re-encoded in the platform default charset.
	 * Returns null on any URL or I/O error.
	 */
	public static byte[] doDownload_json(String url) {
		InputStream is = null;
		HttpURLConnection connection = null;
		InputStreamReader isr = null;
		StringBuffer sb = null;
		try {
			// 创建连接
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();

			connection.connect();

			// 读取响应
			is = connection.getInputStream();
			isr = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			sb = new StringBuffer();
			String tmp = null;
			// readLine strips line breaks, so the lines are joined with no separator between them.
			while ((tmp = reader.readLine()) != null) {
				sb.append(tmp);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return sb.toString().getBytes();
	}

	/**
	 * Converts each byte into an 8-character binary string, in the same order as the input.
	 */
	protected static String[] bytes2bit(byte[] b) {
		String[] resultStr = new String[b.length];
		for (int n = 0; n < b.length; n++) {
			resultStr[n] = byte2bits(b[n]);
		}
		return resultStr;

	}

	protected static String byte2bits(byte b) {
		int z = b;
		// Setting bit 8 forces at least 9 binary digits, so taking the last 8 keeps leading zeros.
		// For example, 5 becomes 261 = 100000101, giving 00000101. A negative byte sign-extends to
		// 32 ones-led bits; for -1 the last 8 digits are 11111111.
		z |= 256;
		String str = Integer.toBinaryString(z);
		int len = str.length();
		return str.substring(len - 8, len);
	}

	/**
	 * 将图片裁剪为圆角矩形
	 * 
	 * @param bitmap 原图片
	 * @param pixels 圆角半径
	 * @return 圆角图片
	 */
	private static Bitmap getRouteBitamp(Bitmap bitmap, int pixels) {
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔无锯齿
		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());// 整个图片为矩形区域

		final RectF rect = new RectF(src);
		canvas.drawRoundRect(rect, pixels, pixels, paint); // 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		// SRC_IN keeps the source pixels only where the rounded mask already has alpha, so the
		// corners outside the mask become transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));// 设置两张相交部分的情况，显示后一个图形
		canvas.drawBitmap(bitmap, null, src, paint);// 将原图片放大到前面定义好的图形上
		return newBitmap;
	}
	/**
	 * 缩放路况图标
	 * 
	 * @param bitmap 原图标
	 * @param dpi 屏幕密度（未使用，按scale缩放）
	 * @return 缩放后的图标
	 */
	private static Bitmap scaleRoadNumBitmapDPI(Bitmap bitmap, int dpi) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scales both axes by scale. At 1.5, a 40x30 icon becomes 60x45; filtering is on because
		// of the final true argument.
		matrix.postScale(scale, scale);// 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Packs the static GPS fields into a fixed order: longitude, latitude, time, bearing, speed,
	 * altitude.
	 */
	public static double[] get_gps_info_from_android() {
		double[] gps = new double[6];
		gps[0] = lon;
		gps[1] = lat;
		// The long time becomes a double; it is exact up to 2^53.
		gps[2] = time;
		gps[3] = bearing;
		gps[4] = speed;
		gps[5] = altitude;
		return gps;
	}

	/**
	 * Reads the whole stream with the platform default charset and closes the stream it was given.
	 * On an I/O error, it returns the text read so far.
	 */
	public static String inputToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) {
				// A newline is appended after every line, including the last one.
				total.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return total.toString();
	}

}
