/*
 * Generic paged list screen: subclasses supply the request, the adapter, the parsing and the UI
 * reactions, and this class drives loading. Each start and each pull-down fetch page 1, while the
 * list's bottom-refresh callback fetches the next page. Each successful response is passed to the
 * subclass fillData, whose returned count decides between showing the list, the empty state or the
 * no-more message. Row clicks expand at most one row at a time, tracked by currentShow, and are
 * then passed on to the subclass.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.widget.MyListView;

import java.util.Collection;

public abstract class MyListViewActivity<E> extends BaseActivity {
    private MyListView mEntityListView;
    /**
     * Adapter index of the row currently expanded, or -1 when none is.
     */
    private int currentShow = -1;
    /**
     * Page number used by the next bottom refresh. Pull-down and each start reset it to 1.
     */
    private int pageSerial = 1;
    protected final String TAG = getClass().getSimpleName();
    private ServiceRequestInfo requestInfo;
    protected MyBaseAdapter<E> mEntityAdapter;

    private int _end_index; //最后一个单元格的位置索引
    private int _count_index; //底部刷新单元格的位置索引

    protected abstract MyBaseAdapter<E> createBaseAdapter();

    protected abstract ServiceRequestInfo getRequestInfo();

    protected abstract int fillData(final int pageNo, ServiceResponse response, final MyBaseAdapter<E> adapter);

    protected abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    protected abstract void onServiceError(ServiceResponse response);

    protected abstract void noMoreEntity();

    protected abstract void hasEntity(boolean b);

    protected abstract void setItemVisiable(View view, int visiable);

    protected abstract MyListView setListView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setListView must return a non-null view here, because listeners are attached to it
        // immediately.
        mEntityListView = setListView();
        mEntityListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down starts over: it resets paging to page 1, empties the adapter and
                // reloads without a progress dialog.
                mEntityListView.setSrollBottom(true);
                mEntityListView.setDataNull(true);
                pageSerial = 1;
                if (mEntityAdapter != null) {
                    mEntityAdapter.clearEntity();
                    mEntityAdapter.notifyDataSetChanged();
                }
                fillData(pageSerial, false);
            }
        });

        mEntityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                _end_index = firstVisibleItem + visibleItemCount - 1;
                _count_index = totalItemCount - 2;

                if (_end_index == _count_index) {
                    _end_index = _count_index;
                }

                // Forwards every scroll event to the list view's own handler, since this listener
                // takes over its scroll callback.
                mEntityListView.childInvokeOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // The request is captured once, so values it reads, such as the mobile number, are fixed
        // until the activity is created again.
        requestInfo = getRequestInfo();
    }

    protected String getPageTagString(int pageNo) {
        return "<pageNo>" + pageNo + "</pageNo>";
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() ");
        // Each return to the foreground reloads page 1 with a progress dialog, discarding any
        // later pages.
        pageSerial = 1;
        fillData(1, true);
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
     * The body is the subclass XML followed by the page tag; for example page 2 sends
     * "<mobile>…</mobile><pageNo>2</pageNo>" unless a subclass overrides getPageTagString.
     */
    private void fillData(final int pageNub, boolean isShowProgressDialog) {
        if (isShowProgressDialog) {
            showProgressDialog(requestInfo.waitMessage);
        }

        executeRequest(requestInfo.waitMessage, requestInfo.requestType, requestInfo.requestXML + getPageTagString(pageNub),
                new ResponseProcessor() {
                    @Override
                    public void onServiceSuccess(ServiceResponse response) {
                        // The adapter is created lazily on the first successful response and then
                        // reused.
                        if (mEntityAdapter == null) {
                            mEntityAdapter = createBaseAdapter();
                            mEntityListView.setAdapter(mEntityAdapter);
                        }

                        if (pageNub == 1) {
                            mEntityAdapter.clearEntity();
                        }

                        int newCount = fillData(pageNub, response, mEntityAdapter);

                        // An empty page 1 hides the list and shows the empty state, while an empty
                        // later page only reports there are no more entries; both stop further
                        // bottom loading.
                        if (newCount == 0) {
                            if (pageNub != 1) {
                                noMoreEntity();
                            } else {
                                hasEntity(false);
                                mEntityListView.setVisibility(View.GONE);
                            }
                            mEntityListView.setSrollBottom(false);
                            mEntityListView.setDataNull(false);
                        } else {
                            mEntityListView.setVisibility(View.VISIBLE);
                            hasEntity(true);
                        }

                        mEntityAdapter.notifyDataSetChanged();

                        // Both listeners are re-registered after every successful response, each
                        // replacing the previous one.
                        mEntityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Row toggling uses position minus one as the adapter index,
                                // before the subclass sees the raw position.
                                setVisible(position - 1);
                                mEntityListView.setSelection(position);
                                MyListViewActivity.this.onItemClick(parent, view, position, id);
                            }
                        });

                        mEntityListView.setonRefreshBottomListener(new MyListView.OnRefreshBottomListener() {
                            @Override
                            public void onRefreshBottom() {
                                // The page number is incremented before the request and is not
                                // rolled back if the request fails.
                                pageSerial++;
                                fillData(pageSerial, false);
                            }
                        });
                        mEntityListView.onRefreshComplete();
                        mEntityListView.onRefreshBottomComplete();
                    }

                    @Override
                    protected void onServiceError(ServiceResponse response) {
                        // Both refresh indicators are finished first so the list does not stay in
                        // a loading state. The list is then hidden before the subclass and the
                        // default handler run.
                        mEntityListView.onRefreshComplete();
                        mEntityListView.onRefreshBottomComplete();
                        mEntityListView.setVisibility(View.GONE);

                        MyListViewActivity.this.onServiceError(response);
                        super.onServiceError(response);
                    }
                }, isShowProgressDialog);
    }

    /**
     * Collapses every row, then toggles: clicking the expanded row collapses it, and clicking
     * another row expands it. For example, with currentShow 2, clicking index 2 gives -1 and
     * clicking index 4 gives 4. The final index is then passed to the adapter.
     */
    private void setVisible(int position) {
        Collection<View> list = mEntityAdapter.getItemViewList();
        for (View v : list) {
            setItemVisiable(v, View.GONE);
        }

        if (currentShow >= 0) {
            if (currentShow != position) {
                Log.d(TAG, "mLastPosition != position " + currentShow + " " + position);
                setItemVisiable(mEntityAdapter.getItemView(position), View.VISIBLE);
                currentShow = position;
            } else {
                currentShow = -1;
            }
        } else {
            setItemVisiable(mEntityAdapter.getItemView(position), View.VISIBLE);
            currentShow = position;
        }
        Log.d(TAG, "currentShow:" + currentShow);
        mEntityAdapter.setVisible(currentShow);
    }
}
