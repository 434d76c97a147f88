// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi;

/**
 * Notices from the map manager about the network and the access key.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
