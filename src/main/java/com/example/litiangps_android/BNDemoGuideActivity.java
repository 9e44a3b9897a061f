/*
 * Hosts the turn-by-turn guidance screen. BNRouteGuideManager builds the view in onCreate, and
 * every lifecycle, back-key and configuration event is passed on to that same singleton. The
 * activity finishes itself when the manager reports that guidance has ended. It stays in
 * NaviDemo.activityList from onCreate until onDestroy.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航界面，按NaviDemo规划的路线导航
 */
public class BNDemoGuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = BNRouteGuideManager.getInstance().onCreate(this,
				new BNRouteGuideManager.OnNavigationListener() {
					@Override
					public void onNaviGuideEnd() {
						finish();
					}

					@Override
					public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
						Log.e("BNDemoGuideActivity_notifyOtherAction", "actionType:" + actionType);
					}
				});
		setContentView(view);
		NaviDemo.activityList.add(this);
	}

	@Override
	protected void onResume() {
		BNRouteGuideManager.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BNRouteGuideManager.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		BNRouteGuideManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		NaviDemo.activityList.remove(this);
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key is left entirely to the manager and
		// this activity does not close here on its own.
		BNRouteGuideManager.getInstance().onBackPressed(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
}
