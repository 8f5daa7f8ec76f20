/*
 * Marker symbol for a text label with a size, a color and horizontal and vertical alignment. Every
 * constructor funnels through set, which also pushes size into the marker width and height; copy()
 * uses the copy constructor.
 */
package cn.renmevik.symbol;

public class TextSymbol extends MarkerSymbol {

	static public enum HorizontalAlignment {
		LEFT, RIGHT, CENTER
	}

	static public enum VerticalAlignment {
		TOP, MIDDLE, BOTTOM
	}

	private static final long serialVersionUID = 1L;
	/**
	 * set overwrites the value 8 in each constructor.
	 */
	private float size = 8;
	private String text = null;
	private int color;
	/**
	 * Can be null if a null alignment is passed in, since nothing here checks it.
	 */
	private HorizontalAlignment horizontalAlignment;
	private VerticalAlignment verticalAlignment;

	/**
	 * Alignment defaults to LEFT and BOTTOM when it is not given.
	 */
	public TextSymbol(float size, String label, int color) {
		set(size, label, color, HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
	}

	public TextSymbol(float size, String label, int color,
			HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		set(size, label, color, horizontalAlignment, verticalAlignment);
	}

	public TextSymbol(TextSymbol symbol) {
		super(symbol);
		set(symbol.getSize(), symbol.getText(), symbol.getColor(), symbol.getHorizontalAlignment(),
				symbol.getVerticalAlignment());
	}

	private void set(float size, String text, int color,
			HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		this.size = size;
		this.text = text;
		this.color = color;
		// Width and height follow size only here, and a later setSize does not update them.
		setWidth(size);
		setHeight(size);
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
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

	public void setText(String label) {
		this.text = label;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	public Symbol copy() throws Exception {
		return new TextSymbol(this);
	}

	@Override
	public String getType() {
		// Builds a new String each call, so compare with equals, not ==.
		return new String("TextSymbol");
	}
}
