/*
 * Edits the stop-timeout notice ("超时监控") for Globle.CarId. On open, a HqCarSet query fills the
 * hour field, the on/off toggle and the send-method radio group from the reply. Pressing button1
 * starts the SztsjkNew save on a worker thread and closes the screen at once. The save reads the
 * three view fields and posts the server's reply back to handler as a toast.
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
import android.widget.ToggleButton;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarTccs extends Activity {

	/**
	 * These are bound in onCreate and read both by handler on the main thread and by the update
	 * worker thread.
	 */
	EditText  txtEditText;
	RadioGroup groupsex;
	ToggleButton  toggleButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState); 
		 setContentView(R.layout.cartccs);
		 txtEditText=(EditText)findViewById(R.id.txtcs);
		 groupsex=(RadioGroup)findViewById(R.id.groupsex);
		 toggleButton=(ToggleButton)findViewById(R.id.txttccs);

	
		 ((TextView)findViewById(R.id.txtcarNO)).setText(Globle.CarNo);
			//打开页面从服务器获取默认信息
	        new Thread(select).start();
			findViewById(R.id.button1).setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					 // update still runs after finish(). Its reply is toasted through the
					 // application context, which does not depend on this activity staying open.
					 new Thread(update).start();
					 finish();
					
				}
			});
	}
	
	 Runnable select=new Runnable()
		{

			@Override
			public void run() {
				SoapObject rpc = new SoapObject(Globle.namespace, "HqCarSet");

				rpc.addProperty("key", "YOUR_SERVICE_KEY");
				rpc.addProperty("carid", Globle.CarId);
				String strjson=Globle.getRemoteInfo(rpc, "HqCarSet");
				Message message = new Message();
				message.what=101;
				message.obj = strjson;
				handler.sendMessage(message);
				
			}
		};
		
		 Handler handler = new Handler() {
				public void handleMessage(Message m) {  
					
		switch (m.what) {
		case 101:
			JSONObject	json;
			try {
				json = new JSONObject(m.obj.toString());
				
				// For serlx "4" the glt option is hidden, so it cannot be picked on this screen.
				if("4".equals(json.getString("serlx")))
				{
					RadioButton rbtn = (RadioButton) groupsex.findViewById(R.id.glt);
					rbtn.setVisibility(View.GONE);
				}
				// Cs is stored in minutes and shown as whole hours. For example, 150 shows "2",
				// and saving sends back 2*60 = 120.
				txtEditText.setText(String.valueOf(json.getInt("Cs")/60));
				
				 if("启用".equals(json.getString("csjkzt")))
				 {toggleButton.setChecked(true);
					// csfsfs "手机推送" selects gdx and "手机短信" selects glt. Any other value, or a
					// disabled toggle, leaves the group's current selection as it is.
					if("手机推送".equals(json.getString("csfsfs")))
				 {RadioButton rbtn = (RadioButton) groupsex.findViewById(R.id.gdx);
					rbtn.setChecked(true);};
					if("手机短信".equals(json.getString("csfsfs")))
				 {RadioButton rbtn = (RadioButton) groupsex.findViewById(R.id.glt);
					 rbtn.setChecked(true);};
				 }
				 else
					 toggleButton.setChecked(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case 102:
			Globle.showToast(getApplicationContext(), m.obj.toString());
		
			break;
		}
	   }
 };
	
		/**
		 * Any failure here is caught and shown as "设置失败". An empty or non-numeric hour field, or
		 * no checked radio button, means nothing is sent.
		 */
		Runnable update=new Runnable()
		{

			@Override
			public void run() {
			 
					try {
						String cString=txtEditText.getText().toString();
						SoapObject rpc = new SoapObject(Globle.namespace, "SztsjkNew");
						rpc.addProperty("CarID", Globle.CarId);
						rpc.addProperty("Sx", "超时监控");
						rpc.addProperty("czy", Globle.UserId);
						rpc.addProperty("Phone", Globle.UserTel);
						// Converts the entered hours back to minutes, the same unit the select
						// handler divides by 60.
						rpc.addProperty("Cs", (Integer.parseInt(cString)*60));
						if (toggleButton.isChecked())
							rpc.addProperty("zt", "启用");
						else						
							rpc.addProperty("zt", "禁用");
						
						RadioButton radioButton=(RadioButton)findViewById(groupsex.getCheckedRadioButtonId());
						//找出当前被选中的RadioButton控件
						rpc.addProperty("fsfs", radioButton.getText());
						String valstr = Globle.getRemoteInfo(rpc, "SztsjkNew");
						// An empty reply or "anyType{}" counts as success and is shown as "设置完成";
						// any other reply is toasted as is.
						if("".equals(valstr)||"anyType{}".equals(valstr)){
								
							valstr="设置完成";
								
							}
						Message message = new Message();
						message.what=102;
						message.obj = valstr;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Globle.showToast(getApplicationContext(), "设置失败");
					}  

			}
		};
}
