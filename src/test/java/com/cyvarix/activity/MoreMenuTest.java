/*
 * Tests the More tab: each button opens its page, orders need a saved number, the about page shows
 * its text, and quitting or the back key ends the app. The more helper switches to tab 4 and
 * checks the page, and it is called again after each page opened from there.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.cyvarix.R;

import org.junit.Test;

public class MoreMenuTest extends AppTestBase {

	private void more() {
		tab(4);
		page(MoreMenuActivity.class);
	}

	@Test
	public void buttonsOpenTheirPages() {
		// With a saved number, the order button opens the orders and not the login page.
		savedMobile("13800000000");
		launch();
		more();
		assertEquals("更多", text(R.id.titleName));
		tap(R.id.about_us);
		page(AboutUsActivity.class);
		more();
		tap(R.id.change_mobile);
		page(ChangeMobileActivity.class);
		more();
		tap(R.id.seach_order);
		page(MyOrderActivity.class);
		more();
		tap(R.id.list_merchant);
		page(MerchantListActivity.class);
		more();
		tap(R.id.check_update);
		assertEquals("没有新的版本", toast());
	}

	@Test
	public void ordersAskForLoginWithoutSavedNumber() {
		launch();
		more();
		tap(R.id.seach_order);
		page(LoginActivity.class);
	}

	@Test
	public void aboutShowsHalfWidthTextAndBackReturns() {
		launch();
		more();
		tap(R.id.about_us);
		page(AboutUsActivity.class);
		assertEquals("关于我们", text(R.id.titleName));
		String about = text(R.id.about_us_1);
		// The message argument shows the whole text if the check fails.
		assertTrue(about, about.contains("支持123家以上合作门店,全国通用") && about.contains("QQ:88661234"));
		back();
		page(MoreMenuActivity.class);
		// Back from the about page returns without raising the exit dialog.
		assertNull(dialog());
	}

	@Test
	public void quitEndsTheApp() {
		launch();
		more();
		tap(R.id.quit);
		assertTrue(bottom.isFinishing());
	}

	@Test
	public void backOnTopPageAsksThenEnds() {
		launch();
		more();
		back();
		assertEquals("确定要退出吗?", dialogMessage());
		// The negative button keeps the app running; a second back asks again, and OK finishes it.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(bottom.isFinishing());
		back();
		ok();
		assertTrue(bottom.isFinishing());
	}
}
