/*
 * Declares three string-returning calls on a client app record: fetch its registration parameters
 * by serial number, refresh its online status, and ask whether an app is online.
 */
package com.calvolia.mip.service;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipClientApp;

import java.io.IOException;

import javax.xml.rpc.ServiceException;

public interface SynSystemInterface {

	/**
	 * 根据应用提供的AppSerialnum获取注册参数。 
	 * @param mipClientApp 
	 * 包含应用唯一标识的应用信息。
	 * @return
	 * （1）如果返回String为0，则表示该应用在本系统中不存在; 
	 * （2）如果成功，则返回Json格式内容。
	 */
	public String synAppByserialnum(MipClientApp mipClientApp) throws ServiceException, DaoException, IOException;
	
	/**
	 * app在线状态刷新
	 */
	public String apponline(MipClientApp mipClientApp);
	
	/**
	 * 查询移动门户上是否有应用上线
	 */
	public String isapponlone(MipClientApp mipClientApp);
}
