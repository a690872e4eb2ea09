/*
 * Validates, stores, queries and pages black and white list rules for an enterprise (集团), and
 * decides whether a phone number falls in one of its lists. Each rule row keeps a pattern in its
 * mobile field, and checktype says how to read it: 0 is an exact match, 1 a prefix, 2 an inclusive
 * numeric range written "low:high", and 3 a regular expression. filterNotMatchMipBlackWhite and
 * checkInList use the same matching switch, the first to build a paged listing and the second to
 * give a yes or no answer. Every method works through the MipBlackWhiteManager, which must be set
 * through setMipBlackWhiteManager before any call.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipBlackWhiteManager;
import com.calvolia.mip.dataaccess.vo.MipBlackWhite;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.util.DhServerNameUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

@Service
public class MipBlackWhiteServiceImpl {
	
	/**
	 * The only data-access dependency. It stays null until the setter runs.
	 */
	private MipBlackWhiteManager mipBlackWhiteManager;
	 
	/**
	 * 添加 黑白名单
	 */
	public void createBlackWhite(MipBlackWhite mbw) throws DaoException{
		if(StringUtils.isEmpty(mbw.getMobile())){
			throw new IllegalArgumentException("添加黑白名单必须填写手机号！");
		}
		// The duplicate check uses all six fields, so the same number may still be stored under
		// another checktype, type, business sign or server code.
		if(existedBlackWhiteByserviceType(mbw.getMobile(),mbw.getChecktype(),mbw.getEnterpriseid(),mbw.getBizCodeSign(),mbw.getServerCode(),mbw.getType())){
			throw new IllegalArgumentException("该匹配规则已存在!");
		}
		// Checktype 3 stores a regular expression in mobile. Compiling it here rejects a bad
		// pattern at creation, because the matching code compiles stored patterns without catching
		// errors.
		if(mbw.getChecktype()==3){
			try{
				Pattern.compile(mbw.getMobile());
			}catch(PatternSyntaxException e){
				throw new IllegalArgumentException("正则不合法! ");
			}
		}
		mipBlackWhiteManager.create(mbw);
	}
	/**
	 * 判断 黑白名单的匹配规则在本集团中是否已经存在
	 * @param name
	 * @param checktype
	 * @param enterpriseid
	 * @param bizCodeSign
	 * @param serverCode
	 * @param type
	 * @return
	 * @throws DaoException
	 */
	public boolean existedBlackWhiteByserviceType(String name,int checktype,String enterpriseid,String bizCodeSign,String serverCode,int type)throws DaoException{
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where mobile = ? and checktype= ? and enterpriseid = ? and  bizCodeSign = ? and serverCode = ? and type = ?", 
				new Object[]{name,checktype,enterpriseid,bizCodeSign,serverCode,type});
		if(list==null || list.isEmpty()){
			return false;
		}else {
			return true;
		}	
	}
	
	/**
	 * 修改
	 * @param mbw
	 * @throws DaoException
	 */
	public void modBlackWhite(MipBlackWhite mbw)throws DaoException{
		if(StringUtils.isEmpty(mbw.getMobile())){
			throw new IllegalArgumentException("添加黑白名单必须填写手机号！");
		}
		// 黑名单正则规则需校验正则是否合法
		if(mbw.getType()==MipBlackWhite.TYPE_BLACK&&mbw.getChecktype()==3){
			try{
				Pattern.compile(mbw.getMobile());
			}catch(PatternSyntaxException e){
				throw new IllegalArgumentException("正则不合法! ");
			}
		}
		mipBlackWhiteManager.merge(mbw);
	}
	
	/**
	 * 获取单条
	 * @param mbwid
	 * @return
	 * @throws DaoException
	 */
	public MipBlackWhite getBlackWhite(String mbwid)throws DaoException{
		if(StringUtils.isEmpty(mbwid)){
			throw new IllegalArgumentException("ID不允许为空！");
		}
		return mipBlackWhiteManager.getByPk(mbwid);
	}
	
	/**
	 * 根据手机号、所属集团、业务标识和服务代码获取黑白名单
	 * @param mobile 手机号
	 * @param enterpriseid 所属集团
	 * @param serviceType
	 * @param serverCode
	 * @return
	 * @throws DaoException
	 */
	public MipBlackWhite getBlackWhiteByMobile(String mobile,String enterpriseid,String serviceType,String serverCode)throws DaoException{
		// If several rows match, the first one the query returns is used. Null means no match.
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where mobile = ? and enterpriseid = ? and bizCodeSign = ? and serverCode = ?", 
				new Object[]{mobile,enterpriseid,serviceType,serverCode});
		if(list==null||list.size()==0){
			return null;
		}else{
			return list.get(0);
		}
	}
	
	/**
	 * 根据手机号和所属集团获取类型为1的名单
	 * @param mobile 手机号
	 * @param enterpriseid 所属集团
	 * @return
	 * @throws DaoException
	 */
	public List<MipBlackWhite> getBlackWhiteByMobileAndEnter(String mobile,String enterpriseid)throws DaoException{
		// The type is fixed to 1 in the query, so the caller cannot choose the list type.
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where mobile = ? and enterpriseid = ?  and type = 1", 
				new Object[]{mobile,enterpriseid});
		return list;
	}
	
	/**
	 * 根据所属集团 和其他条件 获取所有对象
	 * @param enterpriseid
	 * @param serviceType
	 * @param serverCode
	 * @return
	 * @throws DaoException
	 */
	public List<MipBlackWhite> getAllBlackWhiteByServiceType(String enterpriseid,String serviceType,String serverCode)throws DaoException{
		// Only active rows (status '1') of type 1 for this enterprise, business sign and server
		// code are returned.
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid = ? and bizCodeSign = ? and status = '1' and serverCode = ? and type = 1", 
				new Object[]{enterpriseid,serviceType,serverCode});
		return list;
	}
	
	/**
	 * 更新黑白名单
	 * @param mbw
	 * @throws DaoException
	 */
	public void updateBlackWhiteByMobile(MipBlackWhite mbw)throws DaoException{
		mipBlackWhiteManager.update(mbw);
	}
	
	/**
	 * 判断 该集团 是否已经存在该黑白名单
	 * @param name
	 * @param checktype
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public boolean existedBlackWhite(String name,int checktype,String enterpriseid)throws DaoException{
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where mobile = ? and checktype=? and enterpriseid = ?", new Object[]{name,checktype,enterpriseid});
		if(list==null || list.isEmpty()){
			return false;
		}else {
			return true;
		}	
	}

	/**
	 * 判断 除指定记录外 该类型名单的手机号在本集团中是否已经存在
	 * 
	 * @param name
	 * @param checktype
	 * @param type
	 * @param enterpriseid
	 * @param id
	 * @return
	 */
	public boolean existedBlackWhite(String name, int checktype, int type, String enterpriseid, String id) throws DaoException {
		// Leaves out the row with the given id, so an edited record is not counted as a duplicate
		// of itself.
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where mobile = ? and checktype=? and type=? and enterpriseid = ? and id !=?", new Object[] { name, checktype, type, enterpriseid, id });
		if (list == null || list.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 根据手机号和所属集团获取黑白名单
	 * @param name 手机号
	 * @param enterpriseid 所属集团
	 * @return
	 * @throws DaoException
	 */
	public MipBlackWhite getBlackWhiteByName(String name,String enterpriseid)throws DaoException{
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where mobile = ? and enterpriseid = ?", new String[]{name,enterpriseid});
		MipBlackWhite mbw = null;
		if(list!=null && !list.isEmpty()){
			return list.get(0);
		}else{
			return mbw;
		}
	}
	
	/**
	 * 删除
	 * @param mbwid
	 * @throws DaoException
	 */
	public void deleBlackWhite(String mbwid)throws DaoException{
		// getBlackWhite rejects an empty id with IllegalArgumentException before any lookup. A
		// missing row reaches the else branch.
		MipBlackWhite mbw = this.getBlackWhite(mbwid);
		if(mbw!=null){
			mipBlackWhiteManager.delete(mbw);
		}else{
			throw new IllegalArgumentException("该条记录不存在，可能已被其他管理员删除！");
		}
	}
	
	/**
	 * 根据所属集团 黑白名单类型 分页获取列表
	 * @throws DaoException
	 */
	public HqlPage getWbListByPageid(String enterpriseid,String serverCode,int type,int pageid,int pagesize)throws DaoException{
		return mipBlackWhiteManager.getWbListByPageid(enterpriseid,serverCode,type,pageid,pagesize);
	}
	
	/**
	 * 通过条件分页查询对象
	 */
	public HqlPage getBlackInfoByPageid(int type, String content,String serviceType,String takeeffectenable,String operation,int pageid, int pagesize) throws DaoException{
		return mipBlackWhiteManager.getBlackInfoByPageid(type,content,serviceType,takeeffectenable,operation,pageid, pagesize);
	}
	
	/**
	 * 根据所属集团和类型 分页获取列表
	 * @throws DaoException
	 */
	public HqlPage getBlackWhiteListBySearchContent(String enterpriseid,String  content,int type,int pageid, int pagesize) throws DaoException {
		// The content argument is not used. Only rows with isdel '0' are paged, newest createdata
		// first, and the parameter types are given explicitly for the paged query.
		return (HqlPage) mipBlackWhiteManager
				.pagedQuery(
						"from MipBlackWhite where enterpriseid=? and type=?  and  isdel=?  order by createdata desc",
						new Object[] {enterpriseid, type,"0" },
						new Type[] { Hibernate.STRING, Hibernate.INTEGER, Hibernate.STRING},
						pageid, pagesize);

	}
	/**
	 * Loads every rule of the given type that is not deleted (isdel '0') for the enterprise, keeps
	 * the rules that match content, and pages the matches in memory. If content is blank or no
	 * rules exist, the page is empty but is still built.
	 */
	public HqlPage filterNotMatchMipBlackWhite(String enterpriseid,String  content,int type,int pageid, int pagesize) throws DaoException {
		List<MipBlackWhite> list = null;
		HqlPage hp = null;
		List<MipBlackWhite> result = new ArrayList<MipBlackWhite>();
		List<MipBlackWhite> totalResult = new ArrayList<MipBlackWhite>();
		//获取集团黑白名单列表
		
		list = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=? and  isdel=?",
				new Object[] {enterpriseid, type,"0" });

		if (list.size() > 0 && StringUtils.isNotBlank(content)) {
			//比较处理
			BigDecimal num = new BigDecimal(content);
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i).getChecktype()) {
				case 0:
					if (list.get(i).getMobile().equals(content)) {
						result.add(list.get(i));
					}
					break;
				case 1:
					if (content.startsWith(list.get(i).getMobile())) {
						result.add(list.get(i));
					}
					break;
				case 2:
					// A range rule without a colon is skipped. For the rule "100:200", content
					// "150" matches, and so do "100" and "200", because both bounds are inclusive.
					if(list.get(i).getMobile().indexOf(":")<0){
						break;
					}
					BigDecimal num1 = new BigDecimal(list.get(i).getMobile().split(":")[0]);
					BigDecimal num2 = new BigDecimal(list.get(i).getMobile().split(":")[1]);
					if (num1.compareTo(num) <= 0 && num2.compareTo(num) >= 0) {
						result.add(list.get(i));
					}
					break;
				case 3:
					// 正则校验
					Pattern p = Pattern.compile(list.get(i).getMobile());
					Matcher matcher = p.matcher(content);
					if(matcher.matches()){
						result.add(list.get(i));
					}
					break;
				}
			}
		}
		
		//分页处理
		int totalCount = (result.size()+pagesize-1)/pagesize;
		// pageid starts at 1. With pageid 2 and pagesize 3, indexes 3 to 5 are copied. A page past
		// the end gives an empty list.
		for (int j = (pageid-1)*pagesize; j < pageid*pagesize; j++) {
			if (j < result.size()) {
				totalResult.add(result.get(j));
			}
		}
		// The number of matched rows is passed as the total count, next to the page count computed
		// above.
		hp = new HqlPage(pageid,totalCount,result.size(),pagesize,totalResult);
		//返回结果
		return hp;
	}

	/**
	 * 判断该手机号是否在集团白名单中
	 * @param enterpriseId
	 * @param mobile
	 * @return
	 * @throws DaoException
	 */
	public boolean isMobileInWhiteList(String enterpriseId, String mobile) throws DaoException {
		// The type is passed as text, and checkInList turns it back into an int with
		// Integer.parseInt.
		return this.checkInList(enterpriseId, mobile, MipBlackWhite.TYPE_WHITE+"");
	}
	
	/**
	 * 判断该手机号是否在集团黑名单中
	 * @param enterpriseId
	 * @param mobile
	 * @return
	 * @throws DaoException
	 */
	public boolean isMobileInBlackList(String enterpriseId, String mobile) throws DaoException {
		return this.checkInList(enterpriseId, mobile, MipBlackWhite.TYPE_BLACK+"");
	}
	
	/**
	 * 判断是否存在黑白名单中
	 * @param enterpriseId
	 * @param mobile
	 * @param type
	 * @return
	 * @throws DaoException 
	 */
	private boolean checkInList(String enterpriseId, String mobile, String type) throws DaoException{
		// Formatting the date and parsing it back cuts the time to midnight today, so the
		// effective-date check works on whole days. A ParseException is only printed.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			cal.setTime(sdf.parse(sdf.format(cal.getTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 未指定集团时取根集团
		if(StringUtils.isEmpty(enterpriseId)){
			MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) (ServerConfig.beanFacotry
					.getBean("mipBranchServiceImpl")); 
	        List<MipBranch> blist = mipBranchServiceImpl.findRootBranchs();   
	        if(blist!=null && !blist.isEmpty()){
	        	enterpriseId = blist.get(0).getId();
	        }
		}
		// The leading "+" and then a leading "86" are removed. For example, "+8613800000000"
		// becomes "13800000000". Any number that starts with 86 loses those two digits.
		if(mobile.startsWith("+")){
			mobile = mobile.substring(1);
		}
		if(mobile.startsWith("86")){
			mobile = mobile.substring(2);
		}
		/**
		 * 处理已经失效的白名单
		 */
		this.delAllFailureWhiteNames(enterpriseId);
		String serverCode = "";
		// The empty serverCode limits the query to rows stored with an empty server code that are
		// also active (status '1') and not deleted (isdel '0').
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=?  and serverCode = ? and status = '1' and isdel = '0'", new Object[]{enterpriseId, Integer.parseInt(type),serverCode});
		// Only for type "1": rows not yet effective are dropped, rows with isdel '1' and
		// approvedisdel '0' are added back, and rows with approvedisdel '1' of the same type are added.
		if(type.equals("1")){
			if(list!=null){
				for(int i=0;i<list.size();i++){
					// After a row is removed, the later rows shift down by one, so stepping i back
					// keeps the row that moved into slot i from being skipped.
					if(cal.before(list.get(i).getEffdata())){
						list.remove(i);
						i--;
					}
				}
			}
			List<MipBlackWhite> removelist = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=?  and serverCode = ? and status = '1' and isdel = '1' and approvedisdel = '0'", new Object[]{enterpriseId, Integer.parseInt(type),serverCode});
			list.addAll(removelist);
			List<MipBlackWhite> speciallist = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=? and approvedisdel = '1' and serverCode = ?",new Object[]{enterpriseId, Integer.parseInt(type),serverCode});
			list.addAll(speciallist);
		}
		
		// When isEMAS is set, the list is replaced by every row of this enterprise and type.
		// Status, deletion flags, server code and the type 1 adjustments above no longer apply.
		if(DhServerNameUtils.isEMAS){
			//去掉前缀为+86的情况
			if(mobile.startsWith("+")){
				mobile = mobile.substring(1);
			}
			if(mobile.startsWith("86")){
				mobile = mobile.substring(2);
			}
			list = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=?", new Object[]{enterpriseId, Integer.parseInt(type)});
		}
		// The cleaned number must be numeric, or NumberFormatException is thrown here, even when
		// no range rules exist.
		BigDecimal num = new BigDecimal(mobile);

		// The loop returns true at the first rule that matches. Rules that match nothing, or whose
		// checktype is not 0 to 3, fall through to false.
		for(MipBlackWhite black : list){
			switch (black.getChecktype()) {
			case 0:
				// 完全匹配
				if(black.getMobile().equals(mobile)){
					return true;
				}
				break;
			case 1:
				// 前缀匹配
				if(mobile.startsWith(black.getMobile())){
					return true;
				}
				break;
			case 2:
				// 号段区间匹配
				if(black.getMobile().indexOf(":")<0){
					break;
				}
				BigDecimal num1 = new BigDecimal(black.getMobile().split(":")[0]);
				BigDecimal num2 = new BigDecimal(black.getMobile().split(":")[1]);
				if(num1.compareTo(num)<=0 && num2.compareTo(num)>=0){
					return true;
				}
				break;
			case 3:
				// 正则校验
				Pattern p = Pattern.compile(black.getMobile());
				Matcher matcher = p.matcher(mobile);
				if(matcher.matches()){
					return true;
				}
				break;

			default:
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * Passes a probe object with only enterpriseid set, so the manager deletes rows by that
	 * property.
	 */
	public void deleteByEnterpriseid(String enterpriseid){
		MipBlackWhite notice = new MipBlackWhite();
		notice.setEnterpriseid(enterpriseid);
		mipBlackWhiteManager.deletePropertyEquals(notice);
	}
	public List<MipBlackWhite> getAllByEnterpriseid(String enterpriseid,int type) throws DaoException{
		
		// Here isdel is compared with the number 0, while other queries use the string '0'.
		return mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=? and isdel = 0",new Object[]{enterpriseid,type});
	}
	public List<MipBlackWhite> getAllByEnterpriseidAndServicetype(String enterpriseid,int type,String sericetype) throws DaoException{
		// Only active rows (status '1') are returned, with no isdel filter.
		return mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid=? and type=? and bizCodeSign = ? and status ='1'",new Object[]{enterpriseid,type,sericetype});
	}
	
	/**
	 * 根据业务标识和服务代码获取名单
	 * @param enterpriseid
	 * @param type
	 * @param bizCodeSign
	 * @param serverCode
	 * @return
	 * @throws DaoException
	 */
	public List<MipBlackWhite> AllByEnterpriseidAndRerport(String enterpriseid,int type,String bizCodeSign,String serverCode) throws DaoException{
		// Filters on status '1' only, so rows flagged as deleted are still returned.
		List<MipBlackWhite> list = mipBlackWhiteManager.find("from MipBlackWhite where enterpriseid = ? and type = ? and bizCodeSign = ? and serverCode = ? and status = '1' ", 
				new Object[]{enterpriseid,type,bizCodeSign,serverCode});
		return list;
	}
	
	/**
	 * 删除集团所有白名单
	 */
	public void delAllWhiteListByEnterpriseId(String enterpriseId) {
		// The list type is fixed to white, so black list rows are kept.
		mipBlackWhiteManager.delAllListByType(enterpriseId, MipBlackWhite.TYPE_WHITE);
	}
	/**
	 * 删除集团失效的白名单
	 * @throws DaoException
	 */
	public void delAllFailureWhiteNames(String enterpriseid) throws DaoException{
		// checkInList also calls this before every lookup.
		mipBlackWhiteManager.delAllFailureWhiteNames(enterpriseid);
	}
	/**
	 * 根据业务代码删除对象
	 * @throws DaoException
	 */
	public void delAllBlackWhiteByBizCode(String bizCode) throws DaoException{
		mipBlackWhiteManager.delAllBlackWhiteByBizCode(bizCode);
	}
	/**
	 * 删除选中的黑白名单对象
	 * @throws HibernateException
	 * @throws SQLException
	 */
	public void delAllSelectWhiteBlackNames(List<MipBlackWhite> list) throws HibernateException, SQLException {
		mipBlackWhiteManager.delAllSelectWhiteBlackNames(list);
	}
	
	public void deleBlackSome(String[] ids)throws DaoException{
		// Deletes rows by id in a single call to the manager.
		mipBlackWhiteManager.deleBlackSome(ids);
	}
	
	public MipBlackWhiteManager getMipBlackWhiteManager() {
		return mipBlackWhiteManager;
	}
	public void setMipBlackWhiteManager(MipBlackWhiteManager mipBlackWhiteManager) {
		this.mipBlackWhiteManager = mipBlackWhiteManager;
	}
	
	
	
}
