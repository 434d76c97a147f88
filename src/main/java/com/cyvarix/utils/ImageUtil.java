/*
 * Loads bitmaps for URLs in three tiers: a per-instance memory map of soft references, a file in
 * the external storage cache, and finally a download on a shared pool of three threads. A memory
 * or disk hit returns the bitmap at once with no callback. A miss or an empty URL returns null and
 * later delivers the result, or null, through callBack on the main thread. Downloaded images are
 * decoded, cached in memory and written to disk through a temporary file. showPicDialog reuses
 * loadImage to fill an enlarged-image dialog.
 */
package com.cyvarix.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先查内存缓存，再查 SD 卡缓存文件，都没有则后台下载并保存，下载完在主线程回调。
 * 内存缓存属于各个实例。
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/**
	 * Shared by all instances, so at most three downloads run at once.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so callbacks may update views.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure, and a cleared entry counts
	 * as a miss. Guarded by locking the map itself, because pool threads write to it.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, int position);
	}

	/**
	 * 有缓存时直接返回图片；否则返回 null，下载完成后在主线程回调（失败时回调 null）。
	 */
	public Bitmap loadImage(final String url, final int position, final ImageCallback cb) {
		// The callback still fires, asynchronously, so a caller waiting for it is not left
		// hanging.
		if (url == null || "".equals(url)) {
			callBack(cb, null, position);
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			// A reference whose bitmap was reclaimed falls through to the disk check.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		String name = FileUtil.saveImageName(url);
		// An empty name gives no file, so the image is downloaded but never read from or saved to
		// disk.
		final File file = "".equals(name) ? null : new File(FileUtil.getExternalStoragePath() + name);
		// Zero-length files are skipped, and a file that fails to decode also falls through to a
		// new download.
		if (file != null && file.isFile() && file.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				cache(url, bitmap);
				return bitmap;
			}
		}
		// The caller gets null now and must rely on the callback.
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = download(url);
					// decodeByteArray returns null for data it cannot decode; then nothing is
					// cached or saved and the callback receives null.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						cache(url, bitmap);
						if (file != null) {
							save(file, data);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "下载图片失败 " + url, e);
				}
				// Runs after both success and failure, so each scheduled download produces one
				// callback.
				callBack(cb, bitmap, position);
			}
		});
		return null;
	}

	/**
	 * 点击 imageView 时弹出对话框显示 url 对应的大图。
	 */
	public void showPicDialog(final Context ctx, final String url, ImageView imageView) {
		// Clears any earlier listener, so a reused view does not open a stale image.
		if (url == null || "".equals(url)) {
			imageView.setOnClickListener(null);
			return;
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(ctx);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				final ImageView big = new ImageView(ctx);
				big.setScaleType(ImageView.ScaleType.FIT_CENTER);
				big.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				int w = ctx.getResources().getDisplayMetrics().widthPixels;
				int h = ctx.getResources().getDisplayMetrics().heightPixels;
				// Square with sides of 90% of the shorter screen side, e.g. 1080x1920 gives
				// 1080*9/10 = 972 pixels.
				int size = Math.min(w, h) * 9 / 10;
				dialog.setContentView(big, new ViewGroup.LayoutParams(size, size));
				// A cached image shows at once; otherwise the callback fills the view later, or
				// closes the dialog when loading failed.
				Bitmap bitmap = loadImage(url, 0, new ImageCallback() {
					@Override
					public void loadImage(Bitmap bitmap, int position) {
						if (bitmap != null) {
							big.setImageBitmap(bitmap);
						} else if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				if (bitmap != null) {
					big.setImageBitmap(bitmap);
				}
				dialog.show();
			}
		});
	}

	private void cache(String url, Bitmap bitmap) {
		synchronized (imageCache) {
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * cb must not be null, or the posted runnable throws on the main thread.
	 */
	private static void callBack(final ImageCallback cb, final Bitmap bitmap, final int position) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				cb.loadImage(bitmap, position);
			}
		});
	}

	/**
	 * Reads the whole body into memory. A non-200 code throws, and the caller's catch handles it.
	 */
	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** 先写临时文件再改名，同一图片并发下载时不会写坏缓存文件 */
	private static void save(File file, byte[] data) {
		try {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The thread id keeps temporary names distinct when two pool threads save the same
			// image.
			File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
			FileUtil.createImageFile(tmp);
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// When the rename fails, the temporary file is deleted and any file already there is
			// left as it was.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "保存图片失败 " + file, e);
		}
	}
}
