/*
 * Plain holder of public fields, each null or zero until assigned.
 */
package net.elbedor.search;

/**
 * 一条兴趣点记录：名称、坐标、编号与地址
 */
public class PoiRcd {

	public String strPoiName;
	public double PoiCoorX;
	public double PoiCoorY;
	public String strPoiID;
	public String strPoiAddress;
}
