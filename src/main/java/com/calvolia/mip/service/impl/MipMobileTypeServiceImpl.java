/*
 * Manages mobile type records through the manager inherited from BaseService. Create and update
 * run the same checks in the same order: non-null object, non-empty type name, height and width
 * above 0, and non-empty UA. The first failure throws IllegalArgumentException with a message from
 * MipUi. After passing, both methods require a type name to be unique within one enterprise. The
 * read methods are HQL queries on MipMobileType, ordered by type name, except the name lookup,
 * which orders by id.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipMobileType;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipMobileTypeServiceImpl extends BaseService
{
	/**
	 * 创建手机类型
	 * @param mobiletype
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void createMipMobileType(MipMobileType mobiletype) throws IllegalArgumentException,DaoException
	{
		if(mobiletype==null)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_1"));
		}
		else if(StringUtils.isEmpty(mobiletype.getMobiletype()))
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_2"));
		}
		else if(mobiletype.getHeight()<=0)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_3"));
		}
		else if(mobiletype.getWidth()<=0)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_4"));
		}
		else if(StringUtils.isEmpty(mobiletype.getUa()))
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_5"));	
		}
		else
		{		
			// Uniqueness applies per enterprise: the same type name under another enterpriseid is
			// accepted, but any existing row for this name and enterprise pair rejects the create.
			List list = mipMobileTypeManager.find("from MipMobileType as MipMobiletype where MipMobiletype.mobiletype = ? and  MipMobiletype.enterpriseid = ? ", new String[] {mobiletype.getMobiletype(),mobiletype.getEnterpriseid()});
			
			if(list!=null  && list.size()>0)
			{
				throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_6"));
			}
			else
			{				
				mipMobileTypeManager.create(mobiletype);
			}
			
		}
	
	}
	
	public MipMobileType getMoibleTypeByMobileTypeName(String MobileType) throws DaoException{
		
		// Searches across all enterprises. Ordering by id descending makes the first element the
		// match with the greatest id; no match returns null.
		List list = mipMobileTypeManager.find("from MipMobileType as MipMobiletype where MipMobiletype.mobiletype = ? order by MipMobiletype.id desc", MobileType);
		
		if(list!=null  && list.size()>0) return (MipMobileType) list.get(0);
		else return null;
		
	}
	/**
	 * 更新手机类型
	 * @param mobiletype
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void updateMipMobileType(MipMobileType mobiletype) throws DaoException,IllegalArgumentException
	{
		
		MipMobileType mobilttype=null;
		if(mobiletype==null)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_7"));
		}
		else if(StringUtils.isEmpty(mobiletype.getMobiletype()))
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_8"));
		}
		else if(mobiletype.getHeight()<=0)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_9"));
		}
		else if(mobiletype.getWidth()<=0)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_10"));
		}
		else if(StringUtils.isEmpty(mobiletype.getUa()))
		{
			
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_11"));	
		}
		else
		{	
			// A found record with the same id as the one being saved is not a conflict, so saving
			// a record under its current name succeeds. Only a different record holding the same
			// name in the same enterprise is rejected.
			mobilttype=mipMobileTypeManager.findMipMobileTypeByMobileType(mobiletype.getMobiletype(),mobiletype.getEnterpriseid());

			if(mobilttype!=null&&!mobilttype.getId().equals(mobiletype.getId())){
				throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_12"));
			}
			else
			{		
				mipMobileTypeManager.merge(mobiletype);
			}
		}
		
	}
	
	/**
	 * 根据ID删除手机类型
	 * @param id
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void deleteMipMobileTypeByID(String id) throws DaoException,IllegalArgumentException
	{
		if(id.length()==0)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_13"));
		}
		
		MipMobileType mobiletype = new MipMobileType();
		// An unknown id fails with IllegalArgumentException instead of being ignored, so the
		// caller learns that nothing was deleted.
		mobiletype = mipMobileTypeManager.getByPk(id);
		if(mobiletype == null)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_14"));
		}
		else
		{
			mipMobileTypeManager.delete(mobiletype);
		}
	}
	
	public void deleteMipMobileTypeByEmail(MipMobileType mobiletype) throws DaoException,IllegalArgumentException
	{
		
		if(mobiletype==null)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMobileTypeServiceImpl_15"));
		}
		else
		{
			// The object is deleted as passed, with no lookup or name check first.
			mipMobileTypeManager.delete(mobiletype);
		}
	}
	
	/**
	 * 按ID查看手机类型
	 * @param id
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipMobileType findMipMobileTypeByID(String id) throws DaoException,IllegalArgumentException
	{
		return mipMobileTypeManager.getByPk(id);
	}
	
	/**
	 * 查询所有手机类型列表，按手机类型排序
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findAllMipMobileTypeList() throws DaoException,IllegalArgumentException
	{
		return mipMobileTypeManager.find("from MipMobileType as MipMobiletype order by MipMobiletype.mobiletype");
	}
	
	/**
	 * 按企业ID查询所有手机类型
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findAllMipMobileTypeListByEnterpriseid(String enterpriseid) throws DaoException,IllegalArgumentException
	{
		return mipMobileTypeManager.find("from MipMobileType as MipMobiletype where MipMobiletype.enterpriseid=?  order by MipMobiletype.mobiletype",enterpriseid);
	}
	public HqlPage findMobileTypeListByPidAndEnterpriseid(int pageid, String enterpriseid)
	{
		// The page size is fixed at 20, and pageid is passed straight through as the page number.
		return mipMobileTypeManager.pagedQuery("from MipMobileType as MipMobiletype where MipMobiletype.enterpriseid=? order by MipMobiletype.mobiletype", new String[] { enterpriseid },
				new Type[] { Hibernate.STRING }, pageid,20);
	}
	public String checkmobiletype(String mobiletype,String enterpriseid) throws DaoException{
		
		// Returns the id of the first record that matches both name and enterprise. When none
		// matches, it returns the fixed 32-character constant below instead of null.
		List<MipMobileType> list=mipMobileTypeManager.find("from  MipMobileType as MipMobiletype where MipMobiletype.mobiletype =? and MipMobiletype.enterpriseid = ? ",new String[]{mobiletype,enterpriseid});
		if (list==null||list.isEmpty())
		{
			return "00000000000000000000000000000001";
		}else
		{
			return list.get(0).getId();
		}
	}
}
