/*
 * Shows a toast with the given text and a duration such as Toast.LENGTH_SHORT.
 */
package com.cyvarix.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void showToast(Context ctx, String text, int duration) {
		Toast.makeText(ctx, text, duration).show();
	}
}
