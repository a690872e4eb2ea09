/*
 * Checks appcode uniqueness and deletes MipPluginApp rows. The two finders return the matching
 * apps within one enterprise, or null when there are none. One finder leaves out a given id so
 * that a record can be compared against the others. The delete removes rows by appcode in one bulk
 * HQL statement.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipPluginApp;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipPluginAppManager extends BaseHibernateDao<MipPluginApp> {

    /**
     * 根据appcode判断是否存在相同名称应用
     * @param appcode String
     * @throws DaoException
     * @return List 同appcode的应用列表，不存在时返回null
     */
    public List<MipPluginApp> findMipPluginAppByAppcode(String appcode, String enterpriseid) throws
            DaoException {
        List<MipPluginApp> list = find(
                "from MipPluginApp where appcode = ? and enterpriseid = ?", new String[] {appcode,enterpriseid});
        // An empty result is turned into null, so a caller can test for null to learn that the
        // appcode is free in that enterprise.
        return list == null || 0 == list.size() ? null : list;
    }

    public List<MipPluginApp> finMipPluginAppByNameAndId(String appcode,
                                                         String id, String enterpriseid) throws
            DaoException {
        // Leaving out the row with the given id means a record that keeps its own appcode finds no
        // conflict with itself. Any other row with that appcode and enterprise is returned.
        List<MipPluginApp> list = find(
                "from MipPluginApp where appcode = ? and id != ? and enterpriseid = ?", new String[] {appcode, id,enterpriseid});
        return list == null || 0 == list.size() ? null : list;
    }
    public Object delMipPluginByAppcode(final String appcode) {
        // The delete has no enterprise condition, so rows with this appcode are removed in every
        // enterprise.
        return getHibernateTemplate().execute(
                new HibernateCallback() {
                    public Object doInHibernate(Session session) throws
                            HibernateException, SQLException {
                        Object result;
                        // The query uses the named parameter :appcode, which is bound by name
                        // rather than by position.
                        String tempermQueryStr = "delete from MipPluginApp as MipPluginApp where MipPluginApp.appcode=:appcode";
                        Query puserQuery = session.createQuery(tempermQueryStr);
                        puserQuery.setString("appcode", appcode);
                        // executeUpdate gives the number of deleted rows, which is boxed into the
                        // Object result.
                        result = puserQuery.executeUpdate();
                        return result;
                    }
                });
    }
}
