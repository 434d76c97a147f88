/*
 * Sends an XML service request off the UI thread and hands the reply to a callback. executeRequest
 * wraps the body with createServiceRequest, creates a Task, sets its callback, then executes it.
 * doInBackground posts the XML to Constant.URI through HttpConnent. onPostExecute then passes the
 * resulting ServiceResponse to the callback on the main thread.
 */
package com.cyvarix.engine;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvarix.utils.Constant;
import com.cyvarix.utils.HttpConnent;

public class Task extends AsyncTask<String, String, ServiceResponse>{

	private Context ctx = null;
	public AnsyServiceCallback callback = null;
	
	public Task(Activity context)
	{
		ctx = context;
	}
	
	public AnsyServiceCallback getCallback() {
		return callback;
	}

	public void setCallback(AnsyServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		HttpConnent httpConnect = new HttpConnent(ctx);
		// Only the first argument is sent, and executeRequest always passes exactly one: the
		// assembled request XML.
		return httpConnect.startConnectServiceForResult(Constant.URI, params[0]);
	}
	
	@Override
	protected void onPostExecute(ServiceResponse result) {
		callback.onServiceCallback(result);
	}
	
	
	/**
	 * 拼装服务请求xml。
	 * 
	 * @return String
	 */
	public static String createServiceRequest(String requestType, String xmlbody) {
		String requestXML = "<?xml version='1.0' encoding='utf-8'?>";
		requestXML += ("<request>");
		requestXML += ("<head>");
		requestXML += "<ver>"
					+ Constant.Constants_ClientVersion
					+ "</ver>";
		requestXML += "<type>"
					+ requestType
					+ "</type>";
		requestXML += ("</head>");
		requestXML += "<body>"
					+ xmlbody
					+ "</body>";
		requestXML += ("</request>");
		return requestXML;
	}
	
	
	public static void executeRequest(Activity ctx, String requestType, String xmlbody, AnsyServiceCallback callback){
		String content = createServiceRequest(requestType, xmlbody);

		Task task = new Task(ctx);
		task.setCallback(callback);
		task.execute(content);
	}
}
