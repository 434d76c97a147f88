// Host stand-in: Robolectric plays the Android device and system that run the app.
package com.cyvarix.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host stand-in (Robolectric): an ActivityGroup is an activity like the others, so it gets the same
 * device-like parent and current focus (Robolectric's own group shadow would not take them).
 */
@Implements(ActivityGroup.class)
public class ShadowHostedGroup extends ShadowHostedActivity {
}
