package com.cyvarix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.host.Host;
import com.cyvarix.stub.ServiceServer;
import com.cyvarix.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Runs the app from its start against the service stand-in, and acts as its user: taps, typing,
 * Back. Each test class runs in a JVM of its own (a new process), as the app's pages keep static
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ServiceServer server;
	protected BottomActivity bottom;

	@Before
	public void startService() throws Exception {
		server = Host.startService();
		Host.prepareDevice(Host.LONGITUDE, Host.LATITUDE);
	}

	@After
	public void stopService() {
		server.stop();
	}

	/** A number that an earlier session logged in with. */
	protected void savedMobile(String mobile) {
		MyApplication.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mobile", mobile).commit();
	}

	protected BottomActivity launch() {
		bottom = Host.launch();
		Host.settle();
		return bottom;
	}

	protected Activity page() {
		return Host.page(bottom);
	}

	/** Waits until the hosted page is of that class. */
	protected <T extends Activity> T page(final Class<T> cls) {
		return cls.cast(Host.waitFor(new Supplier<Activity>() {
			@Override
			public Activity get() {
				Activity page = page();
				return cls.isInstance(page) ? page : null;
			}
		}));
	}

	protected void tab(int index) {
		GridView tabBar = (GridView) bottom.findViewById(R.id.tabBar);
		tabBar.performItemClick(tabBar.getChildAt(index), index, index);
		Host.settle();
	}

	protected <T extends View> T view(int id) {
		return page().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void tap(int id) {
		tap(view(id));
	}

	protected void tap(View view) {
		view.performClick();
		Host.settle();
	}

	/** Focuses the field, as a tap does, and types into it. */
	protected void type(int id, String text) {
		EditText field = view(id);
		field.requestFocus();
		field.setText(text);
	}

	protected void back() {
		bottom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		bottom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	/** The alert dialog showing now, or null. */
	protected AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected String dialogMessage() {
		AlertDialog dialog = dialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected void dialogButton(int which) {
		dialog().getButton(which).performClick();
		Host.settle();
	}

	protected void ok() {
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Restarts the service stand-in on a copy of its bundled data, edited (e.g. a newer [update]). */
	protected void serviceData(UnaryOperator<String> edit) throws IOException {
		String data;
		try (InputStream in = ServiceServer.class.getResourceAsStream("service-data.txt")) {
			data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path file = Files.createTempFile("service-data", ".txt");
		file.toFile().deleteOnExit();
		Files.write(file, edit.apply(data).getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = ServiceServer.start(0, file);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** A finger on the view: down at (x0, y0), moving to (x1, y1) when that is elsewhere, up. */
	protected static void touch(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10 && (x0 != x1 || y0 != y1); i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		Host.settle();
	}
}
