/*
 * Application singleton that keeps the list of open pages, gives access to the shared preferences
 * file and runs one location client. Its own listener stores each non-null fix in a static field,
 * which isHasLoc and getLocation read. Pages can add their own listeners through
 * startLocate(listener); stopLocate unregisters them and then stops the client. The static
 * accessors depend on onCreate having run.
 */
package com.cyvarix.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存打开的页面、用户设置和设备的最新定位
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate and used by static helpers as an application-wide context.
	 */
	public static Context mContext;
	private static MyApplication instance;
	/** 最新定位，没有定位时为 null */
	private static BDLocation lastLocation;

	private final List<Activity> activities = new ArrayList<Activity>();
	private final List<BDLocationListener> pageListeners = new ArrayList<BDLocationListener>();
	private LocationClient locationClient;

	/**
	 * Null fixes are ignored, so the previous position survives a failed fix.
	 */
	private final BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				lastLocation = location;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = this;
		locationClient = new LocationClient(this);
		// Registered for the life of the app; stopLocate removes only page listeners, not this
		// one.
		locationClient.registerLocationListener(locationListener);
	}

	public static MyApplication getAppInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Package-private, reached through CommonUtil.exitApplication. Clearing the list afterwards
	 * drops the references to the finished pages.
	 */
	void finishActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public static SharedPreferences getSharedPreferences(Context ctx) {
		// A fixed file name, so every caller shares one preferences file.
		return ctx.getSharedPreferences("cyvarix", Context.MODE_PRIVATE);
	}

	public void startLocate() {
		// The check keeps repeat calls from restarting a client that is already running.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	/**
	 * 页面的监听器也收到定位，直到 stopLocate
	 */
	public void startLocate(BDLocationListener listener) {
		// contains uses equals, so registering the same listener twice adds it only once.
		if (!pageListeners.contains(listener)) {
			pageListeners.add(listener);
			locationClient.registerLocationListener(listener);
		}
		startLocate();
	}

	public void stopLocate() {
		for (BDLocationListener listener : pageListeners) {
			locationClient.unRegisterLocationListener(listener);
		}
		pageListeners.clear();
		// Stops updates for everyone, the app listener included; lastLocation keeps its last
		// value.
		locationClient.stop();
	}

	public static boolean isHasLoc() {
		return lastLocation != null;
	}

	public static boolean isLocationing() {
		// Returns false before onCreate has set instance.
		return instance != null && instance.locationClient.isStarted();
	}

	/**
	 * @return {经度, 纬度}，没有定位时均为 "-1"
	 */
	public static String[] getLocation(Context ctx) {
		if (lastLocation == null) {
			return new String[] { "-1", "-1" };
		}
		// Longitude comes first, then latitude, both as decimal strings of the doubles.
		return new String[] { String.valueOf(lastLocation.getLongitude()), String.valueOf(lastLocation.getLatitude()) };
	}

	/**
	 * 优惠券类型代码转为名称
	 */
	public static String typeToText(String type) {
		// E.g. "2" gives 折扣券; null or any other code falls through to the generic name.
		if ("1".equals(type)) {
			return "代金券";
		} else if ("2".equals(type)) {
			return "折扣券";
		} else if ("3".equals(type)) {
			return "兑换券";
		}
		return "优惠券";
	}
}
