/*
 * Reads and maintains blacklist and whitelist entries: paged listings, lookups by mobile,
 * existence counts and several bulk deletes. The count queries treat type 1 as whitelist and type
 * 0 as blacklist. Deletes and the batch update run inside HibernateTemplate callbacks on the
 * current session. Bulk HQL deletes skip per-entity loading and work directly on the matching
 * rows.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipBlackWhite;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Service;

/**
 * 黑名单管理方法
 * 
 */
@Service
public class MipBlackWhiteManager extends BaseHibernateDao<MipBlackWhite> {
	/**
	 * 按类型分页查询企业未删除的黑白名单
	 * 
	 * @param enterpriseid
	 * @param serverCode
	 * @param type
	 * @param pageid
	 * @param pagesize
	 * @return
	 */
	
	public HqlPage getWbListByPageid(String enterpriseid,String serverCode,int type, int pageid,
			int pagesize){
		HqlPage hql = null;
		// Both branches issue the same query, apart from whitespace, so every type is filtered the
		// same way: undeleted rows (isdel "0") of the enterprise, newest createdata first.
		if (type == 1) {
			hql = (HqlPage)this
							.pagedQuery(
									"from MipBlackWhite as c where c.type = ? and c.enterpriseid =? and c.isdel=? order by c.createdata desc",
									new Object[] { type, enterpriseid,"0"},
									new Type[]{Hibernate.INTEGER,Hibernate.STRING,Hibernate.STRING},
									pageid, pagesize);
		} else {
			hql = (HqlPage)this
			.pagedQuery(
					"from MipBlackWhite as c where c .type = ? and c.enterpriseid =? and c.isdel=?  order by " +
					"\tc.createdata desc",
					new Object[] { type, enterpriseid ,"0"},
					new Type[]{Hibernate.INTEGER,Hibernate.STRING,Hibernate.STRING},
					pageid, pagesize);
		}
		return hql;
	}


	public HqlPage getBlackInfoByPageid(int type, String content,
			String serviceType, String takeeffectenable, String operation,int pageid,
			int pagesize) {
		// A first pass counts the active filters to size the parameter arrays. The building pass
		// below must test the same conditions in the same order, or the arrays will not match the
		// placeholders.
		int paraCount = 0;
		// Only type 0 or 1 filters by type; any other value lists both kinds.
		if(type==1||type==0){
			paraCount++;
		}
		if(!StringUtils.isEmpty(content)){
			paraCount++;
		}
		if(!StringUtils.isEmpty(serviceType)){
			paraCount++;
		}
		if(!StringUtils.isEmpty(takeeffectenable)){
			paraCount++;
		}
		if(!StringUtils.isEmpty(operation)){
			paraCount++;
		}
		if(paraCount>0){
			Object[] obj = new Object[paraCount];
			Type[] paraType = new Type[paraCount];
			String hql ="from MipBlackWhite where ";
			int n = 0;
			if(type==1||type==0){
				hql+="type = ?";
				obj[n] = type;
				paraType[n] = Hibernate.INTEGER;
				n++;
			}
			// 只有前面已有条件时才加 and
			if(!StringUtils.isEmpty(content)){
				// For example, type 5, content "138" and operation "0" give paraCount 2 and "from
				// MipBlackWhite where mobile like ? and isdel =?" with parameters "%138%" and "0".
				hql+=(n>0?" and ":"")+"mobile like ?";
				obj[n] = "%"+content+"%";
				paraType[n] = Hibernate.STRING;
				n++;
			}
			if(!StringUtils.isEmpty(serviceType)){
				hql+=(n>0?" and ":"")+"bizCodeSign =?";
				obj[n] = serviceType;
				paraType[n] = Hibernate.STRING;
				n++;
			}
			if(!StringUtils.isEmpty(takeeffectenable)){
				hql+=(n>0?" and ":"")+"status =?";
				obj[n] = takeeffectenable;
				paraType[n] = Hibernate.STRING;
				n++;
			}
			if(!StringUtils.isEmpty(operation)){
				hql+=(n>0?" and ":"")+"isdel =?";
				obj[n] = operation;
				paraType[n] = Hibernate.STRING;
				n++;
			}
			return this.pagedQuery(hql+" order by createdata desc", obj,paraType, pageid, pagesize);
		}else{
			// With no filters at all, every entry is paged, newest first.
			return this.pagedQuery("from MipBlackWhite as c " +
					"order by createdata desc", pageid, pagesize);	
		}
	}

	/**
	 * 通过mobile号码，查询黑或白名单
	 * 
	 * @param mobile
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public MipBlackWhite findMbwBymobile(String mobile,String enterpriseid) throws DaoException {
		List list = find(
				"from MipBlackWhite as c where c .mobile = ? and c.enterpriseid =? ",
				new String[] { mobile, enterpriseid });
		if (list != null && !list.isEmpty()) {
			// Mobile and enterprise are both matched, and only the first hit is returned.
			return (MipBlackWhite) list.get(0);
		} else {
			return null;
		}
	}

	public boolean isMobileInWhiteList(String mobile) throws DaoException {
		// "8613800000000" becomes "13800000000". "+8613800000000" fails this test, and the next
		// one strips three characters. A null mobile throws here.
		if(mobile.startsWith("86")){
			mobile = mobile.substring(2);
		}
		if(mobile.startsWith("+86")){
			mobile = mobile.substring(3);
		}
		// The count spans all enterprises, so a whitelist entry in any enterprise makes this true.
		List list = find(
				"select count(*) from MipBlackWhite as c where c .mobile = ? and c.type=1",
				mobile);
		if (list != null && !list.isEmpty()) {
			// The count comes back as a numeric object and is parsed from its string form.
			int total = Integer.parseInt(list.get(0).toString());
			if (total > 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	public boolean isMobileInBlackList(String mobile) throws DaoException {
		if(mobile.startsWith("86")){
			mobile = mobile.substring(2);
		}
		if(mobile.startsWith("+86")){
			mobile = mobile.substring(3);
		}
		// Same normalisation as the whitelist check, but counting type 0 rows across all
		// enterprises.
		List list = find(
				"select count(*) from MipBlackWhite as c where c .mobile = ? and c.type=0",
				mobile);
		if (list != null && !list.isEmpty()) {
			int total = Integer.parseInt(list.get(0).toString());
			if (total > 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	/**
	 * Counts only whitelist entries (type 1) of this enterprise.
	 */
	public boolean isMobileInWhiteList(String enterpriseId,String mobile) throws DaoException {
		if(mobile.startsWith("86")){
			mobile = mobile.substring(2);
		}
		if(mobile.startsWith("+86")){
			mobile = mobile.substring(3);
		}
		// Unlike the one-argument overload, matches only rows of the given enterprise.
		List list = find(
				"select count(*) from MipBlackWhite as c where c.enterpriseid=? and c .mobile = ? and c.type=1",
				new String[] { enterpriseId,mobile});
		if (list != null && !list.isEmpty()) {
			int total = Integer.parseInt(list.get(0).toString());
			if (total > 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	public void delAllListByType(final	String enterpriseId, final int type) {
		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				// A null or empty enterpriseId removes entries of this type for every enterprise.
				if (StringUtils.isEmpty(enterpriseId)) {
					String hql = "delete MipBlackWhite where type=?";
					Query query = session.createQuery(hql);
					query.setParameter(0, type);
					query.executeUpdate();
				} else {
					String hql = "delete MipBlackWhite where enterpriseid=? and type=?";
					Query query = session.createQuery(hql);
					query.setParameter(0, enterpriseId);
					query.setParameter(1, type);
					query.executeUpdate();
				}
				return null;
			}
		});
	}

	/**
	 * type等于1或0的全查询
	 * @param type
	 * @return
	 * @throws DaoException
	 */
	public List getWhiteListByType(int type)throws DaoException{
		// Returns entries of this type for all enterprises, deleted or not.
		return find("from MipBlackWhite where type=?",type);
	}
	public void delAllFailureWhiteNames(final String enterpriseId) {
		Calendar cal;
		cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try{
			// Formatting to "yyyy-MM-dd" and parsing back truncates the time to midnight today. If
			// parsing fails, cal keeps the current time.
			cal.setTime(sdf.parse(sdf.format(cal.getTime())));
		}catch(ParseException e){
			e.printStackTrace();
		}
		final Calendar calen = cal;
		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				String hql ="delete MipBlackWhite where isdel = '1'and status='1' " +
				"and approvedisdel = '0' and (effdata < ? or effdata = ?)";
				Query query = session.createQuery(hql);
				query.setParameter(0, calen);
				query.setParameter(1, calen);
				query.executeUpdate();
				return null;
		}
	});
	}
    //删除该业务码关联的所有的黑白名单数据
	public void delAllBlackWhiteByBizCode(final String bizCode) {
		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				// Removes every entry tied to this business code, in any enterprise and of either
				// type.
				String hql ="delete MipBlackWhite where bizCodeSign = ?";
				Query query = session.createQuery(hql);
				query.setParameter(0,bizCode);
				query.executeUpdate();
				return null;
		}
	});
	}
	
	public void delAllSelectWhiteBlackNames(final List<MipBlackWhite> list)
			throws HibernateException, SQLException {
		getHibernateTemplate().execute(new HibernateCallback() {
					public Object doInHibernate (Session session){
						// Each entity's current state is saved with an update rather than deleted.
						// Flushing writes the changes at once, and clearing detaches all objects
						// from the session.
						for(int i = 0;i<list.size();i++){
							session.update(list.get(i));
						}
					    session.flush();
			            session.clear();
						return list;
				}
			});
	}
	
	public void deleBlackSome(final String[] ids)throws DaoException {
		this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException,java.sql.SQLException {
				// A single bulk delete by primary key; unknown ids are simply not matched.
				String hql = "delete from MipBlackWhite  where id in (:ids)";
				session.createQuery(hql)
				.setParameterList("ids", ids)
				.executeUpdate();
				return null;
			}
		});
	}

}
