/*
 * Exposes section-range management to browser scripts through DWR: creating, editing, reading,
 * listing, deleting and assigning number ranges ("sections"), and unassigning them from an app.
 * Write calls delegate to the two injected services and turn the outcome into a string, "1" on
 * success or a message to show the user. The three list methods run a paged query and render it as
 * a dom4j XML document with a `pagenumlist` node and one `item` per row. The services must be set
 * through the setters before any remote call, since every method uses them without a null check.
 */
package com.calvolia.mip.plugin.sections.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.sections.exceptions.SectionsException;
import com.calvolia.mip.plugin.sections.service.impl.MipAppSectionsServiceImpl;
import com.calvolia.mip.plugin.sections.service.impl.MipSectionsServiceImpl;
import com.calvolia.mip.plugin.sections.vo.MipSections;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.directwebremoting.annotations.Param;
import org.directwebremoting.annotations.RemoteProxy;
import org.directwebremoting.spring.SpringCreator;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;

/**
 * DWR publishes this class to scripts under the name "SectionsAction" and gets its instance from
 * the Spring bean named "sectionsAction", so the bean name and this parameter must stay in step.
 */
@Service
@RemoteProxy(name = "SectionsAction", creator = SpringCreator.class, creatorParams = @Param(name = "beanName", value = "sectionsAction"))
public class SectionsAction {
	Logger log = Logger.getLogger(SectionsAction.class);
	
	/**
	 * Used by `selSections` and `delAppSections`; injected through its setter.
	 */
	private MipAppSectionsServiceImpl mipAppSectionsServiceImpl;
	/**
	 * Used by every other remote method; injected through its setter.
	 */
	private MipSectionsServiceImpl mipSectionsServiceImpl;
	
	/**
	 * Builds a new section with the given type and bounds, stamped with the current time. Returns
	 * "1" on success, a fixed database-failure message on `DaoException`, or the service's own
	 * message on `SectionsException`, so callers should treat any value other than "1" as an error
	 * text.
	 */
	public String addSection(int type,String startnum,String endnum) {
		Calendar cal = Calendar.getInstance();
		
		MipSections sections = new MipSections();
		sections.setSectionstype(type);
		sections.setStartnum(startnum);
		sections.setEndnum(endnum);
		sections.setCreatetime(cal);
		
		try {
			mipSectionsServiceImpl.createSections(sections);
			return "1";
		} catch (DaoException e) {
			log.warn("", e);;
			return "操作数据库失败";
		} catch (SectionsException e) {
			log.warn("", e);
			return e.getMessage();
		}
	}
	
	/**
	 * The loaded entity gets the new bounds and a fresh timestamp, but the update call receives
	 * only the id and the raw bound strings. `findSections` runs outside the try block, so only
	 * exceptions from `modSections` are turned into return messages.
	 */
	public String modSection(String id,String startnum,String endnum) {
		Calendar cal = Calendar.getInstance();
		
		MipSections sections = mipSectionsServiceImpl.findSections(id);
		sections.setStartnum(startnum);
		sections.setEndnum(endnum);
		sections.setCreatetime(cal);
		
		try {
			mipSectionsServiceImpl.modSections(id, startnum, endnum);
			return "1";
		} catch (DaoException e) {
			log.warn("", e);;
			return "操作数据库失败";
		} catch (SectionsException e) {
			log.warn("", e);
			return e.getMessage();
		}
	}
	
	/**
	 * Returns a map with the keys "sections_type", "startnum" and "endnum" for the section with
	 * the given id.
	 */
	public HashMap<String, Object> getSection(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Calendar cal = Calendar.getInstance();

		MipSections sections = mipSectionsServiceImpl.findSections(id);
		map.put("sections_type", sections.getSectionstype());
		map.put("startnum", sections.getStartnum());
		map.put("endnum", sections.getEndnum());
		return map;
	}
	
	/**
	 * 取号段信息列表
	 * @param type
	 * @param pageid
	 * @return
	 */
	public Document getSectionsByPageid(int type, int pageid) {
		Document document = DocumentHelper.createDocument();
		Element objXmlElementRoot = document.addElement("root");
		//根据输入的查询条件返回一分页结果
		HqlPage page = mipSectionsServiceImpl.findSectionByTypeAndPageid(type, pageid);
		
		//把分页结果中的分页信息放到页码列表节点
		Element objElementPageNumberList = objXmlElementRoot.addElement("pagenumlist").
		addAttribute("totalpage", new StringBuilder().append(page.getTotalPageCount()).toString()).	//总页数
		addAttribute("totalsize", new StringBuilder().append(page.getTotalSize()).toString()).			//总条数
		addAttribute("currentpage", new StringBuilder().append(page.getCurrentPageNo()).toString());	//当前页码
		
		// Page links form a window of at most 7 numbers; `showPageCount / 2` is 3, the number of
		// links on each side of the current page.
		int showPageCount = 7;	//显示的页码数量
		int startPage = 1;
		int endPage = 1;
		// With 5 total pages the window is 1..5. With 0 pages it is 1..0, so the loop below adds
		// no `pagenum` nodes.
		if(page.getTotalPageCount() <= showPageCount){	//当总页数<=显示的页码数量
			startPage = 1;
			endPage = page.getTotalPageCount();
		}else{	//当总页数>显示的页码数量
			// Pages near the start are clamped. For example, `pageid` 2 of 20 gives 2-3 = -1 < 1,
			// so the window is 1..7.
			if(pageid - showPageCount / 2 < 1){
				startPage = 1;
				endPage = showPageCount;
			}else if(pageid + showPageCount / 2 > page.getTotalPageCount()){
				startPage = pageid - showPageCount / 2;
				endPage = page.getTotalPageCount();
			}else{
				//默认取当前值的左右页码
				startPage = pageid - showPageCount / 2;
				endPage = pageid + showPageCount / 2;
			}
		}
		for(int i=startPage; i<=endPage; i++){
			// Exactly one `pagenum` in the window is flagged `iscurrentpage="true"`, and only when
			// `pageid` lies inside it.
			if(pageid == i){	//当前页就不应该显示链接，应该显示粗体
				objElementPageNumberList.addElement("pagenum").addAttribute("page", new StringBuilder().append(i).toString()).addAttribute("iscurrentpage", "true");
			}else{
				objElementPageNumberList.addElement("pagenum").addAttribute("page", new StringBuilder().append(i).toString()).addAttribute("iscurrentpage", "false");
			}
		}
		
		//格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //如果存在条目，返回列表
		if(page != null && page.getTotalSize() > 0){
			@SuppressWarnings("unchecked")
			List<MipSections> list = (List<MipSections>)page.getResult(); //强制转换对象列表
			for(int i=0; i<list.size(); i++){
				MipSections section = list.get(i);
				
				Element itemElem = objXmlElementRoot.addElement("item");
    			itemElem.addAttribute("id", section.getId())
	    			.addAttribute("type", new StringBuilder().append(section.getSectionstype()).toString())
	    			.addAttribute("startnum", section.getStartnum())
	    			.addAttribute("endnum", section.getEndnum())
	    			.addAttribute("createtime", sdf.format(section.getCreatetime().getTime()));
			}
		}
		
		// Logs the whole XML at debug level, which includes every item on the page.
		log.debug(document.asXML());
		return document;
	}
	
	/**
	 * Deletes all the given section ids in one service call and returns "1" or an error text.
	 * Neither exception is logged here.
	 */
	public String delSections(String[] ids){
		try {
			mipSectionsServiceImpl.delSectionsArr(ids);
			return "1";
		} catch (DaoException e) {
			return "操作数据库失败！";
		} catch (SectionsException e) {
			return e.getMessage();
		}
	}
	
	/**
	 * 获取剩余的号段
	 * @param type
	 * @param pageid
	 * @return
	 */
	public Document getRemainSectionsByPageid(int type, int pageid) {
		// Same document layout and window rules as `getSectionsByPageid`, filled from the
		// service's remaining-section query for the given type.
		Document document = DocumentHelper.createDocument();
		Element objXmlElementRoot = document.addElement("root");
		//根据输入的查询条件返回一分页结果
		HqlPage page = mipSectionsServiceImpl.findRemainSectionByTypeAndPageid(type, pageid);
		
		//把分页结果中的分页信息放到页码列表节点
		Element objElementPageNumberList = objXmlElementRoot.addElement("pagenumlist").
		addAttribute("totalpage", new StringBuilder().append(page.getTotalPageCount()).toString()).	//总页数
		addAttribute("totalsize", new StringBuilder().append(page.getTotalSize()).toString()).			//总条数
		addAttribute("currentpage", new StringBuilder().append(page.getCurrentPageNo()).toString());	//当前页码
		
		int showPageCount = 7;	//显示的页码数量
		int startPage = 1;
		int endPage = 1;
		if(page.getTotalPageCount() <= showPageCount){	//当总页数<=显示的页码数量
			startPage = 1;
			endPage = page.getTotalPageCount();
		}else{	//当总页数>显示的页码数量
			if(pageid - showPageCount / 2 < 1){
				startPage = 1;
				endPage = showPageCount;
			}else if(pageid + showPageCount / 2 > page.getTotalPageCount()){
				startPage = pageid - showPageCount / 2;
				endPage = page.getTotalPageCount();
			}else{
				//默认取当前值的左右页码
				startPage = pageid - showPageCount / 2;
				endPage = pageid + showPageCount / 2;
			}
		}
		for(int i=startPage; i<=endPage; i++){
			if(pageid == i){	//当前页就不应该显示链接，应该显示粗体
				objElementPageNumberList.addElement("pagenum").addAttribute("page", new StringBuilder().append(i).toString()).addAttribute("iscurrentpage", "true");
			}else{
				objElementPageNumberList.addElement("pagenum").addAttribute("page", new StringBuilder().append(i).toString()).addAttribute("iscurrentpage", "false");
			}
		}
		
		//格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //如果存在条目，返回列表
		if(page != null && page.getTotalSize() > 0){
			@SuppressWarnings("unchecked")
			List<MipSections> list = (List<MipSections>)page.getResult(); //强制转换对象列表
			for(int i=0; i<list.size(); i++){
				MipSections section = list.get(i);
				
				Element itemElem = objXmlElementRoot.addElement("item");
    			itemElem.addAttribute("id", section.getId())
	    			.addAttribute("type", new StringBuilder().append(section.getSectionstype()).toString())
	    			.addAttribute("startnum", section.getStartnum())
	    			.addAttribute("endnum", section.getEndnum())
	    			.addAttribute("createtime", sdf.format(section.getCreatetime().getTime()));
			}
		}
		
		log.debug(document.asXML());
		return document;
	}
	
	/**
	 * Associates the given section ids with the app in one service call. Returns "1", a
	 * database-failure message, or the `SectionsException` message.
	 */
	public String selSections(String appid, String[] sids) {
		try {
			mipAppSectionsServiceImpl.createAppSections(appid, sids);
			return "1";
		} catch (DaoException e) {
			return "数据库操作失败！请联系管理员！";
		} catch (SectionsException e) {
			return e.getMessage();
		}
	}
	
	/**
	 * Same document layout and window rules as `getSectionsByPageid`, but the query is keyed by
	 * the app id instead of a section type.
	 */
	public Document getAppSectionsByPageid(String appid, int pageid) {
		Document document = DocumentHelper.createDocument();
		Element objXmlElementRoot = document.addElement("root");
		//根据输入的查询条件返回一分页结果
		HqlPage page = mipSectionsServiceImpl.findAppSectionByTypeAndPageid(appid, pageid);
		
		//把分页结果中的分页信息放到页码列表节点
		Element objElementPageNumberList = objXmlElementRoot.addElement("pagenumlist").
		addAttribute("totalpage", new StringBuilder().append(page.getTotalPageCount()).toString()).	//总页数
		addAttribute("totalsize", new StringBuilder().append(page.getTotalSize()).toString()).			//总条数
		addAttribute("currentpage", new StringBuilder().append(page.getCurrentPageNo()).toString());	//当前页码
		
		int showPageCount = 7;	//显示的页码数量
		int startPage = 1;
		int endPage = 1;
		if(page.getTotalPageCount() <= showPageCount){	//当总页数<=显示的页码数量
			startPage = 1;
			endPage = page.getTotalPageCount();
		}else{	//当总页数>显示的页码数量
			if(pageid - showPageCount / 2 < 1){
				startPage = 1;
				endPage = showPageCount;
			}else if(pageid + showPageCount / 2 > page.getTotalPageCount()){
				startPage = pageid - showPageCount / 2;
				endPage = page.getTotalPageCount();
			}else{
				//默认取当前值的左右页码
				startPage = pageid - showPageCount / 2;
				endPage = pageid + showPageCount / 2;
			}
		}
		for(int i=startPage; i<=endPage; i++){
			if(pageid == i){	//当前页就不应该显示链接，应该显示粗体
				objElementPageNumberList.addElement("pagenum").addAttribute("page", new StringBuilder().append(i).toString()).addAttribute("iscurrentpage", "true");
			}else{
				objElementPageNumberList.addElement("pagenum").addAttribute("page", new StringBuilder().append(i).toString()).addAttribute("iscurrentpage", "false");
			}
		}
		
		//格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //如果存在条目，返回列表
		if(page != null && page.getTotalSize() > 0){
			@SuppressWarnings("unchecked")
			List<MipSections> list = (List<MipSections>)page.getResult(); //强制转换对象列表
			for(int i=0; i<list.size(); i++){
				MipSections section = list.get(i);
				
				Element itemElem = objXmlElementRoot.addElement("item");
    			itemElem.addAttribute("id", section.getId())
	    			.addAttribute("type", new StringBuilder().append(section.getSectionstype()).toString())
	    			.addAttribute("startnum", section.getStartnum())
	    			.addAttribute("endnum", section.getEndnum())
	    			.addAttribute("createtime", sdf.format(section.getCreatetime().getTime()));
			}
		}
		
		log.debug(document.asXML());
		return document;
	}
	
	/**
	 * Removes the given section ids from the app. Only `DaoException` is turned into a message;
	 * any other exception reaches the DWR caller.
	 */
	public String delAppSections(String appid, String[] ids) {
		try {
			mipAppSectionsServiceImpl.delMipAppSections(appid, ids);
			return "1";
		} catch (DaoException e) {
			return "操作数据库失败，请联系管理员！";
		}
	}

	public MipAppSectionsServiceImpl getMipAppSectionsServiceImpl() {
		return mipAppSectionsServiceImpl;
	}

	/**
	 * Setter injection point used by Spring to supply the app-sections service.
	 */
	public void setMipAppSectionsServiceImpl(
			MipAppSectionsServiceImpl mipAppSectionsServiceImpl) {
		this.mipAppSectionsServiceImpl = mipAppSectionsServiceImpl;
	}

	public MipSectionsServiceImpl getMipSectionsServiceImpl() {
		return mipSectionsServiceImpl;
	}

	/**
	 * Setter injection point used by Spring to supply the sections service.
	 */
	public void setMipSectionsServiceImpl(
			MipSectionsServiceImpl mipSectionsServiceImpl) {
		this.mipSectionsServiceImpl = mipSectionsServiceImpl;
	}
}
