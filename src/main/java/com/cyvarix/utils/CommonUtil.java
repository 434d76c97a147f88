/*
 * Static helpers for string checks, full-width to half-width conversion, saving a preference, the
 * last valid day of a bought coupon, and leaving the app, optionally after a confirmation dialog.
 */
package com.cyvarix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonUtil {

	/** 购买的优惠券有效天数 */
	private static final int VALID_DAYS = 90;

	public static boolean isNotNull(String str) {
		// Whitespace-only strings count as empty, because trim runs before the length check.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 全角转半角
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Full-width ASCII forms sit 0xFEE0 above their ASCII counterparts, e.g. U+FF21
				// (full-width A) minus 0xFEE0 is U+0041 'A'; the ideographic space is handled
				// separately above.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	public static void putValueToSp(String key, String value) {
		// commit writes synchronously on the calling thread.
		MyApplication.getSharedPreferences(MyApplication.mContext).edit().putString(key, value).commit();
	}

	/**
	 * 今天起有效期的最后一天
	 */
	public static String addDays() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries the 90 days over month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, VALID_DAYS);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 结束应用的所有页面
	 */
	public static void exitApplication(Activity activity) {
		// Finishes every page registered with the application through addActivity.
		MyApplication.getAppInstance().finishActivities();
	}

	/**
	 * 顶层页面按返回键：确认后退出
	 */
	public static void exitApplication(final Activity activity, int keyCode, KeyEvent event) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the pages finish, so it does not outlive
						// its activity.
						dialog.dismiss();
						exitApplication(activity);
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
