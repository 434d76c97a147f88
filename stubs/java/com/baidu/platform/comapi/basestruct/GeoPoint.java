// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.platform.comapi.basestruct;

/**
 * A point in integer micro-degrees. The two slots are stored exactly as passed.
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
