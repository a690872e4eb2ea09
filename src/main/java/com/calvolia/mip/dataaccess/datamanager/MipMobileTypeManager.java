/*
 * Reads and bulk-deletes MipMobileType rows. The lookup by mobiletype adds an enterprise filter
 * only when enterpriseid is not blank, and it returns the first match or null. The delete removes
 * every row of one enterprise in a single HQL statement run through a Hibernate callback.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipMobileType;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipMobileTypeManager extends BaseHibernateDao<MipMobileType> {
    /**
     * 根据手机型号返回手机信息
     * @throws DaoException
     */
    public com.calvolia.mip.dataaccess.vo.MipMobileType findMipMobileTypeByMobileType(String mobileType,String enterpriseid) throws
            DaoException {
        List tempList = null;
        if(StringUtils.isBlank(enterpriseid)){
            // With a blank enterpriseid the match is on mobiletype alone. A type stored under
            // several enterprises can then return any one of them as the first row, since the
            // query has no ordering.
            tempList = find("from MipMobileType as mipMobiletype where mipMobiletype.mobiletype=? ",new String[]{mobileType});        	
        }
        else{
            tempList = find("from MipMobileType as mipMobiletype where mipMobiletype.mobiletype=? and mipMobiletype.enterpriseid=?",new String[]{mobileType,enterpriseid});        	        	
        }
        if (null != tempList && tempList.size() > 0){
            return (MipMobileType) tempList.get(0);
        }else{
            return null;
        }
    }

	public Object deleteByEnterpriseid(final String enterpriseid)
	{
		return getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException, SQLException
			{
				// The count of deleted rows from executeUpdate is returned, boxed as an Integer;
				// zero means the enterprise had no mobile types.
				return session.createQuery("delete from MipMobileType mipGroup where mipGroup.enterpriseid=?").setString(0, enterpriseid).executeUpdate();
			}
		});
	}
}
