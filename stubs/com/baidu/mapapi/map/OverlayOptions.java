// Stand-in for the map SDK (not served here): what describes an overlay before it is added.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
