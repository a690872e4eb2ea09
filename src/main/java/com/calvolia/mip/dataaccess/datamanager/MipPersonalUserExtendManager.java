/*
 * Reads a user's saved extension-field settings for the personal address book through the
 * inherited Hibernate DAO, yielding the first row found or null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipPersonalUserExtend;

import java.util.List;

public class MipPersonalUserExtendManager extends BaseHibernateDao<MipPersonalUserExtend> {

    /**
     * 取用户个人通讯录的扩展字段设置，没有时返回null
     */
    public MipPersonalUserExtend getUserExtendByEnterpriseid(String userid)throws DaoException{
        // Despite the method name, the argument is matched against userid only; the HQL has no
        // alias, so userid names the entity property directly, and any rows beyond the first are
        // ignored.
        List<MipPersonalUserExtend> list=find("from MipPersonalUserExtend where userid =?",userid);
        if(list!=null&&!list.isEmpty()){
            return list.get(0);
        }
        return null;
    }
}
