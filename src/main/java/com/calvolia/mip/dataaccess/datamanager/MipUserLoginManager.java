package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipUserLogin;

/**
 * 用户登录管理类
 */
public class MipUserLoginManager extends BaseHibernateDao<MipUserLogin> {

    
    
}
