/*
 * Keeps one shared list of open activities so that every screen can be closed together when the
 * app exits.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的界面，退出系统时全部关闭
 */
public class AppManager {
	private static final AppManager INSTANCE = new AppManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 移除并关闭界面 */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 关闭所有界面 */
	public void AppExit(Context context) {
		// The loop walks a copy because finishActivity removes entries from activities, and
		// changing the live list during the loop would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			finishActivity(activity);
		}
	}
}
