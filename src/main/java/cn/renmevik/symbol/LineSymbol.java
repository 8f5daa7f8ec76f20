/*
 * Holds the shared state of line symbols: a packed ARGB color, a width, the XLine and XLen
 * integers and an anti-alias flag. Equality needs the exact same class and compares only
 * anti-alias, color and width.
 */
package cn.renmevik.symbol;

import android.graphics.Color;

abstract class LineSymbol implements Symbol {

	private static final long serialVersionUID = 1L;

	/**
	 * The default is opaque green with width 0.
	 */
	private int mColor = Color.argb(255, 0, 255, 0);
	private float mWidth = 0f;
	private int XLine = 0;
	private int XLen = 16;
	private boolean mAntiAlias = true;

	public LineSymbol() {
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public float getWidth() {
		return mWidth;
	}

	public void setWidth(float width) {
		mWidth = width;
	}

	public int getXLine() {
		return XLine;
	}

	public void setXLine(int xLine) {
		XLine = xLine;
	}

	public int getXLen() {
		return XLen;
	}

	public void setXLen(int xLen) {
		XLen = xLen;
	}


	public int getAlpha() {
		return Color.alpha(mColor);
	}

	public void setAlpha(int a) {
		// This is the same top-byte swap as for fills: 0xFF00FF00 with a = 64 gives 0x4000FF00,
		// and values above 255 lose their high bits.
		mColor = (mColor & 0xFFFFFF) | (a << 24);
	}

	public boolean isAntiAlias() {
		return mAntiAlias;
	}

	public void setAntiAlias(boolean antiAlias) {
		mAntiAlias = antiAlias;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (super.getClass() != obj.getClass())
			return false;
		LineSymbol other = (LineSymbol) obj;
		if (mAntiAlias != other.mAntiAlias)
			return false;
		if (mColor != other.mColor)
			return false;
		if (mWidth != other.mWidth)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The width is truncated, so widths 1.2 and 1.8 hash alike while staying unequal.
		return 31 * mColor + (int) mWidth;
	}
}
