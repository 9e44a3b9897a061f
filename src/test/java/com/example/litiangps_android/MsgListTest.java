/*
 * Tests the message list opened from the car list's txtmsg entry: the rows loaded for the account,
 * narrowing to one day chosen in a date dialog, opening a message and going back. A day with no
 * messages must leave the list empty.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

public class MsgListTest extends AppTest {
	private MsgList msgs;

	@Before
	public void openMessages() throws Exception {
		logIn("demo", "123456");
		// Opened through the list's txtmsg entry, as a user would reach it.
		msgs = follow(open(CarListView.class), R.id.txtmsg, MsgList.class);
	}

	private void untilCount(final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first reply, so the count is read only once it is
				// set.
				return msgs.msgitemview.getAdapter() != null && msgs.msgitemview.getCount() == count;
			}
		});
	}

	/**
	 * Picks a day in the start time dialog and searches. Month is 1-based here and DatePicker's is
	 * 0-based, hence month - 1; the dialog hides its time picker so only the date counts, and
	 * idling applies the confirmed date before search.
	 */
	private void searchDay(int year, int month, int day) {
		msgs.StimeText.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.timepicker).getVisibility());
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		msgs.findViewById(R.id.tvSearch).performClick();
	}

	@Test
	public void listsMessagesSearchesADayAndOpensOne() throws Exception {
		untilCount(3);
		Map<?, ?> first = (Map<?, ?>) msgs.msgitemview.getItemAtPosition(0);
		assertEquals("超速报警", first.get("title"));
		assertEquals(R.drawable.mm_submenu, first.get("msgimage"));

		// 15 December 2026 holds two of the three messages; the second test finds none on the
		// 14th.
		searchDay(2026, 12, 15);
		assertEquals("2026年12月15日", msgs.StimeText.getText().toString());
		untilCount(2);
		msgs.msgitemview.performItemClick(null, 1, 1);
		// Built from the intent MsgList started, so the message screen receives the clicked row's
		// data.
		MsgText text = org.robolectric.Robolectric.buildActivity(MsgText.class, next(msgs)).setup().get();
		assertEquals("熄火通知\n\n闽A12345 已熄火", ((TextView) text.findViewById(R.id.text)).getText().toString());

		msgs.findViewById(R.id.backImageView).performClick();
		assertTrue(msgs.isFinishing());
	}

	@Test
	public void aDayWithoutMessagesListsNothing() throws Exception {
		untilCount(3);
		searchDay(2026, 12, 14);
		untilCount(0);
	}
}
