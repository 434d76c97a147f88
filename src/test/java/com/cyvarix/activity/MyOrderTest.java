/*
 * Tests the order list on the More tab: the order of its rows, their text, each order's detail
 * page, and the hint when a number has no orders. A second order is added to the served data
 * before launch, so the list's sort can be seen against the service's own order.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;

import org.junit.Test;

import java.time.LocalDate;

public class MyOrderTest extends AppTestBase {

	private void openOrders(String mobile) {
		savedMobile(mobile);
		launch();
		tab(4);
		tap(R.id.seach_order);
		page(MyOrderActivity.class);
	}

	private static String row(ListView list, int position) {
		// Joins id, expiry, goods and paid state with bars, using a row built with no recycled
		// view.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_order_id)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_order_exp_date)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_order_goods_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.btn_order_is_pay)).getText();
	}

	private void tapRow(int position) {
		ListView list = view(R.id.lv_order_list);
		// Positions count the header at 0, so 1 is the first order.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		page(MyOrderInfoActivity.class);
	}

	@Test
	public void listsOrdersLatestExpiryFirstAndShowsDetail() throws Exception {
		// a newer, unpaid order of a shorter-lived coupon: listed first by the service, after the paid one here
		serviceData(data -> data + "\n[order]\nid = 1002\nsn = S1002\nmobile = 13800000000\ngoods = 13293543730049\n"
				+ "count = 1\npaid = 0\ncreated = -1\n");
		openOrders("13800000000");
		assertEquals("我的订单", text(R.id.titleName));
		ListView list = view(R.id.lv_order_list);
		LocalDate today = LocalDate.now();
		assertEquals(3, list.getAdapter().getCount()); // the pull-down header and two orders
		// The row expiring at today + 87 comes before the one at today + 29, because the list puts
		// the latest expiry first.
		assertEquals("订单号：202401010000001001|有效期至：" + today.plusDays(87) + "|于" + today.minusDays(3)
				+ "购买中杯拿铁咖啡券|已支付", row(list, 1));
		// The added order: created = -1 shows as bought one day ago, and its coupon expires at
		// today + 29.
		assertEquals("订单号：S1002|有效期至：" + today.plusDays(29) + "|于" + today.minusDays(1) + "购买现烤面包券|未支付", row(list, 2));

		tapRow(1);
		// The paid order has a count of 2 and a total of 46.00.
		assertEquals("202401010000001001|中杯拿铁咖啡券|13800000000|2|凭券在任一门店兑换中杯拿铁一杯。|46.00|已支付",
				text(R.id.order_id) + "|" + text(R.id.goods_name) + "|" + text(R.id.user_mobile) + "|" + text(R.id.order_num)
						+ "|" + text(R.id.order_exp_date) + "|" + text(R.id.order_total) + "|" + text(R.id.order_ispay));
		// The confirm button returns to the list, as back does.
		tap(R.id.user_confirm_btn);
		page(MyOrderActivity.class);
		tapRow(2);
		assertEquals("S1002|未支付", text(R.id.order_id) + "|" + text(R.id.order_ispay));
		back();
		page(MyOrderActivity.class);
		back();
		page(MoreMenuActivity.class);
	}

	@Test
	public void noOrdersShowsHint() {
		// This number has no orders in the served data.
		openOrders("13900000000");
		assertEquals("没有您的订单信息", dialogMessage());
		assertEquals("没有您的订单信息", text(R.id.order_no_list_hint));
		assertEquals(View.VISIBLE, view(R.id.order_no_list_hint).getVisibility());
	}
}
