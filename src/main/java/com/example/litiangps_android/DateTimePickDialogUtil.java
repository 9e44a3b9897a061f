/*
 * Shows a picker dialog for a date, or a date and time, seeded from initDateTime or else from the
 * EditText's text, and writes the choice back into that field. Both picker listeners lead to
 * onDateChanged, which rebuilds dateTime and the dialog title from the pickers. Only the 设置 button
 * copies dateTime into the field. The fields hold the state of the latest show call.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.example.litiangpsw_android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框，选中的时间写入输入框，如"2013年12月15日 07:44"
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private final Activity activity;
	private final String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private SimpleDateFormat format;
	private String dateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(EditText inputDate) {
		return show(inputDate, true);
	}

	/** withTime为false时只选日期，如"2013年12月15日" */
	protected AlertDialog show(final EditText inputDate, boolean withTime) {
		View layout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		// The same format both parses the start value and formats the result. Without time,
		// "2013年12月15日 07:44" still parses because the trailing time is ignored. With time, a bare
		// "2013年12月15日" fails to parse and the picker starts at the current time.
		format = new SimpleDateFormat(withTime ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance();
		String init = initDateTime != null ? initDateTime : inputDate.getText().toString();
		try {
			calendar.setTime(format.parse(init));
		} catch (ParseException e) {
			// 无法解析时从当前时间开始
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The listener is attached only after the hour and minute are set, so on the first show
		// those calls can't reach onDateChanged before ad exists.
		timePicker.setOnTimeChangedListener(this);
		timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);
		ad = new AlertDialog.Builder(activity).setTitle(init).setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", null).show();
		// Runs once so that dateTime and the title match the seeded values even if 设置 is pressed
		// without touching the pickers.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	/**
	 * Its arguments are ignored and both pickers are read instead, which is why onTimeChanged can
	 * pass zeros.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = format.format(calendar.getTime());
		ad.setTitle(dateTime);
	}
}
