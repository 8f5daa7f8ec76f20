package cn.renmevik;

/**
 * gis数据 的存储 layerIndex ,ID
 * 
 * 
 */
public class GisDataInfo {
	/**
	 * 图层索引
	 */
	private int m_nLayerIndex = -1;
	/**
	 * 要素ID
	 */
	private int m_nID = -1;

	public GisDataInfo(int nLayerIndex, int nID) {
		super();
		m_nLayerIndex = nLayerIndex;
		m_nID = nID;

	}

	public GisDataInfo() {
		super();

	}

	/**
	 * 获取gis数据的 图层索引
	 */

	public int getM_nLayerIndex() {
		return m_nLayerIndex;
	}

	/**
	 * 设置gis数据的 图层索引
	 */
	public void setM_nLayerIndex(int layerIndex) {
		this.m_nLayerIndex = layerIndex;
	}

	/**
	 * 获取gis数据的 要素ID
	 */

	public int getM_nID() {
		return m_nID;
	}

	/**
	 * 设置gis数据的 要素ID
	 */
	public void setM_nID(int id) {
		this.m_nID = id;
	}
}
