/*
 * Shows one coupon taken from the static response and lets the user confirm its use. Another
 * screen must set response and deviceId before switching here. Confirming sends a UseVoucher
 * request with the shown barcode and deviceId. Both a successful request and the Back key switch
 * to screen index 0.
 */
package com.cyvarix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvarix.R;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.framework.Page;
import com.cyvarix.framework.ViewItem;
import com.cyvarix.utils.MyApplication;
import com.cyvarix.utils.XMLParse;

import java.text.SimpleDateFormat;
import java.util.Locale;

@Page(layoutId = R.layout.live_use_voucher)
public class UseVoucherActivity extends BaseActivity {
	
	/**
	 * One formatter is shared by all instances. It turns epoch milliseconds into a Chinese-style
	 * year-month-day string.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
	
	@ViewItem(itemId = R.id.use_coupon_id_right)
	protected TextView coupon_id = null;
	
	@ViewItem(itemId = R.id.use_coupon_name_right)
	protected TextView coupon_name = null;
	
	@ViewItem(itemId = R.id.use_coupon_start_date_right)
	protected TextView start_date = null;
	
	@ViewItem(itemId = R.id.use_coupon_end_date_right)
	protected TextView end_date = null;
	
	@ViewItem(itemId = R.id.use_coupon_type_right)
	protected TextView coupon_type = null;
	
	@ViewItem(itemId = R.id.discount_fee_line)
	protected LinearLayout discount_fee_line = null;
	
	@ViewItem(itemId = R.id.use_coupon_discount_fee_right)
	protected TextView discount_fee = null;
	
	@ViewItem(itemId = R.id.use_coupon_desc_right)
	protected TextView desc = null;
	
	@ViewItem(itemId = R.id.use_coupon_shop_name_right)
	protected TextView shop_name = null;
	
	@ViewItem(itemId = R.id.user_confirm_btn)
	protected Button confirm = null;
	
	@ViewItem(itemId = R.id.titleName)
	protected TextView titleName = null;
	
	/**
	 * Both fields are static, so they keep the values the caller stored. They are read again on
	 * every onStart.
	 */
	static ServiceResponse response = null;
	static String deviceId = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindKeyDownListener(new BottomActivity.CustomKeyListener() {
			@Override
			public void onRetrunKeyDown(int keyCode,KeyEvent event){
				returnList();
			}
		});
		titleName.setText("使用优惠券");
	}
	
	@Override
	public void onStart() {
		coupon_id.setText(XMLParse.getElementText(response, "barcode"));
		coupon_name.setText(XMLParse.getElementText(response, "name"));
		
		String startStr = XMLParse.getElementText(response, "startDate");
		// startDate and endDate are parsed as epoch milliseconds. For example, "0" formats as
		// 1970年01月01日 when the device time zone is UTC.
		start_date.setText(sdf.format(Long.parseLong(startStr)));
		
		String endStr = XMLParse.getElementText(response, "endDate");
		end_date.setText(sdf.format(Long.parseLong(endStr)));
		
		desc.setText(XMLParse.getElementText(response, "couponDesc"));
		
		String stringType = XMLParse.getElementText(response, "typeName");
		// When typeName is absent or blank, the type value is mapped to text through
		// MyApplication.typeToText instead.
		if (stringType == null || stringType.trim().equals("")) {//兼容没有typeName，只有type
			stringType = MyApplication
					.typeToText(XMLParse.getElementText(response, "type"));
		}
		
		shop_name.setText(XMLParse.getElementText(response, "shopName"));
		
		coupon_type.setText(stringType);

		// The listener is set in onStart, so each start replaces it rather than adding a second
		// one.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code sent is read back from coupon_id, which holds the barcode shown above.
				String xmlBody = "<assistCode>" + coupon_id.getText() + "</assistCode>";
				xmlBody += "<shopId>"+deviceId+"</shopId>";
				executeRequest("正在消费...", "UseVoucher", xmlBody, new ResponseProcessor(){
					@Override
					protected void onServiceSuccess(ServiceResponse response) {
						// After a successful use, the screen leaves the same way the Back key
						// does.
						switchToActivity(0);
					}
				});
			}
		});
		// super.onStart is called only after every field has been filled.
		super.onStart();
	}
	
	private void returnList() {
		switchToActivity(0);
	}
}
