package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipSmsUsagecount;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 短信条数记录
 */
@Service
public class MipSmsUsagecountManager extends BaseHibernateDao<MipSmsUsagecount>{
    // log4j
    public final static Logger log = Logger.getLogger(MipSmsUsagecount.class);

}
