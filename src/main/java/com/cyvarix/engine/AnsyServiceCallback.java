/*
 * Callback interface that receives the ServiceResponse when an asynchronous service request
 * finishes.
 */
package com.cyvarix.engine;

/**
 * 服务请求回调
 *
 */
public interface AnsyServiceCallback {

	void onServiceCallback(final ServiceResponse response); 
}
