/*
 * Shows one car's latest position on a Baidu map together with the user's own location, and opens
 * the other car screens. Car data comes from the Xzcarwz2015 service in two ways: runnable fetches
 * once at start, and timerRunnable repeats every 30 seconds on the Timer's thread. Both fill an
 * empty address through Globle.jwdJxAddr and post the JSON as message 101. handler then redraws
 * the overlays on the main thread and, while boolcar is true, follows the car and opens the info
 * panel. The location client writes the phone's position into Globle.myLatLng about once a second,
 * and the follow buttons and the own-position label read it from there.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.litiangpsw_android.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CarWz extends Activity implements View.OnClickListener {

	/**
	 * Default label font size. onCreate replaces it with a screen-scaled value before the first
	 * fetch starts, so no label is drawn at 24.
	 */
	int txtSize = 24;
	// 百度地图
	MapView bmapsView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	Text text;
	BitmapDescriptor MyIcon;
	Text Mytext;
	OverlayOptions MyooText;

	OverlayOptions ooText;
	BitmapDescriptor CarIcon;
	OverlayOptions Caroverlay;
	// 弹出框提示
	Marker Carmarker = null;
	MyLocationListenner myListener = new MyLocationListenner();
	ImageButton navlocationCar;
	ImageButton navlocationPer;
	/**
	 * True while the map follows the car, so handler recenters and opens the panel on each update.
	 * The two location buttons toggle it, and runnable sets it back to true.
	 */
	Boolean boolcar = true;

	RelativeLayout view;
	TextView txtcarNO;
	TextView txtgpsTime;
	TextView txtsimTime;
	TextView txtstatus;
	TextView txtspeed;
	TextView txtaddress;
	TextView txtdqsz;
	LinearLayout lay_simTime,lay_qdsz;
	int popHeight = 0;
	int popWidth = 0;
	/**
	 * Top of the content area in pixels. It is known only after layout, so it is filled inside the
	 * post below.
	 */
	int TotalTop;

	/**
	 * 侧滑菜单栏
	 */
	SlidingMenu slidingMenu = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101:
				JSONArray ja = null;
				JSONObject json = null;
				try {
					// Clearing first removes the previous car marker and both labels, so each
					// successful refresh leaves one of each instead of piling them up.
					mBaiduMap.clear();

					ja = new JSONArray(msg.obj.toString());
					json = ja.getJSONObject(0);
					LatLng latLng = new LatLng(json.getDouble("la"),
							json.getDouble("lo"));
					// Kept in Globle so the navlocationPer button can recenter on the car between
					// updates.
					Globle.latLng = latLng;
					// 正式向地图添加图标
					ooText = new TextOptions().bgColor(0xAAFFFF00)
							.fontSize(txtSize).align(8, 8)
							.fontColor(0xFFFF00FF)
							.text(json.getString("carNO")).rotate(0)
							.position(Globle.latLng);
					text = (Text) mBaiduMap.addOverlay(ooText);
					text.setPosition(Globle.latLng);
					text.setText(json.getString("carNO"));

					// The own-position label is rebuilt here at the last phone position, and
					// MyLocationListenner then moves it on each fix. Until the first car message
					// arrives, Mytext is null and the listener's catch absorbs that.
					MyooText = new TextOptions().bgColor(0xAAFFFF00)
							.fontSize(txtSize).align(8, 8)
							.fontColor(0xFFFF00FF).text("\u6211\u7684\u4f4d\u7f6e")
							.rotate(0).position(Globle.myLatLng);
					Mytext = (Text) mBaiduMap.addOverlay(MyooText);
					Mytext.setPosition(Globle.myLatLng);
					Mytext.setText("\u6211\u7684\u4f4d\u7f6e");

					int dir = json.getInt("direction");
					int speed = json.getInt("speed");
					String status = json.getString("status");
					String xhzt = json.getString("xhzt");
					String overServiceTime = json.getString("overServiceTime");
					// Globle.carico picks the marker image from the heading, the speed and the
					// three status strings.
					CarIcon = Globle.carico(dir, speed, status, xhzt,
							overServiceTime);
					Caroverlay = new MarkerOptions().position(latLng)
							.icon(CarIcon).zIndex(5);
					Carmarker = (Marker) mBaiduMap.addOverlay(Caroverlay);
					// The whole reply is stored on the marker, so a later tap can rebuild the info
					// panel from it without another request.
					Bundle bundle = new Bundle();
					bundle.putString("info", msg.obj.toString());
					Carmarker.setPosition(latLng);
					Carmarker.setIcon(CarIcon);
					Carmarker.setExtraInfo(bundle);

					// 实时定位的情况下移动地图位置
					if (boolcar) {
						
						markerinfoWindow(msg.obj.toString());
						
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(latLng);
						mBaiduMap.setMapStatus(u);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidemenu_main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only popHeight is used, in the margin below.
		popHeight = dm.heightPixels;
		popWidth = dm.widthPixels;
		txtSize = Config.adjustFontSize(dm.widthPixels, dm.heightPixels);

		bmapsView = (MapView) findViewById(R.id.bmapsView);
		// Posted so it runs after the first layout pass, when the content view's top is known. By
		// then onCreate has also assigned view, which is looked up later in this method.
		bmapsView.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				Window window = getWindow();
				bmapsView.getWindowVisibleDisplayFrame(rect);

				TotalTop = window.findViewById(Window.ID_ANDROID_CONTENT)
						.getTop();
				int statusBarHeight = rect.top;
				int contentTopAreaHeight = TotalTop - statusBarHeight;

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Top margin is (popHeight - TotalTop - 450) / 2; for example a screen 1080 high
				// and 150 give 240.
				lp.setMargins(20, (popHeight - TotalTop - 450) / 2, 20, 0);

				view.setLayoutParams(lp);
			}
		});

		mBaiduMap = bmapsView.getMap();
		// Sets zoom level 16 before the first car position arrives; later recentering uses
		// newLatLng, which changes only the centre and keeps this zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 隐藏信息窗
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// A tap on empty map area hides the info panel; tapping the car marker reopens it
				// through initMarkerClickEvent.
				view.setVisibility(LinearLayout.GONE);
			}
		});
		// 返回车辆列表
		findViewById(R.id.btcarlist).setOnClickListener(this);
		// 打开侧滑菜单
		findViewById(R.id.slidemenu_ib_back).setOnClickListener(this);
		view = (RelativeLayout) findViewById(R.id.mMarkerInfo);
		lay_simTime = (LinearLayout) findViewById(R.id.lay_simTime);
		lay_qdsz=(LinearLayout) findViewById(R.id.lay_qdsz);
		txtcarNO = (TextView) findViewById(R.id.txtcarNO);
		txtgpsTime = (TextView) findViewById(R.id.txtgpsTime);
		txtsimTime = (TextView) findViewById(R.id.txtsimTime);
		txtstatus = (TextView) findViewById(R.id.txtstatus);
		txtspeed = (TextView) findViewById(R.id.txtspeed);
		txtaddress = (TextView) findViewById(R.id.txtaddress);
		txtdqsz = (TextView) findViewById(R.id.txtdqsz);
		findViewById(R.id.cutOilBtn).setOnClickListener(this);
		findViewById(R.id.locationOnceBtn).setOnClickListener(this);
		findViewById(R.id.recoverOilBtn).setOnClickListener(this);
		findViewById(R.id.nav_qj).setOnClickListener(this);
		findViewById(R.id.nav_map).setOnClickListener(this);
		findViewById(R.id.nav_dh).setOnClickListener(this);
		navlocationCar = (ImageButton) findViewById(R.id.navlocationCar);
		navlocationCar.setOnClickListener(this);
		navlocationPer = (ImageButton) findViewById(R.id.navlocationPer);
		navlocationPer.setOnClickListener(this);

		// 设置侧滑参数
		slidingMenu = new SlidingMenu(this);
		// 菜单在左侧
		slidingMenu.setMode(SlidingMenu.LEFT);
		// 触摸模式，仅屏幕边缘可滑出菜单
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 滑动菜单样式
		slidingMenu.setMenu(R.layout.slidemenu_menu);
		// 设置偏移
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The menu views are looked up through slidingMenu after setMenu has inflated them, and
		// each one routes to this activity's onClick.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 初始化菜单

		slidingMenu.findViewById(R.id.txtgjhf).setOnClickListener(this);
		slidingMenu.findViewById(R.id.txtlctj).setOnClickListener(this);
		slidingMenu.findViewById(R.id.txtydcz).setOnClickListener(this);
		slidingMenu.findViewById(R.id.txtclsz).setOnClickListener(this);

		// Reports the phone position to myListener. With a 1000 ms scan span it fires about once a
		// second until onDestroy stops it.
		mLocClient = new LocationClient(this); // 位置服务
		mLocClient.registerLocationListener(myListener);
		// 位置设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 返回百度经纬度坐标，可选bd09ll,bd09,gcj02
		option.setScanSpan(1000);// 每次1秒扫描
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 点击座标，弹出窗口
		initMarkerClickEvent();

		// 开启线程执行timer.schedule任务,在需要执行循环任务的时候。
		timer.schedule(timerRunnable, 30 * 1000, // 执行任务前延迟的时间
				30 * 1000);// //执行完任务后，到下一次任务开始需要等待的时间

		// The first fetch runs at once on its own thread, covering the 30 seconds before the
		// timer's first run.
		new Thread(runnable).start();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 正式发送车定位
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// Forces follow mode for the initial fetch, so the screen opens centred on the car
			// with its panel showing.
			boolcar = true;
			SoapObject rpc = new SoapObject(Globle.namespace, "Xzcarwz2015");
			rpc.addProperty("Uid", Globle.UserId);
			rpc.addProperty("Ups", Globle.UserPs);
			rpc.addProperty("Type", "Android");
			rpc.addProperty("carids", Globle.CarId);
			String jString=Globle.getRemoteInfo(rpc, "Xzcarwz2015");
			JSONArray ja;
			JSONObject json;
			try {
				ja = new JSONArray(jString);
				json = ja.getJSONObject(0);
				LatLng ll = new LatLng(json.getDouble("la"), json.getDouble("lo"));
				// Reverse-geocodes the position, passing longitude before latitude, and splices
				// the result into the raw reply string.
				String addString=Globle.jwdJxAddr(String.valueOf(ll.longitude), String.valueOf(ll.latitude));
				// Only an exactly empty address field is replaced. A reply that already has an
				// address, or spaces the field differently, passes through unchanged.
				jString=jString.replace("\"address\":\"\"", "\"address\":\""+addString+"\"");

				Message msg = new Message();
				msg.what = 101;
				msg.obj = jString;
				handler.sendMessage(msg);	
				Log.v("runnable", jString);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	};
	

	/**
	 * 开始循环
	 */
	Timer timer = new Timer();
	/**
	 * 循环指定时间
	 */
	TimerTask timerRunnable = new TimerTask() {
		// Sends the same request and does the same address splice as runnable, here on the Timer's
		// background thread. Unlike runnable it leaves boolcar as the user set it, so periodic
		// updates respect the follow toggle.
		public void run() {
			Log.e("timerRunnable","timerRunnable\u6267\u884c\u4e00\u6b21");
			SoapObject rpc = new SoapObject(Globle.namespace, "Xzcarwz2015");
			rpc.addProperty("Uid", Globle.UserId);
			rpc.addProperty("Ups", Globle.UserPs);
			rpc.addProperty("Type", "Android");
			rpc.addProperty("carids", Globle.CarId);
			String jString=Globle.getRemoteInfo(rpc, "Xzcarwz2015");
			JSONArray ja;
			JSONObject json;
			try {
				ja = new JSONArray(jString);
				json = ja.getJSONObject(0);
				LatLng ll = new LatLng(json.getDouble("la"), json.getDouble("lo"));
				String addString=Globle.jwdJxAddr(String.valueOf(ll.longitude), String.valueOf(ll.latitude));
				jString=jString.replace("\"address\":\"\"", "\"address\":\""+addString+"\"");

				Message msg = new Message();
				msg.what = 101;
				msg.obj = jString;
				handler.sendMessage(msg);	

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}					
		}

	};

	/**
	 * 点击标注弹出
	 */
	private void initMarkerClickEvent() {
		// 对Marker的点击 
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// Returns true to mark the tap as handled. The only marker added in this class is the
			// car marker, whose extra info handler sets to the latest reply.
			public boolean onMarkerClick(Marker marker) {
				String info = marker.getExtraInfo().getString("info");
				markerinfoWindow(info);				
				return true;
			}
		});
	}

	
	/**
	 * Fills the info panel from a reply string holding a JSON array, reading only its first
	 * element. The panel is made visible before parsing, so after a malformed reply it shows
	 * whatever the views held before.
	 */
	private void markerinfoWindow(String info) {
		
		try {
		view.setVisibility(LinearLayout.VISIBLE);
			
			JSONArray ja;
			JSONObject json;
				ja = new JSONArray(info);
				json = ja.getJSONObject(0);
				String serlx = json.getString("serlx");
				String gpsTime = json.getString("gpsTime");
				String simTime = json.getString("simTime");
				
				txtcarNO.setText(json.getString("carNO"));
				txtgpsTime.setText(json.getString("gpsTime"));
				txtsimTime.setText(json.getString("simTime"));
				// The status text is the status value with gpsdiff appended directly, with no
				// separator.
				txtstatus.setText(json.getString("status")+json.getString("gpsdiff"));
				txtspeed.setText(json.getString("speed") + "KM");
				txtdqsz.setText(json.getString("tldate"));
				txtaddress.setText(json.getString("address"));
		
		//如果GPS定位时间和通讯时间相等，隐藏通讯时间
		lay_simTime.setVisibility(LinearLayout.GONE);
		if(!gpsTime.equals(simTime))
			lay_simTime.setVisibility(LinearLayout.VISIBLE);
		
		// Both optional rows are hidden first and shown only when their condition holds, so a
		// panel reused for a new reply never keeps a row from the previous one.
		lay_qdsz.setVisibility(LinearLayout.GONE);
		//显示启动设置
		if("2".equals(serlx) || "7".equals(serlx) || "8".equals(serlx))
			lay_qdsz.setVisibility(LinearLayout.VISIBLE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		
	}

	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {			
			// map view 销毁后不在处理新接收的位置
			if (location == null || mBaiduMap == null)
				return;
			try{
				// The heading is fixed at 100 and is not taken from the location, so the location
				// icon always points the same way.
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Shared with handler and the navlocationCar button, which place the label and
				// centre the map on it.
				Globle.myLatLng = ll;
				Mytext.setPosition(Globle.myLatLng);
			}catch(NullPointerException npe){}
			catch(Exception Ex){}
		}

		/**
		 * Left empty; only onReceiveLocation acts on updates.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locationOnceBtn:
			Intent ic = new Intent(this, CarSet.class);
			startActivity(ic);
			break;
		// 里程查询
		case R.id.cutOilBtn:
			Intent i = new Intent(this, CarCxtj.class);
			startActivity(i);
			// startActivity returns before the target is created, so setting CheckType after it
			// still reaches CarCxtj. The mileage query uses 2 and the track query 1.
			Globle.CheckType = 2;
			break;
		// 轨迹查询
		case R.id.recoverOilBtn:
			Intent it = new Intent(this, CarCxtj.class);
			startActivity(it);
			Globle.CheckType = 1;
			break;
		// 导航→全景
		case R.id.nav_qj:
			Intent j = new Intent(this, CarQj.class);
			startActivity(j);
			break;
		// 导航→地图
		case R.id.nav_map:
			// 当前地图类型
			if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				findViewById(R.id.nav_map).setBackgroundResource(
						R.drawable.navwx);
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				findViewById(R.id.nav_map).setBackgroundResource(
						R.drawable.navdt);
			}
			break;
		// 导航→导航
		case R.id.nav_dh:
			Intent pp = new Intent(this, NaviDemo.class);
			startActivity(pp);
			break;
		// 切换定位
		case R.id.navlocationCar:
			// Switches to following the phone: later car updates stop recentering the map, the
			// panel is hidden, and the camera jumps to the last phone fix.
			boolcar = false;
			navlocationCar.setVisibility(navlocationCar.GONE);
			navlocationPer.setVisibility(navlocationPer.VISIBLE);
			
			view.setVisibility(LinearLayout.GONE);
			MapStatusUpdate mu1 = MapStatusUpdateFactory
					.newLatLng(Globle.myLatLng);
			mBaiduMap.setMapStatus(mu1);
	
			break;

		// 切换定位
		case R.id.navlocationPer:
			// Returns to following the car and centres on the last car position that handler
			// stored, without waiting for the next update.
			boolcar = true;
			navlocationPer.setVisibility(navlocationPer.GONE);
			navlocationCar.setVisibility(navlocationCar.VISIBLE);
			
			view.setVisibility(LinearLayout.VISIBLE);
			MapStatusUpdate mu = MapStatusUpdateFactory
					.newLatLng(Globle.latLng);
			mBaiduMap.setMapStatus(mu);
			break;
			
		case R.id.txtgjhf: //轨迹回放
			startActivity(new Intent(this,CarCxtj.class));
			Globle.CheckType = 1;
			break;
		case R.id.txtlctj: //里程统计
			startActivity(new Intent(this,CarCxtj.class));
			Globle.CheckType = 2;
			break;
		case R.id.txtydcz:
			startActivity(new Intent(this,CarDydd.class));
			break;
		case R.id.txtclsz: //车辆设置
			startActivity(new Intent(this,CarSet.class)); //车辆设置
			break;
		case R.id.slidemenu_ib_back:
			slidingMenu.showMenu();
			break;
		case R.id.btcarlist: // 返回车辆列表
			 // Ends this screen; onDestroy then cancels the timer and stops the location client.
			 finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Forwards pause and resume to the map view, so it suspends and resumes its drawing
		// together with the activity.
		bmapsView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bmapsView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		bmapsView.onDestroy();
		// Cancelling the timer stops further periodic fetches; a request that is already running
		// still finishes and posts to handler.
		timer.cancel();
		mLocClient.stop();
		super.onDestroy();
		// Pairs with the addActivity call at the end of onCreate.
		AppManager.getAppManager().finishActivity(this);
	}	

}
