package com.calvolia.mip.plugin.service;

import com.calvolia.mip.dataaccess.vo.MipSysuser;

import java.util.List;

/**
 * Certificate operations for plugins. removeCert takes a raw List, so only the implementation
 * decides what its elements are.
 */
public interface MipSSLInterface {
	/**
	 * 申请证书
	 * @param sysUser
	 * @param merId
	 */
	public String applyCert(MipSysuser sysUser, String merId);
	
	/**
	 * 更新证书
	 * @param sysUser
	 * @param oldCertId
	 * @param oldMerId
	 * @param newMerId
	 */
	public String updateCert(MipSysuser sysUser, String oldCertId, String oldMerId, String newMerId);
	
	/**
	 * 删除证书
	 * @param certificates
	 */
	public boolean removeCert(List certificates);
	
	/**
	 * 强制删除证书
	 * @param sysUser 执行此删除证书请求的(管理)用户
	 * @param certId 证书id
	 * @param certType 证书类型
	 * @param reason 删除证书的原因
	 * @param userId 用户id
	 */
	public String forceRemoveCert(MipSysuser sysUser, String certId, int certType, String reason, String userId);
}
