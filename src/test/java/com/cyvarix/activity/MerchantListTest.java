/*
 * Tests the merchant list reached from the More tab: rows of up to three merchants, recycled rows,
 * served icons, and the hint shown when the service has no merchants or cannot be reached. The
 * slot and row helpers turn one list row into a comma-joined line of names, with a dash for each
 * hidden place.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.host.Host;

import org.junit.Test;

public class MerchantListTest extends AppTestBase {

	private void openMerchants() {
		launch();
		tab(4);
		tap(R.id.list_merchant);
		page(MerchantListActivity.class);
		assertEquals("加盟品牌", text(R.id.titleName));
	}

	private static String slot(View row, int name, int icon) {
		TextView tv = row.findViewById(name);
		// A name and its icon must hide and show together; a mismatch fails here.
		assertEquals(tv.getVisibility(), row.findViewById(icon).getVisibility());
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "-";
	}

	private static String row(View row) {
		return slot(row, R.id.merchant_name_1, R.id.merchant_icon_1) + "," + slot(row, R.id.merchant_name_2, R.id.merchant_icon_2)
				+ "," + slot(row, R.id.merchant_name_3, R.id.merchant_icon_3);
	}

	@Test
	public void listsMerchantsThreeARowAndBackReturns() {
		openMerchants();
		ListView list = view(R.id.lv_merchant_list);
		// Four merchants at three a row fill two rows.
		assertEquals(2, list.getAdapter().getCount());
		final View first = list.getAdapter().getView(0, null, list);
		assertEquals("青石咖啡,麦田烘焙,山茶小馆", row(first));
		// a recycled row: the last one's empty places hide, and show again when reused for a full row
		assertEquals("橙子果汁,-,-", row(list.getAdapter().getView(1, first, list)));
		assertEquals("青石咖啡,麦田烘焙,山茶小馆", row(list.getAdapter().getView(0, first, list)));
		// Builds a fresh row on each check until the third icon holds the loaded picture, which is
		// 100 px wide.
		Host.waitFor(() -> {
			ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.merchant_icon_3);
			return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 100; // the served picture
		});
		assertEquals(View.GONE, view(R.id.merchant_no_list_hint).getVisibility());
		back();
		page(MoreMenuActivity.class);
	}

	@Test
	public void noMerchantsShowsHint() throws Exception {
		// Renaming the merchant section header leaves the service with no merchants.
		serviceData(data -> data.replace("[merchant]", "[gone]"));
		openMerchants();
		assertEquals("没有加盟品牌", dialogMessage());
		assertEquals("没有加盟品牌", text(R.id.merchant_no_list_hint));
		assertEquals(View.VISIBLE, view(R.id.merchant_no_list_hint).getVisibility());
	}

	@Test
	public void failureShowsTimeout() {
		launch();
		tab(4);
		// The server stops after the More tab opens but before the list is requested, so only the
		// list's request fails.
		server.stop();
		tap(R.id.list_merchant);
		page(MerchantListActivity.class);
		assertEquals("网络连接超时", dialogMessage());
		assertEquals("网络连接超时", text(R.id.merchant_no_list_hint));
	}
}
