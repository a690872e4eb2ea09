/*
 * Reads and writes MipClientApp rows through the inherited HQL helpers, mostly keyed by
 * enterpriseid plus one of appid, id, subscode, appname, nickname or enterprise code. Single-row
 * lookups return the first match or null. Most list lookups return null instead of an empty list,
 * so callers have to test for null. Count methods parse the text of the first count(*) element.
 * Two methods work inside a Hibernate session through HibernateTemplate callbacks, one for a bulk
 * delete and one for a batched update.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipClientApp;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipClientAppManager extends BaseHibernateDao<MipClientApp>
{
	
	public static final Logger log = Logger.getLogger(MipClientApp.class);
	
	public long getTotalOfNewAppByEnterpriseIdAndTime(String enterpriseId,Calendar starttime,Calendar endtime) throws DaoException
	{
		List list=null;
		// A null enterpriseId widens the count to all enterprises. The window is half-open:
		// createtime >= starttime and < endtime.
		if(enterpriseId!=null)
		{
			   list=find("select count(*) from MipClientApp where  enterpriseid =? and createtime >=? and createtime <?",new Object[]{enterpriseId,starttime,endtime});

		}else
		{
			list=find("select count(*) from MipClientApp where  createtime >=? and createtime <?",new Object[]{starttime,endtime});
		}
		if(list!=null&&!list.isEmpty())
    	{
			// Parsing the toString form accepts whichever numeric wrapper count(*) comes back as;
			// an empty list gives 0.
			return Long.parseLong(list.get(0).toString());
		}else
		{
			return 0;
		}
	}
	public long getTotalOfNewAppByEnterpriseId(String enterpriseId) throws DaoException
	{
		List list=null;
		
			   // Counts all apps of one enterprise, with no time limit.
			   list=find("select count(*) from MipClientApp where  enterpriseid =? ",new Object[]{enterpriseId});

		
		if(list!=null&&!list.isEmpty())
    	{
			return Long.parseLong(list.get(0).toString());
		}else
		{
			return 0;
		}
	}
	public List<MipClientApp> getNewAppByEnterpriseIdAndTime(String enterpriseId,Calendar starttime,Calendar endtime) throws DaoException
	{
		List<MipClientApp> list=null;
		// Same window and null-enterprise rule as the count above, but the rows themselves are
		// returned.
		if(enterpriseId!=null)
		{
			   list=find("from MipClientApp where  enterpriseid =? and createtime >=? and createtime <?",new Object[]{enterpriseId,starttime,endtime});

		}else
		{
			list=find("from MipClientApp where  createtime >=? and createtime <?",new Object[]{starttime,endtime});
		}
		
			return list;
	
	}
	
	public void saveClientApp(MipClientApp mcam) throws DaoException
	{
		create(mcam);
	}
	
	public List findClientAppByEnterpriceid(String enterpriceid) throws DaoException
	{
		List<MipClientApp> list=find("from MipClientApp where enterpriseid = ?" ,enterpriceid);
		// An empty result is turned into null rather than an empty list.
		if(list!=null&&list.size()!=0)
		{
			return list;
		}else
		{
			return null;
		}
	}
	public void removeClientApp(MipClientApp mcam) throws DaoException
	{
		delete(mcam);
	}
	
	public MipClientApp findMipClientApp(String enterpriseid,String appid) throws DaoException
	{
		// First match for the enterprise and appid pair; the query sets no order.
		List<MipClientApp> list=find("from MipClientApp where enterpriseid = ? and appid = ?",new String[]{enterpriseid,appid});
		if(list!=null&&list.size()!=0)
		{			
			return list.get(0);
		}else
		{
			return null;
		}		
	}
	
	public MipClientApp findMipClientAppByAppid(String appId)throws DaoException
	{
		// The one value is compared with appid, id and serialnumber at once, so a row is found by
		// any of the three. When several rows match, the query sets no order for which comes
		// first.
		List<MipClientApp> list=find("from MipClientApp where appid = ? or id=? or serialnumber =?",new String[]{appId,appId,appId});
		if(list!=null&&list.size()!=0)
		{			
			return list.get(0);
		}else
		{
			return null;
		}		
	}
	
	public void delMipClientApp(String[] ids)
	{
		this.getHibernateTemplate().execute(new HibernateCallback()
		{
			public Object doInHibernate(Session session) throws HibernateException,SQLException
			{
				String hql = "delete from MipClientApp where id in (:ids)";
		        // A single HQL bulk delete removes every row whose id is in the array, without
		        // loading the entities into the session first.
		        session.createQuery(hql).setParameterList("ids", ids).executeUpdate();
		        return null;
			}
		});
	}
	
	public HqlPage getClientAppListPage(String enterpriseid,int pageNo,int pageSize)
	{
		// Paged list of one enterprise's apps, with the id bound as a string type.
		return pagedQuery("from MipClientApp where enterpriseid = ?",new String[]{enterpriseid},new Type[]{Hibernate.STRING},pageNo,pageSize);			
	}
		
	public MipClientApp getMipClientAppByenterpriseidAndId(String enterpriseid,String id) throws DaoException
	{
		List<MipClientApp> list=find("from MipClientApp where enterpriseid = ? and id = ?",new String[]{enterpriseid,id});
		if(list!=null&&list.size()!=0)
		{			
			return list.get(0);
		}else
		{
			return null;
		}		
	}
	
	public MipClientApp findMipClientAppBySubscode(String branchid,String subscode) throws DaoException{
		// branchid is bound to the enterpriseid column.
		List<MipClientApp> list=find("from MipClientApp where enterpriseid = ? and subscode = ?",new String[]{branchid,subscode});
		if(list!=null&&!list.isEmpty())
		{			
			return list.get(0);
		}else
		{
			return null;
		}	
	}
	
	public List getgetMipClientAppListByEnterpriseid(String enterpriseid)throws DaoException
	{
		List<MipClientApp> list=find("from MipClientApp where enterpriseid = ?" , enterpriseid);
		if(list!=null&&list.size()!=0)
		{
			return list;
		}else
		{
			return null;
		}
	}
	
	public List<MipClientApp> getMipClientAppListByEncode(String encode) throws DaoException
	{
		List<MipClientApp> list=find("from MipClientApp as mca where mca.enterprisecode = ?",encode);
		if(list!=null&&list.size()!=0)
		{
			return list;
		}else
		{
			return null;
		}
	}
	
	public void updateMipClientApps(final List<MipClientApp> list) throws HibernateException, SQLException
    {
		getHibernateTemplate().execute(new HibernateCallback()
		{

			public Object doInHibernate(Session session)
			{
				// Each app is attached to the one session and queued for update. flush then writes
				// them all, and clear detaches them so the session keeps no copies afterwards.
				for(int i=0;i<list.size();i++)
				{
					session.update(list.get(i));
				}
				session.flush();
				session.clear();
				
				return list;
			}
			
		});
		
    }
	
    public List<MipClientApp> getExistMipClientApp(String appcode, String id) throws DaoException
    {
        // Other rows than id that share appcode as appid; null when there are none.
        List<MipClientApp> list= find("from MipClientApp where appid = ? and id != ?", new String[]{appcode,id});
		if(list!=null&&list.size()!=0)
		{			
			return list;
		}else
		{
			return null;
		}	
    }
    
    public List<MipClientApp> findMipClientAppByAppName(String appname,String enterpriseid) throws DaoException{
    	// Apps of one enterprise with this exact name, or null when none.
    	List<MipClientApp> list=find("from MipClientApp where appname = ? and enterpriseid = ?",new String[]{appname,enterpriseid});
		if(list!=null&&list.size()!=0)
		{			
			return list;
		}else
		{
			return null;
		}	
    }
    
    public List<MipClientApp> findMipClientAppByAppNameAndID(String appname, String enterpriseid,String id) throws DaoException
    {
        // Same name lookup, with the row of the given id left out.
        List<MipClientApp> list=find("from MipClientApp where appname = ? and enterpriseid = ? and id!=?",new String[]{appname,enterpriseid,id});
        if(list!=null&&list.size()!=0)
        {           
            return list;
        }else
        {
            return null;
        }   
    }
    
    public boolean getCountByNickName(String nickname)throws DaoException
    {
    	List list = find("select count(*) from MipClientApp where nickname = ?",nickname);
    	if(list != null && !list.isEmpty()){
    		// A count above zero means the nickname is already in use.
    		if(Integer.parseInt(list.get(0).toString())>0){
    			return true;
    		}else return false;
    	}else return false;
    }
    
    public boolean getCountUpByNickName(String nickname,String id)throws DaoException
    {
    	// Same nickname test, but the row with the given id is not counted.
    	List list = find("select count(*) from MipClientApp where nickname = ? and id != ?",new Object[]{nickname,id});
    	if(list != null && !list.isEmpty()){
    		if(Integer.parseInt(list.get(0).toString())>0){
    			return true;
    		}else return false;
    	}else return false;
    }
    
    public MipClientApp findMipClientAppByNickname(String nickname)throws DaoException{
    	// First row with the nickname, in no set order, or null.
    	List<MipClientApp> list=find("from MipClientApp where nickname = ?",nickname);
		if(list!=null&&list.size()!=0)
		{			
			return list.get(0);
		}else
		{
			return null;
		}	
    }
}
