// Host stand-in: Robolectric plays the Android device and system that run the app.
package com.cyvarix.host;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (Robolectric): a page started by an ActivityGroup has the group as its parent, and
 * an activity's current focus is the view focused in its window, as on a device; Robolectric only
 * reports a parent or focus that its own setParent or setCurrentFocus stored.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected View getCurrentFocus() {
		View focus = super.getCurrentFocus();
		return focus != null || realActivity.getWindow() == null ? focus : realActivity.getWindow().getCurrentFocus();
	}
}
