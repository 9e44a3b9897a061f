/*
 * Covers the car settings menu and the alert screens it opens. The menu test checks which entries
 * show for the car's type, their summaries and the screen each one opens, then changes the stub
 * data and pauses and resumes the menu to prove it reads again. The alert tests pick a car, wait
 * for the stored value, enter another, save and read the stub's record back through settings(n).
 * For the demo account, n is the same index given to openCar.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.litiangpsw_android.R;
import com.example.stub.GpsWebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class CarSetTest extends AppTest {
	/**
	 * Reads the text of a TextView on any screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a screen with an amount field, waits for the stored amount, enters another, saves and waits for the reply. */
	private static void enterAndSave(Class<? extends Activity> screen, String stored, String entered, String reply)
			throws Exception {
		Activity a = open(screen);
		TextView amount = (TextView) a.findViewById(R.id.txtcs);
		// The stored amount is awaited before typing, so the screen's load cannot overwrite the
		// entered value after setText.
		untilText(amount, stored);
		amount.setText(entered);
		a.findViewById(R.id.button1).performClick();
		untilToast(reply);
	}

	@Test
	public void menuShowsTheEntriesOfItsTypeWithValuesAndReadsAgainOnReturn() throws Exception {
		CarWz wz = openCar("demo", "123456", 0);
		wz.findViewById(R.id.locationOnceBtn).performClick();
		// Built through a controller instead of open so the same screen can be paused and resumed
		// at the end of this test.
		ActivityController<CarSet> screen = Robolectric.buildActivity(CarSet.class, next(wz)).setup();
		final CarSet set = screen.get();
		untilText((TextView) set.findViewById(R.id.txtcsjk), "[120KM]");
		assertEquals("10001", text(set, R.id.txtcarID));
		assertEquals("闽A12345", text(set, R.id.txtcarNO));
		assertEquals("跨区监控[手机推送]", text(set, R.id.txtkqjk));
		assertEquals("无信号监控[手机推送/24小时]", text(set, R.id.txtwxhjk));
		assertEquals("恢复信号通知[手机推送]", text(set, R.id.txtfhxhsz));
		assertEquals("启动通知", text(set, R.id.txtqdsz));
		assertEquals("熄火通知[手机短信]", text(set, R.id.txtxhsz));
		assertEquals("停车超时通知[手机推送/2小时]", text(set, R.id.txttccssz));
		// For this car's type, these seven entries show and the three below are hidden.
		for (int id : new int[] { R.id.kqjk, R.id.csjk, R.id.wxhjk, R.id.hfxhsz, R.id.qdsz, R.id.xfsz, R.id.tccssz })
			assertEquals(View.VISIBLE, set.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.mazsz, R.id.mazbsz, R.id.zyxsz })
			assertEquals(View.GONE, set.findViewById(id).getVisibility());

		// Entries and screens are paired by index, so the two arrays must stay the same length and
		// order. mazsz and zyxsz are hidden for this car but are still clicked, because
		// performClick runs the listener of a gone view too.
		int[] entries = { R.id.kqjk, R.id.csjk, R.id.wxhjk, R.id.hfxhsz, R.id.qdsz, R.id.xfsz, R.id.tccssz, R.id.mazsz,
				R.id.zyxsz, R.id.gxcl, R.id.ghcp };
		Class<?>[] screens = { Carkqtz.class, CarCsjk.class, CarWxhjk.class, CarFhxh.class, CarQdsz.class,
				CarXhsz.class, CarTccs.class, CarMazsz.class, CarZyxsz.class, CarGxcl.class, CarGhcp.class };
		for (int i = 0; i < entries.length; i++) {
			set.findViewById(entries[i]).performClick();
			assertOpens(screens[i], next(set));
		}

		// The first display reads twice at once; let both replies land before the value changes.
		Thread.sleep(1000);
		// Raising cstz from 120 to 150 in the stub only reaches the summary if resuming the screen
		// reads the settings again.
		settings(0).put("cstz", 150);
		screen.pause().resume();
		untilText((TextView) set.findViewById(R.id.txtcsjk), "[150KM]");
	}

	@Test
	public void otherTypesShowTheirOwnEntriesAndWakeUpSendsTheCommand() throws Exception {
		CarSet set = follow(openCar("demo", "123456", 1), R.id.locationOnceBtn, CarSet.class);
		// Car 1's type is the reverse of car 0: mazsz shows and kqjk is hidden.
		untilText((TextView) set.findViewById(R.id.txtmazsz), "[定时开机:每天06:00]");
		assertEquals(View.VISIBLE, set.findViewById(R.id.mazsz).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.kqjk).getVisibility());

		// The fleet car's entries appear only once its settings reply lands, so mazbsz is polled
		// before anything is clicked.
		set = follow(openCar("fleet", "888888", 1), R.id.locationOnceBtn, CarSet.class);
		final CarSet wake = set;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return wake.findViewById(R.id.mazbsz).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, set.findViewById(R.id.wxhjk).getVisibility());
		set.findViewById(R.id.mazbsz).performClick();
		// The wake-up reply names the plate of the fleet car chosen above.
		untilToast("唤醒指令已发送至粤B30002，设备将在线5分钟");
	}

	@Test
	public void crossRegionAlertLoadsAndSaves() throws Exception {
		openCar("demo", "123456", 0);
		final Carkqtz kq = open(Carkqtz.class);
		// The toggle becomes checked only when the stored setting arrives, so this wait proves the
		// load finished before the test changes anything.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return kq.toggleButton.isChecked();
			}
		});
		assertTrue(((RadioButton) kq.findViewById(R.id.gdx)).isChecked());
		kq.toggleButton.setChecked(false);
		((RadioButton) kq.findViewById(R.id.glt)).setChecked(true);
		kq.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		// Turning the toggle off saves kqtz as "0", and picking glt saves that choice's text as
		// kqtzfs.
		assertEquals("0", settings(0).getString("kqtz"));
		assertEquals("手机短信", settings(0).getString("kqtzfs"));
	}

	@Test
	public void overspeedAlertRefusesLowSpeedsAndSaves() throws Exception {
		openCar("demo", "123456", 0);
		// 100 is refused with the stated minimum of 120 and the stored value stays 120; 150 is
		// then accepted and saved.
		enterAndSave(CarCsjk.class, "120", "100", "时速不能小于120");
		assertEquals(120, settings(0).getInt("cstz"));
		enterAndSave(CarCsjk.class, "120", "150", "设置完成");
		assertEquals(150, settings(0).getInt("cstz"));
	}

	@Test
	public void noSignalAlertSavesMinutesAndRefusesUnderADayForType2() throws Exception {
		openCar("demo", "123456", 0);
		CarWxhjk wx = open(CarWxhjk.class);
		TextView hours = (TextView) wx.findViewById(R.id.txtcs);
		// The screen shows hours but saves minutes: the stored 1440 shows as 24, and 48 entered
		// saves 48 × 60 = 2880.
		untilText(hours, "24");
		hours.setText("48");
		((RadioButton) wx.findViewById(R.id.glt)).setChecked(true);
		wx.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
		assertEquals("2880", settings(0).getString("wxhtzjgsj"));
		assertEquals("手机短信", settings(0).getString("wxhtzfs"));

		// Car 1 refuses 12 hours as under 24, so its stored 1440 minutes remain.
		openCar("demo", "123456", 1);
		enterAndSave(CarWxhjk.class, "24", "12", "无信号设置不能小于24");
		assertEquals("1440", settings(1).getString("wxhtzjgsj"));
	}

	/** Opens a notice screen, waits for its toggle to show the stored state (the reply comes within the second), flips it and saves. */
	private static void flipAndSave(Class<? extends Activity> screen, int toggleId, boolean stored) throws Exception {
		// Built directly instead of through open, with no wait on the screen itself.
		final Activity a = Robolectric.buildActivity(screen).setup().get();
		final ToggleButton toggle = (ToggleButton) a.findViewById(toggleId);
		// When the stored state is false the toggle may already read false before the reply lands,
		// which would let the wait below pass too early; the sleep covers that case.
		Thread.sleep(1000);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return toggle.isChecked() == stored;
			}
		});
		toggle.setChecked(!stored);
		((RadioButton) a.findViewById(R.id.glt)).setChecked(true);
		a.findViewById(R.id.button1).performClick();
		untilToast("设置完成");
	}

	@Test
	public void noticeScreensLoadAndSaveTheirOwnSetting() throws Exception {
		openCar("demo", "123456", 0);
		// Each save stores the opposite of the shown state, so a stored true saves as the disabled
		// text and a stored false as the enabled text. CarFhxh keeps its state under wxhtz.
		flipAndSave(CarFhxh.class, R.id.txtfhxh, true);
		assertEquals("禁用", settings(0).getString("wxhtz"));
		flipAndSave(CarQdsz.class, R.id.txtqdsz, false);
		assertEquals("启用", settings(0).getString("qdtz"));
		assertEquals("手机短信", settings(0).getString("qdfsfs"));
		flipAndSave(CarXhsz.class, R.id.txtxfsz, true);
		assertEquals("禁用", settings(0).getString("xhtz"));
		// An empty time fails and Cs stays 120, which the screen shows as 2; entering 3 saves 3 ×
		// 60 = 180 and also sets csjkzt to enabled.
		enterAndSave(CarTccs.class, "2", "", "设置失败");
		assertEquals("120", settings(0).getString("Cs"));
		enterAndSave(CarTccs.class, "2", "3", "设置完成");
		assertEquals("180", settings(0).getString("Cs"));
		assertEquals("启用", settings(0).getString("csjkzt"));
	}

	@Test
	public void pushOnlyDevicesHideTheTextMessageChoice() throws Exception {
		openCar("fleet", "888888", 2);
		// For the fleet account's third car each of these screens hides glt; the hiding follows a
		// reply, so each screen is polled.
		for (Class<? extends Activity> screen : new Class[] { CarFhxh.class, CarQdsz.class, CarXhsz.class, CarTccs.class }) {
			final Activity a = Robolectric.buildActivity(screen).setup().get();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.glt).getVisibility() == View.GONE;
				}
			});
		}
		// Confirms opening the car filled serlx, so the hidden choice was decided with a car type
		// in place.
		assertFalse(Globle.serlx.isEmpty());
	}
}
