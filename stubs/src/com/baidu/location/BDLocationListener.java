// Stand-in for the Baidu location SDK (a device location service that cannot be had here).
package com.baidu.location;

/** Receives location fixes from a LocationClient. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
