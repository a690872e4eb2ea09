package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipUserCtrl;

/**
 * 用户后台属性管理类
 */
public class MipUserCtrlManager extends BaseHibernateDao<MipUserCtrl> {

	
	
}
