/*
 * Looks up and removes MipEnterpriseAdmin rows by enterprise ID. Reads go through the inherited
 * find helper and the delete runs in a Hibernate callback. Both lookups return only the first
 * matching row, or null when nothing matches, so callers cannot tell whether more rows exist.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseAdmin;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipEnterpriseAdminManager extends BaseHibernateDao<MipEnterpriseAdmin>{

	@SuppressWarnings("unchecked")
	public MipEnterpriseAdmin findByEnterpriseid(String enterpriseid) throws DaoException {
		List<MipEnterpriseAdmin> list=find("from MipEnterpriseAdmin mip where mip.enterpriseid=? ", enterpriseid);
		if(list!=null&&list.size()>0)
			return list.get(0);
		else
			return null;
	}	
	
    /**
     * Runs an HQL bulk delete inside the template's session, so entities are not loaded first. The
     * returned Object is the Integer row count from executeUpdate.
     */
    public Object deleteByEnterpriseid(final String enterpriseid) {
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				String hql = "delete from MipEnterpriseAdmin mipGroup where mipGroup.enterpriseid=?";
				return session.createQuery(hql).setString(0,enterpriseid).executeUpdate();
			}
		});
	}	
    @SuppressWarnings("unchecked")
	public MipEnterpriseAdmin findByEnterpriseidAndUsername(String enterpriseid,String username) throws DaoException {
        String hql = "from MipEnterpriseAdmin where enterpriseid=? and username=?";
        // Positional parameters bind in array order, so enterpriseid must come before username.
        List l = find(hql,new Object[]{enterpriseid,username});
        if (null != l &&!l.isEmpty()) {
            return (MipEnterpriseAdmin)l.get(0);
        }
        return null;
    }
}
