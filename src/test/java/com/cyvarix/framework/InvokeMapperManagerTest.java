/*
 * Registers a page class whose listener is a private method bound to item id 7, then calls it by
 * that id.
 */
package com.cyvarix.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvokeMapperManagerTest {

	@Page(layoutId = 1)
	static class PageWithPrivateListener {
		String clicked;

		@ListenerAdapter(itemId = 7)
		private void onSeven(String from) {
			clicked = from;
		}
	}

	@Test
	public void invokesAPrivateListenerByItsItemId() {
		InvokeMapperManager.registerPage(PageWithPrivateListener.class);
		PageWithPrivateListener page = new PageWithPrivateListener();
		// Status 0 and the stored argument together show that the private method was reached and
		// got "tap".
		assertEquals(0, InvokeMapperManager.invokeMethod(page, 7, "tap").getStatus());
		assertEquals("tap", page.clicked);
	}
}
