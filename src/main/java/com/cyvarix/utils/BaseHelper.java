/*
 * Thin wrapper over ProgressDialog.show that creates the dialog, shows it and returns it so the
 * caller can dismiss it later.
 */
package com.cyvarix.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {

	/**
	 * 显示进度框
	 */
	public static ProgressDialog showProgress(Context ctx, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(ctx, title, message, indeterminate, cancelable);
	}
}
