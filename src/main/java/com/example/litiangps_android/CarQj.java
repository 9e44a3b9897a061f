/*
 * Shows the street panorama at the vehicle's stored position, with Globle.CarNo as the title, so
 * both values must be set in Globle before this screen starts.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.example.litiangpsw_android.R;

/**
 * 车辆位置的全景
 */
public class CarQj extends Activity {
	PanoramaView mPanoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panodemo_main);
		((TextView) findViewById(R.id.panodemo_main_title)).setText(Globle.CarNo);
		mPanoView = (PanoramaView) findViewById(R.id.panorama);
		if (Globle.latLng != null) {
			// setPanorama takes longitude first, then latitude. With no stored position the view
			// shows no panorama.
			mPanoView.setPanorama(Globle.latLng.longitude, Globle.latLng.latitude);
		}
	}
}
