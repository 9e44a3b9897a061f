/*
 * Reads the app's version name and picks a font size for map labels from the shorter side of the
 * screen.
 */
package com.example.litiangps_android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号与地图文字大小
 */
public class Config {
	/** 清单中的versionName */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 按屏幕宽度调整地图标注的文字大小 */
	public static int adjustFontSize(int screenWidth, int screenHeight) {
		// Using the shorter side gives the same size in portrait and landscape. For example,
		// 1080×1920 gives 1080, which is above 720, so 40; 480×800 gives 480, so 24.
		int width = Math.min(screenWidth, screenHeight);
		if (width <= 240) {
			return 10;
		} else if (width <= 320) {
			return 14;
		} else if (width <= 480) {
			return 24;
		} else if (width <= 720) {
			return 30;
		}
		return 40;
	}
}
