/*
 * Changes the current car's number. onCreate shows the number and pre-fills the edit field with
 * it, and the button starts update on a new thread and closes the screen. update sends GpsCarNo
 * with the machine number and the old and new car numbers. The reply, or a fixed confirmation when
 * it is empty or "anyType{}", reaches handler as message 102 and is toasted.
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

import org.ksoap2.serialization.SoapObject;

public class CarGhcp extends Activity {
	
	EditText txtnewcarNO;
	/**
	 * 修改数据
	 */
	Runnable update = new Runnable() {

		@Override
		public void run() {
			try {
				String CarNo = txtnewcarNO.getText().toString();
				
				SoapObject soapObject = new SoapObject(Globle.namespace, "GpsCarNo");
				soapObject.addProperty("machineNO", Globle.machineNO);
				soapObject.addProperty("ocarno", Globle.CarNo);
				soapObject.addProperty("ncarno", CarNo);
				soapObject.addProperty("Dg", "");
				
				
				String strjson = Globle.getRemoteInfo(soapObject, "GpsCarNo");
				if ("".equals(strjson) || "anyType{}".equals(strjson)) {
					strjson = "设置完成";
				}
				
				Message msg = new Message();
				msg.what = 102;
				msg.obj = strjson;
				handler.sendMessage(msg);

			} catch (Exception e) {
				// Failures are only logged, so no toast appears.
				e.printStackTrace();
			}
		}
	};
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
		setContentView(R.layout.carghcp);
		((TextView) findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		txtnewcarNO = (EditText) findViewById(R.id.txtnewcarNO);
		txtnewcarNO.setText(Globle.CarNo);
		// Puts the cursor after the pre-filled number so that typing appends to it.
		txtnewcarNO.setSelection(Globle.CarNo.length());
		
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(update).start();
				finish();
			}
		});
	}

}
