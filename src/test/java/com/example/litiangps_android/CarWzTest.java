/*
 * Tests the car map screen: the panel fields and marker after loading, a refresh driven by running
 * timerRunnable directly, the timer still working after pause and resume, taps that hide and show
 * the panel, following the phone's own position, centre and map type buttons, the menu entries and
 * the panorama screen. The screen fills from background replies, so most checks poll with until.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Test;

import java.time.Duration;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class CarWzTest extends AppTest {
	/**
	 * The panel counts as filled once txtaddress has any text.
	 */
	private static void untilPanel(final CarWz wz) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return wz.txtaddress.getText().length() > 0;
			}
		});
	}

	/**
	 * Returns the first Marker overlay, or null if none. The plate's Text overlay sits at index 0,
	 * so the marker is found by type rather than by position.
	 */
	private static Marker marker(BaiduMap map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				return (Marker) o;
		return null;
	}

	/**
	 * A down and an up at the same point 50 ms apart form a tap; the raw events go through
	 * dispatchTouchEvent so the view's own touch handling decides what happens.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void showsTheVehicleAndItsPanelAndTapsHideAndShowIt() throws Exception {
		CarWz wz = openCar("demo", "123456", 0);
		untilPanel(wz);
		assertEquals("闽A12345", wz.txtcarNO.getText().toString());
		assertEquals("行驶(GPS定位)", wz.txtstatus.getText().toString());
		assertEquals("45KM", wz.txtspeed.getText().toString());
		assertEquals("2030-12-31", wz.txtdqsz.getText().toString());
		assertEquals("福建省泉州市丰泽区田安路", wz.txtaddress.getText().toString());
		assertEquals(View.VISIBLE, wz.lay_simTime.getVisibility());
		assertEquals(View.GONE, wz.lay_qdsz.getVisibility());
		// A car in the moving state gets green_90; the stopped car in the next test gets red_180.
		assertEquals(R.drawable.green_90, marker(wz.mBaiduMap).getIcon().getResourceId());
		assertEquals("闽A12345", ((Text) wz.mBaiduMap.getOverlays().get(0)).getText());

		// Running timerRunnable once fetches the car again without waiting for the timer's period,
		// so the new latitude can reach the marker.
		GpsWebService.data().getJSONArray("cars").getJSONObject(0).put("la", 24.91);
		wz.timerRunnable.run();
		final CarWz map = wz;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return marker(map.mBaiduMap).getPosition().latitude == 24.91;
			}
		});

		// After pause and resume a task put on wz.timer must still run; java.util.Timer.schedule
		// throws IllegalStateException if the Timer had been cancelled.
		new Instrumentation().callActivityOnPause(wz);
		new Instrumentation().callActivityOnResume(wz);
		final boolean[] ran = new boolean[1];
		wz.timer.schedule(new TimerTask() {
			public void run() {
				ran[0] = true;
			}
		}, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ran[0];
			}
		});

		// A tap near the corner hides the panel, and a tap at the centre shows it again.
		tap(wz.bmapsView, 5, 5);
		assertEquals(View.GONE, wz.view.getVisibility());
		tap(wz.bmapsView, wz.bmapsView.getWidth() / 2f, wz.bmapsView.getHeight() / 2f);
		assertEquals(View.VISIBLE, wz.view.getVisibility());
	}

	@Test
	public void stoppedInstallFreeVehicleShowsItsStartRowAndServerAddress() throws Exception {
		CarWz wz = openCar("demo", "123456", 1);
		untilPanel(wz);
		assertEquals("泉州市鲤城区中山路", wz.txtaddress.getText().toString());
		assertEquals(View.GONE, wz.lay_simTime.getVisibility());
		assertEquals(View.VISIBLE, wz.lay_qdsz.getVisibility());
		assertEquals(R.drawable.red_180, marker(wz.mBaiduMap).getIcon().getResourceId());
	}

	@Test
	public void followsTheDevicesPositionAndSwitchesCentreAndMapType() throws Exception {
		CarWz wz = openCar("demo", "123456", 0);
		untilPanel(wz);
		// The fed phone position must reach Globle.myLatLng, the Mytext overlay and the map's
		// location data.
		deviceAt(24.95, 118.65);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Globle.myLatLng != null && Globle.myLatLng.latitude == 24.95;
			}
		});
		assertEquals(24.95, wz.Mytext.getPosition().latitude, 1e-9);
		assertEquals(118.65, wz.mBaiduMap.getLocationData().longitude, 1e-9);

		// Centring on the phone hides the panel and shows navlocationPer; pressing that centres
		// back on the car at 24.9083 and restores the panel.
		wz.navlocationCar.performClick();
		assertEquals(24.95, wz.mBaiduMap.getCenter().latitude, 1e-9);
		assertEquals(View.GONE, wz.view.getVisibility());
		assertEquals(View.VISIBLE, wz.navlocationPer.getVisibility());
		wz.navlocationPer.performClick();
		assertEquals(24.9083, wz.mBaiduMap.getCenter().latitude, 1e-9);
		assertEquals(View.VISIBLE, wz.view.getVisibility());

		wz.findViewById(R.id.nav_map).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, wz.mBaiduMap.getMapType());
		assertEquals(R.drawable.navwx, shadowOf(wz.findViewById(R.id.nav_map).getBackground()).getCreatedFromResId());
		wz.findViewById(R.id.nav_map).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, wz.mBaiduMap.getMapType());

		// Once the screen is destroyed and the looper has run for two seconds, a new phone
		// position no longer changes Globle.myLatLng, so the screen stops listening on destroy.
		new Instrumentation().callActivityOnDestroy(wz);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		deviceAt(24.96, 118.65);
		assertEquals(24.95, Globle.myLatLng.latitude, 1e-9);
	}

	@Test
	public void buttonsAndSideMenuOpenTheNextScreens() throws Exception {
		CarWz wz = openCar("demo", "123456", 0);
		int[] ids = { R.id.locationOnceBtn, R.id.cutOilBtn, R.id.recoverOilBtn, R.id.nav_qj, R.id.nav_dh,
				R.id.txtgjhf, R.id.txtlctj, R.id.txtydcz, R.id.txtclsz };
		Class<?>[] screens = { CarSet.class, CarCxtj.class, CarCxtj.class, CarQj.class, NaviDemo.class,
				CarCxtj.class, CarCxtj.class, CarDydd.class, CarSet.class };
		// checkType is paired with ids by index; 0 means no CheckType check, so cutOilBtn must set
		// 2 and recoverOilBtn 1.
		int[] checkType = { 0, 2, 1, 0, 0, 1, 2, 0, 0 };
		wz.findViewById(R.id.slidemenu_ib_back).performClick();
		assertTrue(wz.slidingMenu.isMenuShowing());
		for (int i = 0; i < ids.length; i++) {
			wz.findViewById(ids[i]).performClick();
			assertOpens(screens[i], next(wz));
			if (checkType[i] != 0)
				assertEquals(checkType[i], Globle.CheckType);
		}
		// btcarlist returns to the list by finishing this screen.
		wz.findViewById(R.id.btcarlist).performClick();
		assertTrue(wz.isFinishing());
	}

	@Test
	public void panoramaShowsTheVehiclesPosition() throws Exception {
		untilPanel(openCar("demo", "123456", 0));
		CarQj qj = open(CarQj.class);
		assertEquals("闽A12345", ((TextView) qj.findViewById(R.id.panodemo_main_title)).getText().toString());
		// The panorama label shows the car's stored latitude and longitude from the stub data.
		assertEquals("全景：24.9083,118.6125", ((TextView) qj.findViewById(R.id.panorama)).getText().toString());
	}
}
