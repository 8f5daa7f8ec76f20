package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (the SDK is not served). Only whether an address
 * is wanted changes what the stand-in client delivers; the rest is kept as set.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	boolean openGps;
	String coorType;
	boolean needAddress;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
