/*
 * Shows and edits the engine-off notification setting (熄火通知) for the car in Globle.CarId. onCreate
 * starts select on a worker thread, which calls the HqCarSet SOAP method and posts the reply to
 * handler as what 101. handler then fills the toggle and radio group from the JSON on the UI
 * thread. The submit button starts update, which sends the toggle state and the checked button's
 * text through SztsjkNew and posts the reply as what 102 for a toast, while the activity finishes
 * at once.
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

public class CarXhsz extends Activity {

	RadioGroup groupsex;
	ToggleButton toggleButton;
	/**
	 * Only builds the request and forwards the raw reply string; all parsing and view changes are
	 * left to handler so they run on the UI thread.
	 */
	Runnable select = new Runnable() {
		@Override
		public void run() {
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
	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity, the UI thread; both runnables report through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				JSONObject json;
				try {
					// A null reply makes toString throw NullPointerException, and non-JSON text or
					// a missing key throws JSONException; both are caught, so the views keep their
					// layout state.
					json = new JSONObject(msg.obj.toString());
					String serlx = json.getString("serlx");

					// When serlx is "4" the glt button, the SMS choice per the checks below, is
					// hidden.
					if ("4".equals(serlx)) {
						groupsex.findViewById(R.id.glt).setVisibility(
								View.GONE);
					}
					String xhtz = json.getString("xhtz");
					// Only the exact enabled value checks the toggle, and the delivery method is
					// read only then. Any other value unchecks it and leaves the radio group as
					// laid out.
					if ("启用".equals(xhtz)) {
						toggleButton.setChecked(true);

						// An xffsfs value matching neither string leaves no button checked.
						if ("手机推送".equals(json.getString("xffsfs"))) {
							((RadioButton) groupsex.findViewById(R.id.gdx))
									.setChecked(true);
						}
						if ("手机短信".equals(json.getString("xffsfs"))) {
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
				Globle.showToast(getApplicationContext(), msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carxhsz);
		((TextView) this.findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		// Assigned before select starts, so handler never reads them as null.
		toggleButton = (ToggleButton) this.findViewById(R.id.txtxfsz);
		groupsex = (RadioGroup) this.findViewById(R.id.groupsex);
		// 提交
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish() runs immediately; the reply still reaches handler, which toasts
						// with the application context.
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
				SoapObject rpc = new SoapObject(Globle.namespace, "SztsjkNew");
				rpc.addProperty("CarID", Globle.CarId);
				rpc.addProperty("Sx", "熄火通知");
				rpc.addProperty("czy", Globle.UserId);
				rpc.addProperty("Phone", Globle.UserTel);
				if (toggleButton.isChecked())// 熄火通知状态
				{
					rpc.addProperty("zt", "启用");
				} else {
					rpc.addProperty("zt", "禁用");
				}
				// If no button is checked the id is -1, so findViewById returns null and the
				// getText call throws. The catch below reports it and nothing is sent.
				rpc.addProperty("fsfs", ((RadioButton) findViewById(groupsex
						.getCheckedRadioButtonId())).getText());

				String strjson = Globle.getRemoteInfo(rpc, "SztsjkNew");
				// An empty reply or ksoap's empty marker "anyType{}" becomes the completion
				// message, so the toast always has text.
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
