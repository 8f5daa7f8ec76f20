/*
 * Base for marker symbols, holding a width, a height and pixel offsets, all 0 by default. The copy
 * constructor copies all four fields; width and height have only setters, and the offsets have
 * only getters.
 */
package cn.renmevik.symbol;

/**
 * 点状符号基类：宽、高与相对图形位置的偏移（像素）
 */
public abstract class MarkerSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	private float width;
	private float height;
	private float offsetX;
	private float offsetY;

	public MarkerSymbol() {
	}

	public MarkerSymbol(MarkerSymbol symbol) {
		width = symbol.width;
		height = symbol.height;
		offsetX = symbol.offsetX;
		offsetY = symbol.offsetY;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}
}
