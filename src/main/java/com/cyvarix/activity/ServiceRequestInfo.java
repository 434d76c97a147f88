/*
 * Immutable holder of one request's type, XML body and wait message, read directly through
 * package-private fields.
 */
package com.cyvarix.activity;

/**
 * 列表页面的服务请求：请求类型、请求体 XML 和等待提示
 */
public class ServiceRequestInfo {
	final String requestType;
	final String requestXML;
	final String waitMessage;

	public ServiceRequestInfo(String requestType, String requestXML, String waitMessage) {
		this.requestType = requestType;
		this.requestXML = requestXML;
		this.waitMessage = waitMessage;
	}
}
