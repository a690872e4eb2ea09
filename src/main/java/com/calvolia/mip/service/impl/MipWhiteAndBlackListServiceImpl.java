/*
 * Manages a list of mobile numbers together with a single stored mode value that decides how the
 * list is read. The mode lives in the first row returned by the config manager:
 * setWhiteAndBlackListConfig creates or overwrites it, and getWhiteListConfig reads it, returning
 * -1 when no row exists. hasPrivacy combines that mode with a lookup of the number in the list.
 * setWhiteList cleans the incoming array with Stringfilter, removes numbers already stored with
 * compareArray and creates a record for each remaining one, so it only ever adds. Single-record
 * edits and deletes go through getByPk and fail with IllegalArgumentException when the id is empty
 * or unknown.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipWhiteAndBlackList;
import com.calvolia.mip.dataaccess.vo.MipWhiteListConfig;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.MobileAlreadyExistException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class MipWhiteAndBlackListServiceImpl extends BaseService{

	
	/**
	 * Only the first config row is ever touched, so repeated calls update that one row instead of
	 * adding more; a new row is created only when none exists.
	 */
	public void setWhiteAndBlackListConfig(int type) throws DaoException{
		List list=	this.mipWhiteListConfigManager.getConfig();
		if(list!=null&& (!list.isEmpty()) ){
			MipWhiteListConfig mipWhiteListConfig=	(MipWhiteListConfig) list.get(0);
			mipWhiteListConfig.setConfig(type);
			this.mipWhiteListConfigManager.merge(mipWhiteListConfig);
		}else{
			MipWhiteListConfig mipWhiteListConfig=new MipWhiteListConfig() ;
			mipWhiteListConfig.setConfig(type);
			this.mipWhiteListConfigManager.create(mipWhiteListConfig);
		}
		
	}
	public int getWhiteListConfig(){
		List list=	this.mipWhiteListConfigManager.getConfig();
		if(list!=null&& (!list.isEmpty()) ){
			MipWhiteListConfig mipWhiteListConfig=	(MipWhiteListConfig) list.get(0);
			return mipWhiteListConfig.getConfig();
		}else{
			return -1;
		}
			
	}

	public MipWhiteAndBlackList getMipWhiteListById(String id){
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException();
		}
		return this.mipWhiteAndBlackListManager.getByPk(id);
	}
	
	public void update(MipWhiteAndBlackList mipWhiteAndBlackList)
			throws DaoException,
			MobileAlreadyExistException {
		if(StringUtils.isEmpty(mipWhiteAndBlackList.getId())|| StringUtils.isEmpty(mipWhiteAndBlackList.getMobile())){
			throw new IllegalArgumentException();
		}
		// The stored record is reloaded and only the mobile is copied onto it, so any other fields
		// of the passed-in object are ignored.
		MipWhiteAndBlackList oldMipWhiteAndBlackList =this.mipWhiteAndBlackListManager.getByPk(mipWhiteAndBlackList.getId());
		if(oldMipWhiteAndBlackList!=null ){
			// The check is made with the record's own id as well as the new number, and it throws
			// before anything is merged.
			if(this.mipWhiteAndBlackListManager.isMobileAlreadyExist(mipWhiteAndBlackList.getId(),mipWhiteAndBlackList.getMobile())){
				throw new MobileAlreadyExistException();
			}
			oldMipWhiteAndBlackList.setMobile(mipWhiteAndBlackList.getMobile());
			this.mipWhiteAndBlackListManager.merge(oldMipWhiteAndBlackList);
		}else{
			throw new IllegalArgumentException(); 
		}
		
	}
	
	public void delete(String id)
			throws DaoException {
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException();
		}
		MipWhiteAndBlackList oldMipWhiteAndBlackList =this.mipWhiteAndBlackListManager.getByPk(id);
		if(oldMipWhiteAndBlackList!=null){
			this.mipWhiteAndBlackListManager.delete(oldMipWhiteAndBlackList);
		}else{
			throw new IllegalArgumentException(); 
		}
		
	}
	/**
	 * 设置白名单或黑名单
	 * @param mobile
	 * @throws DaoException
	 */
	public void setWhiteList(String mobile[]) throws DaoException{
		String[] mres=Stringfilter(mobile); 
		String[] mold=this.mipWhiteAndBlackListManager.getWhiteList();
		// With no stored list, every filtered number is inserted. Otherwise only new ones are:
		// input {"111","111","","222"} against stored {"222"} filters to {"111","222"} and inserts
		// just "111".
		if(mold==null){
			insert(mres);
		}else{
			String[] minsert=compareArray(mres,mold);
			insert(minsert);
		}
		
	}
	public boolean hasPrivacy(String mobile) throws DaoException{
		// Mode -1 (nothing configured) lets every number through. Mode 0 returns true only for
		// listed numbers, mode 1 returns false only for listed numbers, and any other stored value
		// returns false.
		int config=this.getWhiteListConfig();
		if(config==-1){
			return true;
		}
		else if(config==0){
			MipWhiteAndBlackList mipWhiteAndBlackList=this.mipWhiteAndBlackListManager.getMipWhiteListByMobile(mobile);
			if(mipWhiteAndBlackList!=null){
				return true;
			}else{
				return false;
			}
		}
		else if(config==1){
			MipWhiteAndBlackList mipWhiteAndBlackList=this.mipWhiteAndBlackListManager.getMipWhiteListByMobile(mobile);
			if(mipWhiteAndBlackList!=null){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
		
	}
	public List getAllWhiteList(){
		return this.mipWhiteAndBlackListManager.getAllWhiteList();
	}
	
	public HqlPage getAllWhiteList(int pageNo,int pageSize){
		return this.mipWhiteAndBlackListManager
				.getAllWhiteList(pageNo, pageSize);
	}
	public HqlPage getWhiteListByQuery(String mobile,int pageNo,int pageSize){
		return this.mipWhiteAndBlackListManager.getWhiteListByQuery(mobile, pageNo, pageSize);
	}
	public HqlPage getWhiteListByQuery(String beginNum,String endNum,int pageNo,int pageSize){
		// A leading +86 is cut off so that both bounds can be matched against an 11-digit pattern
		// starting with 1; if either bound fails, no query is run.
		if(beginNum.startsWith("+86")){
			beginNum=beginNum.substring(3);
		}
		if(endNum.startsWith("+86")){
			endNum=endNum.substring(3);
		}
		Pattern p = Pattern.compile("1[0-9]{10}");
		if(p.matcher(beginNum).matches()&&p.matcher(endNum).matches()){
			return this.mipWhiteAndBlackListManager.getWhiteListByQuery(beginNum, endNum, pageNo, pageSize);
		}else{
			throw new IllegalArgumentException();
		}
		
	}

	
	private  void insert(String[] mobile)throws DaoException{
		for(int i=0;i<mobile.length;i++){
			MipWhiteAndBlackList mipWhiteAndBlackList=new MipWhiteAndBlackList();
			mipWhiteAndBlackList.setMobile(mobile[i]);
			this.mipWhiteAndBlackListManager.create(mipWhiteAndBlackList);
		}
	}
	/**
	 * 去重复和去空
	 * @param mobiles
	 * @return
	 */
	private String[] Stringfilter(String[] mobiles){
		// Null and empty entries are skipped and duplicates collapse into one key; the array
		// itself must be non-null. The result follows Hashtable key order, not input order.
		Hashtable<String,String> hash=new Hashtable<String,String> ();
		for(int i=0;i<mobiles.length;i++){
			if(!StringUtils.isEmpty(mobiles[i]))
			hash.put(mobiles[i], mobiles[i]);
		}
		String[] res=new String[hash.size()];
		int i=0;
		 Enumeration enumeration=  hash.keys();
		 while(enumeration.hasMoreElements()){
			 res[i]=enumeration.nextElement().toString();
			 i++;
		 }
		 return res;
	}
	/**
	 * 用hashtable比较两个字符串数组
	 * 
	 * 返回A中有而B数组中没有的字符串
	 * @param A
	 * @param B
	 * @return
	 */
	private String[] compareArray(String A[],String B[]){
		Hashtable<String,String> hash=new Hashtable<String,String>();
		Hashtable<String,String> hash_new=new Hashtable<String,String>();
		
		// B is loaded into a lookup table first, so each element of A is tested in constant time;
		// the survivors from A are also deduplicated through the second table.
		for(int i=0;i<B.length;i++){
			hash.put(B[i], B[i]);
		}
			
		for(int i=0;i<A.length;i++){
			if(!hash.containsKey(A[i])){
				hash_new.put(A[i], A[i]);
				}
			}
		
		String[] C=new String[hash_new.size()];
		int i=0;
		 Enumeration enumeration=  hash_new.keys();
		 while(enumeration.hasMoreElements()){
			 C[i]=enumeration.nextElement().toString();
			 i++;
		 }
		 return C;
		 
	}
}
