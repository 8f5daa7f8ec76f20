package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result (the SDK is not served): the result code, the
 * coordinates and the address parts. A new result has code 0, a failed location.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocationFail = 67;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType;
	private double latitude;
	private double longitude;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	/** The address parts, as the SDK fills them from one address. */
	public void setAddress(String addrStr, String province, String city, String district, String street,
			String streetNumber) {
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}
}
