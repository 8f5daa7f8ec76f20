/*
 * Marker symbol that pairs a Drawable with a text label, plus a size, a text color, a background
 * color, a label location and a distance. Both constructors route through set, which also pushes
 * size into the marker width and height. copy() uses the copy constructor, so the copy shares the
 * Drawable and the text String.
 */
package cn.renmevik.symbol;

import android.graphics.drawable.Drawable;

public class PictureTextSymbol extends MarkerSymbol {
    /**
     * These are the values for location, but location itself is stored as given and is not checked
     * against these four.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;

	private static final long serialVersionUID = 1L;
	private Drawable drawable = null;
	private float size = 8;
	private String text = null;
	private int color;
	/**
	 * set overwrites the BOTTOM default in both constructors.
	 */
	private int location = BOTTOM;
	private int distance;
	private int bgColor;

	public PictureTextSymbol(PictureTextSymbol symbol) {
		super(symbol);
		set(symbol.getSize(), symbol.getText(), symbol.getColor(), symbol.getBgColor(),
				symbol.getLocation(), symbol.getDistance(), symbol.getDrawable());
	}

	public PictureTextSymbol( float size, String text, int color, int bgColor, int location, int distance,
			Drawable drawable) {
		set(size, text, color, bgColor, location, distance, drawable);
	}

	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public Symbol copy() throws Exception {
		return new PictureTextSymbol(this);
	}

	@Override
	public String getType() {
		// Builds a new String each call, so compare with equals, not ==.
		return new String("PictureTextSymbol");
	}

	private void set(float size, String text, int color, int bgColor, int location, int distance,
			Drawable drawable) {
		this.drawable = drawable;
		this.size = size;
		this.text = text;
		this.color = color;
		this.location = location;
		this.distance = distance;
		this.bgColor=bgColor;
		// Width and height mirror size only here; a later setSize changes size alone.
		setWidth(size);
		setHeight(size);

	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
}
