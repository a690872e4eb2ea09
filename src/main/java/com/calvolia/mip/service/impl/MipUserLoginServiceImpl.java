/*
 * Queries MipUserLogin records to report usage of an enterprise's apps within time windows. These
 * reports include distinct user counts, per-user and per-enterprise login counts, a paged per-user
 * listing and a per-user count map. Most counts load the matching rows and take the list size
 * rather than running a count query. Queries over distinct users skip rows whose userid is null.
 * createNoLoginUserLogin writes exactly such rows, so those records count only in the queries
 * without a userid filter.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipClientAppManager;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipUserLogin;
import com.calvolia.mip.service.BaseService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipUserLoginServiceImpl extends BaseService {
	//查出该时间段内使用过该企业下的APP的用户总数
	public int findUseridByEnterpriseid(String enterpriseid, Calendar fromtime,Calendar totime)throws DaoException{
		List list;
		// An empty enterpriseid widens the count to logins under every enterprise. Both time
		// bounds are exclusive.
		if(StringUtils.isEmpty(enterpriseid)){
			list=mipUserLoginManager.find("select distinct userid from MipUserLogin where logintime>? and logintime<? and userid is not null",new Object[]{fromtime,totime});
			if(list!=null && !list.isEmpty())
				return list.size();
			else
				return 0;
		}else{
		list=mipUserLoginManager.find("select distinct userid from MipUserLogin where enterpriseid=? and logintime>? and logintime<?  and userid is not null",new Object[]{enterpriseid,fromtime,totime});
			if(list!=null && !list.isEmpty()){
				return list.size();
			}
		}
		return 0;
	}
	
	//查出该时间段内使用过该企业下的APP的用户分页
	public HqlPage findByEnterpriseidAndLogintime(String enterpriseid,
			Calendar calstart, Calendar calend, int pageid, int pagesize){
		if (calstart == null || calend == null) {//不按时间查询
			// When either bound is null, the time filter is dropped entirely. The join with
			// MipSysuser keeps only logins whose userid matches an existing user, and grouping by
			// userid yields one row per user.
			return (HqlPage) mipUserLoginManager
			.pagedQuery(
					"select mipUserLogin from MipUserLogin mipUserLogin ,MipSysuser user where mipUserLogin.enterpriseid=? and mipUserLogin.userid=user.id  and userid is not null group by mipUserLogin.userid",
					new Object[] {enterpriseid},
					new Type[] { Hibernate.STRING}, pageid, pagesize);
		} else {//按照时间段查询
			return (HqlPage) mipUserLoginManager
			.pagedQuery(
					"select mipUserLogin from MipUserLogin mipUserLogin ,MipSysuser user where mipUserLogin.enterpriseid=? and mipUserLogin.logintime>? and mipUserLogin.logintime<? and mipUserLogin.userid=user.id  and userid is not null group by mipUserLogin.userid",
					new Object[] {enterpriseid, calstart, calend},
					new Type[] { Hibernate.STRING, Hibernate.CALENDAR,
							Hibernate.CALENDAR }, pageid, pagesize);
		}
	}
	
	//查出该时间段内某用户登录使用企业APP的次数
	public int findUserLoginCountByUserid(String userid,String enterpriseid,Calendar  calstart,Calendar   calend)throws DaoException{
		int logincount=0;
		List list=null;
		// The time filter applies only when both bounds are present. If either is null, all of the
		// user's logins under the enterprise are counted.
		if(calstart!=null && calend!=null){
			list=this.mipUserLoginManager.find("from MipUserLogin where userid=? and enterpriseid=? and logintime>? and logintime<?", new Object[]{userid,enterpriseid,calstart,calend});
		}else{
			list=this.mipUserLoginManager.find("from MipUserLogin where userid=? and enterpriseid=?", new Object[]{userid,enterpriseid});
		}
		if(list!=null && !list.isEmpty())
			logincount=list.size();
		return logincount;
	}
	
	public int findLoginTimesByEnterpriseid(String enterpriseid,Calendar fromtime,Calendar totime,String appid)throws DaoException{
		int count=0;
		List list=null;
		// An empty appid counts logins of every app of the enterprise, including rows that have no
		// userid.
		if(StringUtils.isEmpty(appid))
			list=this.mipUserLoginManager.find("from MipUserLogin where enterpriseid=? and logintime>? and logintime<? ", new Object[]{enterpriseid,fromtime,totime});
		else
			list=this.mipUserLoginManager.find("from MipUserLogin where enterpriseid=? and logintime>? and logintime<? and appid=?", new Object[]{enterpriseid,fromtime,totime,appid});
		if(list!=null && !list.isEmpty())
			count=list.size();
		return count;
	}
		
	
	public int findUseridByEnterpriseidAndAppid(String enterpriseid, Calendar fromtime,Calendar totime,String appid)throws DaoException{
		List list;
		// Unlike the other queries in this class, both bounds here are inclusive (>= and <=).
		list=mipUserLoginManager.find("select distinct userid from MipUserLogin where enterpriseid=? and logintime>=? and logintime<=? and appid=?  and userid is not null",new Object[]{enterpriseid,fromtime,totime,appid});
		if(list!=null && !list.isEmpty())
			return list.size();
		else
			return 0;
	}
	
	public List findUserLoginListByLogintime(String appid,String userid,Calendar fromtime,Calendar totime)throws DaoException{
		List list;
		list=mipUserLoginManager.find("from MipUserLogin where userid=? and logintime>? and logintime<? and appid=?",new Object[]{userid,fromtime,totime,appid});
			// Returns null instead of an empty list when nothing matches, so callers must check
			// for null.
			if(list!=null && !list.isEmpty()){
				return list;
			}
		return null;
	}
	
	//获取该企业每个用户在自定义时间范围内的登录次数
	public HashMap<String, Integer> findUserCount(String enterpriseid,Calendar startcal, Calendar endcal)throws DaoException{
		// First collects each distinct userid with a login in the window. Then one count query
		// runs per user, so the number of queries grows with the user count.
		List<String> list=mipUserLoginManager
		.find("select userid from MipUserLogin where enterpriseid = ? and logintime > ? and logintime < ?  and userid is not null group by userid ",new Object[]{enterpriseid,startcal,endcal});
		HashMap<String, Integer> tmpmap=new HashMap<String, Integer>();
		int tmp;
		for(String userid:list){
		  List logincountlist=mipUserLoginManager
			.find("select count(*) from MipUserLogin where  enterpriseid = ? and userid = ? and logintime > ? and logintime < ?  and userid is not null group by userid ",new Object[]{enterpriseid,userid,startcal,endcal});
		  // Example: three logins by user u in the window give u -> 3. If the count query returns
		  // no row, the user is still put in the map with 0.
		  if(logincountlist!=null && !logincountlist.isEmpty()){
			  tmp=Integer.parseInt(logincountlist.get(0).toString());
			  tmpmap.put(userid, tmp);
		  }else{
			  tmpmap.put(userid, 0);
		  }
		}
		return tmpmap;
	}
	
	
	public void createNoLoginUserLogin(String appid)throws DaoException{
		// The manager is looked up by bean name from the shared bean factory on each call, not
		// through an injected field.
		MipClientAppManager mipClientAppManager = (MipClientAppManager) ServerConfig.beanFacotry
		.getBean("mipClientAppManager");
		// Nothing is written when appid is empty or no client app matches it.
		if(StringUtils.isNotEmpty(appid)){
			MipClientApp app=mipClientAppManager.findMipClientAppByAppid(appid);
			if(app!=null){
				MipUserLogin  mipUserLogin = new MipUserLogin();
				// The record stores the found app's own id and its enterprise. No userid is set,
				// so the row is left out of every query that requires userid is not null.
				mipUserLogin.setAppid(app.getId());
				mipUserLogin.setEnterpriseid(app.getEnterpriseid());
				mipUserLogin.setLogintime(Calendar.getInstance());
				mipUserLogin.setLogintype("CLIENT");
				mipUserLoginManager.create(mipUserLogin);
			}
		}
	}
}
