/*
 * Sends administrator notifications for an enterprise, either as mail through DhMailUtils or as
 * SMS to the mobile number stored in that enterprise's admin mail configuration. The configuration
 * service is fetched once from the server bean factory when the class loads. Every failure is
 * logged or printed and reported as false rather than thrown.
 */
package com.calvolia.mip.util;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipAdminMailconfig;
import com.calvolia.mip.service.impl.MipAdminMailconfigServiceImpl;
import com.calvolia.mip.wireless.exception.NoRouteExcetion;
import com.calvolia.mip.wireless.router.ApsRouter;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.wireless.sms.exception.SMSException;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.util.Logger;

public class DhAdminNotifyUtils 
{
	private static Logger log = Logger.getLogger(DhAdminNotifyUtils.class);
	/**
	 * This lookup runs at class load, so ServerConfig.beanFacotry must be ready before this class
	 * is first touched.
	 */
	private static MipAdminMailconfigServiceImpl mipAdminMailconfigServiceImpl = (MipAdminMailconfigServiceImpl)ServerConfig.beanFacotry.getBean("mipAdminMailconfigServiceImpl");
	
	/**
	 * 发送邮件通知
	 * 
	 * @param subject  通知主题
	 * @param content  通知信息
	 * @param enterpriseid 企业ID
	 * @return        true发送成功 false发送失败
	 */
	public static boolean sendmail(String subject,String content,String enterpriseid)
	{
		return DhMailUtils.sendmail(subject, content, enterpriseid);
	}

	/**
	 * 发送短信通知
	 * 
	 * @param content  通知信息
	 * @param enterpriseid 企业ID
	 * @return        true发送成功 false发送失败
	 */
	public static boolean sendSms(String content,String enterpriseid)
	{
		// An id that is null or empty stops the send before any lookup is made.
		if(enterpriseid == null || enterpriseid.equals(""))
		{ 
			log.debug("发送管理员短信通知失败: 企业id为空");
			return false;
		}
		try
		{
			MipAdminMailconfig mipAdminMailconfig = mipAdminMailconfigServiceImpl.getAdminMailConfig(enterpriseid);
			// Without a configuration row or a non-blank mobile number there is no recipient, so
			// nothing is sent.
			if(mipAdminMailconfig == null ||StringUtils.isEmpty(mipAdminMailconfig.getMobile()))
			{  
				log.debug("发送管理员短信通知失败: 没有配置管理员手机号码");
				return false;
			}
			SmsMessage sms = new SmsMessage();
			sms.setContent(content);
			sms.setDestNumber(mipAdminMailconfig.getMobile());
		
			try
			{
				// The router returns one result per send it made. The call succeeds only if no
				// status is FAIL, so an empty result list also counts as success.
				List<SmsSendResult> results=ApsRouter.getApsRouter(enterpriseid).sendSms(sms);
				for(SmsSendResult result:results)
				{
					if(result.getStatus().equals(SmsSendStatus.FAIL))
					{
						return false;
					}
				}
				return true;
			}
			catch (IllegalArgumentException e)
			{
				log.debug("发送管理员短信通知失败: "+e.getMessage());
				return false;
			}
			catch (SMSException e)
			{
				log.debug("发送管理员短信通知失败: "+e.getMessage());
				return false;
			}
			catch (NoRouteExcetion e)
			{
				log.debug("发送管理员短信通知失败:  没有可用通讯路由 mobile:"+mipAdminMailconfig.getMobile());
				return false;
			}
			catch (Exception e) 
			{
				log.warn("发送管理员短信通知失败: ");
				e.printStackTrace();
				return false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

}
