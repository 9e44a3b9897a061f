/*
 * Sends a fuel-and-power cut or restore command for the current vehicle through the remote "carDy"
 * call. The action is the text of the spinner item chosen from Globle.YdlxList. A worker thread
 * from ThreadPoolUtils makes the call and posts 100, then 101 with the reply or 200 on an
 * exception, to MyHandler, which updates result_text. The activity registers with AppManager in
 * onCreate and asks it to finish itself in onDestroy.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.ksoap2.serialization.SoapObject;

/**
 * 类说明：断油断电
 */
public class CarDydd extends Activity {
	Button button1;
	Spinner spinner03;
	Handler myHandler;
	ProgressDialog progressDialog = null;
	SoapObject rpc;
	TextView tel_text;
	TextView result_text;
	/**
	 * Text of the chosen spinner item, sent as the "czlb" property.
	 */
	String action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cardydd);
		tel_text = (TextView) findViewById(R.id.tel_text);
		result_text = (TextView) findViewById(R.id.result_text);
		tel_text.setText(Globle.UserTel);
		TextView txtcarID = (TextView) findViewById(R.id.txtcarID);
		txtcarID.setText(Globle.CarId);
		TextView txtcarNO = (TextView) findViewById(R.id.txtcarNO);
		txtcarNO.setText(Globle.CarNo);

		spinner03 = (Spinner) findViewById(R.id.Spinner03);
		ArrayAdapter<SpinnerExt> Adapter = Globle.YdlxList(getApplicationContext());
		spinner03.setAdapter(Adapter);

		button1 = (Button) this.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action = ((SpinnerExt) spinner03.getSelectedItem()).getText();
				// Only these two action texts send a command; any other spinner entry does
				// nothing.
				if (action.equals("恢复油电") || action.equals("断油断电")) {
					if (tel_text.getText().equals("")) {
						Globle.showToast(
								CarDydd.this.getApplicationContext(), "安全电话不能为空");
					} else {
						progressDialog = ProgressDialog.show(CarDydd.this,
								"请稍等...", "正在操作中...", true);
						rpc = new SoapObject(Globle.namespace, "carDy");
						rpc.addProperty("Uid", Globle.UserId);
						rpc.addProperty("Ups", Globle.UserPs);
						rpc.addProperty("CarId", Globle.CarId);
						rpc.addProperty("CarNO", Globle.CarNo);
						// Sends Globle.UserTel itself, the same value shown in tel_text, not the
						// text read from the view.
						rpc.addProperty("Utel", Globle.UserTel);
						rpc.addProperty("czlb", action);
						rpc.addProperty("Type", "Android");
						myHandler = new MyHandler();
						ThreadPoolUtils.execute(new MyRunnable());
					}
				}
			}
		});
		this.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CarDydd.this.finish();
					}
				});
		// Paired with finishActivity in onDestroy so AppManager's list holds this activity only
		// while it exists.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 100 leaves the dialog open; only 101 and 200 dismiss it.
				result_text.setText("正在操作");
				break;
			case 101:
				progressDialog.dismiss();
				// Concatenation turns a null reply into "null", so equals never sees null.
				String getjg = "" + msg.obj;
				// Only the exact reply "success" shows the prompt to answer the safety phone; any
				// other reply is shown as received.
				if (getjg.equals("success")) {
					result_text.setText("命令申请成功,请在数秒后接听安全电话,确认操作后才可成功执行");
				} else {
					result_text.setText(getjg);
				}
				break;
			case 200:
				progressDialog.dismiss();
				result_text.setText("网络异常");
				break;
			}
		}
	}

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(100);
			try {
				String result = Globle.getRemoteInfo(rpc, "carDy");
				Message msg = myHandler.obtainMessage();
				msg.what = 101;
				msg.obj = result;
				myHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception from the call is reported as a network error through 200.
				myHandler.sendEmptyMessage(200);
			}
		}
	}

}
