/*
 * Manages number sections: creates, resizes and deletes them, keeps sections of the same type from
 * overlapping, and lists them ten per page. Overlap is tested in HQL as existing start <= new end
 * and existing end >= new start, within the same sectionstype. Links to applications, read through
 * mipAppSectionsManager, limit changes: a linked section can only grow and cannot be deleted.
 * Final field checks and the writes are left to MipSectionsManager.
 */
package com.calvolia.mip.plugin.sections.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.service.BaseService;
import com.calvolia.mip.plugin.sections.datamanager.MipAppSectionsManager;
import com.calvolia.mip.plugin.sections.datamanager.MipSectionsManager;
import com.calvolia.mip.plugin.sections.exceptions.SectionsException;
import com.calvolia.mip.plugin.sections.vo.MipSections;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

@Service
public class MipSectionsServiceImpl extends BaseService {

	private MipSectionsManager mipSectionsManager;
	private MipAppSectionsManager mipAppSectionsManager;
	/**
	 * 根据类型、号段号码等信息创建一个号段
	 * 
	 * @param sections
	 * @throws DaoException 
	 * @throws SectionsException 
	 */
	public void createSections(MipSections sections) throws DaoException, SectionsException {
		//1,判断是否和已有号段有冲突
		String hql = "from MipSections where sectionstype =? and startnum <= ? and endnum >= ?";
		// Parameters go in end-then-start order to fit the overlap test. For example, existing
		// 10000-19999 and new 15000-25000 conflict since 10000 <= 25000 and 19999 >= 15000;
		// sharing a single endpoint also counts as a conflict.
		List<MipSections> list = mipSectionsManager.find(hql,new Object[]{sections.getSectionstype(),sections.getEndnum(),sections.getStartnum()});
		System.out.println(hql);
		if(list!=null&&!list.isEmpty()){
			//有相同范围号段，不能重复创建
			MipSections s = list.get(0);
			throw new SectionsException("与号段:"+s.getStartnum()+"-"+s.getEndnum()+"冲突，请确认！");
		}
			//2,不是相同范围号段，则新建
		mipSectionsManager.createSections(sections);
	}
	
	/**
	 * 根据号段等信息修改一个号段
	 * @param id
	 * @param startnum
	 * @param endnum
	 * @throws SectionsException 
	 * @throws DaoException 
	 */
	public void modSections(String id,String startnum,String endnum)throws SectionsException, DaoException{
		
		//1，找到要被修改的号段
		MipSections sections = this.findSections(id);
		//2,如果有App占用则只允许扩大号段
		List listas = mipAppSectionsManager.find("from MipAppSections where sectionsid = ?", id);
		// A link to any application at all marks the section as in use.
		if(listas!=null&&!listas.isEmpty()){
			//有应用正在使用该号段
			if(Integer.parseInt(startnum)>Integer.parseInt(sections.getStartnum())){
				throw new SectionsException("该号段正在被使用，可扩大不可缩小！");
			}
			if(Integer.parseInt(endnum)<Integer.parseInt(sections.getEndnum())){
				throw new SectionsException("该号段正在被使用，可扩大不可缩小！");
			}
		}
		
//		3,判断是否和其他号段有冲突
		String hql = "from MipSections where sectionstype =? and startnum <= ? and endnum >= ? and id!= ?";
		// The id != condition keeps the section from conflicting with its own current range.
		List<MipSections> list = mipSectionsManager.find(hql,new Object[]{sections.getSectionstype(),endnum,startnum,sections.getId()});
		System.out.println("from MipSections where sectionstype =? and startnum <= ? and endnum >= ?");
		if(list!=null&&!list.isEmpty()){
			//有相同范围号段，不能修改为该范围
			MipSections s = list.get(0);
			throw new SectionsException("与号段:"+s.getStartnum()+"-"+s.getEndnum()+"冲突，请确认！");
		}
		//4,不和别的号段冲突,修改
		Calendar cal = Calendar.getInstance();
		sections.setStartnum(startnum);
		sections.setEndnum(endnum);
		// createtime is reset to now on every edit, which moves the section to the top of the
		// createtime-descending listings.
		sections.setCreatetime(cal);
		mipSectionsManager.modSections(sections);
	}
	/**
	 * 根据id查找一个号段的实例
	 * @param id
	 * @return
	 */
	public MipSections findSections(String id){
		return mipSectionsManager.findSectionsById(id);
	}
	/**
	 * 根据号段id删除一个号段
	 * @throws SectionsException 
	 * @throws DaoException 
	 */
	public void delSections(String id) throws DaoException, SectionsException{
		//1．查看该号段是否已有被应用所占用
		List listas = mipAppSectionsManager.find("from MipAppSections where sectionsid = ?", id);
		// Only unlinked sections may be deleted; MipSectionsManager.delSections then fails if the
		// id no longer exists.
		if(listas!=null&&!listas.isEmpty()){
			//有应用正在使用，拒绝删除
			throw new SectionsException("该号段正在使用，不可删除！");
		}
		
		mipSectionsManager.delSections(id);
	}
	
	public void delSectionsArr(String[] ids) throws DaoException, SectionsException{
		//1．查看该号段是否已有被应用所占用
		for(String s:ids){
			// Every id is checked before any is deleted, so one linked section rejects the whole
			// batch before anything is removed.
			List listas = mipAppSectionsManager.find("from MipAppSections where sectionsid = ?", s);
			if(listas!=null&&!listas.isEmpty()){
				//有应用正在使用，拒绝删除
				MipSections mss = this.findSections(s);
				throw new SectionsException("号段"+mss.getStartnum()+"-"+mss.getEndnum()+"正在使用，本次批量删除被拒绝！");
			}
		}
		// Each delete repeats the link check inside delSections.
		for(String s:ids){
			this.delSections(s);
		}
	}
	
	/**
	 * 查询所有创建的号段(点击查询条件之后) param:号段的类型 五位或者六位或者七位或者全部
	 * @return
	 */
	public HqlPage findSectionByTypeAndPageid(int type, int pageid) {
		// A type of -1 means all types; otherwise only sections of that type are listed, newest
		// first, ten per page at page pageid.
		if (type != -1) {
			return mipSectionsManager
					.pagedQuery(
							"from MipSections where sectionstype = ? order by createtime desc"
							, new Object[] { type },
							new Type[] { Hibernate.INTEGER }, pageid,
							10);
		} else {
			return mipSectionsManager
					.pagedQuery(
							"from MipSections order by createtime desc",
							pageid,
							10);
		}
	}
	/**
	 * 根据号码和类型 查询一个号段
	 * @param num
	 * @param type
	 * @return
	 * @throws DaoException
	 */
	public MipSections searchSectionByNumAndType(String num,int type) throws DaoException{
		// When several ranges of the type contain the number, the newest wins; null means none
		// does.
		List<MipSections> list = mipSectionsManager.find("from MipSections where sectionstype =?  and startnum <= ? and endnum >= ? order by createtime desc", new Object[]{type,num,num});
		if(list!=null && !list.isEmpty()){
			return list.get(0);
		}
		return null;
	}
	
	
	
	/**
	 * 查询所有空闲的号段 param:号段的类型
	 * @return
	 */
	public HqlPage findRemainSectionByTypeAndPageid(int type, int pageid) {
		// A section counts as free when no MipAppSections row refers to its id; -1 again selects
		// every type.
		if (type != -1) {
			return mipSectionsManager
					.pagedQuery(
							"from MipSections where sectionstype = ? and id not in"
									+ "(select sectionsid from MipAppSections)"
									+" order by createtime desc"
							, new Object[] { type },
							new Type[] { Hibernate.INTEGER }, pageid,
							10);
		} else {
			return mipSectionsManager
					.pagedQuery(
							"from MipSections where id not in"
									+ "(select sectionsid from MipAppSections)"
									+ " order by createtime desc",
							pageid,
							10);
		}
	}
	
	/**
	 * 查询所有正在被该应用占用的(占用着)号段
	 * 分页整型数的号码段 
	 * @param appid
	 * @param pageid
	 * @return
	 */
	public HqlPage findAppSectionByTypeAndPageid(String appid, int pageid) {
			// Lists only sections linked to appid, newest first, ten per page.
			return mipSectionsManager
					.pagedQuery(
							"from MipSections where id in"
									+ "(select sectionsid from MipAppSections where appid =?)"
							            + " order by createtime desc"
							, new Object[] { appid },
							new Type[] { Hibernate.STRING }, pageid,
							10);
		} 

	
	/**
	 * 判断当前号段种类在已创建号段中是否存在 true存在不能删除 false 不存在可以删除
	 * @param section_length
	 * @return
	 * @throws DaoException
	 */
	public boolean checkLengthOfSection(int section_length) throws DaoException{
		boolean b = false;
		// Returns true when any section has a type above section_length. For example, length 6
		// gives true while a type-7 section exists; sections of exactly that type do not count.
		List list = mipSectionsManager.find("from MipSections where sectionstype > ?", Integer.valueOf(section_length));
		if(list!=null&&!list.isEmpty()){
			return true;
		}
		return false;
	}

	public MipSectionsManager getMipSectionsManager() {
		return mipSectionsManager;
	}
	public void setMipSectionsManager(MipSectionsManager mipSectionsManager) {
		this.mipSectionsManager = mipSectionsManager;
	}
	public MipAppSectionsManager getMipAppSectionsManager() {
		return mipAppSectionsManager;
	}
	public void setMipAppSectionsManager(MipAppSectionsManager mipAppSectionsManager) {
		this.mipAppSectionsManager = mipAppSectionsManager;
	}
}
