/*
 * Tests the history queries on the demo account's first car: track replay and mileage.
 * R.id.recoverOilBtn opens the track query and R.id.cutOilBtn the mileage query. A query either
 * starts CarGjhf or writes its result into view_lc. Replay runs on main-looper timers, so tick
 * advances the clock instead of sleeping.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.example.litiangpsw_android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CarCxtjTest extends AppTest {
	/** The query screen as the map's button opens it. */
	private static CarCxtj query(int button) throws Exception {
		CarWz wz = openCar("demo", "123456", 0);
		wz.findViewById(button).performClick();
		return Robolectric.buildActivity(CarCxtj.class, next(wz)).setup().get();
	}

	/** Picks a day and time in the field's date-time picker. */
	private static void pick(EditText field, int year, int month, int day, int hour, int minute) {
		field.performClick();
		// The latest dialog shown is taken to be the one the click opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(minute);
		// The month is given 1-based and turned into DatePicker's 0-based month above. The
		// positive button then writes the picked values, so 2026, 12, 15, 0, 0 becomes 2026年12月15日
		// 00:00.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Enters a span as the pickers write it and asks for it. */
	private static void ask(CarCxtj cx, String start, String end) {
		cx.StimeText.setText(start);
		cx.EtimeText.setText(end);
		cx.button1.performClick();
	}

	private static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void replaysATrackPickedWithThePickerStopsAndGoesOn() throws Exception {
		CarCxtj cx = query(R.id.recoverOilBtn);
		pick(cx.StimeText, 2026, 12, 15, 0, 0);
		pick(cx.EtimeText, 2026, 12, 15, 23, 59);
		assertEquals("2026年12月15日 00:00", cx.StimeText.getText().toString());
		assertEquals("2026年12月15日 23:59", cx.EtimeText.getText().toString());
		cx.button1.performClick();
		assertOpens(CarGjhf.class, next(cx));

		CarGjhf gj = open(CarGjhf.class);
		assertEquals(R.drawable.st_gj, ((Marker) gj.mBaiduMap.getOverlays().get(0)).getIcon().getResourceId());
		assertEquals(24.9097, ((Marker) gj.mBaiduMap.getOverlays().get(1)).getPosition().latitude, 1e-9);
		assertEquals(5, ((Polyline) gj.mBaiduMap.getOverlays().get(4)).getPoints().size());
		assertEquals(24.9058, gj.mBaiduMap.getCenter().latitude, 1e-4);

		gj.findViewById(R.id.buttonPlay).performClick();
		gj.findViewById(R.id.buttonPlay).performClick();
		tick(2);
		// After Play is pressed twice and two seconds pass, the moving marker is on the point at
		// 24.9037, and the caption joins plate, time and speed with no separators.
		assertEquals(24.9037, gj.marker.getPosition().latitude, 1e-9);
		assertEquals("闽A123452026-12-15 08:10:00时速:40KM", gj.text.getText());
		gj.findViewById(R.id.buttonStop).performClick();
		tick(3);
		// Stop freezes the marker for three seconds, and buttonSPlay then carries on from that
		// point instead of restarting.
		assertEquals(24.9037, gj.marker.getPosition().latitude, 1e-9);
		gj.findViewById(R.id.buttonSPlay).performClick();
		tick(1);
		assertEquals(24.9018, gj.marker.getPosition().latitude, 1e-9);
		tick(2);
		assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
		// At the end of the track a 播放结束 toast appears and the marker goes back to 24.9097.
		assertEquals(24.9097, gj.marker.getPosition().latitude, 1e-9);
	}

	@Test
	public void anEmptyTrackOpensAnEmptyReplay() throws Exception {
		// An empty track array gives no overlays, and Play then creates no marker.
		Globle.gjhfjson = "[]";
		CarGjhf gj = open(CarGjhf.class);
		assertTrue(gj.mBaiduMap.getOverlays().isEmpty());
		gj.findViewById(R.id.buttonPlay).performClick();
		tick(2);
		assertNull(gj.marker);
	}

	@Test
	public void emptyOrTooLongSpansAreRefused() throws Exception {
		CarCxtj cx = query(R.id.recoverOilBtn);
		ask(cx, "2026年12月14日 00:00", "2026年12月14日 23:59");
		untilText(cx.view_lc, "此时间段无行驶轨迹");
		// With no track, the message goes to view_lc and no replay screen starts.
		assertNull(shadowOf(cx).getNextStartedActivity());

		ask(cx, "2026年12月11日 00:00", "2026年12月15日 23:59");
		// The over-24-hour refusal is read right after the click, so the screen enforces the limit
		// itself.
		assertEquals("轨迹查询不能超过24小时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countsMileageInASpanAndSaysWhenThereIsNone() throws Exception {
		CarCxtj cx = query(R.id.cutOilBtn);
		ask(cx, "2026年12月15日 08:05", "2026年12月15日 08:25");
		untilText(cx.view_lc, "行驶里程");
		// The service reports 0.24 km for 08:05 to 08:25, and the span is echoed back in
		// yyyy-MM-dd HH:mm:ss form.
		assertEquals("查询结果 \n查询车牌:闽A12345\n起始时间:2026-12-15 08:05:00\n终止时间:2026-12-15 08:25:00"
				+ "\n行驶里程:0.24公里", ((TextView) cx.view_lc).getText().toString());

		ask(cx, "2026年12月14日 00:00", "2026年12月14日 23:59");
		untilText(cx.view_lc, "此时间段无里程统计");
		assertTrue(Globle.CheckType == 2);
	}
}
