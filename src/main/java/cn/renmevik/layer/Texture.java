/*
 * Extends TextureInfo with a display size, an anchor and a select flag. GraphicUtil fills the
 * package fields and the getters expose them, with getBytes, getnWidth and getnHeight reading the
 * inherited pixel data and size.
 */
package cn.renmevik.layer;

import net.elbedor.TextureInfo;

/**
 * 交给地图引擎的纹理：RGBA 像素（TextureInfo 的数据与宽高）、显示尺寸、锚点与选中标记
 */
public class Texture extends TextureInfo {

	int mWidth;
	int mHeight;
	/**
	 * Anchor as a fraction of the icon, where 0.5 and 0.5 is its centre.
	 */
	float fIcon_center_x = 0.5f;
	float fIcon_center_y = 0.5f;
	boolean isbSelFlag;

	public byte[] getBytes() {
		return textureData;
	}

	public int getnWidth() {
		return textureWidth;
	}

	public int getnHeight() {
		return textureHeight;
	}

	public int getmWidth() {
		return mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public float getfIcon_center_x() {
		return fIcon_center_x;
	}

	public float getfIcon_center_y() {
		return fIcon_center_y;
	}

	public boolean isIsbSelFlag() {
		return isbSelFlag;
	}
}
