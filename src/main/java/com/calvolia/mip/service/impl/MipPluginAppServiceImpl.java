/*
 * Wraps mipPluginAppManager with create, update, delete and lookup operations for plugin
 * application records, scoped by appcode, name and enterprise id. Most methods delegate straight
 * through. The two query helpers return null when nothing matches: getPluginAppByAppcode yields
 * only the first match, and findMipPluginAppByName yields the full list.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipPluginApp;
import com.calvolia.mip.service.BaseService;

import java.util.List;

public class MipPluginAppServiceImpl extends BaseService {
	
	public void saveMipPluginApp(MipPluginApp mpa) throws DaoException{
		mipPluginAppManager.create(mpa);
	}
	
	public void updateMipPluginApp(MipPluginApp mpa) throws DaoException{
		mipPluginAppManager.update(mpa);
	}
	
	public MipPluginApp findMipPluginApp(String id) {
		return this.mipPluginAppManager.getByPk(id);
	}
	
	public List<MipPluginApp> findMipPluginAppByAppcode(String appcode, String enterpriseid) throws DaoException{
		return mipPluginAppManager.findMipPluginAppByAppcode(appcode,enterpriseid);
	}
	
	public List<MipPluginApp> finMipPluginAppByNameAndId(String appcode, String id, String enterpriseid)
		throws DaoException {
		return mipPluginAppManager.finMipPluginAppByNameAndId(appcode, id, enterpriseid);
	}
	
	public void delMipPluginApp(MipPluginApp entity )
		throws DaoException {
		mipPluginAppManager.delete(entity);
	}
	
	/**
	 * <获取应用列表>
	 */
	public List<MipPluginApp> getPluginAppListPage()
			throws DaoException {
		// Despite the name, this loads every plugin app with no paging or enterprise filter.
		return mipPluginAppManager.loadAll();
	}
	
	public MipPluginApp getPluginAppByAppcode(String pluginname)
		throws DaoException {
		// Matches on appcode alone, across all enterprises, and returns the first row in query
		// order.
		List<MipPluginApp> list = this.mipPluginAppManager.find(
			"from MipPluginApp where appcode = ?", pluginname);
		if (list == null || list.size() == 0) {
			return null;
		}
		return (MipPluginApp) list.get(0);
	}
	
	public List<MipPluginApp> findMipPluginAppByName(String name,String enterprised)
		throws DaoException {
		List<MipPluginApp> list = this.mipPluginAppManager.find(
			"from MipPluginApp where pluginname = ? and enterpriseid = ?", new String[] {
				name, enterprised });
		// Returns null rather than an empty list, so callers must null-check before iterating.
		if (list == null || list.size() == 0) {
			return null;
		}
		return list;
}

}
