/*
 * Keeps a stored count of sessions whose logintype attribute is iswap. When such an HTTP session
 * ends, the value under key iswap in the map-data service goes down by one.
 */
package com.calvolia.mip.plugin.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.lang.StringUtils;

public class ServerSessionListener implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent session) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent session) {
		String type = (String)session.getSession().getAttribute("logintype");
		if(StringUtils.isNotBlank(type) && type.equalsIgnoreCase("iswap")){
			//线上用户 -1
			MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
			try {
				String value = mipMapDataServiceImpl.showMipMapDataValueByKey("iswap");
				// A blank value counts as 0. A non-numeric value makes parseInt throw
				// NumberFormatException, which is not one of the caught exceptions. For example, a
				// stored 3 becomes 2, while 0 or blank stays 0 because of the floor below.
				if(StringUtils.isBlank(value)){
					value = "0";
				}
				int count = Integer.parseInt(value);
				count--;
				if(count<0){
					count = 0;
				}
				mipMapDataServiceImpl.updateMipMapData("iswap", count+"");
			} catch (KeyCannotBeNullException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}		
		
	}

}
