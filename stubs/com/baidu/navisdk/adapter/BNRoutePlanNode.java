// Stand-in for the navigation SDK (not served here): one end of a route, longitude first.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * Unlike the navigation SDK's node, this has no getters for name, description or coordinate type.
 */
public class BNRoutePlanNode implements Serializable {
	public enum CoordinateType {
		BD09LL, GCJ02, WGS84
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final String description;
	private final CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
