/*
 * Shows the order held in CouponInfoActivity.orderInfo on a confirmation page and sends the Back
 * key to CouponInfoActivity. onCreate binds the key listener and sets the title. onStart copies
 * each order field into its text view before calling the superclass, so the order must be set
 * before this page starts.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.OrderInfo;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;

/**
 * 确认订单：显示 PreviewOrder 返回的订单，返回键回到购买页面
 */
@Page(layoutId = R.layout.live_order_confirm)
public class OrderConfirmActivity extends BaseActivity {

	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;
	@ViewItem(itemId = R.id.order_id)
	protected TextView order_id = null;
	@ViewItem(itemId = R.id.goods_name)
	protected TextView goods_name = null;
	@ViewItem(itemId = R.id.coupon_price)
	protected TextView price = null;
	@ViewItem(itemId = R.id.order_num)
	protected TextView order_num = null;
	@ViewItem(itemId = R.id.order_gift)
	protected TextView order_gift = null;
	@ViewItem(itemId = R.id.order_total)
	protected TextView order_total = null;
	@ViewItem(itemId = R.id.user_mobile)
	protected TextView user_mobile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener replaces the default Back handling for this page.
		bindKeyDownListener(new BottomActivity.CustomKeyListener() {
			@Override
			public void onRetrunKeyDown(int keyCode, KeyEvent event) {
				// Back goes to the coupon page rather than to whatever page was shown before.
				switchToActivity(CouponInfoActivity.class);
			}
		});
		titleName.setText("确认订单");
	}

	@Override
	public void onStart() {
		// Read on every start rather than once in onCreate, so a page that is shown again displays
		// the latest order.
		OrderInfo orderInfo = CouponInfoActivity.orderInfo;
		order_id.setText(orderInfo.getOrderSn());
		goods_name.setText(orderInfo.getGoodsName());
		price.setText(orderInfo.getPriceStr());
		// Appending an empty string makes the count text; if the count is an int, setText(int)
		// would instead look it up as a string resource id.
		order_num.setText(orderInfo.getCount() + "");
		order_gift.setText(orderInfo.getGiftSubStr());
		order_total.setText(orderInfo.getPayAmountStr());
		user_mobile.setText(orderInfo.getUserMobile());
		super.onStart();
	}
}
