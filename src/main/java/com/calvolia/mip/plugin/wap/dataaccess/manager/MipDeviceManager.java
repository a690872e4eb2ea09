/*
 * Looks up a device's screen size for a user-agent string. It joins the user-agent table to the
 * device table on their shared device_ua_id and matches gw_ua_long exactly. The first joined row
 * supplies the result, and an empty string is returned when nothing matches.
 */
package com.calvolia.mip.plugin.wap.dataaccess.manager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.plugin.wap.dataaccess.vo.MipDevice;
import com.calvolia.mip.plugin.wap.dataaccess.vo.MipDeviceUa;

import java.util.List;

/**
 * 
 * @description<br/>
 * 终端设备分辨率查询逻辑
 */

public class MipDeviceManager extends BaseHibernateDao<MipDeviceUa>
{
    /**
     * 
     * @description<br/>
     * 根据user-agent获取终端屏幕分辨率
     * @param user_ua
     * @return 屏幕分辨率，未找到时为空串
     * @throws DaoException
     */
    @SuppressWarnings("unchecked")
	public String getScreensize(String user_ua) throws DaoException
    {
    	List list = find("from MipDeviceUa as ua,MipDevice as md where ua.device_ua_id=md.device_ua_id and ua.gw_ua_long=?",new Object[]{user_ua});
    	if(list!=null&&list.size()>0){    		
			// A two-entity HQL select returns each row as an Object[] in from-clause order, so
			// index 0 is the MipDeviceUa and index 1 is the MipDevice.
			Object[] obj=(Object[]) list.get(0);
			if(obj!=null&&obj.length>1)
			{
				if( obj[1] instanceof MipDevice)
				{
					MipDevice MD=(MipDevice) obj[1];
					if(MD!=null)
					{return MD.getScreensize();}
				}
			}
    	}
    	
    	return "";
    }
}
