/*
 * Shows and changes a notification setting of the current car. onCreate starts select, which
 * fetches the car's settings with HqCarSet and passes the reply to handler as message 101 to set
 * the toggle and the radio buttons. The save button starts update, which sends the toggle state
 * and the checked radio's label with SztsjkNew, and then closes the screen at once. The reply
 * returns as message 102 and is toasted with the application context, so it can appear after the
 * Activity is gone.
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

public class CarFhxh extends Activity {

	ToggleButton toggleButton;
	RadioGroup groupsex;

	Runnable select = new Runnable() {

		@Override
		public void run() {
			SoapObject soapObject = new SoapObject(Globle.namespace, "HqCarSet");
			soapObject.addProperty("key", "YOUR_SERVICE_KEY");
			soapObject.addProperty("carid", Globle.CarId);
			String strjson = Globle.getRemoteInfo(soapObject, "HqCarSet");
			
			Message msg = new Message();
			msg.what = 101;
			msg.obj = strjson;
			handler.sendMessage(msg);

		}
	};
	/**
	 * Built on the main thread during Activity construction, so messages from the worker threads
	 * are handled on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject json;
			switch (msg.what) {
			case 101:

				try {
					json = new JSONObject(msg.obj.toString());

					// A serlx of "4" hides the glt button. The radio choice is restored only when
					// wxhtz is "启用"; any other value just clears the toggle.
					if ("4".equals(json.getString("serlx"))) {
						((RadioButton) groupsex.findViewById(R.id.glt))
								.setVisibility(View.GONE);
					}
					if ("启用".equals(json.getString("wxhtz"))) {
						toggleButton.setChecked(true);
						if ("手机推送".equals(json.getString("yxhfsfs")))
							((RadioButton) groupsex.findViewById(R.id.gdx))
									.setChecked(true);
						if ("手机短信".equals(json.getString("yxhfsfs")))
							((RadioButton) groupsex.findViewById(R.id.glt))
									.setChecked(true);
					} else
						toggleButton.setChecked(false);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {

					// Reached when the reply is null and msg.obj.toString() fails, so the layout
					// defaults stay.
					e.printStackTrace();
				}

				break;
			case 102:
				Globle.showToast(getApplicationContext(), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 修改数据
	 */
	Runnable update = new Runnable() {

		@Override
		public void run() {
			try {
				SoapObject soapObject = new SoapObject(Globle.namespace, "SztsjkNew");
				soapObject.addProperty("CarID", Globle.CarId);
				soapObject.addProperty("Sx", "有信号通知");
				soapObject.addProperty("czy", Globle.UserId);
				soapObject.addProperty("Phone", Globle.UserTel);

				if (toggleButton.isChecked())
					soapObject.addProperty("zt", "启用");
				else
					soapObject.addProperty("zt", "禁用");
				// Sends the label of the checked radio. If none is checked, the lookup gives null,
				// the outer catch reports it, and no request is sent.
				soapObject.addProperty("fsfs", ((RadioButton) findViewById(groupsex
						.getCheckedRadioButtonId())).getText());

				String strjson = Globle.getRemoteInfo(soapObject, "SztsjkNew");
				// An empty reply or the text "anyType{}" counts as success and is replaced by a
				// fixed confirmation.
				if ("".equals(strjson) || "anyType{}".equals(strjson)) {
					strjson = "设置完成";
				}
				Message msg = new Message();
				msg.what = 102;
				msg.obj = strjson;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Globle.showToast(getApplicationContext(), "设置失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carfhxh);

		((TextView) findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		toggleButton = (ToggleButton) findViewById(R.id.txtfhxh);
		groupsex = (RadioGroup) this.findViewById(R.id.groupsex);

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() runs right after the thread starts, so the request outlives the screen.
				new Thread(update).start();
				finish();
			}
		});
		new Thread(select).start();
	}

}
