/*
 * Walks the coupon-use flow: on the coffee list a coupon row's QR image is long-pressed, a shop
 * code is typed into the dialog that asks for it, and the voucher page then shows the coupon and
 * shop. askShop, list and coupons all read the list view of the page now shown. coupons unwraps
 * the header adapter, so rows and counts are the app adapter's own. Each test saves a mobile
 * number and launches before opening tab 0.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyvarix.R;
import com.cyvarix.activity.adapter.MyBaseAdapter;
import com.cyvarix.host.Host;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class UseVoucherTest extends AppTestBase {
	/**
	 * Matches the way the voucher page writes dates, so expected start and end dates can be built
	 * from today.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

	@Test
	public void usesCouponAtShopOnce() {
		savedMobile("13800000000");
		launch();
		tab(0);
		page(MyCoffeeActivity.class);
		list().performItemClick(coupons().getItemView(0), 1, 1);
		Host.settle();
		askShop(0, "A001");
		page(UseVoucherActivity.class);
		assertEquals("880000000001", text(R.id.use_coupon_id_right));
		assertEquals("中杯拿铁咖啡券", text(R.id.use_coupon_name_right));
		// The coupon began three days ago and ends 87 days from today, so these expected values
		// follow the clock.
		assertEquals(LocalDate.now().minusDays(3).format(DAY), text(R.id.use_coupon_start_date_right));
		assertEquals(LocalDate.now().plusDays(87).format(DAY), text(R.id.use_coupon_end_date_right));
		assertEquals("凭券在任一门店兑换中杯拿铁一杯。", text(R.id.use_coupon_desc_right));
		assertEquals("兑换券", text(R.id.use_coupon_type_right));
		assertEquals("青石咖啡 人民广场店", text(R.id.use_coupon_shop_name_right));

		// a second tap before the first answer comes
		View confirm = view(R.id.user_confirm_btn);
		confirm.performClick();
		confirm.performClick();
		Host.settle();
		page(MyCoffeeActivity.class);
		// One success toast and one row left of the two listed show that the double tap used the
		// coupon once.
		assertEquals("优惠券已使用", toast());
		assertEquals(1, coupons().getCount());
	}

	@Test
	public void typeCodeNamesTypeBackReturnsAndBadShopCodesAreRefused() {
		savedMobile("13800000000");
		launch();
		tab(0);
		page(MyCoffeeActivity.class);
		askShop(1, "A002");
		page(UseVoucherActivity.class);
		assertEquals("折扣券", text(R.id.use_coupon_type_right));
		assertEquals("青石咖啡 淮海路店", text(R.id.use_coupon_shop_name_right));
		back();
		page(MyCoffeeActivity.class);

		// An empty code and an unknown code each get their own toast, and neither leaves the list
		// page or uses a coupon.
		askShop(1, "");
		assertEquals("请输入店铺消费昵称", toast());
		askShop(1, "Z999");
		assertEquals("店铺消费代码错误", toast());
		assertEquals(MyCoffeeActivity.class, page().getClass());
		assertEquals(2, coupons().getCount());
	}

	private void askShop(int row, String code) {
		// The row index counts the wrapped adapter's items, so row 0 is the first coupon whatever
		// headers the list has.
		coupons().getItemView(row).findViewById(R.id.iv_coffee_qr_img).performLongClick();
		AlertDialog ask = dialog();
		assertEquals("请输入店铺消费代码", shadowOf(ask).getTitle().toString());
		((EditText) shadowOf(ask).getView()).setText(code);
		ok();
	}

	private ListView list() {
		return view(R.id.lv_noticelists);
	}

	private MyBaseAdapter<?> coupons() {
		return (MyBaseAdapter<?>) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}
}
