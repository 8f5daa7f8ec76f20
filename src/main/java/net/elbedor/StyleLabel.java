/*
 * Fields are package-private with no setters, so only code in this package or reflection can fill
 * them; other code reads them through the getters.
 */
package net.elbedor;

/**
 * 标注风格，由地图引擎填写，GenTexture 按它绘制标注：字号、颜色、背景与描边（0 无，1 有）
 */
public class StyleLabel {

	int size;
	int color;
	int back;
	int backColor;
	int border;
	int borderSize;
	int borderColor;

	public int getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	public int getBack() {
		return back;
	}

	public int getBackColor() {
		return backColor;
	}

	public int getBorder() {
		return border;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public int getBorderColor() {
		return borderColor;
	}
}
