/*
 * Displays an about page inside the tab container: it sets the title text, passes the about_us_1
 * text through CommonUtil.toDBC, and sends the back key to MoreMenuActivity.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.CommonUtil;

//关于我们
@Page(layoutId=R.layout.live_about_us)
public class AboutUsActivity extends BaseActivity {
	
	@ViewItem(itemId=R.id.titleName)
	protected TextView titleName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first, because the base onCreate sets the layout and injects titleName, which
		// stays null until then.
		super.onCreate(savedInstanceState);
	
		titleName.setText("关于我们");
		
		TextView tv = (TextView)this.findViewById(R.id.about_us_1);
		tv.setText(CommonUtil.toDBC(tv.getText().toString()));
		
		bindKeyDownListener(new BottomActivity.CustomKeyListener() {

			@Override
			public void onRetrunKeyDown(int keyCode, KeyEvent event) {
				returnList();
			}

		});

	}
	
	private void returnList(){
		switchToActivity(MoreMenuActivity.class);
	}

}
