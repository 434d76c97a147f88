// Host stand-in: Robolectric plays the Android device and system that run the app.
package com.cyvarix.host;

import com.cyvarix.activity.BottomActivity;
import com.cyvarix.stub.ServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the host (Robolectric) against the service stand-in and prints the page it
 * opens. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ServiceServer server = Host.startService();
		try {
			Host.prepareDevice(Host.LONGITUDE, Host.LATITUDE);
			BottomActivity bottom = Host.launch();
			Host.settle();
			System.out.println(Host.describe(Host.page(bottom)));
		} finally {
			server.stop();
		}
	}
}
