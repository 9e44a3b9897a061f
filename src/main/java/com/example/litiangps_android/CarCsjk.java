/*
 * Shows and edits the overspeed threshold for the current vehicle, Globle.CarId. onCreate starts a
 * worker thread that fetches the settings with "HqCarSet". Message 101 hands the JSON to handler,
 * which fills txtcs from its "cstz" field. The button starts a worker thread that sends the edited
 * value with "Szclcs", and closes the activity at the same moment. Message 102 then toasts the
 * reply through the application context.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 超速监控设置
 * @ClassName CarCsjk
 */
public class CarCsjk extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.carcsjk);
		TextView txtcarNO = (TextView) findViewById(R.id.txtcarNO);
		txtcarNO.setText(Globle.CarNo);
		this.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(update).start();
						// finish runs right after the update thread starts, so the activity closes
						// before the reply arrives.
						CarCsjk.this.finish();
					}
				});
		new Thread(select).start();
	}
	/**
	 * 获取超速信息
	 */
	Runnable select = new Runnable() {
		@Override
		public void run() {
			SoapObject rpc = new SoapObject(Globle.namespace, "HqCarSet");
			rpc.addProperty("key", "YOUR_SERVICE_KEY");
			rpc.addProperty("carid", Globle.CarId);
			String strjson = Globle.getRemoteInfo(rpc, "HqCarSet");
			Message msg = new Message();
			// The raw reply is passed on unparsed; parsing happens on the UI thread in handler.
			msg.what = 101;
			msg.obj = strjson;
			handler.sendMessage(msg);
		}
	};
	/**
	 * 返回信息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					EditText txtcs = (EditText) CarCsjk.this
							.findViewById(R.id.txtcs);
					txtcs.setText(json.getString("cstz"));
				} catch (JSONException e) {
					// If the reply lacks "cstz" or is not JSON, txtcs is left as it was.
					e.printStackTrace();
				}
				break;
			case 102:
				Globle.showToast(CarCsjk.this.getApplicationContext(),
						msg.obj.toString());
			}
		}
	};

	/**
	 * 修改超速
	 */
	Runnable update = new Runnable() {
		@Override
		public void run() {
			try {
				String cs = ((EditText) CarCsjk.this.findViewById(R.id.txtcs))
						.getText().toString();
				int cstz = Integer.parseInt(cs);
				// Values below 120 are rejected except 0: 80 is refused, while 0 and 130 are sent.
				if (cstz < 120 && cstz != 0) {
					Globle.showToast(CarCsjk.this.getApplicationContext(),
							"时速不能小于120");
				} else {
					SoapObject rpc = new SoapObject(Globle.namespace, "Szclcs");
					rpc.addProperty("carID", Globle.CarId);
					rpc.addProperty("cstz", cstz);

					String strjson = Globle.getRemoteInfo(rpc, "Szclcs");
					// An empty reply or "anyType{}" is replaced by a completion message before it
					// is toasted.
					if ("".equals(strjson) || "anyType{}".equals(strjson)) {
						strjson = "设置完成";
					}
					Message msg = new Message();
					msg.what = 102;
					msg.obj = strjson;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showToast(getApplicationContext(), "设置失败");
			}
		}
	};
}
