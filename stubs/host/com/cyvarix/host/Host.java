// Host stand-in: Robolectric plays the Android device and system that run the app.
package com.cyvarix.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvarix.activity.BottomActivity;
import com.cyvarix.activity.SplashActivity;
import com.cyvarix.stub.ServiceServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.Supplier;

/**
 * Host stand-in: the device and system that run the app, played by Robolectric. It does what a
 * device does and no more: it has a location and an SD card, reaches the service (the stand-in in
 * stubs/java through the JVM's proxy setting), creates the launcher activity from the manifest,
 * follows the activity it starts and runs the main thread's queue.
 */
public final class Host {
	/** Where the device is: near the service stand-in's shops. */
	public static final double LONGITUDE = 121.4737, LATITUDE = 31.2304;
	private static final long TIMEOUT_MS = 30000;
	private static ActivityController<BottomActivity> launched;

	private Host() {
	}

	/** Starts the service stand-in on a free port and points the JVM's HTTP proxy at it. */
	public static ServiceServer startService() throws IOException {
		ServiceServer server = ServiceServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** The device gets a location fix (GPS) and an SD card. */
	public static void prepareDevice(double longitude, double latitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		moveDevice(longitude, latitude);
	}

	public static void moveDevice(double longitude, double latitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** Launches the app as the launcher icon does and follows the splash page to BottomActivity. */
	public static BottomActivity launch() {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitFor(new Supplier<Intent>() {
			@Override
			public Intent get() {
				return shadowOf(splash).getNextStartedActivity();
			}
		});
		launched = Robolectric.buildActivity(BottomActivity.class, next).setup();
		return launched.get();
	}

	/** The user leaves the launched app (Home) and comes back to it. */
	public static void leaveAndReturn() {
		launched.pause().stop().restart().resume();
	}

	/** Runs the main thread's queue until the condition holds (non-null, or true). */
	public static <T> T waitFor(Supplier<T> condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main thread's queue until no progress dialog has shown for a while. */
	public static void settle() {
		final long[] quietSince = { System.currentTimeMillis() };
		waitFor(new Supplier<Boolean>() {
			@Override
			public Boolean get() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog instanceof ProgressDialog && dialog.isShowing()) {
						quietSince[0] = System.currentTimeMillis();
					}
				}
				return System.currentTimeMillis() - quietSince[0] > 1500;
			}
		});
	}

	/** The page that BottomActivity hosts now. */
	public static Activity page(BottomActivity bottom) {
		return bottom.getLocalActivityManager().getCurrentActivity();
	}

	/** What a person sees: the page's texts, the open dialog and the last toast. */
	public static String describe(Activity page) {
		StringBuilder sb = new StringBuilder("== " + page.getClass().getSimpleName() + "\n");
		texts(page.getWindow().getDecorView(), sb);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("[对话框] ").append(shadowOf(dialog).getTitle()).append(": ")
					.append(shadowOf(dialog).getMessage()).append('\n');
		}
		if (ShadowToast.getLatestToast() != null) {
			sb.append("[提示] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
