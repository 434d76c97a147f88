package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.domain.Shop;

import org.junit.Test;

public class NearShopTest extends AppTestBase {

	@Test
	public void listsServedShopsNearestFirst() {
		launch();
		page(NearShopActivity.class);
		ListView list = view(R.id.lv_shoplist);
		assertTrue(list.getAdapter().getCount() > 5);
		int last = -1;
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			int distance = Integer.parseInt(((Shop) list.getAdapter().getItem(i)).getDistances());
			assertTrue(distance >= last);
			last = distance;
		}
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("人民广场店", ((TextView) row.findViewById(R.id.tv_shop_name)).getText());
		assertEquals("282米", ((TextView) row.findViewById(R.id.btn_shop_exp_date)).getText());
	}
}
