/*
 * Tests the nearby shop list: its sort by distance, row contents and pictures, paging by dragging
 * to the bottom, and starting over on pull-down or on return to the app. It also checks the hints
 * for no nearby shop or a failed request. Position 0 is the list's header, so shops start at
 * position 1, and the shops helper subtracts the header count.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.Shop;
import com.cyvarix.host.Host;

import org.junit.Test;

public class NearShopTest extends AppTestBase {

	@Test
	public void listsServedShopsNearestFirst() {
		launch();
		// Launch alone opens this page, before any tab is chosen.
		page(NearShopActivity.class);
		ListView list = view(R.id.lv_shoplist);
		assertTrue(list.getAdapter().getCount() > 5);
		int last = -1;
		// Each distance, parsed as an integer, must be no less than the one before it.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			int distance = Integer.parseInt(((Shop) list.getAdapter().getItem(i)).getDistances());
			assertTrue(distance >= last);
			last = distance;
		}
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("人民广场店", ((TextView) row.findViewById(R.id.tv_shop_name)).getText());
		assertEquals("282米", ((TextView) row.findViewById(R.id.btn_shop_exp_date)).getText());
	}

	@Test
	public void rowsShowAddressRankIconAndPicture() {
		launch();
		tab(2);
		ListView list = view(R.id.lv_shoplist);
		// These are the expected backgrounds for the first three shops, whose ranks are 2, 1 and
		// 0.
		int[] icons = { R.drawable.user_business, R.drawable.user_ad, R.drawable.user_common }; // ranks 2, 1, 0
		for (int i = 0; i < 3; i++) {
			// Adapter position i + 1 minus the first visible position gives the index among the
			// child views on screen.
			View row = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.iv_rank_icon).getBackground()).getCreatedFromResId());
		}
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("上海市黄浦区南京西路 101 号", ((TextView) row.findViewById(R.id.tv_shop_desc)).getText().toString());
		Host.waitFor(() -> row.findViewById(R.id.pb_icon_wait).getVisibility() == View.GONE);
		// the served picture is 100 px wide, the placeholder 48
		ImageView pic = row.findViewById(R.id.iv_shop_pic);
		assertEquals(100, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		// the row, reused for page 2's shop that has no picture, no longer shows the earlier one
		touch(list, 100, 300, 100, 20);
		// The drag above scrolls to the bottom and loads page 2. Position 6 is the sixth shop, the
		// only one on page 2, and passing row makes the adapter reuse that view.
		list.getAdapter().getView(6, row, list);
		assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pagesAtTheBottomAndPullDownStartsOver() {
		launch();
		tab(2);
		ListView list = view(R.id.lv_shoplist);
		touch(list, 100, 300, 100, 20);
		// Page 1's five shops plus page 2's one make 6.
		assertEquals(6, shops(list));
		touch(list, 100, 300, 100, 20);
		// A further drag finds no more pages.
		assertEquals("没有更多店铺了", dialogMessage());
		ok();
		touch(list, 100, 20, 100, 300); // back to the top
		touch(list, 100, 20, 100, 300); // pull down
		assertEquals(5, shops(list));
		touch(list, 100, 300, 100, 20);
		assertEquals(6, shops(list));
		// leaving the app and coming back loads page 1, and paging starts over from it
		Host.leaveAndReturn();
		Host.settle();
		assertEquals(5, shops(list));
		touch(list, 100, 300, 100, 20);
		assertEquals(6, shops(list));
	}

	@Test
	public void hintTellsNoShopNearbyOrTheFailure() {
		// Places the device where the service has no shop nearby.
		Host.prepareDevice(116.40, 39.90);
		launch();
		tab(2);
		assertEquals("没有找到附近店铺", dialogMessage());
		assertEquals(View.GONE, view(R.id.lv_shoplist).getVisibility());
		assertEquals("没有找到附近店铺", text(R.id.shop_no_list_hint));
		ok();
		// With the server stopped, leaving the tab and opening it again requests the list again,
		// and the request fails.
		server.stop();
		tab(4);
		tab(2);
		assertEquals("网络连接失败，请检查网络", text(R.id.shop_no_list_hint));
	}

	private static int shops(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}
}
