// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi.map;

/**
 * The device position shown by {@link MyLocationOverlay}: degrees, metres and a heading in degrees.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
