/*
 * Reads and clears the field-mapping rows attached to one LDAP configuration, identified by
 * ldap_id. The class is also registered as a Spring service bean.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipLdapReflect;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Service;

@Service
public class MipLdapReflectManager extends BaseHibernateDao<MipLdapReflect> {
	@SuppressWarnings("unchecked")
	public List<MipLdapReflect> findMipLdapReflects(String ldap_id) throws DaoException {
		// Ascending order on nullable puts its lowest values first, and ties keep database order.
		String hql="from MipLdapReflect where ldap_id=? order by nullable asc";
		return find(hql,new Object[]{ldap_id});
	}
	
	public void deleteAll(final String ldap_id){
		final String sql = "delete from MipLdapReflect where ldap_id=?";
		getHibernateTemplate().execute(
			new HibernateCallback(){
				public Object doInHibernate(Session session)
						throws HibernateException, SQLException {
					// The bulk delete runs without loading entities. The row count from
					// executeUpdate is discarded, so callers cannot see how many rows were
					// removed.
					session.createQuery(sql).setString(0,ldap_id).executeUpdate();
					return null;
				}
		});
	}
}
