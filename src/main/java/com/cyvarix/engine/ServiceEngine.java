package com.cyvarix.engine;

/**
 * 登陆等服务操作
 * 
 */
public interface ServiceEngine {

	/**
	 * 登陆
	 * @param userName
	 * 用户名
	 * @param password
	 * 密码
	 * @return
	 * 登陆信息
	 */
	public ServiceResponse login(String userName,String password);
	
	/**
	 * 获取设备ID
	 * @return
	 */
	public ServiceResponse getDeviceID();
}
