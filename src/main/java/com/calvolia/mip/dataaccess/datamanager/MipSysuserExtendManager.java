/*
 * Looks up a MipSysUserExtend row by its enterpriseid column through the inherited parameterised
 * HQL find.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysUserExtend;

import java.util.List;

public class MipSysuserExtendManager extends BaseHibernateDao<MipSysUserExtend>{


    public MipSysUserExtend getUserExtendByEnterpriseid(String enterpriseid)throws DaoException{
        List<MipSysUserExtend> list=find("from MipSysUserExtend where enterpriseid =?",enterpriseid);
        // Returns null for a null or empty result. If several rows share the enterprise id, only
        // the first in query order comes back.
        if(list!=null&&!list.isEmpty()){
            return list.get(0);
        }
        return null;
    }
}
