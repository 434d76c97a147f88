/*
 * Shows the signed-in user's coupons as an expandable list on top of the generic paged-list
 * activity, which sends the request, calls fillData with each response and toggles rows on click.
 * fillData builds one MyCoffee per index from parallel arrays read out of the response. It then
 * replaces the adapter contents with them. A row click expands it through the base class and asks
 * the adapter to load that coupon's detail image. validateVoucher sends a coupon's assist code and
 * hands the reply to UseVoucherActivity through its static fields before switching there.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.R;
import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.activity.adapter.MyCoffeeAdapter;
import com.cyvarix.domain.MyCoffee;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.MyToast;
import com.cyvarix.utils.XMLParse;
import com.cyvarix.widget.MyListView;

import java.util.LinkedList;
import java.util.List;

@Page(layoutId = R.layout.live_my_coffee)
public class MyCoffeeActivity extends MyListViewActivity<MyCoffee> {
    @ViewItem(itemId = R.id.lv_noticelists)
    protected MyListView mEntityListView;
    @ViewItem(itemId = R.id.coupon_no_list_hint)
    protected TextView mNoEntityHintView = null;
    @ViewItem(itemId = R.id.titleName)
    protected TextView titleName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleName.setText("我的优惠券");
    }

    @Override
    protected void onResume() {
        // Redirects to login when no mobile number is stored, but still lets the base class
        // resume.
        if (!SplashActivity.hasUserMobile()) {
            switchToActivity(LoginActivity.class);
        }
        super.onResume();
    }

    @Override
    protected ServiceRequestInfo getRequestInfo() {
        // The body carries only the mobile number, and getPageTagString below adds nothing, so
        // page 1 and every bottom refresh send the same body.
        String xmlBody = "<mobile>" + SplashActivity.USER_MOBILE + "</mobile>";
        return new ServiceRequestInfo("UserCoupon", xmlBody, "正在获取优惠券信息");
    }

    @Override
    protected String getPageTagString(int pageNo) {
        // Overrides the base "<pageNo>n</pageNo>" suffix with nothing, so the server receives no
        // page number.
        return "";
    }

    @Override
    protected MyBaseAdapter<MyCoffee> createBaseAdapter() {
        // Passes this activity to the adapter as well as the parent context.
        return new MyCoffeeAdapter(getParent(), this);
    }

    @Override
    protected int fillData(int pageNo, ServiceResponse response, MyBaseAdapter<MyCoffee> adapter) {
        String[] resendId = XMLParse.getElementTexts(response, "response.body.add.resend.resendId");
        String[] expDate = XMLParse.getElementTexts(response, "response.body.add.resend.expiredate");
        String[] goodsName = XMLParse.getElementTexts(response, "response.body.add.resend.goodsname");
        String[] goodsDesc = XMLParse.getElementTexts(response, "response.body.add.resend.goodsdesc");
        String[] goodsPic = XMLParse.getElementTexts(response, "response.body.add.resend.goodspic");
        String[] assistPic = XMLParse.getElementTexts(response, "response.body.add.resend.assistpic");
        String[] assistCode = XMLParse.getElementTexts(response, "response.body.add.resend.assistcode");
        // The count is the shorter of the resendId and assistPic arrays; for example 3 ids and 2
        // assist pictures give 2 coupons. The other five arrays are indexed by the same i and must
        // hold at least that many entries.
        int length = Math.min(resendId.length, assistPic.length);
        List<MyCoffee> newList = new LinkedList<>();
        // Each response replaces the whole list rather than appending, because every page request
        // returns the same data.
        adapter.clearEntity();
        for (int i = 0; i < length; i++) {
            MyCoffee coffee = new MyCoffee();
            coffee.setResendId(resendId[i]);
            coffee.setExpDate(expDate[i]);
            coffee.setGoodsName(goodsName[i]);
            coffee.setGoodsDesc(goodsDesc[i]);
            coffee.setGoodsPic(goodsPic[i]);
            coffee.setAssistPic(assistPic[i]);
            coffee.setAssistCode(assistCode[i]);
            newList.add(coffee);
        }
        // Clears the data-null flag that pull-down refresh sets to true before reloading.
        mEntityListView.setDataNull(false);
        adapter.addEntitys(newList);
        // The base class treats 0 as "no coupons" on page 1 and as "no more coupons" on later
        // pages.
        return length;
    }

    /**
     * Position minus one is the adapter index, matching the offset the base class uses in
     * setVisible before calling this.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MyCoffeeAdapter) mEntityAdapter).loadDetailImage(position - 1);
    }

    @Override
    protected void setItemVisiable(View view, int visible) {
        // Ignores rows the adapter has not created yet, and changes only RelativeLayout rows.
        if (view == null) {
            return;
        }
        if (view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            // GONE shows the collapsed look (time1, closed arrow, grey background); any other
            // value shows the expanded look.
            layout.findViewById(R.id.ll_coffeeitem_details).setVisibility(visible);
            // 设置背景
            layout.findViewById(R.id.btn_coupon_exp_date).setBackgroundResource(visible == View.GONE ? R.drawable.cof_time1 : R.drawable.cof_time2);
            layout.findViewById(R.id.btn_arrow).setBackgroundResource(visible == View.GONE ? R.drawable.cof_arrow_close : R.drawable.cof_arrow_open);
            layout.findViewById(R.id.rl_coupon_content).setBackgroundColor(visible == View.GONE ? 0xfff2f5f5 : 0xffe0f1fa);
        }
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
            mNoEntityHintView.setVisibility(View.VISIBLE);
            mNoEntityHintView.setText("您尚未购买优惠券");
        }
    }

    @Override
    protected void onServiceError(ServiceResponse response) {
        mNoEntityHintView.setVisibility(View.VISIBLE);
        mNoEntityHintView.setText(response.getDesc_result());
    }

    @Override
    protected void noMoreEntity() {
        MyToast.showToast(this, "没有更多优惠券", Toast.LENGTH_SHORT);
    }

    /**
     * deviceId is sent as shopId. On success the response and deviceId are stored in
     * UseVoucherActivity's static fields, and this must happen before switching because that
     * screen reads them from there.
     */
    public void validateVoucher(String assistCode, final String deviceId) {
        String xmlBody = "<assistCode>" + assistCode + "</assistCode>";
        xmlBody += "<shopId>" + deviceId + "</shopId>";
        executeRequest("正在获取消费信息...", "ValidateVoucher", xmlBody, new ResponseProcessor() {
            @Override
            protected void onServiceSuccess(ServiceResponse response) {
                UseVoucherActivity.response = response;
                UseVoucherActivity.deviceId = deviceId;
                switchToActivity(UseVoucherActivity.class);
            }
        });
    }
}
