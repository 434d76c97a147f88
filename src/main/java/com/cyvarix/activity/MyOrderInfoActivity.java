/*
 * Displays one order handed over in the static orderInfo field by MyOrderActivity, filling the
 * text views in onStart. Both the back key and the confirm button switch back to the order list.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.OrderInfo;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;

@Page(layoutId = R.layout.live_my_order_info)
public class MyOrderInfoActivity extends BaseActivity {
    /**
     * Must be set before this activity starts, because onStart reads every field from it.
     */
    static OrderInfo orderInfo = null;

    @ViewItem(itemId = R.id.order_id)
    protected TextView order_id = null;
    @ViewItem(itemId = R.id.goods_name)
    protected TextView goods_name = null;
    @ViewItem(itemId = R.id.user_mobile)
    protected TextView user_mobile = null;
    @ViewItem(itemId = R.id.order_num)
    protected TextView order_num = null;
    /**
     * This field is bound to the order_exp_date view, which therefore shows the goods description.
     */
    @ViewItem(itemId = R.id.order_exp_date)
    protected TextView goods_desc = null;
    @ViewItem(itemId = R.id.order_total)
    protected TextView order_total = null;
    @ViewItem(itemId = R.id.order_ispay)
    protected TextView order_ispay = null;
    @ViewItem(itemId = R.id.user_confirm_btn)
    protected Button confirm = null;
    @ViewItem(itemId = R.id.titleName)
    protected TextView titleName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindKeyDownListener(new BottomActivity.CustomKeyListener() {
            @Override
            public void onRetrunKeyDown(int keyCode, KeyEvent event) {
                returnList();
            }
        });
        titleName.setText("订单信息");
    }

    @Override
    public void onStart() {
        // The views are refilled on every start, so they follow whatever order is currently in
        // orderInfo.
        order_id.setText(orderInfo.getOrderSn());
        goods_name.setText(orderInfo.getGoodsName());
        user_mobile.setText(orderInfo.getUserMobile());
        order_num.setText(orderInfo.getCount() + "");
        goods_desc.setText(orderInfo.getGoodsDesc());
        // Shows the pay amount as a string formatted by OrderInfo.
        order_total.setText(orderInfo.getPayAmountStr());
        order_ispay.setText(orderInfo.isPay() ? "已支付" : "未支付");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnList();
            }
        });
        super.onStart();
    }

    /**
     * Goes back to the order list, which reloads page 1 in its onStart.
     */
    private void returnList() {
        switchToActivity(MyOrderActivity.class);
    }
}
