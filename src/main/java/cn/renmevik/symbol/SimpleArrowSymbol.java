/*
 * Arrow symbol made of a color, an arrow type and a pixel value, fixed at construction with no
 * setters, normalized in the constructor and compared on all three fields.
 */
package cn.renmevik.symbol;

public class SimpleArrowSymbol implements Symbol {

	public static final String TYPE = "SimpleArrowSymbol";
	private static final long serialVersionUID = 1L;
	private int color;
	private int arrowType;
	private double pix;

	public SimpleArrowSymbol(int color, int arrowType, double pix) {
		this.color = color;
		// unknown arrow types fall back to type 2
		if (arrowType == 1 || arrowType == 2 || arrowType == 3) {
			this.arrowType = arrowType;
		} else {
			this.arrowType = 2;
		}
		// Only negative values are replaced and 0 is kept, so (c, 7, -3.0) yields type 2 and pix
		// 1.
		if (pix < 0) {
			this.pix = 1;
		} else {
			this.pix = pix;
		}

	}

	private SimpleArrowSymbol(SimpleArrowSymbol symbol) {
		// Goes through the public constructor; the source's values are already normalized, so they
		// pass through unchanged.
		this(symbol.color, symbol.arrowType, symbol.pix);
	}

	public int getColor() {
		return color;
	}

	public double getPix() {
		return pix;
	}

	public int getArrowType() {
		return arrowType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (this.getClass() != o.getClass()) {
			return false;
		}
		SimpleArrowSymbol other = (SimpleArrowSymbol) o;
		if (this.color != other.color) {
			return false;
		}
		if (this.arrowType != other.arrowType) {
			return false;
		}
		if (this.pix != other.pix) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// For color 0, type 2 and pix 1.5 this gives (0 + 2) * 31 + 1 = 63; pix is truncated, so
		// hashes can match while equals returns false.
		return (31 * color + arrowType) * 31 + (int) pix;
	}

	@Override
	public Symbol copy() throws Exception {
		return new SimpleArrowSymbol(this);
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
