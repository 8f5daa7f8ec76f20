/*
 * Plain holder for version and creation data: four version numbers, a creation date and time split
 * from year down to minute, a title and a description. JNIMap.get_map_version returns one of
 * these.
 */
package net.elbedor;

public class DatVer {

	public int nDataVerion1;
	public int nDataVerion2;
	public int nDataVerion3;
	public int nDataVerion4;
	public int nDataCreateYear;	// 数据创建时间(年)
	public int nDataCreateMouth; // 数据创建时间(月)
	public int nDataCreateDay;// 数据创建时间(日)
	public int nDataCreateHour;// 数据创建时间(时)
	public int nDataCreateMinute;// 数据创建时间(分)
	public String arrDataTile;	// 数据标题
	public String arrDataDescrption;  // 数据描述信息
	/**
	 * Neither constructor sets strName, so it stays null until it is assigned directly.
	 */
	public String strName;
	
	public DatVer(int nDataVerion1, int nDataVerion2, int nDataVerion3, int nDataVerion4, int nDataCreateYear,
			int nDataCreateMouth, int nDataCreateDay, int nDataCreateHour, int nDataCreateMinute, String arrDataTile,
			String arrDataDescrption) {
		super();
		this.nDataVerion1 = nDataVerion1;
		this.nDataVerion2 = nDataVerion2;
		this.nDataVerion3 = nDataVerion3;
		this.nDataVerion4 = nDataVerion4;
		this.nDataCreateYear = nDataCreateYear;
		this.nDataCreateMouth = nDataCreateMouth;
		this.nDataCreateDay = nDataCreateDay;
		this.nDataCreateHour = nDataCreateHour;
		this.nDataCreateMinute = nDataCreateMinute;
		this.arrDataTile = arrDataTile;
		this.arrDataDescrption = arrDataDescrption;
	}
	
	
	/**
	 * Leaves every int at 0 and every String null.
	 */
	public DatVer() {
		super();
	}

	
}
