/*
 * Holds the shared state of fill symbols, a packed ARGB fill color and an outline line symbol;
 * equality needs the exact same class plus equal color and outline.
 */
package cn.renmevik.symbol;

import android.graphics.Color;

abstract class FillSymbol implements Symbol {

	private static final long serialVersionUID = 1L;
	protected int mColor = Color.argb(0, 0, 0, 0);
	/**
	 * The default outline is white, width 1, with XLine 0 and XLen 16.
	 */
	protected LineSymbol mLineSymbol = new SimpleLineSymbol(Color.WHITE, 1, 0, 16);

	public FillSymbol() {
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getAlpha() {
		return Color.alpha(mColor);
	}

	public void setAlpha(int a) {
        // Keeps the RGB bits and replaces the top byte, and only the low eight bits of a survive
        // the shift, so 0x0000FF00 with a = 128 becomes 0x8000FF00.
        mColor = (mColor & 0xFFFFFF) | (a << 24);
	}

	public LineSymbol getOutline() {
		return mLineSymbol;
	}

	public void setOutline(LineSymbol outline) {
		mLineSymbol = outline;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (super.getClass() != obj.getClass())
			return false;
		FillSymbol other = (FillSymbol) obj;
		if (mColor != other.mColor)
			return false;
		if (mLineSymbol == null) {
			if (other.mLineSymbol != null)
				return false;
		} else if (!mLineSymbol.equals(other.mLineSymbol))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return mColor;
	}
}
