/*
 * Maps a JSON string onto a new instance of the given class with fastjson's JSON.parseObject.
 */
package com.cyvarix.utils.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 转换，交给 fastjson 完成
 */
public class FastJsonUtils {

	public static <T> T getSingleBean(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}
}
