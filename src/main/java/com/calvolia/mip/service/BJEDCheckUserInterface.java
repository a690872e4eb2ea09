package com.calvolia.mip.service;

/**
 * BJED统一认证接口
 *
 */
public interface BJEDCheckUserInterface {
	
	/**
	 * BJEDcheckuser
	 * @param uid 用户账号
	 * @param pwd 用户密码
	 * @param ssid 会话标识
	 * @param tp 用户标识
	 * @param randnum 验证码
	 */
	public String queryRestCount(String uid,String pwd,String ssid, String tp,String randnum);
	
	
}
