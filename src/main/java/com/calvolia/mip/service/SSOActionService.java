package com.calvolia.mip.service;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.SSOVerifyUserStruct;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.SSOException;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;
import org.dom4j.DocumentException;

/**
 * 请求单点登录代理 
 *
 */
public interface SSOActionService {

	/**
	 * 检测用户是否拥有手机端账号
	 * @param userId 用户ID
	 * @return true|false 
	 */
	public boolean isSSOReqUserHasMobileAccount(String userId) throws DaoException;
	
	/**
	 * 检测用户是否在手机网关注册过
	 * @param username 手机端用户名
	 * @param mobile 手机号
	 * @return true|false
	 */
	public boolean isMipSysuserMobileExist(String username,String mobile) throws InvalidUsernamePasswordException,IllegalArgumentException,DaoException;
	
	/**
	 * SSO用户验证
	 * @param userId 用户名
	 * @param password 密码
	 * @param ssToken 验证成功后分发的ticket
	 * @param appId 应用id
	 * @param appSecret 应用密钥
	 */
	public SSOVerifyUserStruct ssoVerifyUser(String userId,String password,String ssToken,String appId,String appSecret) throws DocumentException,HttpException,IOException,SSOException,DaoException;
	
	/**
	 * This declares the same checked exceptions as ssoVerifyUser, so callers must handle XML
	 * parsing, HTTP and I/O failures as well as SSOException and DaoException.
	 */
	public MipSysuser contactsReqUserinfoByUserid(String sshstAddress,String userId,String appId,String appSecret) throws DocumentException,HttpException,IOException,SSOException,DaoException;
	
	
}
