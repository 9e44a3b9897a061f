/*
 * Lets the user change their password and nickname (the field names come from the toast texts).
 * onCreate starts getNc on a worker thread, which fetches the current nickname using Globle.UserId
 * and Globle.UserPs and posts it into the nickname field. The save button checks the four fields
 * on the UI thread. Only if every check passes does it start xgRunnable, where an empty reply
 * means success: the stored password is updated and the screen closes.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.litiangpsw_android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarEdnc extends Activity {

	private EditText ed_dqpassword, ed_newPassword, ed_newPassword1, ed_nc;
	private Button xg;
	private Handler handler;
	private String userid;
	private String str_nc = "";
	private String mString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carednc);
		// Bound to the main looper, so results posted from the worker threads touch views on the
		// UI thread.
		handler = new Handler(getMainLooper());
		findViewById(R.id.carednc_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		xg = (Button) findViewById(R.id.carednc_bt_xg);
		xg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dqmm = ed_dqpassword.getText().toString();
				String newmm = ed_newPassword.getText().toString();
				String newMM1 = ed_newPassword1.getText().toString();
				String nc = ed_nc.getText().toString();
				// matches() needs the whole nickname to fit one pattern: ze needs a leading letter
				// ("ab12"), ze1 needs digits then letters ("12ab"), and ze2 needs a final letter
				// ("1234a"); "1234" fits none and is rejected.
				String ze = "[a-zA-Z][a-zA-Z0-9]+";
				String ze1 = "\\d+[a-zA-Z]+[a-zA-Z0-9]+";
				String ze2 = "[a-zA-Z0-9]+[a-zA-Z]+";

				// Checks stop at the first failure. Password rules apply only when a password
				// field is filled, and nickname rules only when the nickname is non-empty, so a
				// nickname-only change skips the password rules.
				if (dqmm.equals("") && newmm.equals("") && newMM1.equals("")
						&& nc.equals("")) {
					Toast.makeText(getApplicationContext(), "未做修改!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (dqmm.equals("") && (!newmm.equals("") || !newMM1.equals(""))) {
					Toast.makeText(getApplicationContext(), "当前密码不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ((newmm.equals("")) && !dqmm.equals("")) {
					Toast.makeText(getApplicationContext(), "新密码不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ((newMM1.equals("")) && !dqmm.equals("")) {
					Toast.makeText(getApplicationContext(), "新密码不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ((!newmm.equals(newMM1)) && (!dqmm.equals(""))) {
					Toast.makeText(getApplicationContext(), "新密码密码不一致！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (nc.length() < 4 && !nc.equals("")) {
					Toast.makeText(getApplicationContext(), "昵称最小4位",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (nc.length() > 16 && !nc.equals("")) {
					Toast.makeText(getApplicationContext(), "昵称最大16位",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!nc.matches(ze) && !nc.matches(ze1) && !nc.matches(ze2)
						&& !nc.equals("")) {
					Toast.makeText(getApplicationContext(), "昵称必须包含英文,且不能使用其他符号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(xgRunnable).start();

			}
		});
		// Assigned after the listener is registered, which is enough because no click can arrive
		// before onCreate returns.
		ed_dqpassword = (EditText) findViewById(R.id.carednc_dqpassword);
		ed_newPassword = (EditText) findViewById(R.id.carednc_password);
		ed_newPassword1 = (EditText) findViewById(R.id.carednc_new_password);
		ed_nc = (EditText) findViewById(R.id.carednc_nc);
		// Started only after ed_nc is found, because the posted result writes into it.
		new Thread(getNc).start();

	}

	/**
	 * 请求服务器 查询昵称的信息
	 */
	Runnable getNc = new Runnable() {
		@Override
		public void run() {

			SoapObject soapObject = new SoapObject(Globle.namespace, "login2015nc");
			soapObject.addProperty("Uid", Globle.UserId);
			soapObject.addProperty("Ups", Globle.UserPs);
			
			String strjson = Globle.getRemoteInfo(soapObject, "login2015nc");
			try {
				// The reply must be a JSON array whose first object has "nc". An empty array or
				// malformed text throws JSONException, which is only logged, so the field stays
				// blank.
				JSONArray jsonArray = new JSONArray(strjson);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				final String nc = jsonObject.getString("nc");
				handler.post(new Runnable() {

					@Override
					public void run() {
						ed_nc.setText(nc);
						str_nc = nc;

					}
				});

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	};
	/**
	 * 请求服务器信息,修改数据
	 */
	Runnable xgRunnable = new Runnable() {

		@Override
		public void run() {
			String dqpassword = ed_dqpassword.getText().toString();
			String password = ed_newPassword.getText().toString();
			String nc = ed_nc.getText().toString();

			// On a nickname-only change, the stored password is sent as both the current and the
			// new one, so the password stays the same.
			if (dqpassword.equals("") && password.equals("")) {
				dqpassword = Globle.UserPs;
				password = Globle.UserPs;
			}
			
			SoapObject soapObject = new SoapObject(Globle.namespace, "UidNc");
			soapObject.addProperty("uid", Globle.UserId);
			soapObject.addProperty("pwd", dqpassword.trim());
			soapObject.addProperty("pwd2", password.trim());
			soapObject.addProperty("nc", nc.trim());
			
			final String strjson = Globle.getRemoteInfo(soapObject, "UidNc");
			// An empty reply is success, and the new password replaces Globle.UserPs, which later
			// calls such as getNc send.
			if (strjson.equals("")) {
				Globle.UserPs = password.trim();
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "修改成功！",
								Toast.LENGTH_SHORT).show();
						finish();

					}
				});
			} else {
				// Any other reply is shown as is, and the screen stays open.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), strjson,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	

}
