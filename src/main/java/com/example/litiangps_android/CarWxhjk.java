/*
 * Loads one car's alert settings from the SOAP service and lets the user edit and save them.
 * onCreate binds the views and starts select on a worker thread. Its reply comes back as message
 * 101 to handler, which fills the form on the main thread. The save button runs update on another
 * worker thread and closes the screen at once, and update's result comes back as message 102 for a
 * toast. The service value is always 60 times the number shown in the text box.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarWxhjk extends Activity {
	EditText txtEditText;
	TextView serlx;
	RadioGroup groupsex;
	/**
	 * Runs off the main thread because getRemoteInfo makes the network call; only the raw reply
	 * string goes to handler, which does all the view work.
	 */
	Runnable select = new Runnable() {
		public void run() {
			String strjson = "";
			SoapObject rpc = new SoapObject(Globle.namespace,
					"HqCarSet");
			rpc.addProperty("key", "YOUR_API_KEY");
			rpc.addProperty("carid", Globle.CarId);
			strjson = Globle.getRemoteInfo(rpc, "HqCarSet");
			Message msg = new Message();
			msg.what = 101;
			msg.obj = strjson;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and may touch
	 * views. Message 101 carries the settings reply and 102 the text to toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101:
				JSONObject json = null;
				try {
					json = new JSONObject(msg.obj.toString());
					if("4".equals(json.getString("serlx"))){// serlx为4时隐藏GLT选项
						((RadioButton) groupsex.findViewById(R.id.glt))
						.setVisibility(View.GONE);
					}
						
					
					// Integer division: a stored 1440 shows as 24, and 90 shows as 1, dropping the
					// remainder.
					Integer hInteger = Integer.valueOf(json
							.getString("wxhtzjgsj")) / 60;
					txtEditText.setText(String.valueOf(hInteger));
					serlx.setText(json
							.getString("serlx"));
					// These two comparisons choose which radio button starts checked; a value that
					// matches neither leaves the group as the layout set it.
					if ("\u624b\u673a\u63a8\u9001".equals(json.getString("wxhtzfs")))
						((RadioButton) groupsex.findViewById(R.id.gdx))
								.setChecked(true);

					if ("\u624b\u673a\u77ed\u4fe1".equals(json.getString("wxhtzfs")))
						((RadioButton) groupsex.findViewById(R.id.glt))
								.setChecked(true);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}

				break;
			case 102:
				// 提示
				Globle.showLongToast(getApplicationContext(), msg.obj.toString()); 
				break;
			default:
				break;
			}
		}
	};
	Runnable update = new Runnable() {
		public void run() {
			try {
				String cString=txtEditText.getText().toString();
				String cserlx=serlx.getText().toString();
					// The minimum applies only when serlx reads 2. In that case entering 12 stops
					// here with a toast and nothing is sent; with any other serlx, 12 is accepted.
					// A non-numeric entry throws and goes to the catch at the end.
					if("2".equals(cserlx) && Integer.parseInt(cString) <24)
					{
						Globle.showLongToast(getApplicationContext(),
								"\u65e0\u4fe1\u53f7\u8bbe\u7f6e\u4e0d\u80fd\u5c0f\u4e8e24");   
						return;
					}				
				// Converts back to the service's scale, the inverse of the division in handler, so
				// 24 becomes 1440.
				Integer hInteger=Integer.valueOf(cString) *60;
				String strjson = "";
				SoapObject rpc = new SoapObject(Globle.namespace,
						"szxhtzNew");
				rpc.addProperty("carID", Globle.CarId);
				rpc.addProperty("wxhtzjgsj", hInteger); 
				// Sends the checked button's label text as the mode. If no button is checked, no
				// view is found and the resulting exception reaches the catch below.
				rpc.addProperty(
						"wxhtzfs",
						((RadioButton) CarWxhjk.this
								.findViewById(groupsex
										.getCheckedRadioButtonId()))
								.getText());
				strjson = Globle.getRemoteInfo(rpc, "szxhtzNew");
				// An empty reply or the literal anyType{} is replaced by a fixed message, so the
				// toast is never blank.
				if("".equals(strjson) || "anyType{}".equals(strjson))
				{
					strjson="\u8bbe\u7f6e\u5b8c\u6210";
				}
				Message msg = new Message();
				msg.what = 102;
				msg.obj = strjson;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showToast(getApplicationContext(), "\u8bbe\u7f6e\u5931\u8d25");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwxhjk);
		txtEditText = (EditText) findViewById(R.id.txtcs);
		serlx = (TextView) findViewById(R.id.txtserlx);
		groupsex = (RadioGroup) findViewById(R.id.groupsex);
		((TextView) findViewById(R.id.txtcarNO)).setText(Globle.CarNo); // 车牌号
		new Thread(select).start();

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs straight after the thread starts, so the save carries on after the
				// screen has closed.
				new Thread(update).start();
				finish();
			}
		});
	}
}
