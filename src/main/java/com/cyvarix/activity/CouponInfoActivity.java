/*
 * Builds an order for one goods item with a fixed serial number. It loads the price and name from
 * the GoodsInfo service and lets the user set a count with the plus and minus buttons or by
 * typing. It then sends the mobile, serial number and count to the PreviewOrder service. Every
 * count change is written to the static orderInfo, and the total text is redrawn from it each
 * time. The PreviewOrder reply fills orderInfo before the switch to OrderConfirmActivity. onStart
 * resets the count to 1 on each visit.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.R;
import com.cyvarix.domain.OrderInfo;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.CommonUtil;
import com.cyvarix.utils.MyToast;
import com.cyvarix.utils.XMLParse;

/**
 * Order form for one fixed coupon item. orderInfo and source are static, so they persist across
 * instances of this page. FROM_SHOP_INFO makes the back key return to ShopInfoActivity; any other value
 * exits the application.
 */
@Page(layoutId = R.layout.live_coupon_info)
public class CouponInfoActivity extends BaseActivity {

	/**
	 * Shared by every instance of the page. Values set on one visit, such as the order id and
	 * serial, stay until a later reply overwrites them.
	 */
	static OrderInfo orderInfo = new OrderInfo();
	static int source = 0;

	@ViewItem(itemId = R.id.coupon_price)
	protected TextView price = null;

	@ViewItem(itemId = R.id.coupon_num)
	protected EditText num = null;

	@ViewItem(itemId = R.id.coupon_total)
	protected TextView total = null;

	@ViewItem(itemId = R.id.coupon_exp_date)
	protected TextView expDate = null;

	@ViewItem(itemId = R.id.coupon_mobile)
	protected EditText mobile = null;

	@ViewItem(itemId = R.id.coupon_jia_btn)
	protected ImageButton add = null;

	@ViewItem(itemId = R.id.coupon_jian_btn)
	protected ImageButton sub = null;

	@ViewItem(itemId = R.id.purchase_confirm_btn)
	protected Button confirm = null;

	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;

	@ViewItem(itemId = R.id.coupon_name)
	protected TextView couponName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orderInfo.setGoodsSn("13293543730032");
		executeRequest("正在获取优惠券信息  请稍候...", "GoodsInfo", "<goodssn>13293543730032</goodssn>",
				new ResponseProcessor() {

					@Override
					public void onServiceSuccess(ServiceResponse response) {
						String temp = XMLParse.getElementText(response, "price");

						// When CommonUtil.isNotNull rejects the price text, 0.01 is used in its
						// place.
						if (CommonUtil.isNotNull(temp)) {
							orderInfo.setPrice(Float.parseFloat(temp));
						} else {
							orderInfo.setPrice(0.01f);
						}
						orderInfo.setGoodsName(XMLParse.getElementText(response, "goodsname"));
						orderInfo.setExpDate(CommonUtil.addDays());
						orderInfo.setUserMobile(SplashActivity.USER_MOBILE);
						price.setText(orderInfo.getPriceStr());
						total.setText(orderInfo.getTotalStr());
						// Setting the text fires the TextWatcher below, which parses the value
						// back into orderInfo. The selection call then moves the cursor past the
						// digits.
						num.setText(orderInfo.getCount() + "");
						Selection.setSelection(num.getText(), num.getText().length());
						expDate.setText(orderInfo.getExpDate());
						mobile.setText(orderInfo.getUserMobile());
						couponName.setText(XMLParse.getElementText(response, "goodsname"));
					}

				});

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = orderInfo.getCount();
				count++;
				orderInfo.setCount(count);
				total.setText(orderInfo.getTotalStr());
				// setText re-enters afterTextChanged with the same value, so the count and total
				// are set a second time but stay the same.
				num.setText(count + "");
			}
		});

		sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = orderInfo.getCount();
				// The minus button floors the count at zero: 1 becomes 0, and 0 stays 0.
				if (count < 1) {
					count = 0;
				} else {
					count--;
				}
				orderInfo.setCount(count);
				total.setText(orderInfo.getTotalStr());
				num.setText(count + "");
			}
		});

		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = 0;
				String temp = num.getText().toString();

				// Empty text counts as 0, so clearing the field shows the total for zero items. A
				// negative parse result is clamped to 0 as well.
				if (temp == null || temp.equals("")) {
					count = 0;
				} else {
					count = Integer.parseInt(temp);
				}
				if (count < 0) {
					count = 0;
				}
				orderInfo.setCount(count);
				total.setText(orderInfo.getTotalStr());

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mobile.getText())) {
					MyToast.showToast(CouponInfoActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT);
					return;
				} else if (TextUtils.isEmpty(num.getText()) || orderInfo.getCount() <= 0) {
					MyToast.showToast(CouponInfoActivity.this, "购买优惠券张数需要大于0!", Toast.LENGTH_SHORT);
					return;
				} else {
					StringBuffer sb = new StringBuffer();
					// The mobile is escaped because it is typed text. The serial number and count
					// are fixed or numeric.
					sb.append("<mobile>").append(TextUtils.htmlEncode(mobile.getText().toString())).append("</mobile>");
					sb.append("<goodssn>13293543730032</goodssn><count>");
					sb.append(orderInfo.getCount()).append("</count>");

					executeRequest("正在获取订单信息  请稍候...", "PreviewOrder", sb.toString(),
							new ResponseProcessor() {

								@Override
								public void onServiceSuccess(ServiceResponse response) {
									// Each value comes straight from the PreviewOrder reply and
									// overwrites what GoodsInfo set earlier, including the name
									// and price.
									orderInfo.setGiftSub(Float.parseFloat(XMLParse.getElementText(response,
											"giftAmount")));
									orderInfo.setPayAmount(Float.parseFloat(XMLParse.getElementText(response,
											"payAmount")));
									orderInfo.setOrderId(XMLParse.getElementText(response, "orderId"));
									orderInfo.setOrderSn(XMLParse.getElementText(response, "orderSn"));
									orderInfo.setGoodsName(XMLParse.getElementText(response, "goodsName"));
									orderInfo.setPrice(Float.parseFloat(XMLParse.getElementText(response,
											"goodsprice")));
									closeProgressDialog();
									switchToActivity(OrderConfirmActivity.class);
								}

							});
				}

			}
		});

		titleName.setText("填写订单信息");
		this.bindKeyDownListener(new BottomActivity.CustomKeyListener() {

			@Override
			public void onRetrunKeyDown(int keyCode, KeyEvent event) {
				if (source == FROM_SHOP_INFO) {
					switchToActivity(ShopInfoActivity.class);
				} else {
					CommonUtil.exitApplication(CouponInfoActivity.this);
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the page starts, so a count left over from an earlier visit is replaced
		// by 1. Setting the text also fires the watcher, which writes 1 again.
		orderInfo.setCount(1);
		num.setText("1");
		total.setText(orderInfo.getTotalStr());
	}

	@Override
	protected void onResume() {
		// A user with no stored mobile is sent to LoginActivity. Otherwise the current number is
		// copied into orderInfo. The mobile field on screen is filled only when GoodsInfo replies.
		if (!SplashActivity.hasUserMobile()) {
			switchToActivity(LoginActivity.class);
		} else {
			orderInfo.setUserMobile(SplashActivity.USER_MOBILE);
		}

		super.onResume();
	}

}
