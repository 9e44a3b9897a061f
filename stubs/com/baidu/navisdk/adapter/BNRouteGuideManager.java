// Stand-in for the navigation engine's guide (not served here): a plain view naming the route's
// end; back ends the guide.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {
	public interface OnNavigationListener {
		void onNaviGuideEnd();

		void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
	}

	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();
	private TextView view;
	private OnNavigationListener listener;
	BNRoutePlanNode end;

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	public View onCreate(Activity activity, OnNavigationListener listener) {
		this.listener = listener;
		view = new TextView(activity);
		if (end != null)
			resetEndNodeInNavi(end);
		return view;
	}

	public BNRoutePlanNode getEndNode() {
		return end;
	}

	public void resetEndNodeInNavi(BNRoutePlanNode node) {
		end = node;
		if (view != null)
			view.setText("导航终点：" + node.getLatitude() + "," + node.getLongitude());
	}

	public void onBackPressed(boolean fromDialog) {
		if (listener != null)
			listener.onNaviGuideEnd();
	}

	/**
	 * Empty here, whereas the navigation SDK passes these lifecycle calls on to its guide view;
	 * likewise onResume, onStop and onConfigurationChanged.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		view = null;
		listener = null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}
}
