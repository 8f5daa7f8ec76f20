/*
 * Concrete line symbol that adds an optional STYLE to the inherited color, width, XLine, XLen and
 * anti-alias settings; equality adds style to the base comparison.
 */
package cn.renmevik.symbol;

public class SimpleLineSymbol extends LineSymbol {

	static public enum STYLE {
		DASH, DASHDOT, DASHDOTDOT, DOT, NULL, SOLID
	}

	public static final String TYPE = "SimpleLineSymbol";
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless the five-argument constructor or setStyle sets it.
	 */
	private STYLE mStyle = null;

	public SimpleLineSymbol(int color, float width, int xLine, int xLen) {
		super();
		setColor(color);
		setWidth(width);
		setXLen(xLen);
		setXLine(xLine);
	}

	public SimpleLineSymbol(int color, float width, int xLine, int xLen, STYLE style) {
		this(color, width, xLine, xLen);
		setStyle(style);
	}

	public SimpleLineSymbol(SimpleLineSymbol symbol) {
		// Anti-alias is not among these arguments, so the copy starts at the base default of true.
		this(symbol.getColor(), symbol.getWidth(), symbol.getXLine(), symbol.getXLen());
		mStyle = symbol.mStyle;
	}

	public void setStyle(STYLE style) {
		mStyle = style;
	}

	public STYLE getStyle() {
		return mStyle;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base check rejects null and other classes and compares anti-alias, color and width.
		if (!super.equals(obj))
			return false;
		if (super.getClass() != obj.getClass())
			return false;
		SimpleLineSymbol other = (SimpleLineSymbol) obj;
		return mStyle == other.mStyle;
	}

	@Override
	public Symbol copy() throws Exception {
		
		return new SimpleLineSymbol(this);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
