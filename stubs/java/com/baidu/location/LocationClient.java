// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes from the system location service and hands each one, as a {@link BDLocation}, to
 * every registered listener on the main thread.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener fixes = this::deliver;
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks every enabled provider for updates and first delivers the newest last known fix, if
	 * any. Without location permission nothing is delivered.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			Location newest = null;
			for (String provider : manager.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				manager.requestLocationUpdates(provider, 0, 0f, fixes, Looper.getMainLooper());
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			}
			if (newest != null) {
				deliver(newest);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
	}

	public void stop() {
		if (started) {
			started = false;
			manager.removeUpdates(fixes);
		}
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location fix) {
		if (!started) {
			return;
		}
		BDLocation location = new BDLocation(fix);
		// A copy, so a listener may unregister while being told.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
