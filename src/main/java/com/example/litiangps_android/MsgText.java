/*
 * Shows one pushed message taken from Utils.logStringCache, which must already hold a JSON array
 * when this screen opens. Only the array's first element is used.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.example.litiangpsw_android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示MsgList选中的推送消息
 */
public class MsgText extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgtext);
		try {
			JSONObject json = new JSONArray(Utils.logStringCache).getJSONObject(0);
			setTitle(json.getString("title"));
			((TextView) findViewById(R.id.text)).setText(json.getString("title") + "\n\n" + json.getString("msg"));
		} catch (JSONException e) {
			// If the JSON is malformed or missing, the screen stays open with the layout's own
			// text and the default title.
			e.printStackTrace();
		}
	}
}
