// Stand-in for the Baidu location SDK (a device location service that cannot be had here).
package com.baidu.location;

/** Options of a LocationClient; the stand-in ignores them. */
public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
