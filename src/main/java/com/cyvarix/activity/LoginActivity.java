/*
 * Logs a user in with a mobile number and SMS code, and owns the resend cooldown that
 * ChangeMobileActivity shares. Sending a code calls the VerifyCode service, stamps lastSendTime
 * and calls showWait. showWait disables the button and starts a WaitButtonTask that counts down 60
 * seconds on AsyncTask's thread pool. Logging in posts to the ChangeMobile service. On success the
 * number is stored, the cooldown is cleared, and the host switches to page 1 or 0 according to
 * source. Only one task is tracked, in buttonTask; showWait pauses it before a replacement is
 * made, and the paused task ends at its next loop check.
 */
package com.cyvarix.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.R;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.Constant;
import com.cyvarix.utils.MyToast;

/**
 * 登录界面
 * 
 */

@Page(layoutId = R.layout.live_login)
public class LoginActivity extends BaseActivity {

	/**
	 * Length of the resend cooldown, in seconds.
	 */
	private static final int SPEC_SECOND = 60;

	/** 上次发送验证码时间 */
	static long lastSendTime = -1;

	/**
	 * The countdown task both pages track. A paused task is replaced by a new instance, never run
	 * again.
	 */
	static WaitButtonTask buttonTask = null;

	/** 为 FROM_COUPON_LIST 时登录成功后切换到第 1 页，否则切换到第 0 页 */
	static int source = FROM_UNDIFINED;

	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;

	@ViewItem(itemId = R.id.user_mobile)
	protected EditText userMobile = null;

	@ViewItem(itemId = R.id.verify_code)
	protected EditText verifyCode = null;

	@ViewItem(itemId = R.id.send_verify_code_btn)
	protected Button sendVeirfyCode = null;

	@ViewItem(itemId = R.id.user_confirm_btn)
	protected Button confirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sendVeirfyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile = userMobile.getText().toString().trim();

				// Only an empty number is turned down here. ChangeMobileActivity also turns down
				// the number already on record.
				if (TextUtils.isEmpty(mobile)) {
					// 手机号码不能为空
					MyToast.showToast(LoginActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else {
					// 发送短信验证码
					StringBuffer xmlBody = new StringBuffer("<mobile>" + TextUtils.htmlEncode(mobile) + "</mobile><type>3</type>");

					executeRequest("正在发送验证码  请稍候...", "VerifyCode", xmlBody.toString(),
							new ResponseProcessor() {

								@Override
								public void onServiceSuccess(ServiceResponse response) {
									Message msg = new Message();
									msg.obj = "验证码发送成功，请注意查收短信";
									msg.what = Constant.HINT;
									getBottomActivity().handler.sendMessage(msg);
									LoginActivity.lastSendTime = System.currentTimeMillis();
									showWait(sendVeirfyCode);
								}

							});
				}

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String mobile = userMobile.getText().toString().trim();
				String code = verifyCode.getText().toString().trim();

				if (TextUtils.isEmpty(mobile)) {
					// 手机号码不能为空
					MyToast.showToast(LoginActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else if (TextUtils.isEmpty(code)) {
					// 验证码不能为空
					MyToast.showToast(LoginActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else {
					StringBuffer xmlBody = new StringBuffer("<newMobile>" + TextUtils.htmlEncode(mobile) + "</newMobile>");
					xmlBody.append("<oldMobile>");
					// Login goes through the ChangeMobile service. With no number on record, the
					// typed number is sent as both old and new.
					if (SplashActivity.hasUserMobile()) {
						xmlBody.append(TextUtils.htmlEncode(SplashActivity.USER_MOBILE));
					} else {
						xmlBody.append(TextUtils.htmlEncode(mobile));
					}
					xmlBody.append("</oldMobile>");
					xmlBody.append("<verify>").append(TextUtils.htmlEncode(code)).append("</verify>");

					executeRequest("正在登录  请稍候...", "ChangeMobile", xmlBody.toString(),
							new ResponseProcessor() {

								@Override
								public void onServiceSuccess(ServiceResponse response) {
									// Setting lastSendTime to -1 ends the cooldown, so a later
									// showWait does nothing. A running task is not paused here;
									// its loop finishes at the next check and re-enables the
									// button.
									LoginActivity.lastSendTime = -1;
									CommonUtil.putValueToSp("mobile", mobile);
									SplashActivity.USER_MOBILE = mobile;
									// 隐藏键盘
									InputMethodManager imm = (InputMethodManager) LoginActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getBottomActivity().getCurrentFocus()
											.getWindowToken(), 0);

									if (source == FROM_COUPON_LIST) {
										getBottomActivity().switchActivity(1);
									} else {
										getBottomActivity().switchActivity(0);
									}

								}

								@Override
								protected void onServiceError(ServiceResponse response) {
									super.onServiceError(response);
									// No pause comes before this request, so a new task is started
									// only if the stored task was already paused by showWait or
									// ChangeMobileActivity.
									if (LoginActivity.buttonTask != null && LoginActivity.buttonTask.isStop) {
										LoginActivity.buttonTask = new LoginActivity.WaitButtonTask(
												LoginActivity.buttonTask.sendVeirfyCode);
										LoginActivity.buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
									}
								}

							});
				}
			}

		});

		titleName.setText("登录");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		showWait(sendVeirfyCode);
		super.onResume();
	}

	/**
	 * 显示剩余等待时间
	 * 
	 * @param sendVeirfyCode
	 */
	public static void showWait(Button sendVeirfyCode) {
		// Stops any running countdown first, so that only the task made below updates the button.
		if (LoginActivity.buttonTask != null && !LoginActivity.buttonTask.isStop) {
			LoginActivity.buttonTask.pause();
		}

		if (LoginActivity.lastSendTime > 0) {
			// Worked example: a code sent 45 s ago gives delt 45, the button reads
			// "15秒后才能再次发送验证码", and a new task counts on. At 61 s delt is over 60, and the cooldown
			// is cleared without touching the button. Integer division drops up to 999 ms, so a
			// delt of exactly 60 still starts a task.
			long delt = (System.currentTimeMillis() - LoginActivity.lastSendTime) / 1000;
			if (delt > SPEC_SECOND) {
				LoginActivity.lastSendTime = -1;
			} else {
				sendVeirfyCode.setEnabled(false);
				sendVeirfyCode.setText((SPEC_SECOND - delt) + "秒后才能再次发送验证码");
				sendVeirfyCode.setBackgroundResource(R.drawable.dialogtextarea);
				sendVeirfyCode.setTextColor(Color.BLACK);

				LoginActivity.buttonTask = new WaitButtonTask(sendVeirfyCode);
				// On the pool: on the serial queue this minute-long wait held back every request.
				LoginActivity.buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
			}
		}
		
	}

	static class WaitButtonTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Set only by pause. The loop and onPostExecute read it, so a paused task leaves the
		 * button to whichever task replaces it.
		 */
		boolean isStop = false;
		Button sendVeirfyCode;

		WaitButtonTask(Button sendVeirfyCode) {
			this.sendVeirfyCode = sendVeirfyCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the remaining seconds that doInBackground publishes.
			sendVeirfyCode.setText(values[0] + "秒后才能再次发送验证码");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a task that ran to the end of the cooldown re-enables the button and clears
			// lastSendTime.
			if (!isStop) {
				LoginActivity.lastSendTime = -1;
				sendVeirfyCode.setEnabled(true);
				sendVeirfyCode.setText("点击获取手机验证码");
				sendVeirfyCode.setBackgroundResource(R.drawable.cof_but_red);
				sendVeirfyCode.setTextColor(Color.WHITE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int delt = 0;
			do {
				// The remaining time is worked out from lastSendTime on every pass instead of
				// counted down. A task started late, or after a restart, therefore shows the real
				// wait.
				delt = (int) ((System.currentTimeMillis() - LoginActivity.lastSendTime) / 1000);
				publishProgress(SPEC_SECOND - delt);

				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					Log.d("sendVeiryCode btn wait", e.getMessage(), e);
				}
			} while (delt < SPEC_SECOND && !isStop);

			// onPostExecute does not use this value; it only passes it on to super.
			return 1;
		}

		public void pause() {
			isStop = true;
		}

	}
}
