/*
 * Lists the user's orders using the paged-list base class, with order rows that do not expand.
 * fillData builds OrderInfo entries from parallel response arrays and sorts them by expiry date,
 * newest first. Tapping a row fetches that order's details into the same OrderInfo, hands it to
 * MyOrderInfoActivity through its static field and switches there. The back key leads to the
 * more-menu screen.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.activity.adapter.MyOrderAdapter;
import com.cyvarix.domain.OrderInfo;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.XMLParse;
import com.cyvarix.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

@Page(layoutId = R.layout.live_my_order)
public class MyOrderActivity extends MyListViewActivity<OrderInfo> {
    static ServiceResponse response = null;
    /**
     * Shared formatter that turns createtime into a yyyy-MM-dd string.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    @ViewItem(itemId = R.id.lv_order_list)
    protected MyListView mEntityListView;
    @ViewItem(itemId = R.id.order_no_list_hint)
    protected TextView mNoEntityHintView = null;
    @ViewItem(itemId = R.id.titleName)
    protected TextView titleName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindKeyDownListener(new BottomActivity.CustomKeyListener() {
            @Override
            public void onRetrunKeyDown(int keyCode, KeyEvent event) {
                switchToActivity(MoreMenuActivity.class);
            }
        });
        titleName.setText("我的订单");
        mEntityListView.setSelected(false);
    }

    @Override
    protected ServiceRequestInfo getRequestInfo() {
        // Only the mobile number is sent; the base class appends the page tag.
        StringBuffer xmlBody = new StringBuffer("<mobile>" + SplashActivity.USER_MOBILE + "</mobile>");
        return new ServiceRequestInfo("SearchOrder", xmlBody.toString(), "正在查询订单 请稍候...");
    }

    @Override
    protected MyBaseAdapter<OrderInfo> createBaseAdapter() {
        return new MyOrderAdapter(getParent());
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position minus one is the adapter index; the detail request is keyed by that order's id.
        final OrderInfo order = mEntityAdapter.getItem(position - 1);

        String xmlBody = "<orderId>" + order.getOrderId() + "</orderId>";
        executeRequest("正在获取订单信息", "OrderInfo", xmlBody, new ResponseProcessor() {
            @Override
            protected void onServiceSuccess(ServiceResponse response) {
                order.setOrderSn(XMLParse.getElementText(response, "ordersn"));
                order.setGoodsName(XMLParse.getElementText(response, "goodsname"));
                order.setUserMobile(XMLParse.getElementText(response, "mobile"));
                // parseInt and parseFloat throw NumberFormatException if count, giftAmount or
                // payAmount is missing or not numeric.
                order.setCount(Integer.parseInt(XMLParse.getElementText(response, "count")));
                order.setExpDate(XMLParse.getElementText(response, "date"));
                order.setGiftSub(Float.parseFloat(XMLParse.getElementText(response, "giftAmount")));
                order.setPayAmount(Float.parseFloat(XMLParse.getElementText(response, "payAmount")));
                order.setGoodsDesc(XMLParse.getElementText(response, "goodsDesc"));

                // The filled order is handed over through a static field, which
                // MyOrderInfoActivity reads in onStart.
                MyOrderInfoActivity.orderInfo = order;
                switchToActivity(MyOrderInfoActivity.class);
            }
        });
    }

    @Override
    protected void setItemVisiable(View view, int visiable) {
    }

    @Override
    protected MyListView setListView() {
        return mEntityListView;
    }

    @Override
    protected void hasEntity(boolean hasEntity) {
        if (hasEntity) {
            mNoEntityHintView.setVisibility(View.GONE);
        } else {
            // When there are no orders, the user gets both a dialog and the hint text.
            showDialog("提示", "没有您的订单信息");
            mNoEntityHintView.setVisibility(View.VISIBLE);
            mNoEntityHintView.setText("没有您的订单信息");
        }
    }

    @Override
    protected int fillData(final int pageNo, ServiceResponse response, final MyBaseAdapter<OrderInfo> adapter) {
        // Clearing first means each response replaces what is shown, including pages after the
        // first.
        adapter.clearEntity();
        String[] orderId = XMLParse.getElementTexts(response, "response.body.orders.order.orderId");
        String[] orderDate = XMLParse.getElementTexts(response, "response.body.orders.order.expiredate");
        String[] isPay = XMLParse.getElementTexts(response, "response.body.orders.order.isPay");
        String[] orderSn = XMLParse.getElementTexts(response, "response.body.orders.order.orderSn");
        String[] goodsName = XMLParse.getElementTexts(response, "response.body.orders.order.goodsName");
        String[] createDate = XMLParse.getElementTexts(response, "response.body.orders.order.createtime");

        // The row count comes from orderId, and the other arrays are indexed by the same i.
        int length = orderId.length;
        for (int i = 0; i < length; i++) {
            OrderInfo order = new OrderInfo();
            order.setOrderId(orderId[i]);
            order.setExpDate(orderDate[i]);
            order.setPay("0".equals(isPay[i]));
            order.setGoodsName(goodsName[i]);
            order.setOrderSn(orderSn[i]);
            // createtime is parsed as milliseconds since the epoch.
            order.setCreateDate(sdf.format(new Date(Long.parseLong(createDate[i]))));
            adapter.addEntity(order);
        }
        adapter.sort(new Comparator<OrderInfo>() {
            @Override
            public int compare(OrderInfo lhs, OrderInfo rhs) {
                // Arguments are swapped, so the order is descending by plain string comparison of
                // the expiry dates.
                return rhs.getExpDate().compareTo(lhs.getExpDate());
            }
        });
        mEntityListView.setDataNull(false);
        return length;
    }

    @Override
    protected void noMoreEntity() {
    }

    @Override
    protected void onServiceError(ServiceResponse response) {
        // Any service error shows a dialog plus the hint, replacing the server's own message.
        showDialog("提示", "网络连接错误");
        mNoEntityHintView.setVisibility(View.VISIBLE);
        mNoEntityHintView.setText("网络连接错误");
    }
}
