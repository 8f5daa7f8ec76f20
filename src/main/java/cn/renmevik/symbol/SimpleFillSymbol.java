/*
 * Concrete fill symbol that adds a STYLE, SOLID by default, to the inherited color and outline.
 * Both the copy constructor and copy() clone the outline through its own copy(), which is why they
 * declare Exception.
 */
package cn.renmevik.symbol;

public class SimpleFillSymbol extends FillSymbol {

	static public enum STYLE {
		BACKWARD_DIAGONAL, CROSS, DIAGONAL_CROSS, FORWARD_DIAGONAL, HORIZONTAL, NULL, SOLID, VERTICAL
	}

	public static final String TYPE = "SimpleFillSymbol";
	private static final long serialVersionUID = 1L;
	private STYLE mStyle = STYLE.SOLID;

	public SimpleFillSymbol(int color, STYLE style) {
		super();
		setColor(color);
		setStyle(style);
	}

	public SimpleFillSymbol(int color) {
		this(color, STYLE.SOLID);
	}

	public SimpleFillSymbol(SimpleFillSymbol symbol) throws Exception {
		this(symbol.getColor(), symbol.getStyle());
		// A null outline stays null in the copy instead of failing on copy().
		if (symbol.mLineSymbol != null) {
			this.mLineSymbol = (LineSymbol) symbol.getOutline().copy();
		} else {
			this.mLineSymbol = null;
		}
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
		// The base check rejects null and other classes and compares color and outline before
		// style is looked at.
		if (!super.equals(obj))
			return false;
		if (super.getClass() != obj.getClass())
			return false;
		SimpleFillSymbol other = (SimpleFillSymbol) obj;
		if (mStyle != other.mStyle)
			return false;
		return true;
	}

	@Override
	public Symbol copy() throws Exception {

		SimpleFillSymbol symbol = new SimpleFillSymbol(mColor, mStyle);
		symbol.mLineSymbol = mLineSymbol != null ? (LineSymbol) mLineSymbol.copy() : null;
		return symbol;
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
