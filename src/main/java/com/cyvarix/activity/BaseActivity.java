/*
 * Provides the shared base for pages hosted in the tab container. Construction registers the page
 * class with InvokeMapperManager, and onCreate uses the registered layout id and field map to set
 * the content view, inject each annotated view and attach click handlers. A click either goes
 * through onClick, which asks InvokeMapperManager to invoke the method mapped to the view id, or
 * opens a fixed page. Navigation, dialogs, key handling and network requests are passed to the
 * parent BottomActivity; when there is none, switchToActivity falls back to a plain startActivity.
 * ResponseProcessor turns each service response into either a success call or an error toast sent
 * through the container's handler.
 */
package com.cyvarix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyvarix.engine.AnsyServiceCallback;
import com.cyvarix.engine.ServiceResponse;
import com.cyvarix.engine.Task;
import com.cyvarix.framework.InvokeMapperManager;
import com.cyvarix.framework.InvokeResult;
import com.cyvarix.framework.ListenerAdapter;

import java.lang.reflect.Field;
import java.util.HashMap;

//base activity for all activity page
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FRAMEWORK";
	
	/**
	 * 进入页面的入口
	 */
	static final int FROM_UNDIFINED=-1;
	/**
	 * These are entry-point codes; BottomActivity stores one in LoginActivity.source before it
	 * shows the login page.
	 */
	static final int FROM_COUPON_LIST = 1;
	static final int FROM_SHOP_LIST = 2;
	static final int FROM_MAP = 3;
	static final int FROM_SHOP_INFO = 4;
	static final int FROM_MY_COFFEE=5;

	/**
	 * This is static and every page's onCreate overwrites it, so it refers to the most recently
	 * created page; onClick uses it for its error toast.
	 */
	public static Context customCtx;
	
	public BaseActivity() {
		// Runs for each new instance, before onCreate looks this class up in InvokeMapperManager.
		InvokeMapperManager.registerPage(this.getClass());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, which is why it comes ahead
		// of setting the layout below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		customCtx = this;
		Integer layoutId = InvokeMapperManager.getLayoutId(getClass());
		// If no layout id is registered, nothing is inflated and no fields are injected.
		if (layoutId != null) {
			this.setContentView(layoutId);
			HashMap<Integer, Field> itemMap = InvokeMapperManager.getItemMap(getClass());
			for(Integer itemId: itemMap.keySet()) {
				Field field = itemMap.get(itemId);
				try {
					View target = findViewById(itemId);
					// If a view id is absent from the layout, the field stays unset and the gap is
					// only logged. An exception for one field is logged, and the loop carries on
					// with the others.
					if (target != null) {
						field.set(this, target);
						ListenerAdapter defaultListener = field.getAnnotation(ListenerAdapter.class);
						if (defaultListener != null) {
							// useDefault sends the click to this page's onClick and its reflective
							// dispatch; otherwise the view opens forwardPage directly.
							if (defaultListener.useDefault()) {
								target.setOnClickListener(this);
							} else {
								addOpenPageListener(target, defaultListener.forwardPage());
							}
						}
					} else {
						Log.e(TAG, "can't get view for filed : " + field.getName());
					}
				} catch(Exception e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Log.d(TAG,"into listener");
		InvokeResult result = InvokeMapperManager.invokeMethod(this, v.getId(), v);
		// A non-zero status counts as failure: its message is shown as a toast and logged with the
		// exception.
		if (result.getStatus() != 0) {
			Toast.makeText(customCtx, result.getMessage(), Toast.LENGTH_LONG).show();
			Log.e(TAG, result.getMessage(), result.getException());
		}
	}
	
	protected void addOpenPageListener(View view, Class<? extends BaseActivity> targetPage) {
		view.setOnClickListener(new OpenPageListener(targetPage));
	}
	
	class OpenPageListener implements View.OnClickListener {
		private Class<? extends BaseActivity> targetPage;
		OpenPageListener(Class<? extends BaseActivity> targetPage) {
			this.targetPage = targetPage;
		}
		
		@Override
		public void onClick(View v) {
			switchToActivity(targetPage);
		}
	}
	
	void switchToActivity(Class<? extends BaseActivity> actClass) {
	
		// 隐藏软键盘
		hideKeyBoard();	
		// Inside the tab container, the page's back-key handler is cleared and the container swaps
		// the hosted page. Without a container, the target is started with an ordinary intent.
		if (getBottomActivity() != null) {
			bindKeyDownListener(null);
			getBottomActivity().switchActivity(actClass);
		} else {
			Intent intent = new Intent(this, actClass);
			this.startActivity(intent);
		}
	}
	
	/**
	 * Switching by tab index only happens inside the container; without one, the call does nothing
	 * beyond hiding the keyboard.
	 */
	void switchToActivity(int index) {
		// 隐藏软键盘
		hideKeyBoard();	
		if (getBottomActivity() != null) {
			bindKeyDownListener(null);
			getBottomActivity().switchActivity(index);
		} 
	}

	/**
	 * Returns the hosting BottomActivity, or null when this page was not started as a child of
	 * one.
	 */
	BottomActivity getBottomActivity() {
		Activity act = getParent();
		if(act instanceof BottomActivity)
		{
			return (BottomActivity) act;
		}
		return null;
	}
	
	protected void showProgressDialog(String content) {
		getBottomActivity().showProgressDialog(content);
	}
	
	protected void showProgressDialog() {
		showProgressDialog(null);
	}
	
	protected void closeProgressDialog() {
		getBottomActivity().closeProgressDialog();
	}
	
	protected void showDialog(String title, String message) {
		showDialog(title, message, "确定");
	}
	
	protected void showDialog(String title, String message,String buttonTitle) {
		getBottomActivity().showDialog(title, message,buttonTitle);
	}
	
	public void executeRequest(String waitMessage,
            String requestType,
            String xmlBody,final ResponseProcessor pro) {
		executeRequest(waitMessage, requestType, xmlBody, pro, true);
	}
	
	/**
	 * With showGauge false, the progress dialog is skipped, but the request is still sent, with
	 * the container and pro passed to Task.executeRequest.
	 */
	public void executeRequest(String waitMessage,
            String requestType,
            String xmlBody,final ResponseProcessor pro, boolean showGauge) {
		
		if (showGauge) {
			showProgressDialog(waitMessage);
		}
		
		Task.executeRequest(getBottomActivity(), requestType, xmlBody, pro);
	}
	
	public abstract class ResponseProcessor implements AnsyServiceCallback
	{
		protected void onServiceError(
				ServiceResponse response) {
			
		}

		@Override
		public void onServiceCallback(ServiceResponse response) {
			try {
				// State "0" means success, and onServiceSuccess runs before the dialog closes. Any
				// other state closes the dialog, posts message 2 carrying the result description
				// so the container shows it as a toast, and then calls onServiceError, which does
				// nothing unless overridden.
				if("0".equals(response.getState()))
				{
					onServiceSuccess(response);
					closeProgressDialog();  //关掉框。
				}
				else
				{
					closeProgressDialog();
					Message msg = new Message();
					msg.obj = response.getDesc_result();
					msg.what = 2;
					getBottomActivity().handler.sendMessage(msg);
					onServiceError(response);
				}
			}catch (Exception e) {
				// An exception from onServiceSuccess is only logged; the dialog is still closed.
				Log.e(TAG, e.getMessage(),e);
				closeProgressDialog();
			}
		}
		protected abstract void onServiceSuccess(ServiceResponse response);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pages never consume key events here; back-key behaviour comes from binding a
		// CustomKeyListener on the container.
		return false;
	}
	
	protected void bindKeyDownListener(BottomActivity.CustomKeyListener cl) {
			BottomActivity ba = getBottomActivity();
			if(ba != null) {
				ba.bindKeyDownListener(cl);
			}
	}
	
	/**
	 * Takes the focused view from the container when there is one, otherwise from this page; if
	 * nothing has focus, nothing is hidden.
	 */
	protected void hideKeyBoard(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		 if(getBottomActivity()!=null){
			 if(getBottomActivity().getCurrentFocus()!=null){
			 imm.hideSoftInputFromWindow(getBottomActivity().getCurrentFocus().getWindowToken(), 0);
			 }
		 }else{
				 if(getCurrentFocus()!=null){
					 	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
				 }
		 }
	}
}
