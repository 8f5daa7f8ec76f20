/*
 * Marker symbol drawn from a Drawable, with a flag for whether the image is rotated; copy() goes
 * through the copy constructor.
 */
package cn.renmevik.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {

	private static final long serialVersionUID = 1L;
	private Drawable drawable = null;
	private boolean bRotation = false;

	public PictureMarkerSymbol(PictureMarkerSymbol pictureMarkerSymbol) {
		super(pictureMarkerSymbol);
		// The copy shares the same Drawable instance.
		drawable = pictureMarkerSymbol.getDrawable();
		bRotation = pictureMarkerSymbol.isbRotation();
	}

	public PictureMarkerSymbol(Drawable drawable) {
		// The rotation flag stays false for symbols built from a Drawable.
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public Symbol copy() throws Exception {
		return new PictureMarkerSymbol(this);
	}

	@Override
	public String getType() {
		// Returns a fresh String on each call, so compare type names with equals rather than ==.
		return new String("PictureMarkerSymbol");
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * 图像是否旋转
	 *
	 * @return
	 */
	public boolean isbRotation() {
		return bRotation;
	}

	/**
	 * 图像是否旋转
	 *
	 * @param bRotation
	 */
	public void setbRotation(boolean bRotation) {
		this.bRotation = bRotation;
	}

}
