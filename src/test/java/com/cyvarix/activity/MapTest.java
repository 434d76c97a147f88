package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyvarix.R;
import com.cyvarix.domain.Shop;
import com.cyvarix.host.Host;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class MapTest extends AppTestBase {

	/** A new process: the statics as at first start (it opens the list, which locates the device). */
	@Before
	public void freshStart() throws Exception {
		MapActivityBaidu.OLD_CENTER = MapActivityBaidu.NEW_CENTER = null;
		MapActivityBaidu.OLD_SIZE = 15;
		Field tab = BottomActivity.class.getDeclaredField("currShow");
		tab.setAccessible(true);
		tab.setInt(null, 2);
	}

	@Test
	public void marksNearbyShopsAndOpensTappedOne() {
		launch();
		tab(3);
		assertEquals("Key权限错误", toast());
		MapView map = view(R.id.smapView);
		assertEquals(31230400, map.getMapCenter().getLatitudeE6());
		assertEquals(5, markers(map).size());
		tapShop(map, new GeoPoint(31232000, 121476000));
		View bubble = map.getChildAt(0);
		assertEquals("青石咖啡 人民广场店", bubbleName(map));
		assertEquals("上海市黄浦区南京西路 101 号", ((TextView) bubble.findViewById(R.id.tv_shop_desc)).getText().toString());
		Host.waitFor(() -> bubble.findViewById(R.id.pb_icon_wait).getVisibility() == View.GONE);
		tap(bubble);
		page(ShopInfoActivity.class);
		assertEquals("青石咖啡 人民广场店", text(R.id.titleName));
		back();
		page(MapActivityBaidu.class);
		assertEquals(31232000, ((MapView) view(R.id.smapView)).getMapCenter().getLatitudeE6());
		tab(2); // the list searches around the map's center
		ListView list = view(R.id.lv_shoplist);
		assertEquals("人民广场店", ((Shop) list.getAdapter().getItem(1)).getShortName());
	}

	@Test
	public void bubbleShowsEachTappedShop() {
		launch();
		tab(3);
		final MapView map = view(R.id.smapView);
		Object first = markers(map).getItem(0);
		for (int i = 0; i < 2; i++) { // the zoom control's "-", bottom right: zoom 13 shows 淮海路店 and 静安寺店
			touch(map, map.getWidth() - 27, map.getHeight() - 27, map.getWidth() - 27, map.getHeight() - 27);
		}
		Host.waitFor(() -> markers(map).getItem(0) != first); // the zoom reloaded the shops
		GeoPoint huaihai = new GeoPoint(31225000, 121485000), jingan = new GeoPoint(31220000, 121450000);
		tapShop(map, huaihai);
		assertEquals("青石咖啡 淮海路店", bubbleName(map));
		tapShop(map, jingan);
		assertEquals("青石咖啡 静安寺店", bubbleName(map));
		// the bubble hides the tapped shop's marker only
		assertTrue(hasMarker(map, huaihai) && !hasMarker(map, jingan));
		tap(map.getChildAt(0));
		back();
		final MapView again = page(MapActivityBaidu.class).findViewById(R.id.smapView); // centered on 静安寺店
		Host.waitFor(() -> markers(again).size() == 5);
		tapShop(again, jingan);
		assertEquals("青石咖啡 静安寺店", bubbleName(again));
		assertEquals(4, markers(again).size());
	}

	@Test
	public void farDragReloadsAndNewFixMovesLocation() {
		launch();
		tab(3);
		final MapView map = view(R.id.smapView);
		GeoPoint square = new GeoPoint(31232000, 121476000);
		tapShop(map, square);
		// 300 px at zoom 15 is 0.0096 degrees on each axis: 五角场店 becomes one of the 5 nearest
		touch(map, 310, 30, 10, 330);
		Host.waitFor(() -> hasMarker(map, new GeoPoint(31280000, 121550000)));
		touch(map, 5, 5, 5, 5); // closes the bubble, which stayed over the reloaded markers
		tapShop(map, square);
		assertEquals("青石咖啡 人民广场店", bubbleName(map));
		// location follows the device again after the app was left and reopened
		Host.leaveAndReturn();
		Host.moveDevice(121.5, 31.25);
		Host.settle();
		assertEquals(31.25, ((MapActivityBaidu) page()).locData.latitude, 1e-9);
		assertEquals(121.5, ((MapActivityBaidu) page()).locData.longitude, 1e-9);
	}

	@Test
	public void noShopNearbyAndBackAsksBeforeExit() {
		Host.prepareDevice(116.40, 39.90);
		launch();
		tab(3);
		assertEquals("附近暂无店铺", dialogMessage());
		ok();
		back();
		assertEquals("确定要退出吗?", dialogMessage());
	}

	static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}

	private static boolean hasMarker(MapView map, GeoPoint p) {
		ItemizedOverlay<?> items = markers(map);
		for (int i = 0; i < items.size(); i++) {
			GeoPoint q = items.getItem(i).getPoint();
			if (q.getLatitudeE6() == p.getLatitudeE6() && q.getLongitudeE6() == p.getLongitudeE6()) {
				return true;
			}
		}
		return false;
	}

	private static String bubbleName(MapView map) {
		return ((TextView) map.getChildAt(0).findViewById(R.id.tv_shop_name)).getText().toString();
	}

	/** Taps just above the point, on its marker; the map shows the first slot upwards. */
	private static void tapShop(MapView map, GeoPoint p) {
		GeoPoint c = map.getMapCenter();
		int scale = 1 << (20 - map.getZoomLevel());
		float x = map.getWidth() / 2 + (p.getLongitudeE6() - c.getLongitudeE6()) / scale;
		float y = map.getHeight() / 2 - (p.getLatitudeE6() - c.getLatitudeE6()) / scale - 10;
		touch(map, x, y, x, y);
	}
}
