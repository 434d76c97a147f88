/*
 * Collects framework-wide constants with no behavior. They cover animation effect codes, drawing
 * sizes and colors, content-provider URIs, message codes, script and link prefixes, APN names,
 * request type strings, keys for shared values and debug switches. All are compile-time constants
 * except the three Uri values, which are parsed when the class is first initialized.
 */
package com.cyvarix.utils;

import android.net.Uri;

public class Constants {
	/**
	 * The effect codes count up from TRANSLATE, so ALPHA is 0 + 1 = 1 and ROTATE is 1 + 1 = 2.
	 * Inserting a new code between them shifts the later values.
	 */
	public static final int TRANSLATE = 0;			// 效果常量
	public static final int ALPHA = TRANSLATE + 1;  // 效果常量
	public static final int ROTATE = ALPHA + 1;     // 效果常量
	
	public static final int ACCE = 1;
	public static final int DECE = 2;
	public static final int LINE = 0;
	public static final int FCMARGIN = 5;
	/**
	 * Both colors are ARGB ints with alpha 0xFF, so they are fully opaque: BGCOLOR is black and
	 * FONTCOLOR is white.
	 */
	public static final int BGCOLOR = 0xFF000000;
	public static final int FONTCOLOR = 0xFFFFFFFF;
	public static final int SCROLL_SPACE = 30;
	
	public static final String Activity_Name="FCMain";
	public static final String AUTHORITY = "com.ule.frame.provider.db";
	public static final Uri CONTENT_URI_FILE = Uri.parse("content://" + AUTHORITY + "/Local/file");
	public static final Uri CONTENT_URI_SERVICE = Uri.parse("content://" + AUTHORITY + "/Local/service");
	public static final Uri CONTENT_URI_USERDIC = Uri.parse("content://" + AUTHORITY + "/Local/userDic");
	/**
	 * SQL sort clause that orders rows by a servicename column, descending.
	 */
	public static final String DEFAULT_SORT_ORDER = "servicename DESC";
	public static final String INTIMEOUTPAGE = "TIMEOUTPAGE";
	
	/**
	 * Each MESSAGE code differs from the others in this group, but the numbers are not in
	 * declaration order. A new code must be checked against all of them, not just the last one.
	 */
	public static final int MESSAGE_TIMEOUT = 8;
	public static final int MESSAGE_NETTYPE = 9;
	public static final int MESSAGE_PAYRESULT = 10;
	public static final int MESSAGE_CALL_ALIPAY = 11;
	public static final int MESSAGE_STARTACTIVITY = 6;
	public static final int MESSAGE_ADJUST = 7;
	public static final int MESSAGE_SHOW_DIALOG = 0;
	public static final int MESSAGE_CLOSE_DIALOG = 2;
	public static final int MESSAGE_SHOW_GAUGE = 3;
	public static final int MESSAGE_CLOSE_GAUGE = 1;
	public static final int MESSAGE_CHANGEUI = 4;
	public static final int MESSAGE_CANCEL_GAUGE = 5;
	public static final int MESSAGE_CALL_ACTION = 22;
	
	/**
	 * Prefix strings ending in :: or ://. SCRIPT also begins SCRIPT_OUT below, so changing it
	 * changes both.
	 */
	public static final String SCRIPT = "fcscript::";
	public static final String SMS = "sms://";						// 短信指令
	public static final String MAP = "map://";
	public static final String FCSCRIPT_FUNC_OPENPAGE = "openPage";
	public static final String LO_CHECK = "LO_CHECK";
	public static final String LO_CHECK_FAIL = "LO_CHECK_FAIL";
	public static final String WAP = "wap://";
	public static final String PAGE = "page://";
	public static final String CALL = "call://";
	public static final String MENU = "menu://";
	public static final String BODY = "body://";
	
	// 应用代理
	public static final boolean DEBUG_PROXY = false;
	public static final String DEBUG_PROXY_ADDR = "203.0.113.10";
	public static final int DEBUG_PROXY_PORT = 3128;
	
	// APN 定义
	public static final String CMWAP_APN = "cmwap";
	public static final String UNIWAP_APN = "uniwap";
	public static final String CTWAP_APN = "ctwap";
	public static final int NET_CM_UNIWAP = 0;
	public static final int NET_CT_WAP = 1;
	public static final int NET_UNWAP = 2;
	
	
	public static final int RESPONSE_BACK_CODE = 98;
	public static final int RESPONSE_EXIT_CODE = 99;
	

	/**
	 * Request type names. Most are uppercase, but REQUEST_DOWNLOAD_IMAGE is lowercase, so string
	 * comparisons against it must match case exactly.
	 */
	public static final String REQUEST_URL = "URL";
	public static final String REQUEST_POST = "POST";
	public static final String REQUEST_THIRDPARTY = "KINGCARD";
	public static final String REQUEST_MMFS = "MMFS";
	public static final String REQUEST_PLUGIN = "PLUGIN";
	public static final String REQUEST_DOWNLOAD_IMAGE = "downloadimage";
	public static final String REQUEST_BY_GZIP = "GZIP";
	
	
	public static final String USERLOGS = "USERLOGS";
	
	// 全局变量 KEY定义
	public static final String CARDSN = "CARDSN";
	
	
	// LOG定义
	public static final String LOG_FRAME_TAG = "framework";
	
	public static final int REQUEST_DEFAULT = 1;	// 默认 远端服务，参数原样发送
	
	
	/**
	 * This status is the string "0", not an int, so it must be compared with equals.
	 */
	public static final String SERVICE_NOT_ACCESS = "0";			// 服务不可访问状态
	
	public static final String LOCAL_CLIENT_VER = "local_client_ver";
	public static final String SOFTUPPDATA_URL = "SoftUpdata_Url";
	
	// java层用于脚本调用的关键字
	public static final String DEF_PAGE = "page";
	public static final String DEF_EXIT = "exit";
	public static final String DEF_PAGE_SCRIPT = "script_page";
	public static final String DEF_SERVICE_NAME = "service";
	public static final String DEF_PAGE_NAME = "page_name";
	
	
	// 页面服务
	public static final String PAGE_SERVICE_NAME = "PAGE_SERVICE_NAME";
	public static final String PAGE_STYLE_NAME = "PAGE_STYLE";
	
	// CSS样式配置文件
	public static final String CSS_STYLE_USER = "USER_CSS";
	
	// 用户显示信息
	public static final String GAUGE_MESSAGE = "USER_GAUGE_MESSAGE";
	
	// 离线下发消息
	public static final String ONLINE_MSG = "OFFLINE_MSG";
	public static final String NET_SU = "net_su";

	// 请求时间
	public static final String TIMESTAMP = "TIMESTAMP";
	
	// 数字编码        0:文本 1：彩信
	public static final String RES_TYPE = "0";
	public static final String PHONE_URL = "phone_url";		// 终端电话url数据
	public static final String PHONE_NO = "phone_no";			// 终端电话号码
	
	// 业务操作结果类型
	public static final String ALL_SUCCESS = "all_success";					// 全部成功
	public static final String PART_SUCCESS = "part_success";			// 部分成功
	
	// 定时器脚本
	public static final String TIMEOUTCHECK = "TIMEOUTCHECK";
	
	public static final String MESSAGE_TIMEOUT_MSG = "MESSAGE_TIMEOUT";
	
	
	// xml 替换
	public static final String SCRIPT_OUT = SCRIPT + "$";
	public static final String ROOT_ETAGE = "</root>";
	public static final String ROOT_STAGE = "<root>";

	public static final String FOR_START = "start";						// for配置，循环开始范围
	public static final String FOR_TEXT = "text";							// for配置，端内替换内容
	public static final String FOR_END = "end";							// for配置，循环结束范围
	
	public static final String MMFS_KEY = "MMFS_FILE_KEY";					// MMFS文件保存KEY
	
	public static final String NET_TYPE = "1";								// 网络类型
	
	public final static String CONSTANTS_SEED_KEY = "SEED_KEY_PLACEHOLDER";
	
	public static final String DEBUG_PHONE = "10000000000";
	public static final int DEBUG_MODE_SIMULATOR = 1;
	public static final int DEBUG_MODE_PHONE = 2;
	/**
	 * DEBUG_MODE points at DEBUG_MODE_SIMULATOR, so it equals 1; pointing it at DEBUG_MODE_PHONE
	 * gives 2.
	 */
	public static final int DEBUG_MODE = DEBUG_MODE_SIMULATOR;
	
	public static final String rClassName = "com.ule.frame.R";		// 核心包R.java类路径
	// 数据库相关
	// 默认数据库名称
	public static final String dbName = "pluginDB";
	public static final int WIDGET_START_X = 0;
	// 默认服务名称
	public static final String DEFAULT_NAME = "default";
	
	public static final boolean DEBUG = false;
}
