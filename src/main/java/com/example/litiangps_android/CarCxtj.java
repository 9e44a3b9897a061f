/*
 * Queries either the track (CheckType 1) or the mileage (CheckType 2) of the current vehicle over
 * a time range. The start and end fields default to today at 00:00 and 23:59, and are edited only
 * through DateTimePickDialogUtil. The button turns both fields into "yyyy-MM-dd HH:mm:00" strings,
 * builds rpc for the chosen service and runs MyRunnable on ThreadPoolUtils. MyRunnable reports to
 * MyHandler with 100 (started), then 101 (result) or 200 (exception). MyHandler either prints the
 * mileage or stores the track JSON in Globle.gjhfjson and opens CarGjhf.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * 类说明：轨迹/里程查询
 */
public class CarCxtj extends Activity {

	Button button1;
	EditText StimeText;
	EditText EtimeText;

	Handler myHandler;
	/**
	 * These literals are replaced in onCreate and then serve as the initial time for each picker
	 * dialog.
	 */
	String initStartDateTime = "2013年12月15日 07:44";
	String initEndDateTime = "2013年12月15日 17:44";
	/**
	 * Built on the UI thread by the button handler and read by MyRunnable on a pool thread.
	 */
	SoapObject rpc;
	TextView view_lc;
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.carcxtj);
		view_lc = (TextView) findViewById(R.id.view_lc);
		TextView txtcarID = (TextView) findViewById(R.id.txtcarID);
		txtcarID.setText(Globle.CarId);
		TextView txtcarNO = (TextView) findViewById(R.id.txtcarNO);
		txtcarNO.setText(Globle.CarNo);
		if (Globle.CheckType == 1) {
			this.setTitle("轨迹查询");
		} else {
			this.setTitle("里程查询");
		}
		StimeText = (EditText) this.findViewById(R.id.start);
		// TYPE_NULL keeps the keyboard from opening, so the text changes only through the picker.
		StimeText.setInputType(InputType.TYPE_NULL);
		// The time part is a quoted literal in the pattern, so the start always shows 00:00 of
		// today.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 00:00");
		Date curDate = new Date(System.currentTimeMillis());
		String nowTime = formatter.format(curDate);
		initStartDateTime = nowTime;
		StimeText.setText(initStartDateTime);
		StimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						CarCxtj.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(StimeText);
			}
		});

		EtimeText = (EditText) this.findViewById(R.id.end);
		EtimeText.setInputType(InputType.TYPE_NULL);
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日 23:59");
		Date curDate1 = new Date(System.currentTimeMillis());
		nowTime = formatter1.format(curDate1);
		initEndDateTime = nowTime;
		EtimeText.setText(initEndDateTime);
		EtimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						CarCxtj.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(EtimeText);
			}
		});

		button1 = (Button) this.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Globle.CheckType == 1 || Globle.CheckType == 2) {
					String Stime = StimeText.getText().toString();
					String Etime = EtimeText.getText().toString();
					Stime = Stime.replace("年", "-");
					Stime = Stime.replace("月", "-");
					Stime = Stime.replace("日", "");
					// For example, "2013年12月15日 07:44" becomes "2013-12-15 07:44:00".
					Stime = Stime + ":00";
					Etime = Etime.replace("年", "-");
					Etime = Etime.replace("月", "-");
					Etime = Etime.replace("日", "");
					Etime = Etime + ":00";
					view_lc.setText("");
					// An empty field becomes just ":00" after conversion, which is what this test
					// catches.
					if (Stime.trim().equals(":00") || Etime.trim().equals(":00")) {
						Globle.showToast(CarCxtj.this.getApplicationContext(),
								"车辆查询的开始时间或结束时间不能为空");
					} else {
						progressDialog = ProgressDialog.show(CarCxtj.this,
								"请稍等...", "正在获取数据中...", true);
						if (Globle.CheckType == 2) {
							rpc = new SoapObject(Globle.namespace, "carLcTj");
							rpc.addProperty("CarNO", Globle.CarNo);
						}
						if (Globle.CheckType == 1) {
							// 限制轨迹查询的时间跨度
							// 解析时间并计算相差天数
							try {
								SimpleDateFormat f = new SimpleDateFormat(
										"yyyy-MM-dd hh");
								Date d1 = f.parse(Stime);
								Date d2 = f.parse(Etime);
								long diff = Math.abs(d1.getTime() - d2.getTime());
								// Whole days between the two times, truncated. A span of 2 days 23
								// hours gives 2 and passes; only 3 or more full days are refused.
								long day = diff / (24 * 60 * 60 * 1000);
								// When Globle.serlx is "7" or "8", the span limit is not applied.
								if (!"7".equals(Globle.serlx)
										&& !"8".equals(Globle.serlx)) {
									if (day > 2) {
										Globle.showToast(
												CarCxtj.this
														.getApplicationContext(),
												"轨迹查询不能超过24小时");
										progressDialog.dismiss();
										return;
									}
								}

							} catch (ParseException e) {
								e.printStackTrace();
							}
							rpc = new SoapObject(Globle.namespace, "carGjHf2015");
						}
						// These properties go on whichever rpc was just built; the outer CheckType
						// test guarantees one was.
						rpc.addProperty("Uid", Globle.UserId);
						rpc.addProperty("Ups", Globle.UserPs);
						rpc.addProperty("CarId", Globle.CarId);
						rpc.addProperty("sTime", Stime);
						rpc.addProperty("eTime", Etime);
						// A new handler is made for each query; MyRunnable sends to whatever
						// myHandler holds when it runs.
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
						CarCxtj.this.finish();
					}
				});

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
	}

	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 100:
				view_lc.setText("正在操作");
				progressDialog.dismiss();
				break;
			case 101:
				progressDialog.dismiss();
				if (Globle.CheckType == 2) {
					// A mileage reply is "&"-separated as plate, start, end, mileage. "X&s&e&12.5"
					// splits into 4 parts and is shown; anything with 3 or fewer parts counts as
					// no data.
					String[] LCTJJG = msg.obj.toString().split("&");
					if (LCTJJG.length > 3) {
						view_lc.setText("查询结果 \n查询车牌:" + LCTJJG[0]
								+ "\n起始时间:" + LCTJJG[1] + "\n终止时间:"
								+ LCTJJG[2] + "\n行驶里程:" + LCTJJG[3]);
					} else {
						view_lc.setText("此时间段无里程统计");
					}
				}
				if (Globle.CheckType == 1) {
					// A reply containing this marker text means there is no track; any other reply
					// is treated as track data.
					if (msg.obj.toString().contains("无轨迹数据")) {
						view_lc.setText("此时间段无行驶轨迹");
					} else {
						// The track JSON reaches CarGjhf only through this static field, so it
						// must be set before startActivity.
						Globle.gjhfjson = msg.obj.toString();
						Intent intent = new Intent();
						intent.setClass(CarCxtj.this, CarGjhf.class);
						startActivity(intent);
					}
				}
				break;
			case 200:
				progressDialog.dismiss();
				view_lc.setText("网络异常");
				break;
			}
		}
	}

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Sent before the remote call so the label shows progress while the call runs.
			myHandler.sendEmptyMessage(100);
			try {
				String result = "";
				if (Globle.CheckType == 2) {
					result =  Globle.getRemoteInfo(rpc, "carLcTj");
				}
				if (Globle.CheckType == 1) {
					result = Globle.getRemoteInfo(rpc, "carGjHf2015");
				}
				Message msg = myHandler.obtainMessage();
				msg.what = 101;
				msg.obj = result;
				myHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
				myHandler.sendEmptyMessage(200);
			}
		}
	}
}
