// Host stand-in: Robolectric plays the Android device and system that run the app.
package com.cyvarix.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (Robolectric): the system asks whether a launched activity belongs to an SDK
 * sandbox with a context that Robolectric leaves null when an ActivityGroup starts its pages. No
 * page of this app does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
