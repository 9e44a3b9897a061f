// Stand-in for the map SDK's hand-over to the map app (not served here): starts the map app with
// the route when it is installed, else the browser once web navigation is allowed, else throws.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
	public static final String MAP_APP = "com.baidu.BaiduMap";
	private static boolean supportWebNavi;

	public static void setSupportWebNavi(boolean support) {
		supportWebNavi = support;
	}

	public static void openBaiduMapNavi(NaviParaOption para, Context context) {
		try {
			context.getPackageManager().getPackageInfo(MAP_APP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (!supportWebNavi)
				throw new BaiduMapAppNotSupportNaviException(MAP_APP + " is not installed");
			openWebBaiduMapNavi(para, context);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + para.end.latitude + ","
				+ para.end.longitude + "?q=" + Uri.encode(String.valueOf(para.endName))));
		intent.setPackage(MAP_APP);
		intent.putExtra("start", para.start.latitude + "," + para.start.longitude);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
		// Without a start point the web page routes from wherever the browser is.
		Uri uri = Uri.parse("http://map.example/direction?" + (para.start == null ? "" : "origin="
				+ para.start.latitude + "," + para.start.longitude + "&") + "destination=" + para.end.latitude + ","
				+ para.end.longitude);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
