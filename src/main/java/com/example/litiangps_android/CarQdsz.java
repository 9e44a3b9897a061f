/*
 * Shows and changes an on/off setting and its sending method for the car in Globle.CarId. select
 * fetches the current values on a worker thread and posts 101, where the handler sets the toggle
 * and the checked radio button. The button sends the toggle state and the checked button's text
 * through update, and the reply arrives as 102 for a toast.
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

public class CarQdsz extends Activity {
	RadioGroup groupsex;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());
					// serlx "4" hides the glt option, leaving gdx as the only visible choice.
					if ("4".equals(json.getString("serlx"))) {
						RadioButton rbtn = (RadioButton) groupsex
								.findViewById(R.id.glt);
						rbtn.setVisibility(View.GONE);
					}
					// The radio choice is restored only when qdtz holds the enabled label. A
					// qdfsfs matching neither label leaves the group as the layout set it.
					if ("启用".equals(json.getString("qdtz"))) {
						toggleButton.setChecked(true);
						if ("手机推送".equals(json.getString("qdfsfs"))) {
							((RadioButton) groupsex
									.findViewById(R.id.gdx)).setChecked(true);
						}
						if ("手机短信".equals(json.getString("qdfsfs"))) {
							((RadioButton) groupsex
									.findViewById(R.id.glt)).setChecked(true);
						}
					} else {
						toggleButton.setChecked(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}

				break;
			case 102:
				Globle.showToast(getApplicationContext(), msg.obj.toString());
				break;
			}
		}
	};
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
	Runnable update = new Runnable() {
		@Override
		public void run() {
			try {
				SoapObject rpc = new SoapObject(Globle.namespace, "SztsjkNew");
				rpc.addProperty("CarID", Globle.CarId);
				rpc.addProperty("Sx", "启动通知");
				rpc.addProperty("czy", Globle.UserId);
				rpc.addProperty("Phone", Globle.UserTel);
				// zt takes the same enabled label that the handler later reads back from qdtz.
				if (toggleButton.isChecked())
					rpc.addProperty("zt", "启用");
				else
					rpc.addProperty("zt", "禁用");
				// Sends the label text of the checked button. With none checked, the id is -1, the
				// lookup gives null, the catch reports it, and nothing is sent.
				rpc.addProperty("fsfs", ((RadioButton) findViewById(groupsex
						.getCheckedRadioButtonId())).getText());
				String strjson = Globle.getRemoteInfo(rpc, "SztsjkNew");
				// An empty or "anyType{}" reply becomes the fixed message, so the toast is not
				// blank.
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
	ToggleButton toggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carqdsz);
		((TextView) findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		// Both views are looked up before select starts, since its 101 handler uses them.
		toggleButton = (ToggleButton) findViewById(R.id.txtqdsz);
		groupsex = (RadioGroup) findViewById(R.id.groupsex);
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish runs right away, so the reply comes back as a toast after the
						// screen has closed.
						new Thread(update).start();
						finish();
					}
				});
		new Thread(select).start();
	}
}
