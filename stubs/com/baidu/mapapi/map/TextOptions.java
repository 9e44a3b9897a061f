// Stand-in for the map SDK (not served here); colours, size and angle are not drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	private LatLng position;
	private String text;

	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions fontSize(int size) {
		return this;
	}

	public TextOptions align(int horizontal, int vertical) {
		return this;
	}

	public TextOptions rotate(float angle) {
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay create() {
		return new Text(position, text);
	}
}
