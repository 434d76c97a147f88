/*
 * Lets a logged-in user replace the mobile number on record. The first button asks the VerifyCode
 * service to text a code to the new number, and the second sends the new number, the old number
 * and the code to the ChangeMobile service. The resend cooldown lives in LoginActivity's static
 * lastSendTime and buttonTask, so the countdown carries over between this page and the login page.
 * On success the new number goes to CommonUtil.putValueToSp under "mobile" and to
 * SplashActivity.USER_MOBILE, the soft keyboard is hidden, and the host switches to page 0.
 */
package com.cyvarix.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

@Page(layoutId = R.layout.live_change_mobile)
public class ChangeMobileActivity extends BaseActivity {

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

	@ViewItem(itemId = R.id.more_old_mobile)
	protected TextView moreOldMobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sendVeirfyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile = userMobile.getText().toString().trim();

				// Both handlers turn down an empty number, or one equal to the current
				// SplashActivity.USER_MOBILE after trimming, before any request is built.
				if (TextUtils.isEmpty(mobile)) {
					// 手机号码不能为空
					MyToast.showToast(ChangeMobileActivity.this, "新手机号码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else if (mobile.equals(SplashActivity.USER_MOBILE)) {
					MyToast.showToast(ChangeMobileActivity.this, "新旧手机号码不能一致!", Toast.LENGTH_SHORT);
					return;
				} else {
					// 发送短信验证码
					StringBuffer xmlBody = new StringBuffer(
							"<mobile>" + TextUtils.htmlEncode(mobile) + "</mobile><type>1</type>");

					executeRequest("正在发送验证码  请稍候...", "VerifyCode", xmlBody.toString(),
							new ResponseProcessor() {

								@Override
								public void onServiceSuccess(ServiceResponse response) {
									Message msg = new Message();
									msg.obj = "验证码发送成功，请注意查收短信";
									msg.what = Constant.HINT;
									getBottomActivity().handler.sendMessage(msg);
									// The send time is stamped before showWait is called, and
									// showWait needs it: while lastSendTime is still -1, showWait
									// leaves the button enabled and starts no countdown.
									LoginActivity.lastSendTime = System.currentTimeMillis();
									LoginActivity.showWait(sendVeirfyCode);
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
					MyToast.showToast(ChangeMobileActivity.this, "新手机号码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else if (mobile.equals(SplashActivity.USER_MOBILE)) {
					MyToast.showToast(ChangeMobileActivity.this, "新旧手机号码不能一致!", Toast.LENGTH_SHORT);
					return;
				} else if (TextUtils.isEmpty(code)) {
					// 验证码不能为空
					MyToast.showToast(ChangeMobileActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else {
					StringBuffer xmlBody = new StringBuffer("<newMobile>" + TextUtils.htmlEncode(mobile) + "</newMobile>");
					xmlBody.append("<oldMobile>");
					// When no number is on record yet, the new number is also sent as the old one.
					if (SplashActivity.hasUserMobile()) {
						xmlBody.append(TextUtils.htmlEncode(SplashActivity.USER_MOBILE));
					} else {
						xmlBody.append(TextUtils.htmlEncode(mobile));
					}
					xmlBody.append("</oldMobile>");
					xmlBody.append("<verify>").append(TextUtils.htmlEncode(code)).append("</verify>");

					// Stops the running countdown while the change request is open. onServiceError
					// starts it again if the change fails, and on success the page switches away
					// without restarting it.
					if (LoginActivity.buttonTask != null && !LoginActivity.buttonTask.isStop) {
						LoginActivity.buttonTask.pause();
					}

					executeRequest("正在更换手机号码 请稍候...", "ChangeMobile", xmlBody.toString(),
							new ResponseProcessor() {

								@Override
								public void onServiceSuccess(ServiceResponse response) {
									CommonUtil.putValueToSp("mobile", mobile);
									SplashActivity.USER_MOBILE = mobile;
									// 隐藏键盘
									InputMethodManager imm = (InputMethodManager) ChangeMobileActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getBottomActivity().getCurrentFocus()
											.getWindowToken(), 0);
									switchToActivity(0);
								}

								@Override
								protected void onServiceError(ServiceResponse response) {
									// isStop is true only for a paused task, such as the one
									// paused above. A fresh WaitButtonTask takes over the same
									// button because an AsyncTask instance can run only once. Its
									// loop works out the remaining seconds from lastSendTime, so
									// the countdown picks up where it stood.
									if (LoginActivity.buttonTask != null && LoginActivity.buttonTask.isStop) {
										LoginActivity.buttonTask = new LoginActivity.WaitButtonTask(
												LoginActivity.buttonTask.sendVeirfyCode);
										LoginActivity.buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
									}
									super.onServiceError(response);
								}

							});
				}

			}

		});

		// Shows the number on record as it was when the page was created.
		moreOldMobile.setText(SplashActivity.USER_MOBILE);

		titleName.setText("更换手机号码");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// Runs on each return to the page so the button shows the wait that is left. The rules are
		// in LoginActivity.showWait.
		LoginActivity.showWait(sendVeirfyCode);
		super.onResume();
	}
}
