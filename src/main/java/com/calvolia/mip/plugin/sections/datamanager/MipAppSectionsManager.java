/*
 * Stores and removes the rows that link an application to a number section, passing each call
 * straight to the inherited Hibernate create and delete with no checks of its own; the service
 * layer does all checking.
 */
package com.calvolia.mip.plugin.sections.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.plugin.sections.exceptions.SectionsException;
import com.calvolia.mip.plugin.sections.vo.MipAppSections;

import org.springframework.stereotype.Service;

@Service
public class MipAppSectionsManager extends BaseHibernateDao<MipAppSections>{

	/**
	 * 创建某项应用的1个号段
	 * @param appsection
	 * @throws SectionsException
	 * @throws DaoException
	 */
	public void createAppSections( MipAppSections appsection)throws SectionsException,DaoException{
		this.create(appsection);
	}
	/**
	 * 禁用（删除）某应用的某个号段（记录）
	 * @throws DaoException 
	 */
	public void delAppSections(MipAppSections appsection) throws DaoException{
		this.delete(appsection);
	}
}
