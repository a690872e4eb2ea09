/*
 * Manages enterprise client-application records, mostly by passing calls to the
 * MipClientAppManager, which must be injected through its setter before any other method runs.
 * Saving rejects a duplicate name within the enterprise, then a duplicate appid, and then stamps
 * the creation time. Deleting refuses apps flagged by synenable or that still have linked users,
 * then removes the app's period and plugin records keyed by its appid. New appids are random
 * four-character codes, redrawn until no app holds one. Login settings are derived from an app's
 * SSO flag.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.dataaccess.datamanager.MipClientAppManager;
import com.calvolia.mip.dataaccess.vo.LoginConfig;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.util.Constants;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

public class MipClientAppServiceImpl extends BaseService {
	
	Logger log = Logger.getLogger(MipClientAppServiceImpl.class);
	
	private MipClientAppManager mipClientAppManager;
	
	public void setMipClientAppManager(MipClientAppManager mipClientAppManager) {
		this.mipClientAppManager = mipClientAppManager;
	}

	/*
	 * 判断APPID是否存在
	 */
	public boolean isExistMipClientApp(String appid) throws DaoException {
		MipClientApp mipClientApp = this.getMipClientAppByAppid(appid);
		if (null != mipClientApp) {
			return true;
		}
		return false;
	}

	/*
	 * 	查询在同一 企业用户下，是否存在相同名称的APP
	 * @param appname
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public List<MipClientApp> findMipClientAppByAppName(String appname,String enterpriseid) throws DaoException {
		return mipClientAppManager.findMipClientAppByAppName(appname,enterpriseid);
	}
	
	
	/**
	 * An empty or null appid returns null without reaching the manager; isExistMipClientApp and
	 * findLoginConfig treat that null as "not found".
	 */
	public MipClientApp getMipClientAppByAppid(String appid) throws DaoException {
		if (StringUtils.isEmpty(appid)) {
			return null;
		}
		return mipClientAppManager.findMipClientAppByAppid(appid);
	}
	/**
	 * 通过APPID找到对应的企业ID
	 * @param appid
	 * @return
	 * @throws DaoException
	 */
	public String getEnterpirseidByAppid(String appid) throws DaoException{
		MipClientApp mca = getMipClientAppByAppid(appid);
		// A missing app yields an empty string rather than null.
		if (mca == null) return "";
		return mca.getEnterpriseid();
	}
	
	public MipClientApp findMipClientAppBy(String enterpriseid,String appid) throws DaoException {
		return mipClientAppManager.findMipClientApp(enterpriseid, appid);
	}

	/**
	 * The id may be either the record id or the appid, since findMipClientAppById matches both
	 * columns.
	 */
	public void delMipClientAppBy(String id) throws DaoException {
		MipClientApp mipClientApp = this.findMipClientAppById(id);
		if (mipClientApp == null) {
			throw new DaoException(MipUi.get("miplib_MipClientAppServiceImpl_01"));//该系统不存在
		}
		// Checks run in order: existence, a synenable value of "1", then the linked-user count.
		// Each failure throws DaoException with a localized message before anything is deleted.
		if ("1".equals(mipClientApp.getSynenable())) {
			throw new DaoException(MipUi.get("miplib_MipClientAppServiceImpl_02"));//不能删除企业直接授权的业务系统
		}
		long count = mipUserOfAppManager.getUserCountOfClientApp(mipClientApp.getAppid(), mipClientApp.getAppid(), mipClientApp.getSerialnumber());
		if (count>0) {
			throw new DaoException(MipUi.get("miplib_MipClientAppServiceImpl_03"));//该系统下存在关联用户，不能删除
		}
		// The app row goes first, then its period and plugin records; all three are keyed by the
		// appid read from the entity loaded above.
		mipClientAppManager.delete(mipClientApp);
		mipAppPeriodManager.delMipAppPeriodByAppid(mipClientApp.getAppid());
		mipPluginAppManager.delMipPluginByAppcode(mipClientApp.getAppid());
	}
	
	public void saveMipClientApp(MipClientApp mca) throws DaoException {
		// Any app with the same name in the same enterprise rejects the save; this is checked
		// before the appid.
		List list = mipClientAppManager.findMipClientAppByAppName(mca.getAppname(),mca.getEnterpriseid());
		if (list==null || list.size() ==0) {
			if (isExistMipClientApp(mca.getAppid())) {
				throw new DaoException(MipWebMoreUi.mipadd_MipEnterpriseAction_4);//该业务系统ID已存在
			}
			
			// When CANOFFICIAL is "0", a generated UUID hex becomes the serial number and the
			// appid is cleared, so the appid check above applies only to the value the caller
			// passed in.
			if (Constants.CANOFFICIAL.equals("0")) {
				String cdk = StringHelper.UUIDHexGenerator();
				mca.setSerialnumber(cdk);
				mca.setAppid("");
			}
			
			// The creation time is set here, overwriting any value the caller put on the entity.
			mca.setCreatetime(Calendar.getInstance());
			mipClientAppManager.saveClientApp(mca);
		} else {
			throw new DaoException(MipUi.get("miplib_MipClientAppServiceImpl_04"));//该名称已存在
		}
	}

	public long getNumOfNewAppByEnterpriseIdAndTime(String enterpriseId, Calendar starttime,Calendar endtime) throws DaoException {
		return mipClientAppManager.getTotalOfNewAppByEnterpriseIdAndTime(enterpriseId, starttime,endtime);
	}

	public long getNumOfAccessAppByEnterpriseId(String enterpriseId) throws DaoException {
		return mipClientAppManager.getTotalOfNewAppByEnterpriseId(enterpriseId);
	}
	
	public List<MipClientApp> getNewAppByEnterpriseIdAndTime(String enterpriseId,Calendar starttime, Calendar endtime)
			throws DaoException {
		return mipClientAppManager.getNewAppByEnterpriseIdAndTime(enterpriseId, starttime, endtime);
	}


	

	public MipClientApp findMipClientAppById(String id) throws DaoException {
		// Matching either column means a string that is one app's appid and another's id returns
		// whichever row the query lists first; null when nothing matches.
		List<MipClientApp> list = mipClientAppManager.find("from MipClientApp where appid =? or id =?", new String[]{id,id});
		if(list!=null&&!list.isEmpty()){			
			return list.get(0);
		}
		return null;
	}


	public void updateMipClientApp(MipClientApp mca) throws DaoException {
		mipClientAppManager.merge(mca);
	}


	public HqlPage getClientAppListPage(String enterpriseid, int pageNo, int pageSize) {
		return mipClientAppManager.getClientAppListPage(enterpriseid, pageNo, pageSize);
	}

	public MipClientApp getMipClientAppByenterpriseidAndId(String enterpriseid, String id) throws DaoException{
		return mipClientAppManager.getMipClientAppByenterpriseidAndId(enterpriseid, id);
	}

	public MipClientApp findMipClientAppBySubscode(String branchid,String subscode)
			throws DaoException {

		return mipClientAppManager.findMipClientAppBySubscode(branchid, subscode);
	}

	public List<MipClientApp> getMipClientAppListByEnterpriseid(
			String enterpriseid) throws DaoException{
		
		return mipClientAppManager.getgetMipClientAppListByEnterpriseid(enterpriseid);
	}

	public void delMipClientApps(String[] ids) {
		mipClientAppManager.delMipClientApp(ids);
		
	}

	public List<MipClientApp> getMipClientAppListByEncode(String encode) throws DaoException{
		return mipClientAppManager.getMipClientAppListByEncode(encode);
	}

	public void updateMipClientApps(List<MipClientApp> list)
	throws HibernateException, SQLException {
		mipClientAppManager.updateMipClientApps(list);
		
	}

	public List<MipClientApp> getExistMipClientApp(String appcode, String id)
			throws DaoException {
		
		return mipClientAppManager.getExistMipClientApp(appcode, id);
	}
	
	/**
	 * Codes are drawn until one is not already an appid, recursing once per collision, and each
	 * draw costs one lookup.
	 */
	public String getRandomAppID() throws DaoException {
		String returnValue="";
		String randomCode=getRandomCode();
		if(isExistMipClientApp(randomCode)){
			returnValue=getRandomAppID();
		}else{
			returnValue=randomCode;
		}
		return returnValue;
	}
	
	
	
	public String getRandomCode() {
		// Four characters from the 34-symbol alphabet give 34^4 = 1,336,336 possible codes.
		int codeCount = 4;
        char[] codeSequence = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
                'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
                'X', 'Y', 'Z', '0', '1','2', '3', '4', '5', '6', '7', '8',
                '9' };
		// A new unseeded Random is created on each call.
		Random random = new Random();    
		StringBuffer randomCode = new StringBuffer();   
		for (int i = 0; i < codeCount; i++) {    
			String strRand2 =String.valueOf(codeSequence[random.nextInt(34)]);    
			randomCode.append(strRand2);
		}    
		return randomCode.toString();
	}
	

	public LoginConfig findLoginConfig(String appid)
			throws DaoException {
		MipClientApp mca = getMipClientAppByAppid(appid);
		if(mca!=null){
			LoginConfig loginConfig = new LoginConfig();
			loginConfig.setAccounttype(mca.getAccounttype());
			// Only an enablesso of exactly 1 sets edsmpauthable; null or any other value takes the
			// else branch, so exactly one of the two flags ends up true. The method returns null
			// when no app has the appid.
			if(mca.getEnablesso()!=null&&mca.getEnablesso()==1){
				loginConfig.setEdsmpauthable(true);
				loginConfig.setItsysauthablle(false);
			}else{
				loginConfig.setItsysauthablle(true);
				loginConfig.setEdsmpauthable(false);
			}
			return loginConfig;
		}
		return null;
	}

	public List<MipClientApp> findAllMipClientApp() throws DaoException {
		return mipClientAppManager.loadAll();
	}

	public long getTotalOfNewAppByEnterpriseId(String enterpriseId)
			throws DaoException {
		return mipClientAppManager.getTotalOfNewAppByEnterpriseId(enterpriseId);
	}

	public List<MipClientApp> findMipClientAppByAppNameAndID(String appname,
			String enterpriseid, String id) throws DaoException {
		return mipClientAppManager.findMipClientAppByAppNameAndID(appname, enterpriseid, id);
	}

	public boolean getCountUpByNickName(String nickname, String id)
			throws DaoException
	{
		return mipClientAppManager.getCountUpByNickName(nickname, id);
		
	}

	public MipClientApp findMipClientAppByNickname(String nickname) throws DaoException	
	{
		return mipClientAppManager.findMipClientAppByNickname(nickname);
		
	}
	
}
