// Stand-in for the outside map/location SDK, written from the app's calls.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;

/**
 * The map manager. The access key can only be checked by the vendor's server, which is out of
 * reach, so init always refuses the key (error 300); the manager itself still works.
 */
public class BMapManager {
	/** Error code for a refused access key. */
	private static final int KEY_REFUSED = 300;

	private final Handler handler;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * The refusal is posted to the main thread, not reported from inside this call, so the caller
	 * can finish setting up before the listener runs. Returns true: the manager is usable.
	 */
	public boolean init(String key, MKGeneralListener l) {
		listener = l;
		handler.post(() -> {
			if (listener != null) {
				listener.onGetPermissionState(KEY_REFUSED);
			}
		});
		return true;
	}

	/**
	 * Nothing runs in the background, so stopping only drops notices not yet delivered.
	 */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Nothing runs in the background, so there is nothing to restart.
	 */
	public boolean start() {
		return true;
	}

	public void destroy() {
		stop();
		listener = null;
	}
}
