/*
 * Records which application owns which number sections and answers ownership questions for a given
 * number. Assigning sections first runs isSectionsUsed over every id. That call throws on the
 * first section already linked to any application, so no link is written unless all the ids are
 * free. Lookups by number pick the section whose type equals the number's length and whose start
 * and end bracket it, then read that section's link row. Removing links for the sms application
 * also passes the section's range and type to the shared delSection handler before deleting the
 * link. Both managers are set through the setters and are null until then.
 */
package com.calvolia.mip.plugin.sections.service.impl;

import com.calvolia.mip.service.impl.DelSections;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.service.BaseService;
import com.calvolia.mip.plugin.sections.datamanager.MipAppSectionsManager;
import com.calvolia.mip.plugin.sections.datamanager.MipSectionsManager;
import com.calvolia.mip.plugin.sections.exceptions.SectionsException;
import com.calvolia.mip.plugin.sections.vo.MipAppSections;
import com.calvolia.mip.plugin.sections.vo.MipSections;
import com.calvolia.mip.plugin.sections.web.DelSelction;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class MipAppSectionsServiceImpl extends BaseService{

	private MipAppSectionsManager mipAppSectionsManager;
	private MipSectionsManager mipSectionsManager;
	/**
	 * 创建某项应用的N个号段(有可能选择了多项)
	 * @param appid
	 * @param sids
	 * @throws SectionsException 
	 * @throws DaoException 
	 */
	public void createAppSections(String  appid,String[] sids)throws DaoException, SectionsException{
		//判断每个需要增加的号段在app_sections,如果有相同则拒绝，无则处理
		if(!isSectionsUsed(sids)){
			for(String s:sids){
				// Empty ids in the array are skipped, not rejected.
				if(!StringUtils.isEmpty(s)){
					MipAppSections appsection = new MipAppSections();
					appsection.setAppid(appid);
					appsection.setSectionsid(s);
					mipAppSectionsManager.createAppSections(appsection);
				}
			}
		}
	}
	/**
	 * 判断该号段是否已有应用占用着（关联）
	 * @param sids
	 * @return
	 * @throws DaoException
	 * @throws SectionsException 
	 */
	public boolean isSectionsUsed(String[] sids)throws DaoException, SectionsException{
		// This never returns true: a used section ends the loop with an exception naming its
		// application and range, so callers see false only when every id is free.
		for(String s:sids){
			if(isThisSectionUsed(s)){
				MipSections sections =mipSectionsManager.findSectionsById(s);
				MipAppSections mipAppSections = findMipAppSectionsBySectionsid(s);
				throw new SectionsException(mipAppSections.getAppid()+"目前正使用号段"+sections.getStartnum()+"-"+sections.getEndnum());
			}
		}
		return false;
	}
	/*
	 * 在app表中查询是否使用了该号段
	 */
	public boolean isThisSectionUsed(String sectionsid)throws DaoException{
		MipAppSections mipAppSections = findMipAppSectionsBySectionsid(sectionsid);
		if(mipAppSections!=null){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * 根据sectionsid查询是哪个应用在使用
	 */
	public MipAppSections findMipAppSectionsBySectionsid(String sectionsid)throws DaoException{
		String hql = "from MipAppSections where sectionsid =?";
		// Only the first match is returned; if several rows link the same section, the rest are
		// ignored.
		List<MipAppSections> list = mipAppSectionsManager.find(hql, sectionsid);
		if(list!=null&&!list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 禁用（删除）某应用的某个/多个号段（记录）
	 * @throws DaoException 
	 */
	public void delMipAppSections(String appid,String[] ids)throws DaoException{
		for(String s:ids){
			String hql = "from MipAppSections where sectionsid =? and appid =? ";
			List<MipAppSections> list = mipAppSectionsManager.find(hql, new Object[]{s,appid});
			if(list!=null&&!list.isEmpty()){
				MipAppSections mas = list.get(0);
				// Only the sms application triggers delSection; start and end are parsed as int
				// here, so they must be numeric.
				if(appid.equals("sms")){
					MipSections mss = (MipSections)mipSectionsManager.getByPk(mas.getSectionsid());
					delSection.doDel(Integer.parseInt(mss.getStartnum()),Integer.parseInt(mss.getEndnum()),mss.getSectionstype());
				}
				// Only the first link row per section id is removed; ids with no link for this
				// application are passed over without error.
				mipAppSectionsManager.delete(mas);
			}
		}	
		
	}
	/**
	 * 根据appid查询该项应用的全部号段
	 * @return
	 */
	public List<MipSections> findMipAppSectionsByAppid(String appid)throws DaoException{
		String hql = "from MipSections where id in (select sectionsid from MipAppSections where appid =?) ";
		//TODO:使用pagedQuery
		return mipAppSectionsManager.find(hql, new Object[]{appid});
		
	} 
	/**
	 * 根据发送的号码 查询拥有者的应用id
	 * @param num
	 * @return
	 */
	public String findAppidByNum(String num) {
		try {
			// The number is compared with start and end as strings. Requiring sectionstype to
			// equal the number's length keeps the comparison to same-length strings. For example,
			// "12345" matches a type-5 section 10000-19999 because "10000" <= "12345" <= "19999".
			List<MipSections> list = mipSectionsManager
				.find("from MipSections where sectionstype =? and startnum <=? and endnum >=?",
						new Object[] { num.length(), num, num });
			if (list == null || list.isEmpty()) {
				return "";
			}
			MipSections mss = list.get(0);
			List<MipAppSections> masslist = mipAppSectionsManager.find("from MipAppSections where sectionsid = ?", new Object[]{mss.getId()});
			if (masslist == null || masslist.isEmpty()) {
				return "";
			}
			return masslist.get(0).getAppid();
		} catch (DaoException e) {
			// A DAO failure is reported as an empty string, the same as finding no owner.
			return "";
		}

	}
	
	/**
	 * 发送短信前检查是否有该应用发送权限
	 * @param appid
	 * @param num
	 * @return true or false
	 */
	public boolean checkAppidAndNum(String appid,String num) {
		try{
			List<MipSections> list = mipSectionsManager
				.find("from MipSections where sectionstype =? and startnum <=? and endnum >=?",
						new Object[] { num.length(), num, num });
			if (list == null || list.isEmpty()) {
				return false;
			}
			MipSections mss = list.get(0);
			// The link must match both the given application and the section, so a number owned by
			// another application yields false.
			List<MipAppSections> masslist = mipAppSectionsManager.find("from MipAppSections where appid =? and sectionsid = ?", new Object[]{appid,mss.getId()});
			if (masslist == null || masslist.isEmpty()) {
				return false;
			}
			return true;
		} catch (DaoException e) {
			return false;
		}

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
	public static DelSelction delSection = new DelSections();
}
