/*
 * Lets the user bind a SIM number to their own account, or unbind it, through the remote "GpsBind"
 * call. Binding is gated by an SMS verification code. Tapping txtyzm1 starts a worker thread that
 * requests the code and stores it in SMSContent, and starts a two-minute countdown on the same
 * view. Bind compares the typed code with SMSContent before calling the service. Worker threads
 * report results as messages to handler, which shows them as toasts on the UI thread.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarBind extends Activity implements OnClickListener {
	private EditText txtsimNO;
	private EditText txtyzm;
	private TextView txtyzm1;
	/**
	 * Countdown that keeps txtyzm1 unclickable while a code request is cooling down.
	 */
	private TimeCount time;

	/**
	 * Written by yzmRunnable on a worker thread and read by Bind. It stays null until a code
	 * response has been parsed, so binding before any request always takes the wrong-code branch.
	 */
	private String SMSContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.carbind);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.txtyzm1).setOnClickListener(this);
		findViewById(R.id.txtbind).setOnClickListener(this);
		findViewById(R.id.txtunbind).setOnClickListener(this);

		txtsimNO = (EditText) findViewById(R.id.txtsimNO);
		txtyzm = (EditText) findViewById(R.id.txtyzm);
		txtyzm1 = (TextView) findViewById(R.id.txtyzm1);
		// 120000 ms with a 1000 ms interval makes onTick fire about once a second, so the label
		// counts down in whole seconds from about 120.
		time = new TimeCount(120000, 1000);//计时2分钟

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CarBind.this.finish();
			break;
		case R.id.txtyzm1:
			new Thread(yzmRunnable).start();
			// The countdown starts at once, whether or not the code request later succeeds.
			time.start();
			break;
		case R.id.txtbind:
			new Thread(Bind).start();
			break;
		case R.id.txtunbind:
			new Thread(UnBind).start();
			break;
		}
	}

	Runnable Bind = new Runnable() {
		@Override
		public void run() {
			String simNO = txtsimNO.getText().toString();
			String gxteamID = Globle.UserId;
			String uyzm = txtyzm.getText().toString();
			Message msg = new Message();
			// The bind call is made only when the typed code matches the stored one exactly;
			// otherwise message 101 carries the error text.
			if (!uyzm.equals(SMSContent)) {
				msg.what = 101;
				msg.obj = "验证码错误";
				handler.sendMessage(msg);
			} else {
				SoapObject rpc = new SoapObject(Globle.namespace, "GpsBind");
				rpc.addProperty("simNO", simNO);
				rpc.addProperty("gxteamID", gxteamID);
				String strjson = Globle.getRemoteInfo(rpc, "GpsBind");
				// A non-empty reply is shown as a toast through message 100. An empty reply closes
				// the activity with no message.
				if (!"".equals(strjson)) {
					msg.what = 100;
					msg.obj = strjson;
					handler.sendMessage(msg);
				} else {
					CarBind.this.finish();
				}
			}
		}
	};
	Runnable UnBind = new Runnable() {
		@Override
		public void run() {
			String simNO = txtsimNO.getText().toString();
			SoapObject rpc = new SoapObject(Globle.namespace, "GpsBind");
			rpc.addProperty("simNO", simNO);
			// Unbinding uses the same "GpsBind" method with an empty gxteamID and skips the code
			// check.
			rpc.addProperty("gxteamID", "");
			String strjson = Globle.getRemoteInfo(rpc, "GpsBind");
			Message msg = new Message();
			if (!"".equals(strjson)) {
				msg.what = 100;
				msg.obj = strjson;
				handler.sendMessage(msg);
			} else {
				CarBind.this.finish();
			}
		}
	};
	/**
	 * 验证码获取
	 */
	Runnable yzmRunnable = new Runnable() {
	    @Override
	    public void run() {
	        String key = "YOUR_SERVICE_KEY";
	        String Mobile = txtsimNO.getText().toString();
	        SoapObject rpc = new SoapObject(Globle.namespace, "SmsYzm");
	        rpc.addProperty("Key", key);
	        rpc.addProperty("Mobile", Mobile);
	        // The reply is parsed as JSON. Its SMSContent field has the prefix "<mobile>的验证码为:"
	        // removed, so "X的验证码为:123" for mobile X leaves "123".
	        String strjson = Globle.getRemoteInfo(rpc, "SmsYzm");
	        try {
	            JSONObject json = new JSONObject(strjson);
	            SMSContent = json.getString("SMSContent");
	            SMSContent = SMSContent.replace(Mobile + "的验证码为:", "");
	        } catch (JSONException e) {
	            e.printStackTrace();
	            // If parsing fails, the raw reply is shown and SMSContent keeps its earlier value.
	            Globle.showLongToast(getApplicationContext(), strjson);
	        }
	    }
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no further ticks reach this activity's views.
		time.cancel();
	}

	/**
	 * 返回信息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Globle.showLongToast(CarBind.this.getApplicationContext(),
						msg.obj);
				break;
			case 101:
				Globle.showLongToast(CarBind.this.getApplicationContext(),
						msg.obj);
				break;
			}
		}
	};
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			String Mobile = txtsimNO.getText().toString();
			txtyzm1.setText("验证码已发送至" + Mobile+",请注意查收");
			// Only onFinish makes the view clickable again, so a new code can be requested only
			// after the full countdown.
			txtyzm1.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			txtyzm1.setClickable(false);

			txtyzm1.setText(millisUntilFinished / 1000 + "秒后重新获取验证码");

		}

	}
}
