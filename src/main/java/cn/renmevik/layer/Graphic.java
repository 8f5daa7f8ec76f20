/*
 * Pairs a geometry and a symbol with an optional attribute map and the ids assigned to the
 * graphic. uid is 0 until set, and getPictureId returns that same uid. The select flag is
 * package-visible so layer code can mark a graphic for selected drawing.
 */
package cn.renmevik.layer;

import cn.renmevik.geometry.Geometry;
import cn.renmevik.symbol.Symbol;

import java.util.Map;

/**
 * 图形：几何、符号与属性；uid 为地图引擎返回的 id（图文符号时为图片的 id，textId 为文字的 id）
 */
public class Graphic {

	/**
	 * 是否以选中状态绘制
	 */
	boolean select = false;

	private Geometry geometry;
	private Symbol symbol;
	private Map<String, ?> attributes;
	private int uid = 0;
	/**
	 * Second id, which stays 0 until setTextId is called.
	 */
	private int textId = 0;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, ?> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Object getAttributeValue(String key) {
		// A null map and a missing key both give null.
		return attributes == null ? null : attributes.get(key);
	}

	public Map<String, ?> getAttributes() {
		return attributes;
	}

	public void setAttributs(Map<String, ?> attributes) {
		this.attributes = attributes;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPictureId() {
		return uid;
	}

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}
}
