/*
 * Downloads a URL into the external storage directory on the calling thread and reports size and
 * progress in kilobytes to a progress dialog. Dialog updates go through the handler. Cancellation
 * is checked between reads through the activity's flag: reading stops as soon as isCancleDownload
 * returns false.
 */
package com.cyvarix.utils;

import android.app.ProgressDialog;
import android.os.Handler;

import com.cyvarix.activity.BottomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 SD 卡缓存目录，并在进度对话框中显示进度（单位 KB）。
 */
public class FileDownload {

	/**
	 * 在后台线程调用。用户取消（activity.isCancleDownload() 变为 false）时立即停止读取，
	 * 删除未下完的文件并返回 null。
	 */
	public static File downLoadFile(String url, final ProgressDialog pd,
			BottomActivity activity, Handler handler) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		File dir = new File(FileUtil.getExternalStoragePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// FileOutputStream truncates, so an existing file with this name is overwritten.
		File file = new File(dir, FileUtil.saveImageName(url));
		InputStream in = null;
		FileOutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("下载失败，响应码：" + conn.getResponseCode());
			}
			// A missing length (-1) is clamped to 0, so the maximum becomes 0; e.g. 2,621,440
			// bytes gives 2560 KB.
			final int maxKb = Math.max(conn.getContentLength(), 0) / 1024;
			// Dialog calls are posted to the handler because this method runs off the dialog's
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					pd.setMax(maxKb);
				}
			});
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			long total = 0;
			int shownKb = 0;
			while ((len = in.read(buf)) != -1) {
				// A false flag means the download was cancelled: the partial file is closed and
				// deleted, and null is returned. out is set to null so that finally does not close
				// it a second time.
				if (!activity.isCancleDownload()) {
					out.close();
					out = null;
					file.delete();
					return null;
				}
				out.write(buf, 0, len);
				total += len;
				final int kb = (int) (total / 1024);
				// Posts only when the whole-kilobyte count changes, so reads that stay within the
				// same kilobyte post nothing.
				if (kb != shownKb) {
					shownKb = kb;
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.setProgress(kb);
						}
					});
				}
			}
			return file;
		} finally {
			// Streams and the connection are released on success, on cancel and on error.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
