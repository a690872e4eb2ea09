/*
 * Queries MipWhiteAndBlackList entries by mobile number: every number, a single entry, a duplicate
 * check, and paged searches by substring or by range, all through the inherited find and
 * pagedQuery. Ordering by mobile is string order.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipWhiteAndBlackList;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

@SuppressWarnings("unchecked")
public class MipWhiteAndBlackListManager extends BaseHibernateDao<MipWhiteAndBlackList> {
	/**
	 * 获取所有白名单号码
	 */
	public String[] getWhiteList() {
		// The projection yields mobile values alone. No rows gives null rather than an empty
		// array, so callers must check for null.
		List list = this.find("select mobile from MipWhiteAndBlackList order by mobile");
		if(null==list || list.isEmpty()){
			return null;
		}
		String[] mobile = new String[list.size()];
		for(int i=0;i<list.size();i++){
			mobile[i] = list.get(i).toString();
		}
		return mobile;
	}
	
	/**
	 * 根据移动电话查询黑白名单
	 * 
	 * @param mobile
	 */

	public MipWhiteAndBlackList getMipWhiteListByMobile(String mobile) throws DaoException {
		// There is no ordering, so if several entries share the mobile, the database decides which
		// comes first.
		List list = this.find("from MipWhiteAndBlackList as MipWhiteAndBlackList where MipWhiteAndBlackList.mobile=?", mobile);
		if(null==list || list.isEmpty()){
			return null;
		}
		return (MipWhiteAndBlackList) list.get(0);
	}
	
	/**
	 * 判断手机号是否在白名单中已存在(重复)
	 * @param id
	 * @param mobile
	 * @throws DaoException
	 */
	public boolean isMobileAlreadyExist(String id,String mobile) throws DaoException {
		// Excluding the given id lets an edited entry keep its own number. Editing entry A with
		// mobile X gives false, but another entry B holding X gives true.
		List list = this.find("from MipWhiteAndBlackList as MipWhiteAndBlackList where MipWhiteAndBlackList.id!=? and MipWhiteAndBlackList.mobile=?",new String[]{id,mobile});
		if(null==list || list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 获取所有白名单
	 */
	public List getAllWhiteList(){
      	return find("from MipWhiteAndBlackList");
	}
	
	/**
	 * 查询所有白名单列表
	 * @param pageNo
	 * @param pageSize
	 */
	public HqlPage getAllWhiteList(int pageNo,int pageSize){
		String hql = "from MipWhiteAndBlackList as MipWhiteAndBlackList order by MipWhiteAndBlackList.mobile";
		return this.pagedQuery(hql, pageNo, pageSize);
	}
	
	/**
	 * 根据手机号模糊查询白名单列表
	 * @param mobile
	 * @param pageNo
	 * @param pageSize
	 */
	public HqlPage getWhiteListByQuery(String mobile,int pageNo,int pageSize){
		String hql = "from MipWhiteAndBlackList as MipWhiteAndBlackList where MipWhiteAndBlackList.mobile like ? order by MipWhiteAndBlackList.mobile";
		// The input is wrapped in % on both ends for a contains match, so "138" finds any number
		// holding 138. A % or _ in the input also acts as a wildcard.
		return this.pagedQuery(hql,new String[]{"%"+mobile+"%"}, new Type[] {Hibernate.STRING}, pageNo, pageSize);		
	}
	
	/**
	 * 根据区间查询白名单列表
	 * @param beginNum
	 * @param endNum
	 * @param pageNo
	 * @param pageSize
	 */
	public HqlPage getWhiteListByQuery(String beginNum,String endNum,int pageNo,int pageSize){
		// Both bounds are inclusive and are compared as strings, so numbers of unequal length sort
		// by character and "2" falls after "1999".
		String hql = "from MipWhiteAndBlackList as MipWhiteAndBlackList where MipWhiteAndBlackList.mobile>=? and MipWhiteAndBlackList.mobile<=? order by MipWhiteAndBlackList.mobile";
		return this.pagedQuery(hql,new String[]{beginNum,endNum}, new Type[] {Hibernate.STRING,Hibernate.STRING}, pageNo, pageSize);		
	}
}
