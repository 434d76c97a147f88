// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.location;

import android.location.Location;

/**
 * One position fix: degrees, accuracy radius in metres, heading in degrees.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;

	public BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		direction = fix.getBearing();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}
}
