/*
 * Tests logging in with a texted code: sending it, the countdown on the send button, refusals of
 * empty or wrong input, and which page each login leads to. Codes are read from the server's
 * record of the last message sent to the number.
 */
package com.cyvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvarix.R;
import com.cyvarix.host.Host;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	private static final String MOBILE = "13912345678";

	/**
	 * Parses the seconds from the send button's text, which must end in the countdown wording;
	 * "57秒后才能再次发送验证码" gives 57.
	 */
	private int secondsLeft() {
		String t = text(R.id.send_verify_code_btn);
		assertTrue(t, t.endsWith("秒后才能再次发送验证码"));
		return Integer.parseInt(t.substring(0, t.indexOf('秒')));
	}

	private void countsDown() {
		int s = secondsLeft();
		// Passes only once the count has dropped, which shows the countdown is running.
		Host.waitFor(() -> secondsLeft() < s);
	}

	private void sendCode() {
		type(R.id.user_mobile, MOBILE);
		tap(R.id.send_verify_code_btn);
		assertEquals("验证码发送成功，请注意查收短信", toast());
		assertFalse(view(R.id.send_verify_code_btn).isEnabled());
		// Just after sending, more than 50 seconds must remain.
		assertTrue(secondsLeft() > 50);
		countsDown();
	}

	@Test
	public void logsInWithTheTextedCodeAndKeepsTheNumber() {
		launch();
		tab(0);
		page(LoginActivity.class);
		sendCode();
		type(R.id.verify_code, server.lastSms(MOBILE));
		tap(R.id.user_confirm_btn);
		page(MyCoffeeActivity.class);
		// Relaunching checks that the number was kept: the static holds it, and tab 0 opens
		// without asking again.
		launch();
		assertEquals(MOBILE, SplashActivity.USER_MOBILE);
		tab(0);
		page(MyCoffeeActivity.class);
	}

	/** More -> 我的订单 asks for login too; empty fields and a wrong code are refused while the wait goes
	 * on; the tab that asked opens. */
	@Test
	public void refusesEmptyFieldsAndWrongCodeUntilTheWaitEnds() {
		launch();
		tab(4);
		tap(R.id.seach_order);
		page(LoginActivity.class);
		tab(1);
		page(LoginActivity.class);
		tap(R.id.send_verify_code_btn);
		assertEquals("手机号码不能为空!", toast());
		sendCode();
		tap(R.id.user_confirm_btn);
		assertEquals("验证码不能为空!", toast());
		String code = server.lastSms(MOBILE);
		// Picks whichever of two fixed codes differs from the texted one, so the typed code is
		// always wrong.
		type(R.id.verify_code, code.equals("000000") ? "111111" : "000000");
		tap(R.id.user_confirm_btn);
		assertEquals("验证码错误", toast());
		countsDown();
		// Back-dates the last send by 59 500 ms so the test need not sit through the whole
		// countdown before the button is enabled again.
		LoginActivity.lastSendTime = System.currentTimeMillis() - 59500;
		Host.waitFor(() -> view(R.id.send_verify_code_btn).isEnabled());
		assertEquals("点击获取手机验证码", text(R.id.send_verify_code_btn));
		type(R.id.verify_code, code);
		tap(R.id.user_confirm_btn);
		page(CouponInfoActivity.class);
	}
}
