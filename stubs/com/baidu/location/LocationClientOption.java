// Stand-in for the location SDK (not served here): how often and from where fixes are wanted.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String coorType = "bd09ll";
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
