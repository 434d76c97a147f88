/*
 * Holds shared settings: the service request URI, the client version written into every request
 * head, the local download folder name, and integer codes for network failures, a new version,
 * page switching and business success.
 */
package com.cyvarix.utils;

/** 常量定义类 */
public class Constant {
	public static final String TMP_FILE_DIR = "/.cyvarix/";					// 下载资源存储路径
	
	/** 请求URI */
	public static final String URI = "http://www.service.example/clientService.action";

	public static final int HINT = 999;	
	/**异常 */
	public final static int NET_FAILED = 2;
	public final static int CONN_FAILED = 3;
	public final static int NET_EXCEPTION = 5;
	public final static int SOCKET_TIMEOUT = 6;
	public final static int  SWITCH_PAGE = 7;
	/**  软件最新版本 */
	public final static int NEW_VERSION = 4;
	
	
	/** 业务返回状态值 */
	public final static int SUCCESS = 1;

	/** 当前客户端版本号 */
	public final static String Constants_ClientVersion = "1.2.0";
}
