package com.calvolia.mip.dataaccess.vo;

import com.calvolia.mip.service.BJEDCheckUserInterface;

/**
 * 登入设置
 *
 */
public class LoginConfig {
	/**
	 * 是否开启EDSN接口验证
	 */
	private boolean edsmpauthable = false;
	
	/**
	 * 是否开启第一次登录IT-SIS认证
	 */
	private boolean itsysauthablle = false;
	
	/**
	 * 是否启用sso控制
	 */
	private boolean enablesso;
	
	/**
	 * 账号类型
	 */
	private String accounttype;
	
	/**
	 * SSO类型
	 */
	private String ssotype;
	
	/**
	 * BS加入用户类型
	 */
	private String bsaddusertype;
	
	/**
	 * SSO跳转URL
	 */
	private String ssourl;
	
	/**
	 * 用户校验接口
	 */
	private static BJEDCheckUserInterface bJEDCheckUserInterface;
	
	/**
	 * Public fields with per-instance defaults. They are read and written directly, not through
	 * accessors.
	 */
	public String SSOSystemType="bs";
	public String SSOBaseType="dhmi";
	/**
	 * @return the enablesso
	 */
	public boolean isEnablesso() {
		// Defaults to false, as does every other unset boolean here.
		return enablesso;
	}

	
	/**
	 * @param enablesso the enablesso to set
	 */
	public void setEnablesso(boolean enablesso) {
		this.enablesso = enablesso;
	}

	/**
	 * @return the accounttype
	 */
	public String getAccounttype() {
		return accounttype;
	}

	/**
	 * @param accounttype the accounttype to set
	 */
	public void setAccounttype(String accounttype) {
		this.accounttype = accounttype;
	}

	/**
	 * @return the ssotype
	 */
	public String getSsotype() {
		return ssotype;
	}

	/**
	 * @param ssotype the ssotype to set
	 */
	public void setSsotype(String ssotype) {
		this.ssotype = ssotype;
	}
	/**
	 * @return the bsaddusertype
	 */
	public String getBsaddusertype() {
		return bsaddusertype;
	}

	/**
	 * @param bsaddusertype the BSaddusertype to set
	 */
	public void setBsaddusertype(String bsaddusertype) {
		this.bsaddusertype = bsaddusertype;
	}

	public String getSsourl() {
		return ssourl;
	}

	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}

	/**
	 * @return the edsmpauthable
	 */
	public boolean isEdsmpauthable() {
		return edsmpauthable;
	}

	/**
	 * @param edsmpauthable the edsmpauthable to set
	 */
	public void setEdsmpauthable(boolean edsmpauthable) {
		this.edsmpauthable = edsmpauthable;
	}

	/**
	 * @return the itsysauthablle
	 */
	public boolean isItsysauthablle() {
		return itsysauthablle;
	}

	/**
	 * @param itsysauthablle the itsysauthablle to set
	 */
	public void setItsysauthablle(boolean itsysauthablle) {
		this.itsysauthablle = itsysauthablle;
	}

	/**
	 * @return the bJEDCheckUserInterface
	 */
	public static BJEDCheckUserInterface getBJEDCheckUserInterface() {
		// Returns null until setBJEDCheckUserInterface has been called.
		return bJEDCheckUserInterface;
	}

	/**
	 * @param checkUserInterface the bJEDCheckUserInterface to set
	 */
	public static void setBJEDCheckUserInterface(
			BJEDCheckUserInterface checkUserInterface) {
		// Static: the last value set is seen through every LoginConfig instance.
		bJEDCheckUserInterface = checkUserInterface;
	}
}
