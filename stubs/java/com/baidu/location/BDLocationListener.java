// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.location;

/**
 * Receives fixes from a {@link LocationClient}.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
