/*
 * Walks through the number-change flow as a user: saves a number, opens tab 4, taps the change
 * button, then sends codes and confirms. One test covers refusing an unchanged number and a
 * successful change that moves coupons; the other covers a number already in use and a wrong code,
 * after which the resend countdown keeps running.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvarix.R;
import com.cyvarix.host.Host;
import com.cyvarix.utils.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChangeMobileTest extends AppTestBase {

	private void openChangeMobile(String saved) {
		LoginActivity.lastSendTime = -1; // a new process: no wait left from another test
		savedMobile(saved);
		launch();
		tab(4);
		tap(R.id.change_mobile);
		page(ChangeMobileActivity.class);
		// The page shows the saved number as the old one.
		assertEquals(saved, text(R.id.more_old_mobile));
	}

	@Test
	public void changesTheNumberWithTheTextedCode() {
		openChangeMobile("13800000000");
		type(R.id.user_mobile, "13800000000");
		tap(R.id.send_verify_code_btn);
		assertEquals("新旧手机号码不能一致!", toast());
		type(R.id.user_mobile, "13911112222");
		tap(R.id.send_verify_code_btn);
		assertEquals("验证码发送成功，请注意查收短信", toast());
		// server.lastSms returns the code sent to that number, so the test types the real code.
		type(R.id.verify_code, server.lastSms("13911112222"));
		tap(R.id.user_confirm_btn);
		page(MyCoffeeActivity.class);
		Host.settle();
		assertEquals("13911112222", MyApplication.getSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("mobile", null));
		// the old number's two coupons moved to the new one
		assertEquals(3, ((ListView) view(R.id.lv_noticelists)).getAdapter().getCount());
	}

	/** Type 1 refuses a number in use; a wrong code resumes the paused wait. */
	@Test
	public void refusesUsedNumberAndWrongCodeKeepsTheWait() {
		openChangeMobile("13912345678");
		type(R.id.user_mobile, "13800000000");
		tap(R.id.send_verify_code_btn);
		// The server's data treats 13800000000 as a number already in use.
		assertEquals("该手机号码已被使用", toast());
		type(R.id.user_mobile, "13922223333");
		tap(R.id.send_verify_code_btn);
		String code = server.lastSms("13922223333");
		// Picks a code that surely differs from the sent one: 000000, unless that is the one sent.
		type(R.id.verify_code, code.equals("000000") ? "111111" : "000000");
		tap(R.id.user_confirm_btn);
		assertEquals("验证码错误", toast());
		// After the failed confirm, the send button still shows the countdown text.
		String t = text(R.id.send_verify_code_btn);
		assertTrue(t, t.endsWith("秒后才能再次发送验证码"));
		// Waits until the countdown text changes, which shows the timer is still running.
		Host.waitFor(() -> !t.equals(text(R.id.send_verify_code_btn)));
		// The failed change leaves the app's current number as it was.
		assertEquals("13912345678", SplashActivity.USER_MOBILE);
	}
}
