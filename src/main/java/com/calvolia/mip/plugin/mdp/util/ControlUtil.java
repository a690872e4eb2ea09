/*
 * Static facade over the MDP extension service that creates, updates and deletes per-user
 * extension records holding an OA user name and password, plus start and end hooks that delegate
 * to StringUtil. The service bean is looked up by name from ServerConfig.beanFacotry once when the
 * class loads, so the bean factory must be ready before first use. Passwords pass through
 * MdpV1CommandNode.EncryptPassword before they are stored.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.socket.MdpV1CommandNode;

import java.io.IOException;

import org.apache.commons.lang.StringUtil;

public class ControlUtil {
	
	private static MdpExtentionServiceImpl mdpExtentionServiceImpl; 
	
	static {
		// Runs once at class load. A missing bean factory, or a bean of another type, makes class
		// initialization fail, and every later use of this class fails with it.
		mdpExtentionServiceImpl = (MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
	}
	
	/**
	 * 
	 * @Description: 启动服务
	 */
	public static void startService() {
		StringUtil.start();
	}

	/**
	 * 
	 * @Description: 结束服务
	 */
	public static void endService() {
		StringUtil.end();
	}

	/**
	 * 添加扩展信息
	 * @param enterpriseid
	 * @param userid
	 * @param oaUsername
	 * @param oaPassword
	 * @param sysid
	 * @param mobile
	 * @return
	 * @throws IOException 
	 * @throws DaoException 
	 */
	public static boolean CreateMdpExt(String enterpriseid, String userid, String oaUsername, String oaPassword, String sysid, String mobile) throws IOException, DaoException {
		int result = -1;
		
		MdpExtention ext = new MdpExtention();
		ext.setEnterpriseid(enterpriseid);
		ext.setSysid(sysid);
		ext.setOapwd(MdpV1CommandNode.EncryptPassword(oaPassword));
		ext.setOauser(oaUsername);
		ext.setUserid(userid);
		ext.setMobile(mobile);

		result = mdpExtentionServiceImpl.createMdpExtention(ext);

		// Only a service result of 0 counts as success; any other code returns false.
		if (result == 0)
			return true;
		else
			return false;
	}
	
	public static boolean ChangeUsernameAndPassword(String userid, String sysid, String oaUsername, String oaPassword) throws IOException, DaoException{
		int result = -1;
		// With no record for this user and sysid, result stays -1 and the method returns false
		// without calling update.
		MdpExtention ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid, sysid);
		
		if(ext!=null){
			// A null or empty argument keeps the stored value, so neither field can be cleared
			// through this method.
			if(oaUsername!=null && !oaUsername.equals("")){
				ext.setOauser(oaUsername);
			}
			if(oaPassword!=null && !oaPassword.equals("")){
				ext.setOapwd(MdpV1CommandNode.EncryptPassword(oaPassword));
			}
			result = mdpExtentionServiceImpl.updateMdpExtention(ext);
		}

		if (result == 0)
			return true;
		else
			return false;
	}
	
	public static boolean DeleteMdpExt(String userid) throws IOException, DaoException{
		return mdpExtentionServiceImpl.deleteByUserId(userid);
	}
}
