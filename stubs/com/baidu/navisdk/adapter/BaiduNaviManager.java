// Stand-in for the navigation engine (not served here): no key is accepted, and a route of two
// nodes is "planned" by handing it straight to the listener.
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

public class BaiduNaviManager {
	public interface NaviInitListener {
		void initStart();

		void initSuccess();

		void initFailed();

		void onAuthResult(int status, String msg);
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, String sdcardPath, String appFolderName, NaviInitListener listener,
			Object ttsCallback) {
		listener.initStart();
		listener.onAuthResult(1, "no navigation key in this build");
		listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean realGps, RoutePlanListener listener) {
		if (nodes == null || nodes.size() != 2) {
			listener.onRoutePlanFailed();
		} else {
			BNRouteGuideManager.getInstance().end = nodes.get(1);
			listener.onJumpToNavigator();
		}
		return true;
	}
}
