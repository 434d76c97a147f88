/*
 * Builds the "more" menu screen from annotations: @ViewItem fields name layout views, and
 * @ListenerAdapter either names a page to forward to or sets useDefault. Each useDefault button
 * has a method below annotated with the same itemId, which handles that button's click.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.framework.ListenerAdapter;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.CommonUtil;

/**
 * 更多菜单Activity
 */
@Page(layoutId = R.layout.live_more_menu)
public class MoreMenuActivity extends BaseActivity {

	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName;

	@ListenerAdapter(forwardPage = AboutUsActivity.class)
	@ViewItem(itemId = R.id.about_us)
	protected Button about_us;

	@ListenerAdapter(forwardPage = ChangeMobileActivity.class)
	@ViewItem(itemId = R.id.change_mobile)
	protected Button change_mobile;

	@ListenerAdapter(useDefault = true)
	@ViewItem(itemId = R.id.seach_order)
	protected Button seach_order;

	@ListenerAdapter(forwardPage = MerchantListActivity.class)
	@ViewItem(itemId = R.id.list_merchant)
	protected Button list_merchant;

	@ListenerAdapter(useDefault = true)
	@ViewItem(itemId = R.id.check_update)
	protected Button check_update;

	@ListenerAdapter(useDefault = true)
	@ViewItem(itemId = R.id.quit)
	protected Button quit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleName.setText("更多");
	}

	@ListenerAdapter(itemId = R.id.seach_order)
	public void searchOrder(View v) {
		// A null or empty mobile number sends the user to login first; otherwise their orders
		// open.
		if (SplashActivity.USER_MOBILE == null
				|| "".equals(SplashActivity.USER_MOBILE)) {
			switchToActivity(LoginActivity.class);
		} else {
			switchToActivity(MyOrderActivity.class);
		}
	}

	@ListenerAdapter(itemId = R.id.quit)
	public void quit(View v) {
		// Exits the whole application from this menu.
		CommonUtil.exitApplication(this);
	}
	
	@ListenerAdapter(itemId = R.id.check_update)
	public void checkUpdate(View v) {
		// Asks the hosting BottomActivity to run its version check.
		getBottomActivity().checkVersion(true);
	}

}
