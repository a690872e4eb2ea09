/*
 * Runs HQL queries for MdpExtention records through the BaseHibernateDao helpers, filtering by
 * user, system or enterprise id with positional parameters. It also offers a count, a paged list
 * and a bulk delete by user.
 */
package com.calvolia.mip.plugin.mdp.dataaccess.manager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MdpExtentionManager extends BaseHibernateDao<MdpExtention>{
	
	
	public List<MdpExtention> getMdpExtentionByUserId(String userid, String sysid) throws DaoException{
        // A null or empty sysid drops the system filter; either way results come newest id first.
        if(StringUtils.isEmpty(sysid)){
            return this.find(
                    "from MdpExtention as mdpext where mdpext.userid = ? order by mdpext.id desc",
                    new Object[] { userid });
        }else{
            return this.find(
                    "from MdpExtention as mdpext where mdpext.userid = ? and sysid = ? order by mdpext.id desc",
                    new Object[] { userid, sysid });
        }
    }
	
	
	public MdpExtention getMdpExtentionByUserIdAndEnterpriseId(String userid, String enterpriseid) throws DaoException{
		List list = this.find(
                "from MdpExtention as mdpext where mdpext.userid = ? and enterpriseid=? order by mdpext.id desc",
                new Object[] { userid, enterpriseid });
		// Several matches return the one with the highest id; no match returns null.
		if(list != null && list.size() > 0){
			return (MdpExtention)list.get(0);
		}
		return null;
	}
	
	
	public List<MdpExtention> getMdpExtentionListByEnterpriseId(String enterpriseid) throws DaoException{
		return this.find("from MdpExtention where enterpriseid=?", new Object[]{enterpriseid});
	}
	
	
	public long getMdpExtentionCount(String enterpriseid) throws DaoException{
		List list = this.find("select count(*) from MdpExtention as MdpExtention where MdpExtention.enterpriseid=?",new Object[]{enterpriseid});
		// A count query yields one row; the cast expects the aggregate as a Long, and 0 is
		// returned when no row or a null comes back.
		if(list != null && list.size() > 0 && list.get(0) != null){
			return (Long)list.get(0);
		}
		return 0;
	}
	
	public List<MdpExtention> getAllMdpExtentionList(){
		return this.find("from MdpExtention order by enterpriseid asc");
	}
	
	public HqlPage getMdpExtentionList(String enterpriseid, int pageId, int pageSize){
		return this.pagedQuery("from MdpExtention as MdpExtention where MdpExtention.enterpriseid=? order by MdpExtention.enterpriseid asc", new Object[]{enterpriseid},new Type[]{Hibernate.STRING}, pageId, pageSize);
	}
	
	public Object deleteByUserId(String userid) throws DaoException {
		// A bulk HQL delete runs directly in the database without loading the entities; the
		// returned Object is the affected row count from executeUpdate.
		return createQuery("delete from MdpExtention MdpExtention where MdpExtention.userid=:userid").setString("userid",userid).executeUpdate();
	}
}
