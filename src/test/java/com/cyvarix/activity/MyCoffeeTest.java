/*
 * Tests the coupons page on tab 0: listing a user's coupons, reloading on pull-down, expanding one
 * row's details at a time, the enlarged QR picture, and the hint for a user without coupons. The
 * helpers reach the coupon adapter inside the list's header wrapper and read rows from it, so
 * positions given to the list are one more than coupon indexes.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class MyCoffeeTest extends AppTestBase {

	@Test
	public void listsCouponsExpandsOneRowShowsQrAndReloadsOnPullDown() {
		savedMobile("13800000000");
		launch();
		tab(0);
		page(MyCoffeeActivity.class);
		assertEquals(2, coupons().getCount());
		// Coupons shown here expire 87 days from today.
		String end = LocalDate.now().plusDays(87).toString();
		assertEquals("中杯拿铁咖啡券", text(row(0), R.id.tv_coupon_name));
		assertEquals("编号：880000000001\n有效期至：" + end, text(row(0), R.id.tv_coupon_desc));
		assertEquals(end, text(row(0), R.id.btn_coupon_exp_date));
		assertEquals(View.GONE, row(0).findViewById(R.id.pb_icon_wait).getVisibility());
		Object before = coupons().getItem(0);
		long t = SystemClock.uptimeMillis();
		// A drag from y 5 to y 400, with all three events at the same time, pulls the list down.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 5 : 400, 0));
		}
		Host.settle();
		assertEquals(2, coupons().getCount());
		// The reload replaces the items, so the first item is a new object.
		assertNotSame(before, coupons().getItem(0));

		tapRow(0);
		assertEquals(View.VISIBLE, details(0));
		assertEquals("凭券在任一门店兑换中杯拿铁一杯。", text(row(0), R.id.tv_coffee_assist_code));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_coffee_qr_img).getVisibility());
		assertEquals(View.GONE, details(1));
		// Opening row 1 closes row 0, and tapping an open row closes it.
		tapRow(1);
		assertEquals(View.GONE, details(0));
		assertEquals(View.VISIBLE, details(1));
		tapRow(1);
		assertEquals(View.GONE, details(1));

		tapRow(0);
		tap(row(0).findViewById(R.id.iv_coffee_qr_img));
		// The enlarged QR picture shows in the latest dialog, and the first child of the dialog's
		// content is the image.
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		assertNotNull(((ImageView) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		big.dismiss();
	}

	@Test
	public void userWithoutCouponsIsToldSo() {
		savedMobile("13900000001");
		launch();
		tab(0);
		page(MyCoffeeActivity.class);
		assertEquals("您尚未购买优惠券", text(R.id.coupon_no_list_hint));
		assertEquals(View.VISIBLE, view(R.id.coupon_no_list_hint).getVisibility());
		// With no coupons, the list hides and the hint shows in its place.
		assertEquals(View.GONE, list().getVisibility());
	}

	private ListView list() {
		return view(R.id.lv_noticelists);
	}

	private MyBaseAdapter<?> coupons() {
		// The list's adapter wraps the coupon adapter to add its header.
		return (MyBaseAdapter<?>) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private View row(int i) {
		return coupons().getItemView(i);
	}

	private void tapRow(int i) {
		// Position i + 1 skips the header at position 0; the test settles before any visibility is
		// read.
		list().performItemClick(row(i), i + 1, i + 1);
		Host.settle();
	}

	private int details(int i) {
		return row(i).findViewById(R.id.ll_coffeeitem_details).getVisibility();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
