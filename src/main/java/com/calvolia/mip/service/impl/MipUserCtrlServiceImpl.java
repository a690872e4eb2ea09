/*
 * Manages the links between a user id and numbered user types (MipUserCtrl rows) and checks how
 * many users each type has against the limits in Constants. adduserctrl, moduserctrl, deluserctrl
 * and delUserPermession write the links. findUserCount feeds the three isuserctrlover variants,
 * which return a MipUi message key's text when a limit is hit, or the string "0" when none is.
 * Each type's check is skipped when its limit equals 99999999.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserCtrl;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;
import com.thoughtworks.xstream.XStream;

import java.util.List;

import org.apache.log4j.Logger;

public class MipUserCtrlServiceImpl extends BaseService {
	public static final Logger log = Logger.getLogger(MipUserCtrlServiceImpl.class);

	private static XStream xstream = new XStream();
	
	/**
	 * 增加用户类型
	 * @param user MipSysuser
	 * @param usertypes MipUserType id数组
	 */
	public void adduserctrl(MipSysuser user, int[] usertypes) throws DaoException {
		// One row is created per array entry, so an empty array creates nothing and a repeated
		// type id creates a duplicate link.
		for (int i = 0;i<usertypes.length;i++){
			MipUserCtrl muc = new MipUserCtrl();
			muc.setUserid(user.getId());
			muc.setUsertype(usertypes[i]);
			mipUserCtrlManager.create(muc);
		}
	}

	public void moduserctrl(MipSysuser user, int[] usertypes) throws DaoException {
		// Replaces rather than merges: every existing link of the user is deleted before the new
		// set is created. Passing an empty array therefore leaves the user with no types.
		List<MipUserCtrl> muclist = findUserCtrl(user.getId());
		
		for (int i = 0;i<muclist.size();i++){
			//先全部删除所有usertype为当前用户权限
			deluserctrl(muclist.get(i));
		}
		//再重新建立新的权限
		adduserctrl(user,usertypes);
	}

	//删除用户和权限之间的关联
	public void deluserctrl(MipUserCtrl muc) throws DaoException {
		mipUserCtrlManager.delete(muc);
	}
	
	public List<MipUserCtrl> findUserCtrl(String userid) throws DaoException {
		// Returns every link row of the user, one per type the user holds.
		List<MipUserCtrl> muclist = (List<MipUserCtrl>) mipUserCtrlManager.find("from MipUserCtrl where userid =?",userid);
		return muclist;
	}
	
	public int findUserCount(int usertypes) throws DaoException {
		// The count query returns a single row; its value is turned to text and parsed, so the
		// method works whatever numeric class the DAO returns.
		List list=mipUserCtrlManager.find("select count(*) from MipUserCtrl where usertype = ?",Integer.valueOf(usertypes));
		// With no row or a null value the count is taken as 0.
		if(list!=null && !list.isEmpty() && list.get(0)!=null)
		return Integer.parseInt( list.get(0).toString());
		return 0;
	}

	 
	/**
	 * Used before granting a type: servicectrl is matched by its suffix against each type constant
	 * turned to text. The checks are separate ifs, so more than one can apply; the first whose
	 * count has reached its limit returns its message. Example: limit 10 and 10 users already
	 * gives the message, 9 users gives "0".
	 */
	public String isuserctrlover(String servicectrl) throws DaoException {
		// 已使用个数
		int nowcount = 0;
		
		// `MipUserCtrl.USER_TYPE_OA+""` turns the int constant into a string so it can be compared
		// with the end of servicectrl.
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_OA+"")){
			//OA协同指挥系统用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_OA);
			if ( nowcount >= Constants.EMA_OA_USER_COUNT && Constants.EMA_OA_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_1");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_MAIL+"")){
			//邮件子产品用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_MAIL);
			if ( nowcount >= Constants.EMA_MAIL_USER_COUNT && Constants.EMA_MAIL_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_2");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_BASE+"")){
			//基本版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_BASE);
			if ( nowcount >= Constants.EMA_BASE_USER_COUNT && Constants.EMA_BASE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_3");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_TOGETHER+"")){
			//协同版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_TOGETHER);
			if ( nowcount >= Constants.EMA_COOPERATE_USER_COUNT && Constants.EMA_COOPERATE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_4");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_INTEGRATION+"")){
			//一体化版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_INTEGRATION);
			if ( nowcount >= Constants.EMA_INTEGRATE_USER_COUNT && Constants.EMA_INTEGRATE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_5");
		} 
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_OTHER+"")){
			//其他模块用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_OTHER);
			if ( nowcount >= Constants.EMA_OTHER_USER_COUNT && Constants.EMA_OTHER_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_6");
		}
		return "0";
	}
	
	/**
	 * Same checks as isuserctrlover, but with different message keys. For integers, count+1 >
	 * limit holds exactly when count >= limit, so limit 10 with 10 users gives the message here as
	 * well.
	 */
	public String isuserctrlover_Modify(String servicectrl) throws DaoException{
		// 已使用个数
		int nowcount = 0;
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_OA+"")){
			//OA协同指挥系统用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_OA)+1;
			if ( nowcount > Constants.EMA_OA_USER_COUNT && Constants.EMA_OA_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_7");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_MAIL+"")){
			//邮件子产品用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_MAIL)+1;
			if ( nowcount > Constants.EMA_MAIL_USER_COUNT && Constants.EMA_MAIL_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_8");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_BASE+"")){
			//基本版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_BASE)+1;
			if ( nowcount > Constants.EMA_BASE_USER_COUNT && Constants.EMA_BASE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_9");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_TOGETHER+"")){
			//协同版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_TOGETHER)+1;
			if ( nowcount > Constants.EMA_COOPERATE_USER_COUNT && Constants.EMA_COOPERATE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_10");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_INTEGRATION+"")){
			//一体化版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_INTEGRATION)+1;
			if ( nowcount > Constants.EMA_INTEGRATE_USER_COUNT && Constants.EMA_INTEGRATE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_11");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_OTHER+"")){
			//其他模块用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_OTHER)+1;
			if ( nowcount > Constants.EMA_OTHER_USER_COUNT && Constants.EMA_OTHER_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_12");
		}
		return "0";
	}
	//用户登录时判断该用户是否超限已经超限
	public String isuserctrlover_login(String servicectrl) throws DaoException{
		// 已使用个数
		int nowcount = 0;
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_OA+"")){
			//OA协同指挥系统用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_OA);
			if ( nowcount > Constants.EMA_OA_USER_COUNT && Constants.EMA_OA_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_13");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_MAIL+"")){
			//邮件子产品用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_MAIL);
			if ( nowcount > Constants.EMA_MAIL_USER_COUNT && Constants.EMA_MAIL_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_14");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_BASE+"")){
			//基本版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_BASE);
			if ( nowcount > Constants.EMA_BASE_USER_COUNT && Constants.EMA_BASE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_15");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_TOGETHER+"")){
			//协同版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_TOGETHER);
			if ( nowcount > Constants.EMA_COOPERATE_USER_COUNT && Constants.EMA_COOPERATE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_16");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_INTEGRATION+"")){
			//一体化版用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_INTEGRATION);
			if ( nowcount > Constants.EMA_INTEGRATE_USER_COUNT && Constants.EMA_INTEGRATE_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_17");
		}
		
		if( servicectrl.endsWith(MipUserCtrl.USER_TYPE_OTHER+"")){
			//其他模块用户数
			nowcount = findUserCount(MipUserCtrl.USER_TYPE_OTHER);
			if ( nowcount > Constants.EMA_OTHER_USER_COUNT && Constants.EMA_OTHER_USER_COUNT != 99999999)
				return MipUi.get("miplib_MipUserCtrlServiceImpl_18");
		}
		return "0";
	}
	/**
	 * 判断用户是否有权限
	 * @param userid
	 * @param servicectrl
	 * @return
	 */
	public boolean userHasPermession(String userid,String servicectrl) throws DaoException{
		// The usertype parameter is passed as an Integer to match the numeric column. A
		// servicectrl that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException before any query runs.
		List list = (List)mipUserCtrlManager.find(
				"from MipUserCtrl where userid =? and usertype =?",
				new Object[] {userid, Integer.valueOf(Integer.parseInt(servicectrl))});
		// Any matching row, even a duplicate one, means the user holds the type.
		if (list != null && !list.isEmpty())
			return true;
		return false;
	}
	

	@SuppressWarnings("unchecked")
	public void delUserPermession(String userid) throws DaoException{
		// Removes every type link of the user, one delete per row found by findUserCtrl.
		List<MipUserCtrl> list = this.findUserCtrl(userid);
		for(MipUserCtrl m:list){
			mipUserCtrlManager.delete(m);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<MipUserCtrl> findMipUserCtrlByUserType(Integer userType) throws DaoException {
		// Returns all links that carry the given type, across all users.
		List<MipUserCtrl> list = (List<MipUserCtrl>) mipUserCtrlManager.find("from MipUserCtrl where usertype =?",
				userType);
		return list;
	}
}
