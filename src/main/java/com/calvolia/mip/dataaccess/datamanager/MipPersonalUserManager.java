/*
 * Finds a user's MipPersonalUser contacts in three ways: all of them, those linked to a group
 * through MipGroupContact, or a page matched on the groupid field.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipPersonalUserManager extends BaseHibernateDao<MipPersonalUser> {

    public List<MipPersonalUser> findUserListByGroupidandUserid(String groupid,
            String userid) throws
            DaoException {
    	// Contacts are tied to the group through the MipGroupContact subquery on contactid. The
    	// array order, userid then groupid, follows the placeholders.
    	return find(
                "from MipPersonalUser where userid = ? and id in (select contactid from MipGroupContact where groupid =?)",
                new String[] {userid, groupid});
    }

    public List<MipPersonalUser> findUserListByUserid(String userid) throws
            DaoException {
        return find("from MipPersonalUser where userid = ?",
                    userid);
    }

    public HqlPage findUserListByGroupidandUseridandPageid(String groupid,
            String userid, int pageid) {
        // Here groupid is a substring match on the contact's own groupid field, not on the link
        // table, so "1" also matches "12" or "21". Pages hold 10 rows.
        return pagedQuery("from MipPersonalUser where groupid like ? and userid = ?",
                          new Object[] {"%" + groupid + "%", userid},
                          new Type[] {Hibernate.STRING, Hibernate.STRING},
                          pageid, 10);
    }

}
