/*
 * Tests the navigation screen opened from the car map's nav_dh button. Without the phone's own
 * position or the car's position each start button only toasts, and web navigation needs the car's
 * position. With both known it plans a route into a single guide screen, follows a moving car only
 * past 100 m, and hands the route to the map app when installed or to the browser.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NaviDemoTest extends AppTest {
	private CarWz wz;

	@Before
	public void openMap() throws Exception {
		// Clears any phone position left by earlier tests and turns off web navigation support in
		// the map library before each test.
		Globle.myLatLng = null;
		BaiduMapNavigation.setSupportWebNavi(false);
		wz = openCar("demo", "123456", 0);
	}

	private NaviDemo navi() throws Exception {
		return follow(wz, R.id.nav_dh, NaviDemo.class);
	}

	/**
	 * Clicks the sibling of bt_daohang labelled for web navigation, found by its text.
	 */
	private static void webNavi(NaviDemo navi) {
		android.view.ViewGroup buttons = (android.view.ViewGroup) navi.bt_daohang.getParent();
		for (int i = 0; i < buttons.getChildCount(); i++)
			if ("网页导航".equals(((android.widget.TextView) buttons.getChildAt(i)).getText().toString()))
				buttons.getChildAt(i).performClick();
	}

	@Test
	public void showsTheTargetAndWaitsForTheOwnPosition() throws Exception {
		NaviDemo navi = navi();
		untilText(navi.navi_carinfo, "目标位置：福建省泉州市丰泽区田安路");
		assertEquals("目标车辆：闽A12345", navi.navi_info.getText().toString());
		// Without the phone's position each start button toasts and starts nothing, yet web
		// navigation still opens using only the destination.
		for (int id : new int[] { R.id.start_daohang, R.id.start_daohang_zz, R.id.button }) {
			navi.findViewById(id).performClick();
			untilToast("正在确定您的位置，请稍后再试");
		}
		assertNull(shadowOf(navi).getNextStartedActivity());
		webNavi(navi);
		assertEquals("http://map.example/direction?destination=24.9083,118.6125", next(navi).getDataString());
	}

	@Test
	public void waitsForTheVehiclesPositionToo() throws Exception {
		deviceAt(24.95, 118.65);
		untilText(wz.txtaddress, "田安路");
		// Clearing Globle.latLng after the panel loaded removes the car's position, so every
		// button, web navigation included, is refused.
		Globle.latLng = null;
		NaviDemo navi = navi();
		for (int id : new int[] { R.id.start_daohang, R.id.start_daohang_zz, R.id.button }) {
			navi.findViewById(id).performClick();
			untilToast("正在确定车辆位置，请稍后再试");
		}
		webNavi(navi);
		untilToast("正在确定车辆位置，请稍后再试");
		assertNull(shadowOf(navi).getNextStartedActivity());
	}

	@Test
	public void plansTheRouteAndOpensOneGuideScreen() throws Exception {
		deviceAt(24.95, 118.65);
		NaviDemo navi = navi();
		// The first press opens a guide ending at the car's latitude. While that guide exists a
		// second press starts nothing, and once it is destroyed a press opens one again.
		navi.bt_daohang.performClick();
		Intent guide = next(navi);
		assertOpens(BNDemoGuideActivity.class, guide);
		BNRoutePlanNode end = (BNRoutePlanNode) guide.getSerializableExtra(NaviDemo.ROUTE_PLAN_NODE);
		assertEquals(24.9083, end.getLatitude(), 1e-9);
		ActivityController<BNDemoGuideActivity> screen = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();
		navi.bt_daohang.performClick();
		assertNull(shadowOf(navi).getNextStartedActivity());
		screen.pause().stop().destroy();
		navi.bt_daohang.performClick();
		assertOpens(BNDemoGuideActivity.class, next(navi));
	}

	@Test
	public void followingMovesTheEndOnlyWhenTheVehicleMovedOver100m() throws Exception {
		deviceAt(24.95, 118.65);
		NaviDemo navi = navi();
		navi.bt_daohangzz.performClick();
		zzdh follow = Robolectric.buildActivity(zzdh.class, next(navi)).setup().get();
		JSONObject car = GpsWebService.data().getJSONArray("cars").getJSONObject(0);

		// Moving 0.001 degrees of latitude from 24.9083 is about 0.001 × 111320 m = 111.32 m, over
		// 100 m, so the route is replanned and the end node moves to 24.9093.
		car.put("la", 24.9093);
		follow.timerRunnable.run();
		untilToast("追踪车辆变化超过100米(111.32米)，重新规划线路后继续追踪 ");
		assertEquals(24.9093, BNRouteGuideManager.getInstance().getEndNode().getLatitude(), 1e-9);

		// Distance is measured from the last end node, not the start: 24.9097 − 24.9093 = 0.0004
		// degrees, about 44.53 m, under 100 m, so the end stays.
		car.put("la", 24.9097);
		follow.timerRunnable.run();
		untilToast("追踪车辆变化不超过100米(44.53米)，继续追踪");
		assertEquals(24.9093, BNRouteGuideManager.getInstance().getEndNode().getLatitude(), 1e-9);
	}

	@Test
	public void handsTheRouteToTheMapAppOrTheBrowser() throws Exception {
		deviceAt(24.95, 118.65);
		NaviDemo navi = navi();
		// With no map app the first press asks in a dialog; after accepting, the next press opens
		// the browser route from the phone's position.
		navi.findViewById(R.id.button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		navi.findViewById(R.id.button).performClick();
		assertTrue(next(navi).getDataString().startsWith("http://map.example/direction?origin=24.95,118.65"));

		// Once the map app's package is installed, the same button targets that package instead of
		// the browser.
		PackageInfo app = new PackageInfo();
		app.packageName = BaiduMapNavigation.MAP_APP;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		navi.findViewById(R.id.button).performClick();
		assertEquals(BaiduMapNavigation.MAP_APP, next(navi).getPackage());

		webNavi(navi);
		// With both positions known, web navigation sends both origin and destination.
		assertTrue(next(navi).getDataString().endsWith("origin=24.95,118.65&destination=24.9083,118.6125"));

		navi.findViewById(R.id.btnfhsy).performClick();
		assertTrue(navi.isFinishing());
	}
}
