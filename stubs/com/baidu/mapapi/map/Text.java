// Stand-in for the map SDK (not served here): a label at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
	private LatLng position;
	private String text;

	Text(LatLng position, String text) {
		this.position = position;
		this.text = text;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
