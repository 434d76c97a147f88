/*
 * Mutable holder of a call's outcome: status code, message, result object and exception. The
 * result has a setter but no getter in this class.
 */
package com.cyvarix.framework;

/**
 * 反射调用结果：status 为 0 表示成功
 */
public class InvokeResult {
	private int status;
	private String message;
	private Object result;
	private Exception exception;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
