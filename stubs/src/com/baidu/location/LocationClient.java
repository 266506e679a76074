// Stand-in for the Baidu location SDK (a device location service that cannot be had here).
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Once started, reports one fix to its listeners, taken from the system properties
 * location.latitude and location.longitude when both are set.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude != null && longitude != null) {
			BDLocation location = new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}
}
