/*
 * Drives the coupon purchase page through the app's own screens and checks its count, totals and
 * input checks. The page is reached from a shop's details, and from the buy tab with and without a
 * saved number. The first test follows a purchase on to the order confirmation and then to the
 * order list, carrying the order number and expiry read on earlier pages into later assertions.
 * Each test sets the saved number, if any, before launch, so the app starts with it.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;

import org.junit.Test;

import java.time.LocalDate;

public class CouponInfoTest extends AppTestBase {

	@Test
	public void buysFromShopDetailsAndTheOrderShowsUnpaid() {
		savedMobile("13900000001");
		launch();
		tab(2);
		ListView shops = page(NearShopActivity.class).findViewById(R.id.lv_shoplist);
		// Position 1 is the first shop, because position 0 holds the list's header; the same index
		// serves as child, position and id.
		shops.performItemClick(shops.getChildAt(1), 1, 1);
		page(ShopInfoActivity.class);
		tap(R.id.btn_coupon_1);
		page(CouponInfoActivity.class);
		assertEquals("中杯拿铁咖啡券", text(R.id.coupon_name));
		assertEquals("25.00", text(R.id.coupon_price));
		assertEquals("1", text(R.id.coupon_num));
		assertEquals("25.00", text(R.id.coupon_total));
		assertEquals("13900000001", text(R.id.coupon_mobile));
		String expiry = text(R.id.coupon_exp_date);
		// The expiry is 90 days from today, so it is read back and not fixed, and it is reused
		// when checking the order list's row.
		assertEquals(LocalDate.now().plusDays(90).toString(), expiry);
		tap(R.id.coupon_jia_btn);
		// One tap on plus gives a count of 2, and 2 × 25.00 = 50.00.
		assertEquals("2", text(R.id.coupon_num));
		assertEquals("50.00", text(R.id.coupon_total));

		tap(R.id.purchase_confirm_btn);
		page(OrderConfirmActivity.class);
		assertEquals("中杯拿铁咖啡券", text(R.id.goods_name));
		assertEquals("2", text(R.id.order_num));
		// The gift of 4.00 comes off the 50.00, leaving the 46.00 total.
		assertEquals("4.00", text(R.id.order_gift));
		assertEquals("46.00", text(R.id.order_total));
		assertEquals("13900000001", text(R.id.user_mobile));
		String orderSn = text(R.id.order_id);
		back();
		page(CouponInfoActivity.class);
		back();
		page(ShopInfoActivity.class);

		tab(4);
		tap(R.id.seach_order);
		ListView orders = page(MyOrderActivity.class).findViewById(R.id.lv_order_list);
		// Position 1, past the header, must hold the order just made; getView builds it with no
		// recycled view.
		View row = orders.getAdapter().getView(1, null, orders);
		assertEquals("订单号：" + orderSn, ((TextView) row.findViewById(R.id.tv_order_id)).getText().toString());
		assertEquals("未支付", ((TextView) row.findViewById(R.id.btn_order_is_pay)).getText().toString());
		assertEquals("有效期至：" + expiry, ((TextView) row.findViewById(R.id.tv_order_exp_date)).getText().toString());
	}

	@Test
	public void sendsUserWithoutSavedNumberToLogIn() {
		launch();
		// Tab 1 shows the login page when no number is saved.
		tab(1);
		page(LoginActivity.class);
	}

	@Test
	public void countStaysAtLeastZeroTypedCountSetsTotalEmptyFieldsAreRefused() {
		savedMobile("13900000002");
		launch();
		tab(1);
		page(CouponInfoActivity.class);
		// Two taps down from a count of 1 stop at 0 and do not go negative.
		tap(R.id.coupon_jian_btn);
		tap(R.id.coupon_jian_btn);
		assertEquals("0", text(R.id.coupon_num));
		assertEquals("0.00", text(R.id.coupon_total));
		type(R.id.coupon_num, "3");
		// A typed count sets the total as well, so 3 × 25.00 = 75.00; an empty field counts as 0
		// below.
		assertEquals("75.00", text(R.id.coupon_total));
		type(R.id.coupon_num, "");
		assertEquals("0.00", text(R.id.coupon_total));
		tap(R.id.purchase_confirm_btn);
		assertEquals("购买优惠券张数需要大于0!", toast());
		type(R.id.coupon_num, "1");
		type(R.id.coupon_mobile, "");
		tap(R.id.purchase_confirm_btn);
		assertEquals("手机号码不能为空!", toast());
		// Both refusals leave the user on the purchase page.
		assertTrue(page() instanceof CouponInfoActivity);
	}
}
