/*
 * Checks that launching the app lands on the bottom host with NearShopActivity as its page.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void splashOpensBottomWithNearbyShopsTab() {
		launch();
		assertTrue(page() instanceof NearShopActivity);
	}
}
