/*
 * Tests a shop's detail page, opened from a row of the nearby list. It checks the page's fields
 * and picture, the dial intent for the phone, the coupon links to the purchase page, and the
 * address opening the map on the shop. The open helper picks the row, and underlined checks that a
 * field carries exactly one underline.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.cyvarix.R;
import com.cyvarix.host.Host;

import org.junit.Test;

public class ShopInfoTest extends AppTestBase {

	@Test
	public void showsTappedShopAndBackReturnsToList() {
		launch();
		// Row 2 is the second-nearest shop.
		open(2);
		assertEquals("青石咖啡 淮海路店", text(R.id.titleName));
		assertEquals("拿铁、无线网络", text(R.id.shop_features));
		assertEquals("明亮", text(R.id.shop_atmosphere));
		assertEquals("07:30-22:30", text(R.id.shop_date));
		assertEquals("商场地下停车库", text(R.id.shop_park));
		assertEquals("地铁 1 号线黄陂南路站", text(R.id.shop_busi));
		// Phone and address are underlined; the tests below tap both.
		assertEquals("021-60000002", underlined(R.id.shop_tel));
		assertEquals("上海市黄浦区淮海中路 202 号", underlined(R.id.shop_addr));
		// Waits for the spinner to hide before reading the picture; 100 px wide is the served one.
		Host.waitFor(() -> view(R.id.pb_shop_icon_wait).getVisibility() == View.GONE);
		ImageView pic = view(R.id.iv_shop_detail_pic);
		assertEquals(100, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		back();
		page(NearShopActivity.class);
	}

	@Test
	public void phoneOpensDialerAndCouponOpensBuyTab() {
		// With a saved number, the coupon links reach the purchase page and not the login page.
		savedMobile("13800000000");
		launch();
		open(1);
		tap(R.id.shop_tel);
		// The dial intent is read from the page's started activities; no dialer runs.
		Intent dial = shadowOf(page()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-60000001", dial.getDataString());
		tap(R.id.coupon_name_1);
		page(CouponInfoActivity.class);
		// The shop is opened again because the coupon link left the detail page.
		open(1);
		tap(R.id.btn_coupon_1);
		page(CouponInfoActivity.class);
	}

	@Test
	public void addressShowsTheShopOnTheMap() {
		launch();
		open(1);
		tap(R.id.shop_addr);
		page(MapActivityBaidu.class);
		MapView map = view(R.id.smapView);
		// 31232000 and 121476000 are the shop's position in millionths of a degree; the map
		// centers there with the shop's bubble open.
		assertEquals(31232000, map.getMapCenter().getLatitudeE6());
		assertEquals(121476000, map.getMapCenter().getLongitudeE6());
		TextView bubble = map.getChildAt(0).findViewById(R.id.tv_shop_name);
		assertEquals("青石咖啡 人民广场店", bubble.getText().toString());
		back();
		page(ShopInfoActivity.class);
		// the map tab afterwards marks the nearby shops again
		tab(3);
		// After the single-shop view, the map tab shows five markers again.
		Host.waitFor(() -> MapTest.markers(view(R.id.smapView)).size() == 5);
	}

	/** Taps the list's row (1 = the nearest shop) and waits for its details. */
	private void open(int row) {
		tab(2);
		ListView list = view(R.id.lv_shoplist);
		// The child index is the row minus the first visible position.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		Host.settle();
		page(ShopInfoActivity.class);
	}

	private String underlined(int id) {
		Spanned text = (Spanned) ((TextView) view(id)).getText();
		// Exactly one underline span must cover the text.
		assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
		return text.toString();
	}
}
