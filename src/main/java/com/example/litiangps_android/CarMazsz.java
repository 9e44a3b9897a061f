/*
 * Shows and changes a device setting for the car chosen in CarListView, using the machineNO, serlx
 * and CarNo left in Globle. On start, select reads two values over SOAP on a worker thread and
 * posts message 101, and the handler picks which JSON field to display. spinner01 chooses the mode
 * kept in Ext, which decides the option list in spinner02. The button sends Ext and the spinner02
 * value through update, whose reply is posted as 102 and shown as a toast.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarMazsz extends Activity {
	Spinner spinner01;
	Spinner spinner02;
	/**
	 * Mode value from spinner01. "0" and "1" pick different option lists and, in update, decide
	 * whether jgsj is sent as a number.
	 */
	String Ext = "0";
	TextView dqsz, kjfs;
	/**
	 * Reply of machineNOPch. select writes it before posting 101, so the handler sees it set.
	 */
	String pchString;
	/**
	 * First two characters of machineNO, set in onCreate before select starts.
	 */
	String head;
	Runnable select = new Runnable() {
		@Override
		public void run() {
			SoapObject rpc = new SoapObject(Globle.namespace, "machineNOPch");
			rpc.addProperty("machineNO", Globle.machineNO);
			pchString = Globle.getRemoteInfo(rpc, "machineNOPch");
			Log.v("pchString", "pchString");
			// The first call returns before this one starts, so pchString is ready by the time 101
			// is handled.
			SoapObject rpc1 = new SoapObject(Globle.namespace, "Hqmazsz2015");
			rpc1.addProperty("key", "YOUR_SERVICE_KEY");
			rpc1.addProperty("machineNO", Globle.machineNO);
			String strjson = Globle.getRemoteInfo(rpc1, "Hqmazsz2015");
			Message msg = new Message();
			msg.what = 101;
			msg.obj = strjson;
			handler.sendMessage(msg);
			Log.v("strjson", strjson);
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());
					// Only a "38" device whose machineNOPch reply equals the fixed literal shows
					// SMsg; every other device shows sendjg. A null reply throws on toString, is
					// caught below, and leaves dqsz unchanged.
					if ("38".equals(head) && "2014-12-01".equals(pchString)) {
						dqsz.setText(json.getString("SMsg"));
					} else {
						dqsz.setText(json.getString("sendjg"));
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
	Runnable update = new Runnable() {
		@Override
		public void run() {
			try {
				String strjson = "";
				// serlx 7 and 8 use one call and 2 uses another. For any other serlx, strjson
				// stays "" and 102 posts an empty toast.
				if ("7".equals(Globle.serlx) || "8".equals(Globle.serlx)) {
					SoapObject rpc = new SoapObject(Globle.namespace,
							"M2MSmsSendExt");
					rpc.addProperty("machineNO", Globle.machineNO);
					String time = ((SpinnerExt) spinner02.getSelectedItem())
							.getValue();
					// jgsj is the parsed spinner value only in mode "1", otherwise 0, while dssj
					// always gets the raw text. Mode "1" with "30" sends jgsj 30 and dssj "30";
					// mode "0" sends jgsj 0. A non-numeric value in mode "1" throws, and the catch
					// drops the request without a toast.
					Integer jgsj = 0;
					if ("1".equals(Ext)) {
						jgsj = Integer.parseInt(time);
					}
					rpc.addProperty("jgsj", jgsj);
					rpc.addProperty("dssj", time);
					strjson = Globle.getRemoteInfo(rpc, "M2MSmsSendExt");
					// An empty or "anyType{}" reply becomes the fixed message, so the toast is not
					// blank.
					if ("".equals(strjson) || "anyType{}".equals(strjson)) {
						strjson = "设置完成";
					}
				}
				if ("2".equals(Globle.serlx)) {
					SoapObject rpc = new SoapObject(Globle.namespace,
							"Mazxsz_2015");
					rpc.addProperty("user", Globle.UserId);
					rpc.addProperty("key", "YOUR_SERVICE_KEY");
					rpc.addProperty("machineNO", Globle.machineNO);
					rpc.addProperty("moder", Ext);
					String time = ((SpinnerExt) spinner02.getSelectedItem())
							.getValue();
					rpc.addProperty("time", time);
					strjson = Globle.getRemoteInfo(rpc, "Mazxsz_2015");
					if ("".equals(strjson) || "anyType{}".equals(strjson)) {
						strjson = "设置完成";
					}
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carmazsz);
		// Throws if machineNO has fewer than two characters. It must run before select starts,
		// since the handler reads head.
		head = Globle.machineNO.substring(0, 2);
		((TextView) findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
		dqsz = (TextView) findViewById(R.id.txtdqsz);
		kjfs = (TextView) findViewById(R.id.txtkjfs);
		spinner01 = (Spinner) findViewById(R.id.Spinner01);
		spinner02 = (Spinner) findViewById(R.id.Spinner02);
		ArrayAdapter<SpinnerExt> Adapter = Globle.SbfsList(getApplicationContext());
		spinner01.setAdapter(Adapter);
		spinner01
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Ext = ((SpinnerExt) spinner01.getSelectedItem())
								.getValue();
						ArrayAdapter<SpinnerExt> Adapter = null;
						// serlx 7 or 8 takes precedence over head "38". An Ext other than "0" or
						// "1" leaves Adapter null, and spinner02 keeps its list.
						if (Ext.equals("0")) {
							if ("7".equals(Globle.serlx) || "8".equals(Globle.serlx)) {
								Adapter = Globle.YtycList7(getApplicationContext());// 设置源数据适配器
							}else if ("38".equals(head)) {
								Adapter = Globle.YtycList38(getApplicationContext());// 设置源数据适配器
							} else {
								Adapter = Globle.YtycList11(getApplicationContext());// 设置源数据适配器
							}

						}
						if (Ext.equals("1")) {
							if ("7".equals(Globle.serlx) || "8".equals(Globle.serlx)) {
								Adapter = Globle.JgkjList7(getApplicationContext());// 设置源数据适配器
							}else if ("38".equals(head)) {
								Adapter = Globle.JgkjList38(getApplicationContext());// 设置源数据适配器
							} else {
								Adapter = Globle.JgkjList11(getApplicationContext());// 设置源数据适配器
							}
						}
						if (Adapter != null)
							spinner02.setAdapter(Adapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish runs at once, so the update thread keeps going after the screen
						// closes, and its toast uses the application context.
						new Thread(update).start();
						finish();
					}
				});
		new Thread(select).start();
	}
}
