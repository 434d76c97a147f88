package com.cyvarix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {

	/**
	 * 可在任意线程调用：不在主线程时，提示交给主线程显示
	 */
	public static void showToast(final Context ctx, final String text, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(ctx, text, duration);
				}
			});
			return;
		}
		Toast.makeText(ctx, text, duration).show();
	}
}
