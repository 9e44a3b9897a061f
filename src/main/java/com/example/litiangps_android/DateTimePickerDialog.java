/*
 * A picker that starts from the field's own text. Type 1 shows the date alone; any other value
 * shows the date and the time.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * 日期选择对话框，从输入框现有的日期开始
 */
public class DateTimePickerDialog extends DateTimePickDialogUtil {
	public DateTimePickerDialog(Activity activity) {
		super(activity, null);
	}

	/** type为1时只选日期 */
	public AlertDialog dateTimePicKDialog(EditText inputDate, int type) {
		return show(inputDate, type != 1);
	}
}
