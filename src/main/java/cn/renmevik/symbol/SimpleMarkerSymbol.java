/*
 * Concrete marker symbol with a fill color, a size, a STYLE and a line color on top of
 * MarkerSymbol; copy() goes through the copy constructor, which copies all four values.
 */
package cn.renmevik.symbol;

import android.graphics.Color;

public class SimpleMarkerSymbol extends MarkerSymbol {

	static public enum STYLE {
		CIRCLE, CROSS, SQUARE, X
	}

	public static final String TYPE = "SimpleMarkerSymbol";
	private static final long serialVersionUID = 1L;
	/**
	 * Opaque red, but every constructor overwrites it with its color argument.
	 */
	private int color = Color.argb(255, 255, 0, 0);
	private float size;
	/**
	 * Has no default and is set by every constructor, possibly to null.
	 */
	private STYLE style;
	private int lineColor;

	/**
	 * Leaves lineColor at 0, which as packed ARGB is fully transparent black.
	 */
	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		super();
		setColor(color);
		// The int size widens to the float field.
		setSize(size);
		setStyle(style);
	}

	public SimpleMarkerSymbol(int color, int size, int lineColor, STYLE style) {
		super();
		setColor(color);
		setSize(size);
		setLineColor(lineColor);
		setStyle(style);
	}

	public SimpleMarkerSymbol(SimpleMarkerSymbol symbol) {
		super(symbol);
		setColor(symbol.getColor());
		setSize(symbol.getSize());
		setStyle(symbol.getStyle());
		setLineColor(symbol.lineColor);
	}

	@Override
	public Symbol copy() throws Exception {
		return new SimpleMarkerSymbol(this);
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public STYLE getStyle() {
		return style;
	}

	public void setStyle(STYLE style) {
		this.style = style;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
