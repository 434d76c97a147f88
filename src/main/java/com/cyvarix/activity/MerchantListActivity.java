/*
 * Lists franchise merchants from the "MerchantList" service. It gives NoRefreshListViewActivity
 * the request (service name, empty body, progress text), the list view, the adapter and the
 * parsing step. fillData turns the parallel name, merchantId and pic arrays of the response into
 * Merchant entries, and hasEntity and processResponseError switch the screen between the list and
 * a hint text with a dialog.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.activity.adapter.MerchantListAdapter;
import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.domain.Merchant;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.XMLParse;

/**
 * 加盟品牌
 */
@Page(layoutId = R.layout.live_merchant_list)
public class MerchantListActivity extends
		NoRefreshListViewActivity<Merchant> {
	
	@ViewItem(itemId = R.id.lv_merchant_list)
	protected ListView mEntityListView;

	@ViewItem(itemId = R.id.merchant_no_list_hint)
	protected TextView mNoEntityHintView = null;

	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;
	
	/**
	 * getResposne hands the base class whatever this static holds; it starts as null.
	 */
	static ServiceResponse response = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleName.setText("加盟品牌");
		bindKeyDownListener(new BottomActivity.CustomKeyListener() {

			@Override
			public void onRetrunKeyDown(int keyCode, KeyEvent event) {
				// Back returns to the "more" menu this screen is opened from.
				switchToActivity(MoreMenuActivity.class);
			}
		});
	}

	@Override
	protected ServiceRequestInfo getRequestInfo() {
		return new ServiceRequestInfo("MerchantList","", "正在获取商家信息");
	}

	@Override
	protected ServiceResponse getResposne() {
		return response;
	}

	@Override
	protected MyBaseAdapter<Merchant> createBaseAdapter() {
		// The adapter is built with the parent activity as its context.
		return new MerchantListAdapter(getParent());
	}

	@Override
	protected void fillData(ServiceResponse response, MyBaseAdapter<Merchant> adapter) {
		String[] name = XMLParse.getElementTexts(response, "response.body.merchants.merchant.name");
		String[] merchantId = XMLParse.getElementTexts(response, "response.body.merchants.merchant.merchantId");
		String[] pic = XMLParse.getElementTexts(response, "response.body.merchants.merchant.pic");
		
		// The three arrays are read index for index, so the i-th name, id and pic must belong to
		// the same merchant; a pic or merchantId array shorter than name throws, and zero names
		// add nothing.
		for(int i=0,l=name.length;i<l;i++){
			Merchant m = new Merchant();
			m.setMerchantId(merchantId[i]);
			m.setName(name[i]);
			m.setPic(pic[i]);
			adapter.addEntity(m);
		}
	}

	@Override
	protected ListView setListView() {
		return mEntityListView;
	}

	@Override
	protected void setItemVisiable(View view, int visiable) {

	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void hasEntity(boolean hasEntity) {
		if (hasEntity) {
			// Entries exist, so the hint is hidden.
			mNoEntityHintView.setVisibility(View.GONE);
		} else {
			// With no entries, the user gets both a dialog and the hint text in place of the list.
			showDialog("提示", "没有加盟品牌");
			mNoEntityHintView.setVisibility(View.VISIBLE);
			mNoEntityHintView.setText("没有加盟品牌");
		}
	}

	@Override
	protected void processResponseError(ServiceResponse response) {
		// Every response error is reported as a network timeout, in a dialog and in the hint text.
		showDialog("提示", "网络连接超时");
		mNoEntityHintView.setVisibility(View.VISIBLE);
		mNoEntityHintView.setText("网络连接超时");
	}

}
