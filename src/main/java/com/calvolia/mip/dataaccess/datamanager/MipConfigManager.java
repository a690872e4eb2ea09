/*
 * Returns the first MipConfig row that find yields, with no ordering, or null when there are no
 * rows; it adds nothing else to its base DAO.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipConfig;

import java.util.List;

public class MipConfigManager extends BaseHibernateDao<MipConfig>
{

    /**
     * <h3>函数：</h3>
     * <ul>
     * <li>getMipConfig</li>
     * </ul>
     * <h3>功能：</h3>
     * <ul>
     * <li>返回MipConfig对象</li>
     * </ul>
     * 
     * @return 返回MipConfig对象
     */
    public MipConfig getMipConfig()
    {
        List list = find("from MipConfig");
        
        if (list != null && list.size() > 0) {
            return (MipConfig) list.get(0);
        }
        return null;
    }
}
