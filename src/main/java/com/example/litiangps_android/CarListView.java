/*
 * Shows the account's vehicles in a list, filtered by a search box and by one of three group tabs,
 * inside a left sliding menu that opens other screens. Loading runs on background threads.
 * runnable fetches the list for the current search text and Group, and login first re-sends the
 * stored credentials. Both post message 101 to handler, which binds the list on the UI thread and
 * closes progressDialog. Every path that starts a load shows a new progressDialog first, so the
 * 101 it causes has a dialog to dismiss. Tapping a row stores the car's identifiers in Globle
 * fields that CarMazsz and CarQdsz read.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.litiangpsw_android.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class CarListView extends Activity implements View.OnClickListener {
	ListView carListView;
	TextView AllDevNum, AllRunDevNum, AllDateDevNum;
	ImageButton img_ch;
	SlidingMenu slidingMenu = null;
	ProgressDialog progressDialog;
	/**
	 * Current group label. Each load passes it to Globle.CarListLike, and the tab cases in onClick
	 * replace it, so it must be set before the load thread starts.
	 */
	String Group = "全部车辆";
	SoapObject rpc;
	/**
	 * Created with the activity on the UI thread, so its messages are handled there. 101 carries a
	 * row list or null, and 103 asks for the three tab counts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) msg.obj;
				// No list (the last login reply was not one): the dialog closes and the reply is shown.
				if (data == null) {
					progressDialog.dismiss();
					Globle.showLongToast(getApplicationContext(), Globle.jsonString);
					break;
				}
				// Keys are matched to view ids by position, so this array and the id array must
				// keep the same order and length. Rows may hold further keys, such as machineNO,
				// that stay unbound but are read in OnItemClick.
				String[] from = { "carID", "sfky", "overServiceTime", "carico",
						"carNO", "Memo", "Address" };
				SimpleAdapter adapter = new SimpleAdapter(
						getApplicationContext(), data, R.layout.clist_item,
						from, new int[] { R.id.carID, R.id.sfky,
								R.id.overServiceTime, R.id.carico, R.id.carNO,
								R.id.Memo, R.id.Address });
				carListView.setAdapter(adapter);
				progressDialog.dismiss();
				break;
			case 103:
				// Each count is the size of the list Globle.CarSize returns for the current search
				// text and one of the three group labels used in onClick, wrapped in parentheses:
				// 12 rows gives "(12)".
				String CarNo = searchEditText.getText().toString();
				ArrayList<HashMap<String, Object>> result = Globle.CarSize(
						getApplicationContext(), CarNo, "全部车辆");
				AllDevNum.setText("(" + String.valueOf(result.size()) + ")");
				result = Globle.CarSize(getApplicationContext(), CarNo, "行驶车辆");
				AllRunDevNum.setText("(" + String.valueOf(result.size()) + ")");
				result = Globle.CarSize(getApplicationContext(), CarNo, "到期车辆");
				AllDateDevNum.setText("(" + String.valueOf(result.size()) + ")");
				break;

			}

		}
	};
	Runnable login = new Runnable() {
		@Override
		public void run() {
			// Re-sends the stored UserId and UserPs. The raw reply goes to Globle.jsonString,
			// which the handler shows as a toast when no list comes back.
			SoapObject rpc = new SoapObject(Globle.namespace, "login2015");
			rpc.addProperty("Uid", Globle.UserId);
			rpc.addProperty("Ups", Globle.UserPs);
			rpc.addProperty("Type", "Android");
			String strjson = Globle.getRemoteInfo(rpc, "login2015");
			Globle.jsonString = strjson;
			// Reloads with an empty search text, whatever the search box holds, and posts 101 even
			// when the result is null.
			ArrayList<HashMap<String, Object>> result = Globle.CarListLike(
					getApplicationContext(), "", Group);
			Message msg = new Message();
			msg.what = 101;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Uses the search text and Group as they are when the thread runs, so a tab change
			// made afterwards does not affect this load.
			String CarNo = searchEditText.getText().toString();
			ArrayList<HashMap<String, Object>> result = Globle.CarListLike(
					getApplicationContext(), CarNo, Group);
			// A null result posts an empty 101, so the handler still closes the dialog.
			if (result != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(101);
			}
		}
	};
	/**
	 * Does no work itself. It only posts 103 so the counts are computed on the UI thread, and it
	 * is started only from onCreate.
	 */
	Runnable ctrunnable = new Runnable() {
		@Override
		public void run() {
			Message nmsg = new Message();
			nmsg.what = 103;
			handler.sendMessage(nmsg);
		}
	};
	EditText searchEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.clist_main);
		// The menu is attached after setContentView, wrapping the content view. Its four entries
		// share this activity's onClick.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setMenu(R.layout.slidemenu_menu1);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.attachToActivity(CarListView.this,
				SlidingMenu.SLIDING_CONTENT);
		slidingMenu.findViewById(R.id.txtmsg).setOnClickListener(this);
		slidingMenu.findViewById(R.id.txtbind).setOnClickListener(this);
		slidingMenu.findViewById(R.id.txtednc).setOnClickListener(this);
		slidingMenu.findViewById(R.id.txttcxt).setOnClickListener(this);
		img_ch = (ImageButton) this.findViewById(R.id.clist_main_ib_back);
		img_ch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		});
		carListView = (ListView) findViewById(R.id.carListView);
		carListView.setOnItemClickListener(new OnItemClick());
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		findViewById(R.id.RefreshImageView).setOnClickListener(this);
		findViewById(R.id.tvSearch).setOnClickListener(this);
		findViewById(R.id.voicesearch_cannal).setOnClickListener(this);
		// The all-vehicles tab starts highlighted, matching the initial value of Group.
		findViewById(R.id.AllDev).setBackgroundResource(R.drawable.titlebar_bg);
		findViewById(R.id.AllDev).setOnClickListener(this);
		AllDevNum = (TextView) findViewById(R.id.AllDevNum);
		findViewById(R.id.AllRunDev).setOnClickListener(this);
		AllRunDevNum = (TextView) findViewById(R.id.AllRunDevNum);
		findViewById(R.id.AllDateDev).setOnClickListener(this);
		AllDateDevNum = (TextView) findViewById(R.id.AllDateDevNum);
		// Shown before the list thread starts, since the 101 that thread posts dismisses it.
		progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
				"正在加载...", true);
		new Thread(runnable).start();
		// Runs alongside the list load. Its 103 does not touch progressDialog, so the order of the
		// two replies does not matter.
		new Thread(ctrunnable).start();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onClick(View v) {

		// Any click clears all three tab highlights. Only the three group cases below set their
		// own tab's highlight back.
		findViewById(R.id.AllDev).setBackgroundDrawable(null);
		findViewById(R.id.AllRunDev).setBackgroundDrawable(null);
		findViewById(R.id.AllDateDev).setBackgroundDrawable(null);
		switch (v.getId()) {

		case R.id.voicesearch_cannal:
			progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
					"正在加载...", true);
			// Resets both filters, search text and Group, before reloading.
			searchEditText.setText("");
			Group = "全部车辆";
			new Thread(runnable).start();
			break;
		case R.id.txtbind:
			startActivity(new Intent(CarListView.this, CarBind.class));
			break;
		case R.id.RefreshImageView:
			progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
					"正在加载...", true);
			// Logs in again before reloading. The list is then fetched with empty search text and
			// the current Group.
			new Thread(login).start();
			break;
		case R.id.tvSearch:
			progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
					"正在加载...", true);
			new Thread(runnable).start();
			break;
		case R.id.AllDev:
			Group = "全部车辆";
			progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
					"正在加载...", true);
			findViewById(R.id.AllDev).setBackgroundResource(
					R.drawable.titlebar_bg);
			new Thread(runnable).start();
			break;
		case R.id.AllRunDev:
			Group = "行驶车辆";
			progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
					"正在加载...", true);
			findViewById(R.id.AllRunDev).setBackgroundResource(
					R.drawable.titlebar_bg);
			new Thread(runnable).start();
			break;
		case R.id.AllDateDev:
			progressDialog = ProgressDialog.show(CarListView.this, "请稍等...",
					"正在加载...", true);
			findViewById(R.id.AllDateDev).setBackgroundResource(
					R.drawable.titlebar_bg);
			// Group is assigned before the thread starts, which is the only order the load needs.
			Group = "到期车辆";
			new Thread(runnable).start();
			break;
		case R.id.txtednc:
			startActivity(new Intent(CarListView.this, CarEdnc.class));
			break;
		case R.id.txtmsg:
			startActivity(new Intent(CarListView.this, MsgList.class));
			break;
		case R.id.txttcxt:
			// Exits through AppManager, which this activity joined in onCreate.
			AppManager.getAppManager().AppExit(getApplicationContext());
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the position screen for a tapped row, after checking its service-fee state.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ListView view = (ListView) parent;
			HashMap<String, Object> item = (HashMap<String, Object>) view
					.getItemAtPosition(position);
			// A row whose overServiceTime contains the expiry label always gets a toast, but it is
			// blocked only when sfky is "0". Any other sfky value lets it through to CarWz.
			if (item.get("overServiceTime").toString().contains("服务费到期")) {
				Globle.showToast(getApplicationContext(), "服务费到期");
				if (item.get("sfky").toString().equals("0")) {
					return;
				}
			}
			// These Globle fields hand the car to later screens. CarMazsz reads machineNO, serlx
			// and CarNo, and CarQdsz reads CarId and CarNo.
			Globle.machineNO = item.get("machineNO").toString();
			Globle.serlx = item.get("serlx").toString();
			Globle.CarId = item.get("carID").toString();
			Globle.CarNo = item.get("carNO").toString();
			Intent intent = new Intent();
			intent.setClass(CarListView.this, CarWz.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a confirm dialog instead of closing directly. The activity closes
		// only through the positive button of listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			isExit.setButton("确定", listener);
			isExit.setButton2("取消", listener);
			isExit.show();
		}

		// Returns false for every key, including back, so no key is reported as handled here.
		return false;
	}

	/**
	 * Shared by both dialog buttons. Only the positive one finishes the activity; the negative one
	 * lets the dialog close.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				CarListView.this.finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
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
		// progressDialog is never null here, because onCreate always shows one. Leaving AppManager
		// undoes the addActivity in onCreate.
		progressDialog.dismiss();
		AppManager.getAppManager().finishActivity(this);
	}
}
