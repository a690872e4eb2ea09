/*
 * Records and queries system log entries for an enterprise through the inherited mipSysLogManager.
 * Writes go through create, which checks type and level, stamps the time and marks the entry as
 * not uploaded; the static WriteLog helpers reach create through the Spring bean fetched from
 * ServerConfig. Paged reads normalise page number and size before handing them on, and
 * findMipSysLogListWhenNotUpload turns a filter rule into an HQL condition over entries still
 * marked not uploaded. The two parse methods render entries as text inside a small XML document,
 * and getLogsStat counts entries per type and level for a time range.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysLog;
import com.calvolia.mip.service.BaseService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

/**
 * 系统日志服务
 * 
 */
@Service
public class MipSysLogServiceImpl extends BaseService{
	
	/**
	 * Shorthand for the four-argument form with an empty enterprise id.
	 */
	public static void WriteLog(int logtype, int loglevel, String content) {
		WriteLog(logtype, loglevel, content, "");
	}

	
	
	public static void WriteLog(int logtype, int loglevel, String content,
			String enterpriseid) {
		// A static method has no injected instance, so the service bean is looked up by name from
		// the factory held in ServerConfig; it must be registered as mipSysLogServiceImpl before
		// any log is written.
		MipSysLogServiceImpl mipSysLogServiceImpl = ((MipSysLogServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysLogServiceImpl"));
		MipSysLog mipSysLog = new MipSysLog();
		mipSysLog.setLogtype(logtype);
		mipSysLog.setLoglever(loglevel);
		mipSysLog.setEnterpriseid(enterpriseid);
		// 日志内容超过100个字符时截断
		if (content.length() > 100)
			content = content.substring(0, 100) + "...";
		// After the cut above, stored content is at most 103 characters: the first 100 plus the
		// three-character ellipsis, so 150 characters become 103.
		mipSysLog.setLogcontent(content);
		try {
			// create's IllegalArgumentException for a bad type or level is not caught and reaches
			// the caller, while a DaoException is printed and swallowed here.
			mipSysLogServiceImpl.create(mipSysLog);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 按日志类型分页显示日志
	 * 
	 * @param logtype
	 *            日志类型 （1、操作 2、运行状况 3、用户自定义 4、系统 -1、全部）
	 * @param enterpriseid
	 *            所属企业
	 * @param pageno
	 *            页码
	 * @param pagesize
	 *            页面大小
	 * @return MipSysLog列表
	 */
	public HqlPage getLogListByType(int logtype, String enterpriseid,
			int pageno, int pagesize) {
		// Allowed types are 1 to 4, or -1 for all; any other value, such as 0 or 5, throws before
		// a query runs.
		if((logtype<1||logtype>4)&&logtype!=-1)throw new IllegalArgumentException();
		// Non-positive page numbers fall back to page 1 and non-positive sizes to 50, so pageno 0
		// with pagesize -1 becomes page 1 of 50 rows.
		if (pageno <= 0)pageno = 1;
		if (pagesize <= 0)pagesize = 50;
		return mipSysLogManager.getLogListByType(logtype, enterpriseid, pageno, pagesize);
	}
	
	/**
	 * 分页显示企业的全部日志
	 * 
	 * @param enterpriseid
	 *            所属企业
	 * @param pageno
	 *            页码
	 * @param pagesize
	 *            页面大小
	 * @return MipSysLog的列表
	 */
	public HqlPage getAllLogList(String enterpriseid,int pageno,int pagesize){
		// Same page defaults as the other list queries.
		if (pageno <= 0)pageno = 1;
		if (pagesize <= 0)pagesize = 50;
		return mipSysLogManager.getAllLogList(enterpriseid,pageno,pagesize);
	}

	/**
	 * 根据时间段分页显示
	 * 
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param pageno
	 *            页码
	 * @param pagesize
	 *            页面大小
	 * @return MipSysLog的列表
	 */
	public HqlPage getLogListByTime(Calendar start, Calendar end,String enterpriseid, int pageno,
			int pagesize) {
		if (pageno <= 0)pageno = 1;
		if (pagesize <= 0)pagesize = 50;
		// A reversed range is swapped rather than rejected; only the local references change, so
		// the callers' Calendar objects are not altered.
		if(start.after(end)){
			Calendar c = start;
			start = end;
			end = c;
		}
		return mipSysLogManager.getLogListByTime(start, end,enterpriseid, pageno,
				pagesize);
	}

		
	/**
	 * 根据时间段分页显示
	 * @param start 开始时间
	 * @param end 结束时间
	 * @param key 输入关键字
	 * @param pageno 页码
	 * @param pagesize 页面大小
	 * @return MipSysLog的列表
	 */
	public HqlPage getLogListByTime(Calendar start, Calendar end, String key,
			String enterpriseid, int pageno,int pagesize) {
		// Unlike the keyword-free time query, this form passes start and end as given, without
		// reordering them.
		if (pageno <= 0)pageno = 1;
		if (pagesize <= 0)pagesize = 50;
		return mipSysLogManager.getLogListByTime(start, end, key,enterpriseid, 
				pageno, pagesize);
	}

	/**
	 * 根据查询条件，配置规则查询上传日志
	 * 
	 * @param filterRule
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public HqlPage findMipSysLogListWhenNotUpload(String filterRule,String enterpriseid)
			throws DaoException {
		// A blank rule yields null rather than an empty page, so callers must check for null.
		if (StringUtils.isBlank(filterRule))
			return null;
		// The rule is a list of entries joined by &, each a log type key 1 to 4, the letter a,
		// then a comma list of levels; for example 1a2,3&4a1 gives operation filter 2,3 and system
		// filter 1.
		String[] filter = filterRule.split("&");
		String filterOper = null, filterRun = null, filterUser = null, filterSecur = null;
		for (String s : filter) {
			// Keys other than 1 to 4 are ignored; a repeated key keeps the value of its last
			// entry.
			String[] ss = s.split("a");
			if (ss[0].equals("1"))
				filterOper = ss[1];
			else if (ss[0].equals("2"))
				filterRun = ss[1];
			else if (ss[0].equals("3"))
				filterUser = ss[1];
			else if (ss[0].equals("4"))
				filterSecur = ss[1];
		}

		StringBuffer sqloper = null;
		if (StringUtils.isNotBlank(filterOper)) {
			sqloper = new StringBuffer("( msl.logtype=1 ");
			String[] oper = filterOper.split(",");
			// Only the first token equal to 1, 2 or 3 is used, as a minimum level: for 2,3 the
			// clause gets msl.loglever>=2. With no such token the clause restricts only the type.
			for (int i = 0; i < oper.length; i++) {
				if (oper[i].equals("1")) {
					sqloper.append(" and  msl.loglever>="+oper[i]);
					break;
				}else if(oper[i].equals("2")){
					sqloper.append(" and  msl.loglever>="+oper[i]);
					break;
				}else if(oper[i].equals("3")){
					sqloper.append(" and  msl.loglever>="+oper[i]);
					break;
				}
			}
			sqloper.append(" ) ");
		}

		// Running-status entries, type 2, use the same first-match minimum level rule.
		StringBuffer sqlRun = null;
		if (StringUtils.isNotBlank(filterRun)) {
			sqlRun = new StringBuffer("( msl.logtype=2 ");
			String[] run = filterRun.split(",");
			for (int j = 0; j < run.length; j++) {
				if (run[j].equals("1")) {
					sqlRun.append(" and  msl.loglever>="+run[j]);
					break;
				}else if(run[j].equals("2")){
					sqlRun.append(" and  msl.loglever>="+run[j]);
					break;
				}else if(run[j].equals("3")){
					sqlRun.append(" and  msl.loglever>="+run[j]);
					break;
				}
			}
			sqlRun.append(" ) ");
		}

		// User-defined entries, type 3, built the same way.
		StringBuffer sqlUser = null;
		if (StringUtils.isNotBlank(filterUser)) {
			sqlUser = new StringBuffer("( msl.logtype=3 ");
			String[] user = filterUser.split(",");
			for (int k = 0; k < user.length; k++) {
				if (user[k].equals("1")) {
					sqlUser.append(" and  msl.loglever>="+user[k]);
					break;
				}else if(user[k].equals("2")){
					sqlUser.append(" and  msl.loglever>="+user[k]);
					break;
				}else if(user[k].equals("3")){
					sqlUser.append(" and  msl.loglever>="+user[k]);
					break;
				}
			}
			sqlUser.append(" ) ");
		}
		
		// System entries, type 4, built the same way.
		StringBuffer sqlSecur = null;
		if (StringUtils.isNotBlank(filterSecur)) {
			sqlSecur = new StringBuffer("( msl.logtype=4 ");
			String[] secur = filterSecur.split(",");
			for (int l = 0; l < secur.length; l++) {
				if (secur[l].equals("1")) {
					sqlSecur.append(" and  msl.loglever>="+secur[l]);
					break;
				}else if(secur[l].equals("2")){
					sqlSecur.append(" and  msl.loglever>="+secur[l]);
					break;
				}else if(secur[l].equals("3")){
					sqlSecur.append(" and  msl.loglever>="+secur[l]);
					break;
				}
			}
			sqlSecur.append(" ) ");
		}
		
		// Each present clause is followed by or, so clauses are OR-ed; 1a2,3&4a1 yields the type 1
		// clause with loglever>=2 or the type 4 clause with loglever>=1, plus a trailing or.
		String finalSql = (sqloper != null ? sqloper.toString() + " or " : "")
				+ (sqlRun != null ? sqlRun.toString() + " or " : " ")
				+ (sqlUser != null ? sqlUser.toString() + " or " : "")
				+ (sqlSecur != null ? sqlSecur.toString()+" or " : " ");

		// Cuts the text at the last or, dropping the connector after the final clause.
		finalSql = finalSql.substring(0, finalSql.lastIndexOf("or"));
		
		// Only entries with uploaded=false for the given enterprise are read, fixed at the first
		// page of 500 rows; the enterprise id is bound as a string parameter while the built
		// clause is inlined.
		return mipSysLogManager.pagedQuery("from MipSysLog msl where msl.uploaded=false "
						+ " and ( "+finalSql+" )"+" and msl.enterpriseid=?",
				new Object[] { enterpriseid }, new Type[] { Hibernate.STRING },
				1, 500);
	}
	
	
	/**
	 * 根据条件进行查询
	 * @param logtype 日志类型（1、操作 2、运行状况 3、用户自定义 4、系统 -1、全部）
	 * @param start 开始时间
	 * @param end 结束时间
	 * @param key 输入关键字
	 * @param enterpriseid 所属企业
	 * @param pageno 页码
	 * @param pagesize 页面大小
	 * @return
	 */
	public HqlPage getLogListByQuery(int logtype,Calendar start,Calendar end,String key,String enterpriseid,int pageno,int pagesize){
		// Same type check and page defaults as getLogListByType; this keyword form does not
		// reorder start and end.
		if((logtype<1||logtype>4)&&logtype!=-1)throw new IllegalArgumentException();
		if (pageno <= 0)pageno = 1;
		if (pagesize <= 0)pagesize = 50;
		return mipSysLogManager.getLogListByQuery(logtype, start, end,key, enterpriseid, pageno, pagesize);
	}
	
	/**
	 * 根据条件进行查询
	 * @param logtype 日志类型（1、操作 2、运行状况 3、用户自定义 4、系统 -1、全部）
	 * @param start 开始时间
	 * @param end 结束时间
	 * @param enterpriseid 所属企业
	 * @param pageno 页码
	 * @param pagesize 页面大小
	 * @return
	 */
	public HqlPage getLogListByQuery(int logtype,Calendar start,Calendar end,String enterpriseid,int pageno,int pagesize){
		if((logtype<1||logtype>4)&&logtype!=-1)throw new IllegalArgumentException();
		if (pageno <= 0)pageno = 1;
		if (pagesize <= 0)pagesize = 50;
		// Reversed bounds are swapped, as in getLogListByTime.
		if(start.after(end)){
			Calendar c = start;
			start = end;
			end = c;
		}
		return mipSysLogManager.getLogListByQuery(logtype, start, end, enterpriseid, pageno, pagesize);
	}
	
	
	
	/**
	 * 向数据库添加日志记录
	 * 
	 * @param mipLog
	 *            添加的日志
	 */
	public void create(MipSysLog mipLog) throws DaoException {
		// Type must be 1 to 4, level 1 to 3 and content non-empty; otherwise nothing is stored and
		// IllegalArgumentException is thrown.
		if ((mipLog.getLogtype() < 1 || mipLog.getLogtype() > 4)
				|| (mipLog.getLoglever() < 1 || mipLog.getLoglever() > 3)
				|| StringUtils.isEmpty(mipLog.getLogcontent())) {
			throw new IllegalArgumentException();
		}
		// logtime becomes a 14-digit string of the current local time, year through seconds;
		// createDate takes a separate Calendar of the current time.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		mipLog.setLogtime(df.format(new Date()));// new Date()为获取当前系统时间
		// New entries start as not uploaded, the flag findMipSysLogListWhenNotUpload selects on.
		mipLog.setUploaded(false);
		mipLog.setCreateDate(Calendar.getInstance());
		mipSysLogManager.create(mipLog);
	}

	/**
	 * 更新日志
	 * 
	 * @param mipLog
	 *            要更新的日志
	 * @throws DaoException
	 */
	public void update(MipSysLog mipLog) throws DaoException {
		mipSysLogManager.update(mipLog);
	}

	/**
	 * 分析单条日志
	 * 
	 * @param mipLog
	 *            要分析的日志
	 * @return 分析的结果
	 * @throws DocumentException
	 */
	public Document parse(MipSysLog mipLog) throws DocumentException {
		// A fresh mas_log/data_block/content skeleton is parsed on each call, and its single
		// content element receives all the text.
		Document document = DocumentHelper
				.parseText("<mas_log>"
						+ "<data_block>"
						+ "<content/>"
						+ "</data_block>"
						+ "</mas_log>");
		Element content = (Element) document.selectSingleNode("//content");
		StringBuffer sb = new StringBuffer();
		// Fields are appended with no separator, so type 1 and level 3 give 13, then the time
		// string, then the content, ending with CRLF.
		sb.append(mipLog.getLogtype()).append(mipLog.getLoglever())
				.append(mipLog.getLogtime()).append(mipLog.getLogcontent())
				.append("\r\n");
		content.setText(sb.toString());
		return document;
	}

	
	/**
	 * 按日志进行分类统计
	 * @param begin 开始时间
	 * @param end 结束时间
	 * @param enterpriseid 企业编号
	 * @return 结果
	 * @throws DaoException
	 */
	public Map<String, String> getLogsStat(Calendar begin, Calendar end,String enterpriseid)throws DaoException{
		Map<String,String> map = new HashMap<String,String>();
		Calendar temp ;
		// If either bound is missing both are replaced: end becomes now and begin one month
		// earlier, so a single supplied bound is discarded.
		if(begin == null || end==null){  //如果不传时间，则默认取一个月的
			end = Calendar.getInstance();
			begin = temp = Calendar.getInstance();
			temp.add(Calendar.MONTH, -1);
		}
		
		// Each type is counted for levels 1, 2 and 3, twelve manager calls in all; keys use
		// prefixes op, run, se and user for types 1, 2, 4 and 3, with suffixes info, debug and
		// error, and counts are stored as strings.
		Long opinfo = mipSysLogManager.getLogsStat(1, 1,begin, end,enterpriseid);
		Long opdebut = mipSysLogManager.getLogsStat(1, 2,begin, end,enterpriseid);
		Long operror = mipSysLogManager.getLogsStat(1, 3,begin, end,enterpriseid);
		map.put("opinfo",opinfo+"");
		map.put("opdebug",opdebut+"");
		map.put("operror", operror+"");
		
		Long runinfo = mipSysLogManager.getLogsStat(2, 1,begin, end,enterpriseid);
		Long rundebut = mipSysLogManager.getLogsStat(2, 2,begin, end,enterpriseid);
		Long runerror = mipSysLogManager.getLogsStat(2, 3,begin, end,enterpriseid);
		map.put("runinfo", runinfo+"");
		map.put("rundebug", rundebut+"");
		map.put("runerror",runerror+"");
		
		Long seinfo = mipSysLogManager.getLogsStat(4, 1,begin, end,enterpriseid);
		Long sedebut = mipSysLogManager.getLogsStat(4, 2,begin, end,enterpriseid);
		Long seerror = mipSysLogManager.getLogsStat(4, 3,begin, end,enterpriseid);
		map.put("seinfo",seinfo+"");
		map.put("sedebug",sedebut+"");
		map.put("seerror",seerror+"");
		
		Long userinfo = mipSysLogManager.getLogsStat(3, 1,begin, end,enterpriseid);
		Long userdebut = mipSysLogManager.getLogsStat(3, 2,begin, end,enterpriseid);
		Long usererror = mipSysLogManager.getLogsStat(3, 3,begin, end,enterpriseid);
		map.put("userinfo",userinfo+"");
		map.put("userdebug",userdebut+"");
		map.put("usererror",usererror+"");
		
		return map;
	}
	
	/**
	 * 解析日志列表
	 * 
	 * @param mipLogList
	 *            要分析的日志列表
	 * @return 分析的结果
	 * @throws DocumentException
	 * 
	 */
	public Document parse(List<MipSysLog> mipLogList) throws DocumentException {
		Document document = DocumentHelper
				.parseText("<mas_log>"
						+ "<data_block>"
						+ "<content/>"
						+ "</data_block>"
						+ "</mas_log>");
		Element content = (Element) document.selectSingleNode("//content");
		StringBuffer sb = new StringBuffer();
		MipSysLog mipLog;
		// One CRLF-terminated line per entry, in list order, with the single-entry layout; an
		// empty list leaves content empty.
		for (Iterator<MipSysLog> iterator = mipLogList.iterator(); iterator
				.hasNext();) {
			mipLog = iterator.next();
			sb.append(mipLog.getLogtype()).append(mipLog.getLoglever())
					.append(mipLog.getLogtime()).append(mipLog.getLogcontent())
					.append("\r\n");
		}
		content.setText(sb.toString());
		return document;
	}
	
	
	
}
