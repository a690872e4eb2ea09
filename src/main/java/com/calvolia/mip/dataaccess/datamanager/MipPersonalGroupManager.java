/*
 * Reads a user's MipPersonalGroup rows as a full list, as a page, or as a single group looked up
 * by name. Every query is restricted to the given userid.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipPersonalGroup;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipPersonalGroupManager extends BaseHibernateDao<MipPersonalGroup> {

    public List<MipPersonalGroup> getAllGroupList(String userid) throws
            DaoException {
        return find("from MipPersonalGroup where userid = ?",
                    userid);
    }

    public HqlPage getAllGroupListBypageid(String userid, int pageid) throws
            DaoException {
        // The page size is fixed at 10, so pageid selects which block of ten groups is returned.
        return pagedQuery("from MipPersonalGroup where userid = ?",
                          new Object[] {userid},
                          new Type[] {Hibernate.STRING}, pageid, 10);
    }

    public MipPersonalGroup findGroupByName(String groupname, String userid) throws
            DaoException {
        List<MipPersonalGroup> list = find(
                "from MipPersonalGroup where groupname = ? and userid=?",
                new String[] {groupname, userid});
        // Group names are matched exactly within one user. If duplicates exist only the first row
        // is returned, and null is returned when none match.
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
