/*
 * A list view with a pull-to-refresh header and loading of the next page at the end of the list.
 * Touch events drive a small state machine (idle, pull, release, refreshing) that sets the header
 * text and its top padding, and the owner ends a refresh with onRefreshComplete. Bottom loading is
 * triggered from childInvokeOnScroll, which the page must forward from its scroll listener, and no
 * new bottom load fires until onRefreshBottomComplete.
 */
package com.cyvarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、滑到底部自动加载下一页的列表。
 * 构造时加入一个表头行，所以列表的 position 比适配器下标大 1。
 */
public class MyListView extends ListView {
	/** 下拉超过此距离（像素）后松开即刷新 */
	private static final int REFRESH_DISTANCE = 80;

	/**
	 * While REFRESHING, touches no longer move the header until onRefreshComplete is called.
	 */
	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private TextView headerView;
	/** 表头完整显示时的上边距 */
	private int headerPad;
	/** 表头收起（高度为 0）时的上边距，为负数 */
	private int hiddenTop;
	private int state = IDLE;
	/** 本次手势是否从列表顶部开始记录 */
	private boolean tracking;
	/**
	 * The Y position where tracking began; the pull distance is measured from it.
	 */
	private float startY;

	private OnRefreshListener refreshListener;
	private OnRefreshBottomListener refreshBottomListener;
	/**
	 * Set when a bottom load fires, so the listener is not called again on every following scroll
	 * event.
	 */
	private boolean refreshingBottom;
	/** 还可以继续往下翻页 */
	private boolean scrollBottom = true;
	/** 上一页有数据 */
	private boolean dataNull = true;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRefreshBottomListener {
		void onRefreshBottom();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp converted to pixels, e.g. 24 at density 2.
		headerPad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		headerView.setPadding(0, headerPad, 0, headerPad);
		headerView.setText("下拉刷新");
		// Measured with unspecified specs to get its natural height before any layout.
		headerView.measure(0, 0);
		// A top padding that cancels the rest of the header's height, e.g. pad 24 and a measured
		// height of 100 give -76, and -76 plus 52 of text plus 24 of bottom padding makes the
		// header 0 tall.
		hiddenTop = headerPad - headerView.getMeasuredHeight();
		// Not selectable (false); as the first header it shifts list positions one above adapter
		// indexes.
		addHeaderView(headerView, null, false);
		setHeaderTop(hiddenTop);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonRefreshBottomListener(OnRefreshBottomListener listener) {
		refreshBottomListener = listener;
	}

	/** 下拉刷新结束，表头收起 */
	public void onRefreshComplete() {
		setState(IDLE, 0);
	}

	/** 底部加载结束，之后可再次触发 */
	public void onRefreshBottomComplete() {
		refreshingBottom = false;
	}

	public void setSrollBottom(boolean scrollBottom) {
		this.scrollBottom = scrollBottom;
	}

	public void setDataNull(boolean dataNull) {
		this.dataNull = dataNull;
	}

	/**
	 * 由页面的 OnScrollListener 转调：最后一行可见且允许翻页时，触发一次底部刷新。
	 */
	public void childInvokeOnScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible and the list holds more than its headers and footers,
		// e.g. 1 header and 10 rows: first 5 plus 6 visible reaches the total of 11, so it fires;
		// an empty list never does.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& scrollBottom && dataNull && refreshBottomListener != null
				&& !refreshingBottom) {
			refreshingBottom = true;
			refreshBottomListener.onRefreshBottom();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the gesture begins with the first row showing.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that scrolls back to the top starts tracking from that point.
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != REFRESHING) {
				float dy = ev.getY() - startY;
				// Moving back above the start point collapses the header.
				if (dy <= 0) {
					setState(IDLE, 0);
				} else {
					// E.g. a 100 px pull exceeds 80 and becomes RELEASE; 60 px stays PULL.
					setState(dy > REFRESH_DISTANCE ? RELEASE : PULL, dy);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so an interrupted pull does not leave the header open.
			if (tracking && state != REFRESHING) {
				if (state == RELEASE && refreshListener != null
						&& getFirstVisiblePosition() == 0) {
					setState(REFRESHING, 0);
					refreshListener.onRefresh();
				} else {
					setState(IDLE, 0);
				}
			}
			tracking = false;
			break;
		}
		// Always passes the event on, so normal list scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState, float pulled) {
		state = newState;
		switch (newState) {
		case IDLE:
			headerView.setText("下拉刷新");
			setHeaderTop(hiddenTop);
			break;
		case PULL:
		case RELEASE:
			// Top padding is capped at three times the pad, e.g. pad 24 and hiddenTop -76 with a
			// 300 px pull gives -76 + 150 = 74, which is cut to 72.
			headerView.setText(newState == PULL ? "下拉刷新" : "松开刷新");
			// 表头随手指露出，拉动距离的一半
			setHeaderTop(Math.min(hiddenTop + (int) (pulled / 2), headerPad * 3));
			break;
		case REFRESHING:
			headerView.setText("正在刷新...");
			// Full padding shows the header at its normal size while refreshing.
			setHeaderTop(headerPad);
			break;
		}
	}

	private void setHeaderTop(int top) {
		// The bottom padding stays fixed; only the top padding grows or hides the header.
		headerView.setPadding(0, top, 0, headerPad);
	}
}
