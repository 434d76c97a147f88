/*
 * Fills one row per order with the order number, expiry, purchase date with goods name, and a
 * payment label; rows have no expanded state, so the show and hide hooks do nothing.
 */
package com.cyvarix.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.OrderInfo;

public class MyOrderAdapter extends MyBaseAdapter<OrderInfo> {

	public MyOrderAdapter(Context context) {
		super(context);
	}

	@Override
	protected View initView() {
		return View.inflate(mContext, R.layout.live_my_order_list_item, null);
	}

	@Override
	protected void viewShow(ViewHolder vh, int position) {

	}

	@Override
	protected void viewHide(ViewHolder vh, int position) {

	}

	@Override
	protected void setViewInfo(ViewHolder vh, OrderInfo order, int position) {
		vh.findViewById(R.id.tv_order_id, TextView.class).setText(
				"订单号：" + order.getOrderSn());
		vh.findViewById(R.id.tv_order_exp_date, TextView.class).setText(
				"有效期至：" + order.getExpDate());
		vh.findViewById(R.id.tv_order_goods_name, TextView.class).setText(
				"于" + order.getCreateDate() + "购买" + order.getGoodsName());
		// The unpaid label is the default and is replaced only when isPay is true.
		String isPayed = "未支付";
		if (order.isPay()) {
			isPayed = "已支付";
		}
		vh.findViewById(R.id.btn_order_is_pay, Button.class).setText(isPayed);
	}

}
