/*
 * Lists push messages for the current user from the PushList service, filtered by the date text in
 * the search field, and opens MsgText for a tapped row. runnable fetches and parses on a new
 * thread and always posts message 101 with a possibly empty list, and handler then replaces the
 * adapter on the main thread. A query runs once at startup and again on each search tap. The
 * activity registers with AppManager in onCreate and removes itself in onDestroy.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.litiangpsw_android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class MsgList extends Activity {
	ListView msgitemview;
	EditText StimeText;
	String  initStartDateTime = "2013年12月15日"; // 初始化开始时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msglist);
		msgitemview=(ListView)findViewById(R.id.msgitemview);
		msgitemview.setOnItemClickListener(new OnItemClick());
		StimeText =(EditText)findViewById(R.id.searchEditText);
		StimeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker writes the chosen value into StimeText, which the next search sends
				// as the date.
				DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(
						MsgList.this);
				dateTimePickerDialog.dateTimePicKDialog(StimeText, 1);	
			}
		});	
		findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   new Thread(runnable).start(); 		
			}
		});
		findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		   // The first load sends whatever the field holds at startup, which may be empty.
		   new Thread(runnable).start(); 
		 AppManager.getAppManager().addActivity(MsgList.this); 
	}	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ArrayList<HashMap<String, Object>> vdata = new ArrayList<HashMap<String, Object>>();				
			String date=StimeText.getText().toString();
		   SoapObject request =new SoapObject(Globle.namespace, "PushList");
		   request.addProperty("uid", Globle.UserId);
		   request.addProperty("date", date);
         String jsonString = Globle .getRemoteInfo(request, "PushList");
        // An empty SOAP result arrives as the text anyType{} and is skipped, leaving vdata empty
        // so the list is cleared.
        if(!"anyType{}".equals(jsonString)){       	 
		try {					
			JSONArray jsonArray = new JSONArray(jsonString);
			// Each object needs title and msg; a missing key throws and stops the loop, keeping
			// the rows already added.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);			
				HashMap<String, Object> h = new HashMap<String, Object>();
				h.put("title", json.getString("title"));   								
				h.put("msg", json.getString("msg"));
				h.put("msgimage", R.drawable.mm_submenu);
				vdata.add(h);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}}
				// Sent even after a parse error, so the list always shows what was parsed so far.
				Message msg = new Message();
				msg.what = 101;
				msg.obj = vdata;									
				handler.sendMessage(msg);				
		}
	};
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:				
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) msg.obj;
				String[] from = { "title", "msg","msgimage" };
				int[] to = { R.id.msgTitle, R.id.msgContent,R.id.msgimage};
				// SimpleAdapter maps the title, msg and msgimage keys of each row to the three
				// views in msgitem.
				SimpleAdapter adapter = new SimpleAdapter(
						getApplicationContext(), data, R.layout.msgitem, from, to);
				msgitemview.setAdapter(adapter);
				break;
			default:
				break;				
			}				
			}

		};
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
		AppManager.getAppManager().finishActivity(MsgList.this);
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ListView lv =(ListView)parent;
			HashMap<String, Object> item = (HashMap<String, Object>)lv.getItemAtPosition(position);
			// 用JSON库拼装，保证标题和内容中的引号等字符被正确转义
			JSONObject entry = new JSONObject();
			try {
				entry.put("title", item.get("title").toString());
				entry.put("msg", item.get("msg").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The one-entry array, such as [{"title":"T","msg":"M"}], reaches MsgText through the
			// static Utils.logStringCache rather than the intent, so it is set before
			// startActivity.
			String logStringCache=new JSONArray().put(entry).toString();
			Utils.logStringCache=logStringCache;							
			Intent intent = new Intent();
			intent.setClass(MsgList.this,MsgText.class);
			MsgList.this.startActivity(intent);
		}		
	}
}
