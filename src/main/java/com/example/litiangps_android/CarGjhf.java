/*
 * Replays the GPS points in Globle.gjhfjson on a Baidu map. onCreate sizes the label font from the
 * screen and calls DrawLines, which parses the points, marks the first and last, draws the route
 * and fits the view to it. The play buttons schedule task on the main-thread handler. Each tick
 * reposts itself one second later and calls AddGjMarker to move the moving marker and its speed
 * label to point count, until the last point ends playback. The shared fields run and count decide
 * whether ticking continues and where.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.example.litiangpsw_android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarGjhf extends Activity {
	Spinner spinner01;
	MapView bmapsView = null;
	BaiduMap mBaiduMap;
	JSONArray jsonArray;

	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.st_gj);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.end_gj);
	BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.gjbf);

	ArrayList<LatLng> points;

	int count = 0;
	boolean run = false;
	Text text;
	Marker marker;
	DisplayMetrics dm = new DisplayMetrics();
	int txtSize = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cargjhf);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The label font size comes from the screen's pixel width and height via
		// Config.adjustFontSize.
		txtSize = Config.adjustFontSize(dm.widthPixels, dm.heightPixels);
		findViewById(R.id.buttonPlay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.v("ButtonClickPlay", "ButtonClickPlay");
						// Play restarts from the first point, while the resume button below keeps
						// count. Removing pending callbacks first keeps a single tick chain; two
						// chains would advance two points per second.
						count = 0;
						run = true;
						handler.removeCallbacks(task);
						handler.postDelayed(task, 1000);
					}
				});
		findViewById(R.id.buttonStop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.v("ButtonClickStop", "ButtonClickStop");
						// Only clears the flag. The next tick returns without reposting, which
						// ends the chain.
						run = false;
					}
				});
		findViewById(R.id.buttonSPlay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.v("ButtonClickSPlay", "ButtonClickSPlay");
						run = true;
						handler.removeCallbacks(task);
						handler.postDelayed(task, 1000);
					}
				});
		bmapsView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = bmapsView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		mBaiduMap.clear();

		DrawLines();
		AppManager.getAppManager().addActivity(this);
	}

	public void DrawLines() {
		try {
			// points is created before parsing, so task never sees null. An empty array makes
			// points.get(0) throw IndexOutOfBoundsException, caught below, which leaves no
			// overlays and an empty list that stops task at once.
			points = new ArrayList<LatLng>();
			jsonArray = new JSONArray(Globle.gjhfjson);

            LatLngBounds.Builder builder = new LatLngBounds.Builder(); //用来构造一个LatLngBounds
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				points.add(new LatLng(json.getDouble("la"), json.getDouble("lo")));
				builder.include(new LatLng(json.getDouble("la"), json.getDouble("lo"))); //把经纬度值加入到bounddata里
			}
			// bdA marks the first point and bdB the last. The bdC marker and the text label also
			// start at the first point and are the ones moved during playback.
			OverlayOptions ooA = new MarkerOptions().position(points.get(0)).icon(bdA).zIndex(9).draggable(true);
			mBaiduMap.addOverlay(ooA);

			OverlayOptions ooB = new MarkerOptions().position(points.get(points.size() - 1)).icon(bdB).zIndex(9).draggable(
							true);
			mBaiduMap.addOverlay(ooB);

			OverlayOptions ooC = new MarkerOptions().position(points.get(0)).icon(bdC).zIndex(9).draggable(true);
			marker = (Marker) mBaiduMap.addOverlay(ooC);


			// ARGB colours give a semi-transparent yellow background and opaque magenta text, and
			// the single space keeps the label blank until the first tick.
			OverlayOptions ooText = new TextOptions().bgColor(0xAAFFFF00).fontSize(txtSize).fontColor(0xFFFF00FF).
					align(8, 8)
					.text(" ").rotate(0)
					.position(points.get(0));
			text = (Text) mBaiduMap.addOverlay(ooText);

			// 将地图视野更新为包含全部轨迹点
			LatLngBounds bounds = builder.build(); //生成包含全部点的LatLngBounds
			// Animates over 1000 ms to a view that contains every point.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
			mBaiduMap.animateMapStatus(u, 1000); //支持以动画形式更新到地图画面

			// 画线
			OverlayOptions polyOptions = new PolylineOptions().width(4).color(0xAAFF0000).points(points);
			mBaiduMap.addOverlay(polyOptions);


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {

			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画点
	 */
	private void AddGjMarker() {
		try {
			// count indexes jsonArray directly, which matches points because both were filled in
			// the same order.
			JSONObject json = jsonArray.getJSONObject(count);
			System.out.println(json.toString());

			// 定位
			LatLng ll = new LatLng(json.getDouble("la"), json.getDouble("lo"));

			marker.setIcon(bdC);
			marker.setPosition(ll);
			text.setText(Globle.CarNo + json.getString("gpsTime") + "时速:"
					+ json.getString("speed") + "KM");
			text.setPosition(ll);
			
			/** 将地图中心移到当前点 **/
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
	}

	private final Handler handler = new Handler();
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (!run || points.isEmpty())
				return;
			// With 3 points, ticks at 1, 2 and 3 s show points 0, 1 and 2. After the third, count
			// reaches 3 and playback resets, and the tick already queued for 4 s returns because
			// run is false.
			handler.postDelayed(this, 1000);
			AddGjMarker();
			count++;
			if (count >= points.size()) {
				count = 0;
				text.setText(" ");
				run = false;
				Globle.showLongToast(getApplicationContext(), "播放结束");
			}
		}
	};

	@Override
	protected void onPause() {
		bmapsView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bmapsView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		bmapsView.onDestroy();
		// Drops any queued tick so none runs against the destroyed map.
		handler.removeCallbacks(task);
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
