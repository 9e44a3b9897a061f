// Stand-in for the location SDK's LocationClient (the SDK is not served here): hands each fix of
// the platform's GPS provider to the registered listeners, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		try {
			// The SDK locates only once for a scanSpan under 1000; here updates keep coming for
			// every span.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0, this,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Coordinates are passed on as the platform gives them, not converted to coorType as the
		// SDK's are.
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
