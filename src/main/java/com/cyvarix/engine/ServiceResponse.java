/*
 * Wraps one service reply. State and description are either given to the constructor or parsed
 * from the XML content the first time they are read.
 */
package com.cyvarix.engine;

import com.cyvarix.utils.Constant;
import com.cyvarix.utils.XMLParse;

/**
 * 服务响应：状态（"0" 为成功）、失败描述和整个响应 XML。
 * 状态和描述在第一次读取时从响应 XML 中取出（XMLParse 不是线程安全的，回调在主线程读取它们）；
 * 取不到状态时为数据异常。
 */
public class ServiceResponse {

	private String state;
	private String desc_result;
	private final String content;

	public ServiceResponse(String content) {
		this.content = content;
	}

	public ServiceResponse(String state, String desc_result, String content) {
		this.state = state;
		this.desc_result = desc_result;
		this.content = content;
	}

	public String getState() {
		// With null content and no given state, both state and description stay null.
		if (state == null && content != null) {
			state = XMLParse.getElementText(content, "state");
			desc_result = XMLParse.getElementText(content, "desc");
			// A reply without a state element is reported as NET_EXCEPTION with a fixed message.
			if (state == null) {
				state = String.valueOf(Constant.NET_EXCEPTION);
				desc_result = "服务器返回数据异常";
			}
		}
		return state;
	}

	public String getDesc_result() {
		// Called first so the description is parsed together with the state.
		getState();
		return desc_result;
	}

	public String getContent() {
		return content;
	}
}
