/*
 * Shows a paged list of shops near a location, fetched from the "MapStoreList" service. On start
 * it triggers locating, clears the shared shop list and requests page 1. If location is still
 * being acquired, fillData first waits and retries itself. Each successful page is appended to the
 * static shopList, which backs a single NearShopAdapter; pull-to-refresh restarts from page 1,
 * reaching the bottom requests the next page, and tapping a row stores the chosen shop and opens
 * ShopInfoActivity.
 */
package com.cyvarix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.R;
import com.cyvarix.activity.adapter.NearShopAdapter;
import com.cyvarix.domain.Shop;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.MyApplication;
import com.cyvarix.utils.MyToast;
import com.cyvarix.widget.MyListView;

import java.util.ArrayList;

@Page(layoutId = R.layout.live_near_shop)
public class NearShopActivity extends BaseActivity {
	private static final String TAG = NearShopActivity.class.getSimpleName();
	/**
	 * Static, so the list outlives this activity instance; onStart clears it, each successful page
	 * appends to it, and the adapter is built over this same list.
	 */
	private final static ArrayList<Shop> shopList = new ArrayList<Shop>(20);
	static Shop shop = new Shop(); // 传递到下一个界面的实体
	@ViewItem(itemId = R.id.lv_shoplist)
	protected MyListView lv_shoplist;
	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;
	@ViewItem(itemId = R.id.shop_no_list_hint)
	protected TextView shop_no_list_hint = null;
	/**
	 * Number of the last requested page; reset to 1 on start and on pull-to-refresh, and
	 * pre-incremented by the bottom-refresh listener.
	 */
	private int pageSerial = 1;
	private int _end_index;
	private int _count_index;
	private NearShopAdapter shopAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv_shoplist.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Turns the list's bottom-loading flags back on, since an empty page turns them
				// off, then reloads page 1 without a progress dialog.
				lv_shoplist.setSrollBottom(true);
				lv_shoplist.setDataNull(true);
				pageSerial = 1;
				if(shopAdapter != null){
					shopAdapter.clearEntity();
					shopAdapter.notifyDataSetChanged();
				}
				fillData(pageSerial, false);
			}
		});
		lv_shoplist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_end_index = firstVisibleItem + visibleItemCount - 1;
				_count_index = totalItemCount - 2;
				if (_end_index == _count_index) {
					_end_index = _count_index;
				}
				lv_shoplist.childInvokeOnScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		titleName.setText("附近店铺列表");
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "onStart() ");
		MyApplication.getAppInstance().startLocate();
		// Emptying the shared list before the first request keeps shops from an earlier visit out
		// of the new results.
		shopList.clear();
		if (shopAdapter != null) {
			shopAdapter.notifyDataSetChanged();
		}
		pageSerial = 1;
		fillData(1, true);
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static final int MAX_TRY_COUNT = 10;
	/**
	 * Static counter shared by all calls; it is reset to zero whenever a request is actually sent,
	 * so each load gets its own budget of waits.
	 */
	private static int try_count = 0;

	private void fillData(final int pageNub, final boolean isShowProgressDialog) {
		if (isShowProgressDialog) {
			showProgressDialog("正在获取店铺信息");
		}
		// Waits only while no fix exists and locating is still running; after MAX_TRY_COUNT (10)
		// waits of 500 ms the request is sent with whatever location is available.
		if (!MyApplication.isHasLoc() && MyApplication.isLocationing()
				&& try_count < MAX_TRY_COUNT) {// 如果没有获取到经纬度,延迟5s
			Log.d(TAG, "wait for location service");
			try_count++;
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {
						// After 500 ms the whole method runs again, on the main thread, with the
						// same page and dialog flag.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					fillData(pageNub, isShowProgressDialog);
				}
			}.execute("");
		} else {
			final StringBuilder xmlBody = new StringBuilder();
			try_count = 0;
			// A map center, when set, takes precedence over the device location; its E6 integer
			// coordinates divided by 1E6 give degrees, so 116397000 becomes 116.397.
			if (MapActivityBaidu.OLD_CENTER != null) {
				xmlBody.append("<longitude>")
						.append(MapActivityBaidu.OLD_CENTER.getLongitudeE6()
								/ (1E6)).append("</longitude>")
						.append("<latitude>")
						.append(MapActivityBaidu.OLD_CENTER.getLatitudeE6()
								/ (1E6)).append("</latitude>")
						.append("<pageNo>").append(pageNub).append("</pageNo>");
			} else {
				String[] currLoc = MyApplication.getLocation(NearShopActivity.this);
				// A "-1" coordinate only triggers a toast; the request is still sent with those
				// values.
				if ("-1".equals(currLoc[0]) || "-1".equals(currLoc[1])) {
					MyToast.showToast(this, "没有获取到地址信息", Toast.LENGTH_SHORT);
				}
				xmlBody.append("<longitude>").append(currLoc[0])
						.append("</longitude>").append("<latitude>")
						.append(currLoc[1]).append("</latitude>")
						.append("<pageNo>").append(pageNub).append("</pageNo>");
			}
			executeRequest("正在获取店铺信息", "MapStoreList", xmlBody.toString(),
					new ResponseProcessor() {
						@Override
						public void onServiceSuccess(ServiceResponse response) {
							ArrayList<Shop> newShops = new ArrayList<Shop>();
							Shop.parseXML(response.getContent(), newShops);
							int newCount = newShops.size();
							// An empty page turns off bottom loading; on page 1 the list is
							// replaced by the hint text, while later pages only report that
							// nothing more exists.
							if (newCount == 0) {
								lv_shoplist.setSrollBottom(false);
								lv_shoplist.setDataNull(false);
								if (pageNub == 1) {
									showDialog("提示", "没有找到附近店铺");
									lv_shoplist.setVisibility(View.GONE);
									shop_no_list_hint.setVisibility(View.VISIBLE);
									shop_no_list_hint.setText("没有找到附近店铺");
								} else {
									showDialog("提示", "没有更多店铺了");
								}
							}else{
								// A non-empty first page clears the adapter's entries before the
								// new shops are appended.
								if (pageNub == 1) {
									if (shopAdapter != null) {
										shopAdapter.clearEntity();
									}
								}
								shop_no_list_hint.setVisibility(View.GONE);
								lv_shoplist.setVisibility(View.VISIBLE);
							}
							shopList.addAll(newShops);
							// Built once over shopList itself, so later pages only need a change
							// notification.
							if (shopAdapter == null) {
								shopAdapter = new NearShopAdapter(shopList,
										getParent(),lv_shoplist);
								lv_shoplist.setAdapter(shopAdapter);
							} else {
								shopAdapter.notifyDataSetChanged();
							}
							lv_shoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The clicked position is reduced by one before
											// indexing shopList, so list position 1 selects the
											// first shop.
											shop = shopList.get(position-1);
											ShopInfoActivity.source = FROM_SHOP_LIST;
											switchToActivity(ShopInfoActivity.class);
										}
								});
							lv_shoplist
									.setonRefreshBottomListener(new MyListView.OnRefreshBottomListener() {
										@Override
										public void onRefreshBottom() {
											// The pre-increment means the first bottom refresh
											// after page 1 asks for page 2.
											fillData(++pageSerial, false);
										}
									});
							lv_shoplist.onRefreshComplete();
							lv_shoplist.onRefreshBottomComplete();
						}

						@Override
						protected void onServiceError(ServiceResponse response) {
							// Both refresh states are ended on error as on success, so the loading
							// indicators stop before the service's description is shown in the
							// hint view.
							lv_shoplist.onRefreshComplete();
							lv_shoplist.onRefreshBottomComplete();
							lv_shoplist.setVisibility(View.GONE);
							shop_no_list_hint.setVisibility(View.VISIBLE);
							shop_no_list_hint.setText(response.getDesc_result());
							super.onServiceError(response);
						}
					}, isShowProgressDialog);
		}
	}
}
