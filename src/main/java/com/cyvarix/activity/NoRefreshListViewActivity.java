/*
 * Provides a base list screen that loads one response into an adapter, with no paging or refresh.
 * onCreate asks the subclass for its ListView and request description, and each onStart either
 * uses a locally supplied response or sends the described request. A success clears and refills
 * the adapter through the subclass's fillData, reports whether any entries exist, and installs a
 * click listener that expands one item's detail at a time before passing the click on to the
 * subclass.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.engine.ServiceResponse;

public abstract class NoRefreshListViewActivity<E> extends BaseActivity {
	protected MyBaseAdapter<E> mEntityAdapter;
	/**
	 * Adapter index of the item whose detail is expanded, or -1 when none is.
	 */
	private int mLastPosition = -1;// 标记当前
	private int count = 0;
	private ListView mEntityListView;
	private ServiceRequestInfo requestInfo;
	/**
	 * getClass() returns the concrete subclass, so log lines carry the subclass name.
	 */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * 设置ListView
	 */
	protected abstract ListView setListView();

	/**
	 * 设置BaseAdapter
	 */
	protected abstract MyBaseAdapter<E> createBaseAdapter();

	/**
	 * 填充转载数据到adapter
	 */
	protected abstract void fillData(ServiceResponse response,
			MyBaseAdapter<E> adapter);

	/**
	 * 获取服务器请求数据
	 */
	protected abstract ServiceRequestInfo getRequestInfo();

	/**
	 * 返回是否有实体类对象
	 */
	protected abstract void hasEntity(boolean hasEntity);

	/**
	 * 响应item点击事件
	 */
	protected abstract void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id);

	/**
	 * 设置item的显示方式
	 */
	protected abstract void setItemVisiable(View view, int visiable);

	/**
	 * 处理错误响应
	 */
	protected abstract void processResponseError(ServiceResponse response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEntityListView = setListView();
		requestInfo = getRequestInfo();
	}

	/**
	 * 如果有不填数据就要展示的，以下函数未重写返回真实对象，就会走请求网络的流程
	 */
	protected ServiceResponse getResposne() {
		return null;
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart() ");
		fillData();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

	/**
	 * 加载数据：无需请求时直接处理已有响应，否则发起网络请求
	 */
	private void fillData() {
		// The network is skipped only when the request type is null and getResposne returns an
		// object; in every other case a request is sent.
		if (requestInfo.requestType == null && getResposne() != null) {// 如果不用请求网络，初始化的时候就要有数据
			processResponseSuceesee(getResposne());
		} else {// 需要进行网络请求
			showProgressDialog(requestInfo.waitMessage);
			executeRequest(requestInfo.waitMessage, requestInfo.requestType,
					requestInfo.requestXML, new ResponseProcessor() {//执行网络请求
						@Override
						public void onServiceSuccess(ServiceResponse response) {
							processResponseSuceesee(response);
						}

						@Override
						protected void onServiceError(ServiceResponse response) {
							processResponseError(response);
						}
					});
		}
	}

	/**
	 * 处理服务器返回成功信息
	 */
	private void processResponseSuceesee(ServiceResponse response) {
		if (mEntityAdapter == null) {
			mEntityAdapter = createBaseAdapter();
			mEntityListView.setAdapter(mEntityAdapter);
		}
		// Entries are cleared before every fill, so each load replaces the list instead of
		// appending to it.
		mEntityAdapter.clearEntity();
		fillData(response, mEntityAdapter);
		mEntityAdapter.notifyDataSetChanged();
		count = mEntityAdapter.getCount();
		if (count == 0) {// 返回空对象
			hasEntity(false);
		} else {// 有对象
			hasEntity(true);
		}
		mEntityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 点击事件：切换被点击item的详情显示并选中该项
			 */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The listener's position is reduced by one to get the adapter index passed to
				// setVisible.
				setVisible(position - 1);
				mEntityListView.setSelection(position);
				NoRefreshListViewActivity.this.onItemClick(adapterView, view,
						position, id);
			}
		});
	}

	/**
	 * 隐藏其他item的详情，只显示被点击的item，同时记录最后一次点击的position
	 */
	private void setVisible(int position) {
		// Every item's detail is hidden first, so at most one stays visible. Example: tapping
		// index 2 shows it and stores 2; tapping index 2 again leaves all hidden and stores -1;
		// tapping index 4 afterwards shows 4 and stores 4.
		for (View v : mEntityAdapter.getItemViewList()) {
			setItemVisiable(v, View.GONE);
		}
		if (mLastPosition >= 0) {
			Log.d(TAG, "mLastPosition >= 0 " + mLastPosition);
			if (mLastPosition != position) {
				Log.d(TAG,
						"mLastPosition != position " + mLastPosition + " "
								+ position);
				setItemVisiable(mEntityAdapter.getItemView(position),
						View.VISIBLE);
				mLastPosition = position;
			} else {
				Log.d(TAG, "mLastPosition == position " + mLastPosition + " "
						+ position);
				mLastPosition = -1;
			}
		} else {// mLastPosition = -1
			Log.d(TAG, "mLastPosition = -1 " + mLastPosition + " " + position);
			setItemVisiable(mEntityAdapter.getItemView(position), View.VISIBLE);
			mLastPosition = position;
		}
		// The adapter receives the final index, where -1 means nothing is expanded.
		mEntityAdapter.setVisible(mLastPosition);
	}

}
