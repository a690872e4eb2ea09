/*
 * Persists number-section records through the inherited Hibernate DAO and checks required fields
 * before each write. Creation needs a non-null section, a non-zero section type and non-empty
 * start and end numbers. Modification rechecks only the start and end numbers, then merges.
 * Deletion looks the record up by primary key first and fails if it is gone.
 */
package com.calvolia.mip.plugin.sections.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.plugin.sections.exceptions.SectionsException;
import com.calvolia.mip.plugin.sections.vo.MipSections;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class MipSectionsManager extends BaseHibernateDao<MipSections> {

	/**
	 * 创建一个号段
	 * 
	 * @param section
	 * @throws SectionsException
	 * @throws DaoException
	 */
	public void createSections(MipSections section)
			throws SectionsException, DaoException {

		if (null == section) {
			throw new SectionsException("没有创建号段，请确认！");
		}
		// A type of 0 is treated as no type chosen.
		if(section.getSectionstype()==0){
			throw new SectionsException("请选择号段类型！");
		}
		// StringUtils.isEmpty already returns true for null, so the null test adds nothing beyond
		// making the rule explicit; the same holds for the other checks.
		if (null == section.getStartnum()
				|| StringUtils.isEmpty(section.getStartnum())) {
			throw new SectionsException("号段起始号码不能为空！");
		}
		if (null == section.getEndnum()
				|| StringUtils.isEmpty(section.getEndnum())) {
			throw new SectionsException("号段结束号码不能为空！");
		}
		this.create(section);
	}

	/**
	 * 修改一个号段
	 * 
	 * @param section
	 * @throws SectionsException
	 * @throws DaoException
	 */
	public void modSections(MipSections section) throws SectionsException,
	DaoException {

		if (null == section.getStartnum()
				|| StringUtils.isEmpty(section.getStartnum())) {
			throw new SectionsException("号段起始号码不能为空！");
		}
		if (null == section.getEndnum()
				|| StringUtils.isEmpty(section.getEndnum())) {
			throw new SectionsException("号段结束号码不能为空！");
		}
		// merge copies the state onto the persistent instance, so a section loaded in an earlier
		// session can be saved.
		this.merge(section);
	}

	/**
	 * 根据id查找一个号段
	 * 
	 * @param id
	 * @return
	 */
	public MipSections findSectionsById(String id) {
		@SuppressWarnings("unchecked")
		MipSections ms = (MipSections) this.getByPk(id);
		return ms;
	}

	/**
	 * 根据id删除一个号段
	 * 
	 * @param id
	 * @throws DaoException
	 * @throws SectionsException
	 */
	public void delSections(String id) throws DaoException,
			SectionsException {
		// A missing id becomes a SectionsException instead of null reaching delete.
		MipSections ms = this.findSectionsById(id);
		if (null == ms) {
			throw new SectionsException("该号段不存在，可能已被删除，请确认！");
		}
		this.delete(ms);
	}

}
