/*
 * Tests the sub screens under CarSet that change device behaviour: the mazsz schedule, the zyxsz
 * mode, gxcl sharing and ghcp plate change. Each test picks values, saves, checks the sendjg or
 * other field in the stub settings, and where shown reopens the screen to see the saved value read
 * back. The fleet account's first car is settings(4), after the demo account's four cars.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Test;

public class DeviceSettingsTest extends AppTest {
	/**
	 * Returns the value carried by the selected SpinnerExt item, which can differ from its shown
	 * label.
	 */
	private static String value(Spinner spinner) {
		return ((SpinnerExt) spinner.getSelectedItem()).getValue();
	}

	/**
	 * Idling lets the selection listener run before the test continues; picking in spinner01
	 * changes what spinner02 offers.
	 */
	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installFreeScheduleShowsTheDeviceSettingAndSavesTimedOrInterval() throws Exception {
		CarSet set = follow(openCar("demo", "123456", 1), R.id.locationOnceBtn, CarSet.class);
		CarMazsz ma = follow(set, R.id.mazsz, CarMazsz.class);
		untilText(ma.dqsz, "38型定时开机:每天06:00");
		assertEquals("06:00", value(ma.spinner02));
		select(ma.spinner02, 1);
		ma.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		// Picking position 1 saves the timed choice 09:00, and the reopened screen shows it with
		// the same prefix as the stored 06:00.
		assertEquals("定时开机:09:00", settings(1).getString("sendjg"));
		untilText(follow(set, R.id.mazsz, CarMazsz.class).dqsz, "38型定时开机:09:00");

		set = follow(openCar("fleet", "888888", 0), R.id.locationOnceBtn, CarSet.class);
		ma = follow(set, R.id.mazsz, CarMazsz.class);
		untilText(ma.dqsz, "间隔开机:每1440分钟");
		// Switching spinner01 to position 1 moves to interval mode, whose first spinner02 value is
		// 60; position 1 then saves 240 minutes.
		select(ma.spinner01, 1);
		assertEquals("60", value(ma.spinner02));
		select(ma.spinner02, 1);
		ma.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		assertEquals("间隔开机:每240分钟", settings(4).getString("sendjg"));
		untilText(follow(set, R.id.mazsz, CarMazsz.class).dqsz, "间隔开机:每240分钟");
	}

	@Test
	public void freeTypeModeShowsExtraChoicesOnlyForTimedModeAndSaves() throws Exception {
		CarSet set = follow(openCar("demo", "123456", 2), R.id.locationOnceBtn, CarSet.class);
		CarZyxsz zy = follow(set, R.id.zyxsz, CarZyxsz.class);
		untilText(zy.dqsz, "实时模式");
		// line1 stays hidden outside timed mode; picking position 2 of spinner01 shows it along
		// with checkBox1.
		assertEquals(View.GONE, zy.line1.getVisibility());
		select(zy.spinner01, 1);
		zy.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		assertEquals("省电模式", settings(2).getString("sendjg"));

		zy = follow(set, R.id.zyxsz, CarZyxsz.class);
		untilText(zy.dqsz, "省电模式");
		select(zy.spinner01, 2);
		assertEquals(View.VISIBLE, zy.line1.getVisibility());
		assertEquals(View.VISIBLE, zy.checkBox1.getVisibility());
		zy.checkBox3.setChecked(true);
		select(zy.spinner02, 1);
		zy.checkBox1.setChecked(true);
		zy.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		// Timed mode with spinner02 at position 1 saves 08:00, and checkBox1 adds the lock word
		// after it.
		assertEquals("定时模式 08:00 锁定", settings(2).getString("sendjg"));
	}

	@Test
	public void sharingShowsAndSavesTheTeam() throws Exception {
		CarSet set = follow(openCar("demo", "123456", 2), R.id.locationOnceBtn, CarSet.class);
		CarGxcl gx = follow(set, R.id.gxcl, CarGxcl.class);
		// For this car the stored team id is fleet, and the entered one replaces it.
		untilText(gx.txtgxteamID, "fleet");
		gx.txtgxteamID.setText("demo");
		gx.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		assertEquals("demo", settings(2).getString("gxteamID"));
	}

	@Test
	public void plateChangeShowsInTheListAfterARefresh() throws Exception {
		CarSet set = follow(openCar("demo", "123456", 0), R.id.locationOnceBtn, CarSet.class);
		CarGhcp gh = follow(set, R.id.ghcp, CarGhcp.class);
		assertEquals("闽A12345", gh.txtnewcarNO.getText().toString());
		gh.txtnewcarNO.setText("闽A54321");
		gh.findViewById(R.id.button1).performClick();
		untilToast("设置完成");

		// A new list is opened and refreshed so its first row reflects the saved plate from the
		// service.
		final CarListView list = open(CarListView.class);
		list.findViewById(R.id.RefreshImageView).performClick();
		until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return list.carListView.getCount() > 0
						&& "闽A54321".equals(((java.util.Map<?, ?>) list.carListView.getItemAtPosition(0)).get("carNO"));
			}
		});
	}
}
