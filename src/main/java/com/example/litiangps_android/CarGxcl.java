/*
 * Shows and changes the gxteamID setting of the current car. onCreate starts select, which fetches
 * the car's settings with HqCarSet and passes the reply to handler as message 101 to fill the
 * field. The save button starts update, which sends SharCar with the car id and the entered value,
 * and then closes the screen. The reply, or a fixed confirmation when it is empty or "anyType{}",
 * returns as message 102 and is toasted with the application context.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarGxcl extends Activity {
	EditText txtgxteamID;
	Runnable select = new Runnable() {

		@Override
		public void run() {
			SoapObject soapObject = new SoapObject(Globle.namespace, "HqCarSet");
			soapObject.addProperty("key", "YOUR_SERVICE_KEY");
			soapObject.addProperty("carid", Globle.CarId);
			String strjson = Globle.getRemoteInfo(soapObject, "HqCarSet");

			Log.v("select", strjson);

			Message msg = new Message();
			msg.what = 101;
			msg.obj = strjson;
			handler.sendMessage(msg);

		}
	};

	/**
	 * 修改数据
	 */
	Runnable update = new Runnable() {

		@Override
		public void run() {
			try {
				String cString = txtgxteamID.getText().toString();
				
				SoapObject soapObject = new SoapObject(Globle.namespace, "SharCar");
				soapObject.addProperty("carid", Globle.CarId);
				soapObject.addProperty("gxteamID", cString);
				
				String strjson = Globle.getRemoteInfo(soapObject, "SharCar");
				if ("".equals(strjson) || "anyType{}".equals(strjson)) {
					strjson = "设置完成";
				}
				
				Message msg = new Message();
				msg.what = 102;
				msg.obj = strjson;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Built on the main thread during Activity construction, so both replies are handled on the UI
	 * thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				try {
					Log.v("select", msg.obj.toString());
					JSONObject json = new JSONObject(msg.obj.toString());
					// A reply that is not a JSON object or lacks "gxteamID" throws JSONException,
					// and a null reply fails in toString; either way the field stays empty.
					txtgxteamID.setText(json.getString("gxteamID"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cargxcl);
		txtgxteamID = (EditText) findViewById(R.id.txtgxteamID);

		((TextView) findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(update).start();
				// The screen closes as soon as the request starts, and the toast follows later.
				finish();
			}
		});
		new Thread(select).start();
	}

}
