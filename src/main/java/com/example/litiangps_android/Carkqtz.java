/*
 * Shows and edits the kqtz notification switch and its delivery method for the car in
 * Globle.CarId. select loads HqCarSet on a worker thread, and handler applies the kqtz and kqtzfs
 * fields to the toggle and radio group on the UI thread. Submit starts update, which sends "1" or
 * "0" with the checked button's text through SzclkqjkNew and reports the reply as a long toast,
 * while the activity finishes at once.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Carkqtz extends Activity {
	RadioGroup groupsex;
	ToggleButton toggleButton;
	Runnable select = new Runnable() {
		@Override
		public void run() {
			// 请求
			SoapObject rpc = new SoapObject(Globle.namespace, "HqCarSet");
			rpc.addProperty("key", "YOUR_SERVICE_KEY");
			rpc.addProperty("carid", Globle.CarId);
			String strjson = Globle.getRemoteInfo(rpc, "HqCarSet");
			Message msg = new Message();
			msg.what = 101;
			msg.obj = strjson;
			handler.sendMessage(msg);
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				JSONObject json;
				try {
					// A null reply makes toString throw NullPointerException, and bad JSON or a
					// missing key throws JSONException; both are caught, leaving the views as laid
					// out.
					json = new JSONObject(msg.obj.toString());
					// Only "1" checks the toggle; any other value unchecks it and skips reading
					// kqtzfs.
					if ("1".equals(json.getString("kqtz"))) {
						toggleButton.setChecked(true);

						// Push maps to gdx and SMS to glt; any other kqtzfs value leaves no button
						// checked.
						if ("手机推送".equals(json.getString("kqtzfs"))) {
							((RadioButton) groupsex.findViewById(R.id.gdx))
									.setChecked(true);
						}
						if ("手机短信".equals(json.getString("kqtzfs"))) {
							((RadioButton) groupsex.findViewById(R.id.glt))
									.setChecked(true);
						}
						
					} else {
						toggleButton.setChecked(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case 102:
				Globle.showLongToast(getApplicationContext(), msg.obj
						.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carkqtz);
		((TextView) this.findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		// Assigned before the select thread starts on the last line of onCreate, so handler never
		// sees them null.
		groupsex = (RadioGroup) this.findViewById(R.id.groupsex);
		toggleButton = (ToggleButton) this.findViewById(R.id.txtkqtz);

		// 提交
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The reply arrives after finish() and still toasts through handler.
						new Thread(update).start();
						finish();
					}
				});
		new Thread(select).start();
	}

	Runnable update = new Runnable() {
		@Override
		public void run() {
			try {
				// 请求
				SoapObject rpc = new SoapObject(Globle.namespace, "SzclkqjkNew");
				rpc.addProperty("carID", Globle.CarId);
				// The toggle is read on the worker thread when update runs, not when the button is
				// pressed.
				if (toggleButton.isChecked())
					rpc.addProperty("kqtz", "1");
				else
					rpc.addProperty("kqtz", "0");
				// If no button is checked, findViewById(-1) returns null and the getText call
				// throws. The catch reports it and nothing is sent.
				rpc.addProperty("kqtzfs",((RadioButton) findViewById(groupsex
								.getCheckedRadioButtonId())).getText());
				String strjson = Globle.getRemoteInfo(rpc, "SzclkqjkNew");
				// An empty reply or "anyType{}" becomes the completion message, so the toast
				// always has text.
				if ("".equals(strjson) || "anyType{}".equals(strjson)) {
					strjson = "设置完成";
				}
				Message msg = new Message();
				msg.what = 102;
				msg.obj = strjson;
				handler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
				Globle.showToast(getApplicationContext(), "设置失败");
			}
		}
	};
}
