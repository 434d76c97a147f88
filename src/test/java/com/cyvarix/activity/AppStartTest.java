package com.cyvarix.activity;

import static org.junit.Assert.assertTrue;

import com.cyvarix.host.Host;
import com.cyvarix.stub.ServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private ServiceServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startService();
		Host.prepareDevice(Host.LONGITUDE, Host.LATITUDE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void splashOpensBottomWithNearbyShopsTab() {
		BottomActivity bottom = Host.launch();
		Host.settle();
		assertTrue(Host.page(bottom) instanceof NearShopActivity);
	}
}
