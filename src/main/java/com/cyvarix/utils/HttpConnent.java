/*
 * Posts a UTF-8 XML body to a URI and wraps the reply in a ServiceResponse. A non-200 code, a
 * timeout or any other exception becomes a response with a CONN_FAILED, SOCKET_TIMEOUT or
 * NET_FAILED state and a message for the user, so callers check the state instead of catching
 * errors.
 */
package com.cyvarix.utils;

import android.content.Context;
import android.util.Log;

import com.cyvarix.engine.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 向服务发送请求 XML 并读取响应；网络失败时返回带错误码和描述的响应，从不返回 null
 */
public class HttpConnent {
	private static final String TAG = HttpConnent.class.getSimpleName();
	private static final int TIMEOUT = 20 * 1000;

	private final Context ctx;

	public HttpConnent(Context ctx) {
		this.ctx = ctx;
	}

	public ServiceResponse startConnectServiceForResult(String uri, String requestXml) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The body must be written and closed before getResponseCode, which sends the request.
			OutputStream out = conn.getOutputStream();
			out.write(requestXml.getBytes("utf-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Content is null here, so getState returns this code instead of parsing anything.
				return new ServiceResponse(String.valueOf(Constant.CONN_FAILED), "服务器连接失败(" + conn.getResponseCode() + ")", null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Only this path leaves the state unset, so ServiceResponse parses state and desc from
			// the body when they are first read.
			return new ServiceResponse(bytes.toString("utf-8"));
		} catch (SocketTimeoutException e) {
			Log.e(TAG, e.getMessage(), e);
			return new ServiceResponse(String.valueOf(Constant.SOCKET_TIMEOUT), "网络连接超时，请稍后再试", null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return new ServiceResponse(String.valueOf(Constant.NET_FAILED), "网络连接失败，请检查网络", null);
		} finally {
			// conn is null when the URL was malformed or openConnection failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
