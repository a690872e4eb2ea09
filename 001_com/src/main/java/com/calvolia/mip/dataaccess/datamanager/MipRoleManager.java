/*
 * Looks up, lists and deletes MipRole rows through HQL run by the inherited BaseHibernateDao
 * helpers. Role lists are chosen either by a user's assignments, read from MipUserRole as a
 * subquery, or by substring match on name or comment. An enterprise id narrows the match only when
 * it is not blank. The two search methods and the enterprise lookup turn an empty result into
 * null, while the user-based lists return whatever find gives. Deletion runs a bulk HQL delete
 * inside a Hibernate callback.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.ui.MipUi;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * 角色DAO ，继承BaseHibernateDao，用来查询角色表的信息
 * @see BaseHibernateDao
 */
public class MipRoleManager extends BaseHibernateDao<MipRole> {
    /**
     * 删除角色 
     * @param id String
     * @return Object
     */
	public Object deleteMipRoleByID(final String id) {
		// The callback gets a live Session from the template, so the delete runs as one bulk HQL
		// statement without loading the entity first. The returned Object is the row count from
		// executeUpdate, boxed as an Integer.
		return getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
			throws HibernateException, SQLException {
				return session.createQuery("delete from MipRole mipRole where mipRole.id=?").setString(0,id).executeUpdate();
			}
		});
	}
	/**
     * 查询用户拥有的角色
     * @param userid
     * @return List
     * @throws DaoException
     * @throws IllegalArgumentException
     */
    public List findRoleListByUserIDIn(String userid) throws DaoException,
            IllegalArgumentException {
        // Returns the roles assigned to the user. The subquery collects every roleid in
        // MipUserRole for that userid, and the results are ordered by id from highest to lowest.
        return find(
                "from MipRole as MipRole where MipRole.id in ( select MipUserRole.roleid from MipUserRole as MipUserRole where MipUserRole.userid = ? ) order by MipRole.id desc",
                userid);
    }
    /**
     * 查询用户没有的角色
     * @param userid
     * @return List
     * @throws DaoException
     * @throws IllegalArgumentException
     */
    public List findRoleListByUserIDNotIn(String userid,String enterpriseid) throws DaoException,
            IllegalArgumentException {
        // A blank enterpriseid (null, empty or spaces only) drops the enterprise filter, so the
        // unassigned roles of every enterprise are returned.
        if(StringUtils.isBlank(enterpriseid)){
            return find(
                    "from MipRole as MipRole where MipRole.id not in ( select MipUserRole.roleid from MipUserRole as MipUserRole where MipUserRole.userid = ? ) order by MipRole.id desc",
                    userid);        	
        }else{
            // The array order must follow the placeholders: enterpriseid first, then userid for
            // the subquery.
            return find(
                    "from MipRole as MipRole where MipRole.enterpriseid=? and MipRole.id not in ( select MipUserRole.roleid from MipUserRole as MipUserRole where MipUserRole.userid = ? ) order by MipRole.id desc",
                    new String[]{enterpriseid,userid});   
        }
    }
    
    /**
     * 根据角色名称得到角色
     * @param rolename String
     * @throws DaoException
     * @return List
     */
    public List findRoleByRolename(String rolename, String enterpriseid) throws
            DaoException {
    	List list = null;
    	// The role name is wrapped in % on both sides, so "adm" matches any rolename containing
    	// "adm". A blank enterpriseid searches across all enterprises.
    	if(StringUtils.isBlank(enterpriseid)){
            list = find(
                    "from MipRole where rolename like ? ",
                    new String[] { "%" + rolename + "%" });        		
    	}else{
            list = find(
                    "from MipRole where rolename like ? and enterpriseid=?",
                    new String[] { "%" + rolename + "%",enterpriseid });        		
    	}
        // An empty result is returned as null, so callers must check for null rather than for an
        // empty list.
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }
    
    /**
     * 根据角色的描述 comment 得到角色
     * @param comment String
     * @throws DaoException
     * @return List
     */
    public List findRoleByComment(String comment, String enterpriseid) throws
            DaoException {
    	List list = null;
    	// The comment text is matched the same way as the role name: wrapped in %, and across all
    	// enterprises when enterpriseid is blank. An empty result again becomes null.
    	if(StringUtils.isBlank(enterpriseid)){
            list = find(
                    "from MipRole where comment like ? ",
                    new String[] { "%" + comment + "%" });        		
    	}else{
            list = find(
                    "from MipRole where comment like ? and enterpriseid=?",
                    new String[] { "%" + comment + "%",enterpriseid });        		
    	}
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }
    
    public MipRole findCommonMipRoleByEnterpriseid(String enterpriseid) throws
    DaoException {
        // Finds the enterprise's role whose rolename equals the text MipUi returns for this key,
        // so the matched name follows that lookup. When several rows match only the first is
        // returned, and no match gives null.
        List<MipRole> list = find(" from MipRole where enterpriseid=? and rolename = ?", new String[]{enterpriseid,MipUi.get("miplib_MipRoleManager_1")});
        return list == null || list.isEmpty() ? null : list.get(0);
    }


}
