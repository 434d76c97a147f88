/*
 * Shows the splash layout and fades it in from 30% to full opacity over one second. After about
 * one second it opens BottomActivity and finishes itself. On create it also loads the saved mobile
 * number into a static field that hasUserMobile checks.
 */
package com.cyvarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.cyvarix.R;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.MyApplication;

/**
 * 开机加载页面
 */
public class SplashActivity extends Activity {

	public static String USER_MOBILE = null;
	
	protected LinearLayout ll_talWelcomepage;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getAppInstance().addActivity(this);
		setContentView(R.layout.live_splash);
		ll_talWelcomepage = (LinearLayout) findViewById(R.id.ll_talWelcomepage);
		
		//读取已保存的手机号
		USER_MOBILE = MyApplication.getSharedPreferences(this).getString("mobile", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1000);
		ll_talWelcomepage.startAnimation(aa);
		
		// The wait runs off the UI thread so the fade keeps playing, and its 1000 ms matches the
		// animation length.
		new AsyncTask<String, String, String>() {
			protected String doInBackground(String... param) {
				try {
					// An interrupt only ends the wait early, and the next screen still opens.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				final Intent intent = new Intent(SplashActivity.this, BottomActivity.class);
				startActivity(intent);
				// Finishing removes the splash, so Back from the next screen does not return here.
				finish();
				return "";
			}
		}.execute("");

	}
	
	public static boolean hasUserMobile(){
		return CommonUtil.isNotNull(USER_MOBILE);
	}
	
}
