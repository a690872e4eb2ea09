/*
 * A Quartz job that fetches the SSL plugin interface and the user service, takes the users
 * returned by findSysUserIsMipSSLAndNotDelCert, and passes the whole list to removeCert in one
 * call.
 */
package com.calvolia.mip.scheduling;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.service.MipSSLInterface;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.util.InterfaceUtils;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 
 * 删除SSL证书定时任务执行器
 */
public class RemoveCertOfSSLRunner implements Job{

	/**
	 * Quartz creates this class through its default no-argument constructor whenever the trigger
	 * fires.
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		MipSSLInterface mipSSLInterface = InterfaceUtils.getMipSSLInterface();
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		List<MipSysuser> userlist = mipSysuserServiceImpl.findSysUserIsMipSSLAndNotDelCert();
		mipSSLInterface.removeCert(userlist);
	}
}
