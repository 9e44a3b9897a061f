// Stand-in for the map SDK (not served here): the map app is missing.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
