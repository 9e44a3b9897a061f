/*
 * Reads and sets a mode configuration for the device in Globle.machineNO. select fetches
 * Hqmazsz2015 off the UI thread, and handler shows its sendjg field in dqsz. spinner01 sets the
 * mode code kept in moder; only mode "11" fills spinner02 and shows checkBox1, checkBox2 and
 * line1. Submit starts update, which turns the checkbox states and spinner02's value into
 * Zyxsz_2015 parameters and posts the reply as what 102 for a long toast, while the activity
 * finishes at once.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarZyxsz extends Activity {
	TextView dqsz;
	CheckBox checkBox1, checkBox2, checkBox3;
	Spinner spinner01, spinner02;
	/**
	 * Stays "00" until spinner01 reports a selection; the listener on spinner01 is the only place
	 * that changes it, and update sends it as moder.
	 */
	String moder = "00";
	LinearLayout line1;

	Runnable select = new Runnable() {
		@Override
		public void run() {
			// 请求
			SoapObject rpc = new SoapObject(Globle.namespace, "Hqmazsz2015");
			rpc.addProperty("key", "YOUR_SERVICE_KEY");
			rpc.addProperty("machineNO", Globle.machineNO);
			String strjson = Globle.getRemoteInfo(rpc, "Hqmazsz2015");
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
					// A null reply, non-JSON text or a missing sendjg key is caught below and
					// leaves dqsz unchanged.
					json = new JSONObject(msg.obj.toString());

					dqsz.setText(json.getString("sendjg"));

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
		setContentView(R.layout.carzyxsz);
		dqsz = (TextView) this.findViewById(R.id.txtdqsz);
		checkBox1 = (CheckBox) this.findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) this.findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) this.findViewById(R.id.checkBox3);
		spinner01 = (Spinner) this.findViewById(R.id.Spinner01);
		spinner02 = (Spinner) this.findViewById(R.id.Spinner02);
		line1 = (LinearLayout) this.findViewById(R.id.line1);

		// checkBox3 only switches whether spinner02 takes clicks; it does not hide it or clear its
		// value.
		checkBox3
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton btn,
							boolean isChecked) {
						if (isChecked) {
							spinner02.setClickable(true);
						} else {
							spinner02.setClickable(false);
						}
					}
				});

		ArrayAdapter<SpinnerExt> Adapter = Globle.ZyxList(this
				.getApplicationContext());

		spinner01.setAdapter(Adapter);
		spinner01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection first hides the extra controls, so leaving mode "11" hides them
				// again. Hidden checkboxes keep their checked state and are still read by update.
				moder = ((SpinnerExt) spinner01.getSelectedItem()).getValue();
				checkBox1.setVisibility(View.GONE);
				checkBox2.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				if (moder.equals("11")) {
					// A fresh adapter is set each time "11" is chosen, which resets spinner02 to
					// its first item.
					ArrayAdapter<SpinnerExt> Adapter = Globle.YtycListZyx(getApplicationContext());
					spinner02.setAdapter(Adapter);
					checkBox1.setVisibility(View.VISIBLE);
					checkBox2.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 提交
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish() follows at once; the reply toast goes through handler with the
						// application context.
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
				// Example: checkBox1 ticked and checkBox2 not gives sdkz "10" and dhkz "0".
				String sd="0";
				if (checkBox1.isChecked())
				{
					sd="10";
				}
				String dh="0";
				if (checkBox2.isChecked())
				{
					dh="1";
				}
				// With checkBox3 unchecked, time stays empty and the empty string is sent for both
				// star and end.
				String time="";
				if(checkBox3.isChecked()){
					// spinner02 only has items after mode "11" has been chosen. Otherwise
					// getSelectedItem() is null, getValue throws and the catch reports it, sending
					// nothing.
					time=((SpinnerExt) spinner02.getSelectedItem()).getValue();
				}
				// 请求
				SoapObject rpc = new SoapObject(Globle.namespace,
						"Zyxsz_2015");
				rpc.addProperty("user", Globle.UserId);
				rpc.addProperty("key", "YOUR_SERVICE_KEY");
				rpc.addProperty("machineNO", Globle.machineNO);
				// The single spinner value serves as both star and end.
				rpc.addProperty("star", time);
				rpc.addProperty("end", time);
				rpc.addProperty("sdkz", sd);
				rpc.addProperty("dhkz", dh);
				rpc.addProperty("moder",moder);

				String strjson = Globle.getRemoteInfo(rpc, "Zyxsz_2015");

				// An empty reply or "anyType{}" is replaced so the long toast always shows text.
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
