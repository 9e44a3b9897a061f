/*
 * Shows the car's id and number, then runs a background "HqCarSet" SOAP query for Globle.CarId and
 * hands the JSON reply to the main-thread handler. The handler first hides all option rows, then
 * shows the group that matches "serlx", and rewrites each row's label with a bracketed summary of
 * its current setting. The query runs from onCreate and again from every onResume, so labels
 * refresh when the user returns from a child settings screen. Most row clicks open that setting's
 * activity; mazbsz instead sends an "M2MSmsSend" request and toasts the reply.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarSet extends Activity implements View.OnClickListener{

	/**
	 * Holds the latest raw HqCarSet reply and is written on the worker thread; the handler reads
	 * the copy carried in message.obj, not this field.
	 */
	String strjson="";
	int action=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, or those calls return
		// null.
		setContentView(R.layout.carset);
		((TextView)findViewById(R.id.txtcarID)).setText(Globle.CarId);
		((TextView)findViewById(R.id.txtcarNO)).setText(Globle.CarNo);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.wxhjk).setOnClickListener(this);//无信号
		findViewById(R.id.csjk).setOnClickListener(this);//超速
		findViewById(R.id.kqjk).setOnClickListener(this);//跨区
		findViewById(R.id.mazsz).setOnClickListener(this);//免安装
		findViewById(R.id.mazbsz).setOnClickListener(this);
		findViewById(R.id.zyxsz).setOnClickListener(this);
		findViewById(R.id.gxcl).setOnClickListener(this);
		findViewById(R.id.ghcp).setOnClickListener(this);
		findViewById(R.id.tccssz).setOnClickListener(this);
		findViewById(R.id.hfxhsz).setOnClickListener(this);
		findViewById(R.id.qdsz).setOnClickListener(this);
		findViewById(R.id.xfsz).setOnClickListener(this);

        // The network call must run off the main thread, so select only posts its result; the
        // views are changed later inside handler.
        new Thread(select).start();
		AppManager.getAppManager().addActivity(this);

	}
	/**
	 * Builds the HqCarSet request from Globle.namespace and Globle.CarId and posts the reply
	 * string as message 101. Views may only be touched on the UI thread, which is why the result
	 * is passed to handler and not applied here.
	 */
	Runnable select=new Runnable()
	{
		@Override
		public void run() {
			SoapObject rpc = new SoapObject(Globle.namespace, "HqCarSet");

			rpc.addProperty("key", "YOUR_SERVICE_KEY");
			rpc.addProperty("carid", Globle.CarId);
			strjson=Globle.getRemoteInfo(rpc, "HqCarSet");
			Message message = new Message();
			// Handler codes: 101 carries the settings JSON to lay out, and 102 carries a reply
			// string to toast.
			message.what=101;//车辆设置信息
			message.obj = strjson;
			handler.sendMessage(message);
			
		}
	};

	@Override
	public void onClick(View v) {
		// One Intent serves every navigation case; the back and mazbsz cases leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			
			break;
		case R.id.kqjk:
			intent.setClass(CarSet.this, Carkqtz.class);
			startActivity(intent);
			break;
		case R.id.csjk:
			intent.setClass(CarSet.this, CarCsjk.class);
			startActivity(intent);
			break;
		case R.id.wxhjk:
			intent.setClass(CarSet.this, CarWxhjk.class);
			startActivity(intent);
			break;
		case R.id.hfxhsz:

			intent.setClass(CarSet.this, CarFhxh.class);
			startActivity(intent);
			break;
		case R.id.qdsz:

			intent.setClass(CarSet.this, CarQdsz.class);
			startActivity(intent);
			break;
		case R.id.xfsz:

			intent.setClass(CarSet.this, CarXhsz.class);
			startActivity(intent);
			break;
		case R.id.tccssz:

			intent.setClass(CarSet.this, CarTccs.class);
			startActivity(intent);
			break;
		case R.id.mazsz:
			intent.setClass(CarSet.this, CarMazsz.class);
			startActivity(intent);
			break;
		case R.id.mazbsz:
			// Unlike the other rows, mazbsz opens no screen. It calls M2MSmsSend with
			// Globle.machineNO on a worker thread, and handler shows the reply as message 102.
			new Thread(new Runnable() {
				public void run() {
					SoapObject rpc = new SoapObject(Globle.namespace, "M2MSmsSend");
					rpc.addProperty("machineNO", Globle.machineNO);
					String revString = Globle.getRemoteInfo(rpc, "M2MSmsSend");
					Message message = new Message();
					message.what = 102;
					message.obj = revString;
					handler.sendMessage(message);  
					Log.v("唤醒5分钟", revString);
				}
			}).start();
			break;
		case R.id.zyxsz:
			intent.setClass(CarSet.this, CarZyxsz.class);
			startActivity(intent);
			break;
		case R.id.gxcl:
			intent.setClass(CarSet.this, CarGxcl.class);
			startActivity(intent);
			break;
		case R.id.ghcp:
			intent.setClass(CarSet.this, CarGhcp.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	 @Override
		protected void onResume() {
			// Re-queries on every resume, including the first one right after onCreate, so changes
			// saved in a child activity show up in the labels.
			new Thread(select).start();
			
			super.onResume();
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			 // Removes this activity from the list that AppManager keeps, matching the addActivity
			 // call in onCreate.
			 AppManager.getAppManager().finishActivity(this);
			}
	 
	/**
	 * This field is initialised while the activity is built on the main thread, so the no-argument
	 * Handler binds to the main looper and handleMessage runs where views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 102:	
				Globle.showToast(getApplicationContext(), m.obj);
				break;
			case 101:

				try {
					// A null m.obj or a non-JSON reply is caught below and leaves the screen
					// unchanged. A key missing partway stops the work at that point: for example,
					// a missing "kqtzfs" leaves visibility applied but every label unchanged.
					JSONObject	json = new JSONObject(m.obj.toString());
					String serlx=json.getString("serlx");
					// Each row and its v-prefixed companion view are hidden first. A fresh reply
					// therefore starts from nothing shown, and no row left visible by an earlier
					// reply with another serlx stays on screen.
					findViewById(R.id.kqjk).setVisibility(View.GONE);
					findViewById(R.id.vkqjk).setVisibility(View.GONE);
					findViewById(R.id.csjk).setVisibility(View.GONE);
					findViewById(R.id.vcsjk).setVisibility(View.GONE);
					findViewById(R.id.wxhjk).setVisibility(View.GONE);
					findViewById(R.id.vwxhjk).setVisibility(View.GONE);
					findViewById(R.id.hfxhsz).setVisibility(View.GONE);
					findViewById(R.id.vhfxhsz).setVisibility(View.GONE);
					
					findViewById(R.id.qdsz).setVisibility(View.GONE);
					findViewById(R.id.vqdsz).setVisibility(View.GONE);
					findViewById(R.id.xfsz).setVisibility(View.GONE);
					findViewById(R.id.vxfsz).setVisibility(View.GONE);
					findViewById(R.id.tccssz).setVisibility(View.GONE);
					findViewById(R.id.vtccssz).setVisibility(View.GONE);
					
					findViewById(R.id.mazsz).setVisibility(View.GONE);
					findViewById(R.id.vmazsz).setVisibility(View.GONE);
					findViewById(R.id.mazbsz).setVisibility(View.GONE);
					findViewById(R.id.vmazbsz).setVisibility(View.GONE);
					findViewById(R.id.zyxsz).setVisibility(View.GONE);
					findViewById(R.id.vzyxsz).setVisibility(View.GONE);
					
					
					// Values "0" and "4" show the same five rows: wxhjk, hfxhsz, qdsz, xfsz and
					// tccssz. "1" and "6" add kqjk and csjk to those five, and "3" adds zyxsz as
					// well. Any serlx not tested here leaves every row above hidden, while gxcl
					// and ghcp are never touched.
					if("0".equals(serlx)){
						findViewById(R.id.wxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vwxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.hfxhsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vhfxhsz).setVisibility(View.VISIBLE);
						
						findViewById(R.id.qdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vqdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.xfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vxfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.tccssz).setVisibility(View.VISIBLE);
						findViewById(R.id.vtccssz).setVisibility(View.VISIBLE);
						
					
						}
					
					if("1".equals(serlx)||"6".equals(serlx)){
						findViewById(R.id.kqjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vkqjk).setVisibility(View.VISIBLE);
						findViewById(R.id.csjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vcsjk).setVisibility(View.VISIBLE);
						
						findViewById(R.id.wxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vwxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.hfxhsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vhfxhsz).setVisibility(View.VISIBLE);
						
						findViewById(R.id.qdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vqdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.xfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vxfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.tccssz).setVisibility(View.VISIBLE);
						findViewById(R.id.vtccssz).setVisibility(View.VISIBLE);
						
					}
					// "2", "7" and "8" show only mazsz, and "5" shows only mazbsz.
					if("2".equals(serlx)||"7".equals(serlx)||"8".equals(serlx)){//免安装
						findViewById(R.id.mazsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vmazsz).setVisibility(View.VISIBLE);
						
					
						}

					if("3".equals(serlx)){//自由型
						findViewById(R.id.kqjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vkqjk).setVisibility(View.VISIBLE);
						findViewById(R.id.csjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vcsjk).setVisibility(View.VISIBLE);
						
						findViewById(R.id.wxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vwxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.hfxhsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vhfxhsz).setVisibility(View.VISIBLE);
						
						findViewById(R.id.qdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vqdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.xfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vxfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.tccssz).setVisibility(View.VISIBLE);
						findViewById(R.id.vtccssz).setVisibility(View.VISIBLE);
						
						findViewById(R.id.zyxsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vzyxsz).setVisibility(View.VISIBLE);
						
	
						}
					if("4".equals(serlx)){
						findViewById(R.id.wxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.vwxhjk).setVisibility(View.VISIBLE);
						findViewById(R.id.hfxhsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vhfxhsz).setVisibility(View.VISIBLE);
						
						findViewById(R.id.qdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vqdsz).setVisibility(View.VISIBLE);
						findViewById(R.id.xfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vxfsz).setVisibility(View.VISIBLE);
						findViewById(R.id.tccssz).setVisibility(View.VISIBLE);
						findViewById(R.id.vtccssz).setVisibility(View.VISIBLE);
						
					}

					if("5".equals(serlx)){
						findViewById(R.id.mazbsz).setVisibility(View.VISIBLE);
						findViewById(R.id.vmazbsz).setVisibility(View.VISIBLE);
						
					}
					
						
					String kqtzfs= json.getString("kqtzfs");
					// The area mode kqtzfs is shown only when it is non-empty and kqtz is exactly
					// "1"; otherwise the plain label is used.
					if (!"".equals(kqtzfs)&&"1".equals(json.getString("kqtz"))) {
						((TextView)findViewById(R.id.txtkqjk)).setText("跨区监控" + "["
								+ kqtzfs + "]");
					} else
						((TextView)findViewById(R.id.txtkqjk)).setText("跨区监控");

					int cstz= json.getInt("cstz");
					// A cstz of 0 gives the plain label; 80 gives "超速监控[80KM]".
					if (cstz==0) {
						((TextView)findViewById(R.id.txtcsjk)).setText( "超速监控");
					} else
						((TextView)findViewById(R.id.txtcsjk)).setText(  "超速监控"  + "[" + cstz
								+ "KM]");
					String wxhtzjgsj= json.getString("wxhtzjgsj");
					// wxhtzjgsj is divided by 60 with integer division before the "小时" suffix, so
					// "150" shows as 2 and "30" shows as 0.
					if (!"".equals(wxhtzjgsj)) {
						((TextView)findViewById(R.id.txtwxhjk)).setText( "无信号监控" + "[" + json.getString("wxhtzfs") + "/" +Integer.parseInt(wxhtzjgsj)/60
								+ "小时]");
						
					} else
						((TextView)findViewById(R.id.txtwxhjk)).setText(  "无信号监控");
					String wxhtz= json.getString("wxhtz");
					// This label is keyed on wxhtz being "启用" and appends yxhfsfs, independent of
					// the wxhtzjgsj check above.
					if ("启用".equals(wxhtz)) {
						((TextView)findViewById(R.id.txtfhxhsz)).setText( "恢复信号通知" + "[" + json.getString("yxhfsfs") + "]");
						
					} else
						((TextView)findViewById(R.id.txtfhxhsz)).setText(  "恢复信号通知"  );
					String qdtz= json.getString("qdtz");
					if ("启用".equals(qdtz)) {
						((TextView)findViewById(R.id.txtqdsz)).setText( "启动通知" + "[" + json.getString("qdfsfs") + "]");
						
					} else
						((TextView)findViewById(R.id.txtqdsz)).setText(  "启动通知"  );
					String xhtz= json.getString("xhtz");
					if ("启用".equals(xhtz)) {
						((TextView)findViewById(R.id.txtxhsz)).setText( "熄火通知" + "[" + json.getString("xffsfs") + "]");
						
					} else
						((TextView)findViewById(R.id.txtxhsz)).setText(  "熄火通知"  );
					String csjkzt= json.getString("csjkzt");
					String Cs= json.getString("Cs");
					// The label needs csjkzt to be "启用" and Cs to be non-empty. Cs is divided by
					// 60 the same way, so "90" becomes "/1小时".
					if ("启用".equals(csjkzt)&&!"".equals(Cs)) {
						((TextView)findViewById(R.id.txttccssz)).setText( "停车超时通知" + "[" + json.getString("csfsfs") + "/" + Integer.parseInt(Cs)/60
								+ "小时]");
						
					} else
						((TextView)findViewById(R.id.txttccssz)).setText(  "停车超时通知"  );
					// The mazsz and zyxsz labels both append sendjg, and each uses the same serlx
					// values that made its row visible above.
					if ("2".equals(serlx)||"7".equals(serlx)||"8".equals(serlx)) {
						((TextView)findViewById(R.id.txtmazsz)).setText( "免安装设置" + "[" + json.getString("sendjg") + "]");
						
					} else
						((TextView)findViewById(R.id.txtmazsz)).setText(  "免安装设置"  );
					if ("3".equals(json.getString("serlx"))) {
						((TextView)findViewById(R.id.txtzyxsz)).setText( "自由型设置" + "[" + json.getString("sendjg") + "]");
					} else
						((TextView)findViewById(R.id.txtzyxsz)).setText(  "自由型设置"  );
					
					//共享车辆
					String gxteamID= json.getString("gxteamID");
					// An empty gxteamID gives the plain "共享车辆" label.
					if(!"".equals(gxteamID))
						((TextView)findViewById(R.id.txtgxcl)).setText("共享车辆" + "[" + gxteamID + "]");
					else
						((TextView)findViewById(R.id.txtgxcl)).setText("共享车辆");

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}

				
			}	
		}
	};
}
