package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.cyvarix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Location on but no fix: the nearby page waits for one, then asks the service without it. */
public class NoLocationFixTest extends AppTestBase {

	@Test
	public void nearbyPageTellsNoLocationAndShowsNoShop() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch(); // settles only once the progress dialog has closed
		page(NearShopActivity.class);
		assertTrue(ShadowToast.showedToast("没有获取到地址信息"));
		assertEquals("没有找到附近店铺", dialogMessage());
		assertEquals("没有找到附近店铺", text(R.id.shop_no_list_hint));
	}
}
