/*
 * Checks that OrderInfo.parseFromJson fills the plain fields and that the Str getters print two
 * decimals. The total is price times count: 2.5 × 3 gives 7.50.
 */
package com.cyvarix.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

	@Test
	public void jsonGivesOrderAndMalformedGivesNull() {
		OrderInfo o = OrderInfo.parseFromJson("{\"orderId\":\"9\",\"orderSn\":\"S1\",\"goodsName\":\"咖啡\","
				+ "\"userMobile\":\"13800000000\",\"count\":3,\"price\":2.5,\"giftSub\":1,\"payAmount\":6.5,\"pay\":true}");
		assertEquals("9|S1|咖啡|13800000000|3", o.getOrderId() + "|" + o.getOrderSn() + "|" + o.getGoodsName()
				+ "|" + o.getUserMobile() + "|" + o.getCount());
		assertEquals("2.50 7.50 1.00 6.50", o.getPriceStr() + " " + o.getTotalStr() + " " + o.getGiftSubStr()
				+ " " + o.getPayAmountStr());
		assertTrue(o.isPay());
		// Truncated JSON yields null rather than an exception.
		assertNull(OrderInfo.parseFromJson("{\"orderId\":"));
	}
}
