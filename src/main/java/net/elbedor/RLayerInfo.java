/*
 * Holds one entry of a layer tree as returned by JNIMap.get_data_layer_info_by_index: its id,
 * name, parent id and two visibility flags.
 */
package net.elbedor;

public class RLayerInfo {

	public int m_layer_id;		// 数据目录层ID
	public String m_layer_name;	// 数据目录层名称
	public int m_parent_layer_id;	// 数据目录层父节点的ID
	public boolean m_default_visibility;  	// 数据目录层默认显示状态
	public boolean m_visibility;  	// 数据目录层初始显示状态
	
	
	public RLayerInfo(int m_layer_id, String m_layer_name, int m_parent_layer_id, boolean m_default_visibility,
			boolean m_visibility) {
		super();
		this.m_layer_id = m_layer_id;
		this.m_layer_name = m_layer_name;
		this.m_parent_layer_id = m_parent_layer_id;
		this.m_default_visibility = m_default_visibility;
		this.m_visibility = m_visibility;
	}


	/**
	 * Leaves both ids at 0, the name null and both flags false.
	 */
	public RLayerInfo() {
	}

	
}
