// Stand-in for the map SDK (not served here): the two ends of a route to hand on.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
	LatLng start, end;
	String startName, endName;

	public NaviParaOption startPoint(LatLng start) {
		this.start = start;
		return this;
	}

	public NaviParaOption endPoint(LatLng end) {
		this.end = end;
		return this;
	}

	public NaviParaOption startName(String startName) {
		this.startName = startName;
		return this;
	}

	public NaviParaOption endName(String endName) {
		this.endName = endName;
		return this;
	}
}
