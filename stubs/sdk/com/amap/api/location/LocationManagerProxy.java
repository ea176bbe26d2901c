// Stand-in for the AMap location client: one fix from the system properties amap.city (e.g. 北京市), amap.lat, amap.lon; without amap.city no fix comes.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * This stub ignores minTime and minDistance and posts at most one fix built from system
	 * properties, whereas the SDK locates the device.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final String city = System.getProperty("amap.city");
		if (city == null || city.length() == 0) {
			return;
		}
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				AMapLocation location = new AMapLocation(provider, city);
				location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "0")));
				location.setLongitude(Double.parseDouble(System.getProperty("amap.lon", "0")));
				listener.onLocationChanged(location);
			}
		};
		pending.put(listener, fix);
		handler.post(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = pending.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}
}
