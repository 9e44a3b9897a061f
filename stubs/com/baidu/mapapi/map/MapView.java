// Stand-in for the map SDK's MapView (its renderer is not served here): a plain area, coloured by
// map type. A tap near a marker goes to the marker listener, any other tap to the map listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty, where the SDK's MapView pauses and resumes its rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF3B5E3B : 0xFFF2EFE9);
	}

	/** Degrees of longitude per pixel at the current zoom. */
	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, map.getZoom()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a finger's lift acts, as a tap; the SDK's map would also pan and zoom on drags and
		// pinches.
		if (ev.getAction() != MotionEvent.ACTION_UP)
			return true;
		double d = degreesPerPixel();
		float slop = 24 * getResources().getDisplayMetrics().density;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && map.markerClickListener != null) {
				LatLng p = ((Marker) o).getPosition();
				double x = getWidth() / 2.0 + (p.longitude - map.getCenter().longitude) / d;
				double y = getHeight() / 2.0 - (p.latitude - map.getCenter().latitude) / d;
				if (Math.hypot(x - ev.getX(), y - ev.getY()) <= slop
						&& map.markerClickListener.onMarkerClick((Marker) o))
					return true;
			}
		}
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(new LatLng(
					map.getCenter().latitude - (ev.getY() - getHeight() / 2.0) * d,
					map.getCenter().longitude + (ev.getX() - getWidth() / 2.0) * d));
		}
		return true;
	}
}
