/*
 * Plain mutable holder; nothing checks the data length against width and height.
 */
package net.elbedor;

/**
 * 纹理：RGBA 像素数据与宽高（像素）
 */
public class TextureInfo {

	public byte[] textureData;
	public int textureWidth;
	public int textureHeight;
}
