/*
 * Serves admin screens for the data transfer platform's request logs. It turns search parameters
 * into a list of Hibernate criteria, pages through matching logs with the logs service, and
 * returns the results either as a raw CriteriaPage (getLogsA) or as dom4j XML documents. Every
 * public method first checks isAdmin on the HttpSession and then calls init(), which fills three
 * static service fields that all instances share. Which filters apply depends on
 * DhServerNameUtils.isCloud and on the admin type held in the session, and in some paths this
 * limits enterprise admins to their own session enterpriseid. The detail views fill in missing
 * branch names, codes and user names through user and branch lookups, and addTmpFile sorts
 * semicolon-separated attachment paths by file-name prefix.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.dao.CriteriaPage;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.mkey.web.Services;
import com.calvolia.mip.mkey.web.util.WebUtil;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.service.impl.MdpLogsServiceImpl;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.util.DhServerNameUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.criterion.Restrictions;

/**
 * MIP数据传输平台日志记录管理Action类
 */
public class MdpLogsAction extends Services {

	/**
	 * Static service references shared by every instance; they stay null until the first init()
	 * call and are reused after that, so any new public method must call init() before using them.
	 */
	private static MdpLogsServiceImpl mdpLogsServiceImpl = null;
	private static MipSysuserServiceImpl mipSysuserServiceImpl = null;
	private static MipBranchServiceImpl mipBranchServiceImpl = null;
	
	/**
	 * ERROR and LOG are compared against searchType, and LOG (0) also serves as the issuc value
	 * for failed requests, so searchType ERROR adds the restriction issuc = 0.
	 */
	public static final int ERROR = 1;
	public static final int LOG = 0;
	
	/**
	 * Looks up each bean only while its static field is still null; callers invoke it after the
	 * admin check and before any service field is dereferenced.
	 */
	private void init() {
		if(mdpLogsServiceImpl == null)
			mdpLogsServiceImpl = (MdpLogsServiceImpl) ServerConfig.beanFacotry.getBean("mdpLogsServiceImpl");
		if(mipSysuserServiceImpl == null)
			mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		if(mipBranchServiceImpl == null)
			mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
	}
		
	/**
	 * A：获得所有日志信息列表
	 * 
	 * @param type
	 *            请求类别："load" - 直接加载；"search" - 查询加载
	 * @param strPageId
	 *            当前页
	 * @param strPageSize
	 *            页大小
	 * @param responseUrl
	 *            请求的URL
	 * @param searchUser
	 *            查询-用户名称
	 * @param startTime
	 *            查询-起始时间
	 * @param endTime
	 *            查询-结束时间
	 * @param appid
	 *            查询-应用编码
	 * @param statuCode
	 *            查询-响应状态码
	 * @param issuc
	 *            查询-操作结果：-1 - 全部；0 - 失败；1 - 成功
	 * @param searchType
	 *            查询-访问模式：-1 - 全部；0 - 公司模式；1 - 系统模式
	 * @param enterpriseid_search
	 *            查询-企业编码
	 * @param session
	 *            会话
	 * @return CriteriaPage, 日志信息列表
	 */
	public CriteriaPage getLogsA(String enterpriseid_search, String type, String strPageId, String strPageSize, 
			String responseUrl, String searchUser, String startTime, String endTime, String appid, 
			int statuCode, int issuc, int searchType, String isHandle, HttpSession session) throws IOException {
		// 判断参数
		CriteriaPage logs = null;
		// A session that is not an admin gets null instead of an empty page.
		if (!isAdmin(session))
			return null;
		int adminType = 0;
		// The admin type is read only in cloud mode and stays 0 otherwise; in this method it is
		// used only by the cloud load path.
		if(DhServerNameUtils.isCloud)
			adminType = getAdminType(session);			
		init();

		// A missing type falls back to "load", which is the one-month listing with no
		// user-supplied filters.
		if (type == null || type.equals(""))
			type = "load";

		// 设置分页信息
		int pageid = 1;
		// Page size is fixed at 15.
		int pagesize = 15;
		if (strPageId != null && !"".equals(strPageId)) {
			try {
				// A page id that is not numeric falls back to page 1, and the next check raises
				// zero or negative ids to 1.
				pageid = Integer.parseInt(strPageId);
			} catch (Exception e) {
				pageid = 1;
			}
		}
		if (pageid <= 0)
			pageid = 1;
		
		String userid = "";
		int sucData = 0;
		// userid comes from the session "user" attribute; if that attribute is absent, userid
		// stays empty, the query block is skipped and logs remains null.
		if (session.getAttribute("user") != null)
			userid = session.getAttribute("user").toString();
		// Search bounds must match yyyy-MM-dd HH:mm:ss; any other form throws ParseException,
		// which is handled per bound below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String enterpriseid = (String) session.getAttribute("enterpriseid");
		// 判断用户标识
		if (userid != null && !"".equals(userid)) {
			try {
				if (type.equalsIgnoreCase("search")) {
					// 确定开始时间、结束时间
					Calendar startDate = Calendar.getInstance();
					Calendar endDate = Calendar.getInstance();
					// If either bound is missing, both are replaced by the window from one month
					// ago until now, so a start time given on its own is ignored.
					if ((startTime == null || "".equals(startTime)) 
						|| (endTime == null || "".equals(endTime))) {
						startDate = Calendar.getInstance();
						startDate.add(Calendar.MONTH, -1);
						endDate = Calendar.getInstance();
					} else {
						try {
							// A bound that fails to parse becomes the current time on its own,
							// while the other bound keeps its parsed value.
							startDate.setTime(sdf.parse(startTime));
						} catch (ParseException e) {
							startDate = Calendar.getInstance();
							e.printStackTrace();
						}
						try {
							endDate.setTime(sdf.parse(endTime));
						} catch (ParseException e) {
							endDate = Calendar.getInstance();
							e.printStackTrace();
						}
					}
					
					// Raw list of criterions, collected in order; getMdpLogsSucCount and
					// getMdpLogsList each receive whatever the list holds at the moment they are
					// called.
					List list = new ArrayList();

					if (StringUtils.isNotEmpty(appid)) {
						// like is used without wildcards, so appid matches only the exact value
						// unless the caller includes % characters.
						list.add(Restrictions.like("appid", appid));
					}
					// 判断响应状态码
					if (statuCode > -10) {
						// A statuCode at or below -10 means no status filter; for example -10 adds
						// nothing, while -1 or 200 adds an equality test.
						list.add(Restrictions.eq("statusCode", statuCode));
					}
					// 判断请求的用户
					if (searchUser != null && !"".equals(searchUser)) {
						// The user name is wrapped in %…% so it matches as a substring.
						list.add(Restrictions.like("username", "%" + searchUser + "%"));
					}
					// 判断时间段
					list.add(Restrictions.between("vdatetime", startDate, endDate));
					// 判断请求URL
					if (StringUtils.isNotEmpty(responseUrl)) {
						// The code maps the tokens __26__ to & and __3d__ to = before building the
						// %…% substring pattern for the URL.
						responseUrl = responseUrl.replace("__26__", "&");
						responseUrl = responseUrl.replace("__3d__", "=");
						list.add(Restrictions.like("url", "%" + responseUrl + "%"));
					}
					// The ishandle filter is applied only to a non-empty, all-digit string;
					// isNumeric rejects a minus sign, so negative values add no filter.
					if (StringUtils.isNotEmpty(isHandle) && StringUtils.isNumeric(isHandle)){
						int ishandle = Integer.parseInt(isHandle);
						list.add(Restrictions.eq("ishandle", ishandle));
					}
					// Cloud search: ERROR mode keeps only failed logs, enterpriseid_search applies
					// whenever it is given, and LOG mode also adds the session enterprise.
					if(DhServerNameUtils.isCloud){
						// 判断访问模式类别：用户模式 / 系统模式
						if (searchType == ERROR)
							list.add(Restrictions.eq("issuc", LOG));

						if (StringUtils.isNotEmpty(enterpriseid_search))
							list.add(Restrictions.eq("enterpriseid", enterpriseid_search));

						// 判断请求是否成功 
						if (searchType == LOG) {
							// With issuc -1 the success count is taken over the criteria added so
							// far; the session-enterprise restriction on the following line is
							// appended after that call.
							if (issuc > -1)
								list.add(Restrictions.eq("issuc", issuc));
							else if (issuc == -1)
								sucData = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsSucCount(list, pageid, pagesize);
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						}
					}else{
						// 判断访问模式类别：用户模式 / 系统模式
						if (searchType == ERROR){
							list.add(Restrictions.eq("issuc", LOG));
							if (StringUtils.isNotEmpty(enterpriseid_search))
								list.add(Restrictions.eq("enterpriseid", enterpriseid_search));
						}
						else if (searchType == LOG){
							// 判断请求是否成功 
							if (issuc > -1)
								list.add(Restrictions.eq("issuc", issuc));
							else if (issuc == -1)
								sucData = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsSucCount(list, pageid, pagesize);
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						}
					}
					// Both modes end with the same paged query, where pageid and pagesize select
					// the slice.
					logs = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsList(list, pageid, pagesize);
				} else {
					// Load path: a fixed window from one month ago until now, with only searchType
					// and admin type shaping the filters.
					List list = new ArrayList();
					Calendar startDate = Calendar.getInstance();
					startDate.add(Calendar.MONTH, -1);
					Calendar endDate = Calendar.getInstance();
					list.add(Restrictions.between("vdatetime", startDate, endDate));
					// In cloud mode an enterprise admin is held to the session enterprise, while
					// other admin types get no enterprise restriction here.
					if(DhServerNameUtils.isCloud){
						// 判断用户类别：企业管理员 / 系统管理员
						if (isEnterpriseAdmin(adminType))
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						// 判断访问模式类别：用户模式 / 系统模式
						if (searchType == ERROR)
							list.add(Restrictions.eq("issuc", LOG));
					}else{
						// 判断访问模式类别：用户模式 / 系统模式
						if (searchType == LOG)
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						// Outside cloud mode, LOG limits results to the session enterprise and
						// ERROR limits them to failed logs across enterprises.
						if (searchType == ERROR)
							list.add(Restrictions.eq("issuc", LOG));
					}
					logs = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsList(list, pageid, pagesize);
					// The success count is requested only when all outcomes are wanted in LOG
					// mode, and it uses the same load criteria as the page.
					if (issuc == -1 && searchType == LOG) {
						sucData = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsSucCount(list, pageid, pagesize);
					}
				}
			} catch (Exception e) {
				// Any failure in parsing or in the service calls is printed, and the method
				// returns whatever logs held at that point.
				e.printStackTrace();
			}
		}
		// Null for non-admins, for a session without a user, or when the query did not complete.
		return logs;
	}
	/**
	 * 获得所有日志信息列表
	 * 
	 * @param type
	 *            请求类别："load" - 直接加载；"search" - 查询加载
	 * @param strPageId
	 *            当前页
	 * @param strPageSize
	 *            页大小
	 * @param responseUrl
	 *            请求的URL
	 * @param searchUser
	 *            查询-用户名称
	 * @param startTime
	 *            查询-起始时间
	 * @param endTime
	 *            查询-结束时间
	 * @param appid
	 *            查询-应用编码
	 * @param statuCode
	 *            查询-响应状态码
	 * @param issuc
	 *            查询-操作结果：-1 - 全部；0 - 失败；1 - 成功
	 * @param searchType
	 *            查询-访问模式：-1 - 全部；0 - 公司模式；1 - 系统模式
	 * @param enterpriseid_search
	 *            查询-企业编码
	 * @param session
	 *            会话
	 * @return DOM，日志信息列表
	 */
	public Document getLogs(String enterpriseid_search, String type, String strPageId, String strPageSize, 
			String responseUrl, String searchUser, String startTime, String endTime, String appid, 
			int statuCode, int issuc, int searchType, String isHandle, HttpSession session) throws IOException {

		// 判断参数
		if (!isAdmin(session))
			return null;
		// Same admin-type handling as getLogsA: it is read only in cloud mode and stays 0
		// otherwise.
		int adminType = 0;
		if(DhServerNameUtils.isCloud)
			adminType = getAdminType(session);			
		init();

		if (type == null || type.equals(""))
			type = "load";

		// 设置分页信息
		int pageid = 1;
		// The fixed size of 15 is also written back to the client as the pageSize attribute.
		int pagesize = 15;
		if (strPageId != null && !"".equals(strPageId)) {
			try {
				pageid = Integer.parseInt(strPageId);
			} catch (Exception e) {
				pageid = 1;
			}
		}
		if (pageid <= 0)
			pageid = 1;
		
		String userid = "";
		CriteriaPage logs = null;

		int sucData = 0; 
		if (session.getAttribute("user") != null)
			userid = session.getAttribute("user").toString();

		// 创建节点根节点
		Document logsDoc = DocumentHelper.createDocument();
		// Root <list>, which collects Message elements, the <logs> block and the <pagelist> block.
		Element elemRoot = logsDoc.addElement("list");
		Element elemLog = null;
		String uid = null;
		// The same formatter parses the search bounds and formats each log's vdatetime, so both
		// use one pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String enterpriseid = (String) session.getAttribute("enterpriseid");
		// 判断用户标识
		if (userid != null && !"".equals(userid)) {
			try {
				// The search path mirrors getLogsA except for the cloud enterprise handling below.
				if (type.equalsIgnoreCase("search")) {
					// 确定开始时间、结束时间
					Calendar startDate = Calendar.getInstance();
					Calendar endDate = Calendar.getInstance();
					if ((startTime == null || "".equals(startTime)) 
						|| (endTime == null || "".equals(endTime))) {
						startDate = Calendar.getInstance();
						startDate.add(Calendar.MONTH, -1);
						endDate = Calendar.getInstance();
					} else {
						try {
							startDate.setTime(sdf.parse(startTime));
						} catch (ParseException e) {
							startDate = Calendar.getInstance();
							e.printStackTrace();
						}
						try {
							endDate.setTime(sdf.parse(endTime));
						} catch (ParseException e) {
							endDate = Calendar.getInstance();
							e.printStackTrace();
						}
					}
					
					List list = new ArrayList();

					if (StringUtils.isNotEmpty(appid)) {
						list.add(Restrictions.like("appid", appid));
					}
					// 判断响应状态码
					if (statuCode > -10) {
						list.add(Restrictions.eq("statusCode", statuCode));
					}
					// 判断请求的用户
					if (searchUser != null && !"".equals(searchUser)) {
						list.add(Restrictions.like("username", "%" + searchUser + "%"));
					}
					// 判断时间段
					list.add(Restrictions.between("vdatetime", startDate, endDate));
					// 判断请求URL
					if (StringUtils.isNotEmpty(responseUrl)) {
						responseUrl = responseUrl.replace("__26__", "&");
						responseUrl = responseUrl.replace("__3d__", "=");
						list.add(Restrictions.like("url", "%" + responseUrl + "%"));
					}
					// 判断处理事件是否被处理
					if (StringUtils.isNotEmpty(isHandle) && StringUtils.isNumeric(isHandle)){
						int ishandle = Integer.parseInt(isHandle);
						list.add(Restrictions.eq("ishandle", ishandle));
					}
					// Cloud search here forces an enterprise admin onto the session enterprise
					// whatever enterpriseid_search holds; other admins may narrow by
					// enterpriseid_search.
					if(DhServerNameUtils.isCloud){
						if (searchType == ERROR){
							list.add(Restrictions.eq("issuc", LOG));
						}
						if (isEnterpriseAdmin(adminType)){
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						}else if (StringUtils.isNotEmpty(enterpriseid_search)){
							list.add(Restrictions.eq("enterpriseid", enterpriseid_search));
						}
						// Unlike getLogsA, the session enterprise is added before the success
						// count, so the count and the page share that restriction.
						if (searchType == LOG) {
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
							// 判断请求是否成功 -1，全部 / 0，失败 / 1,成功
							if (issuc > -1)
								list.add(Restrictions.eq("issuc", issuc));
							else if (issuc == -1)
								sucData = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsSucCount(list, pageid, pagesize);
						}
					}else{
						// Outside cloud mode, ERROR may be narrowed by enterpriseid_search, and
						// LOG is tied to the session enterprise before counting.
						if (searchType == ERROR){
							list.add(Restrictions.eq("issuc", LOG));
							if (StringUtils.isNotEmpty(enterpriseid_search))
								list.add(Restrictions.eq("enterpriseid", enterpriseid_search));
						}
						else if (searchType == LOG){
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
							// 判断请求是否成功 -1，全部 / 0，失败 / 1,成功
							if (issuc > -1)
								list.add(Restrictions.eq("issuc", issuc));
							else if (issuc == -1)
								sucData = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsSucCount(list, pageid, pagesize);
						}
					}
					logs = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsList(list, pageid, pagesize);
				} else {
					// The load path is the same as in getLogsA: last month, enterprise and failure
					// filters chosen by mode and admin type.
					List list = new ArrayList();
					Calendar startDate = Calendar.getInstance();
					startDate.add(Calendar.MONTH, -1);
					Calendar endDate = Calendar.getInstance();
					list.add(Restrictions.between("vdatetime", startDate, endDate));
					if(DhServerNameUtils.isCloud){
						if (isEnterpriseAdmin(adminType))
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						if (searchType == ERROR)
							list.add(Restrictions.eq("issuc", LOG));
					}else{
						if (searchType == LOG)
							list.add(Restrictions.eq("enterpriseid", enterpriseid));
						if (searchType == ERROR)
							list.add(Restrictions.eq("issuc", LOG));
					}
					logs = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsList(list, pageid, pagesize);
					if (issuc == -1 && searchType == LOG) {
						sucData = mdpLogsServiceImpl.getMdpLogsManager().getMdpLogsSucCount(list, pageid, pagesize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure a Level 0 Message is added, and control still reaches the code that
				// appends the default <logs> element.
				elemRoot.addElement("Message").addAttribute("Level", "0").setText("操作异常!");
			}
			// Default paging attributes (pageCount 1, logsCount 0) let the client render empty
			// results; when rows exist they are replaced below, because dom4j addAttribute
			// overwrites an attribute with the same name.
			Element elemLogs = elemRoot.addElement("logs");
			elemLogs.addAttribute("pageCount", "1").addAttribute("logsCount",
					"0").addAttribute("pageId", String.valueOf(pageid))
					.addAttribute("pageSize", String.valueOf(pagesize));
			if (logs != null && logs.getTotalSize() > 0) {
			
				List listLogs = (List) logs.getResult();
				if (listLogs != null && listLogs.size() >0) {
					int logsCount = logs.getTotalSize();
					int pageCount = 0;
					int mod = 0;
					if (logsCount > 0) { // 有数据则分页
						// Ceiling division: 31 rows gives 31 % 15 = 1, so 31/15 + 1 = 3 pages; 30
						// rows gives 2 pages; 10 rows falls under the page size and gives 1 page.
						if (logsCount > pagesize) { 
							mod = logsCount % pagesize;
							if (mod > 0) { // 页数=总行数/页大小+1
								pageCount = logsCount / pagesize + 1;
							} else { // 页数=总行数/页大小
								pageCount = logsCount / pagesize;
							}
						} else {
							pageCount = 1;
						}
					}
					// Compared case-sensitively here, while the query branch above used
					// equalsIgnoreCase.
					if (type.equals("search"))
						elemLogs.addElement("isSearch").setText("true");
					else
						elemLogs.addElement("isSearch").setText("false");
					elemLogs.addAttribute("pageCount", String.valueOf(pageCount))
							.addAttribute("logsCount", String.valueOf(logsCount))
							.addAttribute("pageId", String.valueOf(pageid))
							.addAttribute("pageSize", String.valueOf(pagesize));
					// The success count and scale are emitted only for all-outcome LOG queries;
					// the scale comes from MdpLogsUtil.getPageSuccessdScale(total rows,
					// successes).
					if (issuc == -1 && searchType == LOG) {
						elemLogs.addAttribute("suc", String.valueOf(sucData))
							.addAttribute("scale", MdpLogsUtil.getPageSuccessdScale(logs.getTotalSize(), sucData));
					}

					// 存储页码信息
					Element elemPage = elemRoot.addElement("pagelist");
					
					// WebUtil.perPage fills the first and last page numbers of the visible window;
					// pages are written only when both are positive and ordered, and the current
					// page is marked cur="true".
					int[] perPage = new int[2];
					perPage = WebUtil.perPage(pageid, pageCount, perPage);
					if (perPage[0] > 0 && perPage[1] > 0 & perPage[0] <= perPage[1]) {
						for (int i = perPage[0]; i <= perPage[1]; i++) {
							if (i == pageid){
								elemPage.addElement("page").addAttribute("page",String.valueOf(i)).addAttribute("cur", "true");
							}else{
								elemPage.addElement("page").addAttribute("page",String.valueOf(i));
							}
						}
					}

					try {
						// 构建返回的XML信息
						MdpLogs mdpLog = null;
						// Rows that are null or have an empty userid produce no <log> element.
						for (int i = 0; i < listLogs.size(); i++) {
							mdpLog = (MdpLogs) listLogs.get(i);
							if (mdpLog != null) {
								uid = mdpLog.getUserid();
								if (StringUtils.isNotEmpty(uid)) {
									// Reset for each row, so the user and the branch are each
									// looked up at most once per log and shared by the
									// branch-name, code and user-name fallbacks.
									MipSysuser mipSysuser = null;
									MipBranch mipBranch = null;
									elemLog = elemLogs.addElement("log");
									elemLog.addAttribute("logid", mdpLog.getId()); 
									//是否已处理
									elemLog.addAttribute("ishandle", String.valueOf(mdpLog.getIshandle()));
									elemLog.addAttribute("enterpriseId", mdpLog.getEnterpriseid() == null ? "" : mdpLog.getEnterpriseid() ); //用户所属企业
									//机构名称
									if(StringUtils.isEmpty(mdpLog.getBranchname())){
										if(mipSysuser == null)
											mipSysuser = mipSysuserServiceImpl.findUserById(uid);
										if(mipSysuser != null){
											String enterpriseID = mdpLog.getEnterpriseid() == null ? "" : mdpLog.getEnterpriseid();
											if(mipBranch == null)
												mipBranch = mipBranchServiceImpl.findMipBranchsByEnterpriseId(enterpriseID);
											if(mipBranch != null)
												elemLog.addAttribute("branchName", mipBranch.getBranchname());
										}
									}else
										elemLog.addAttribute("branchName", mdpLog.getBranchname());
									//机构编码
									if(StringUtils.isEmpty(mdpLog.getEnterprisecode())){
										if(mipSysuser == null)
											mipSysuser = mipSysuserServiceImpl.findUserById(uid);
										if(mipSysuser != null){
											String enterpriseID = mdpLog.getEnterpriseid() == null ? "" : mdpLog.getEnterpriseid();
											if(mipBranch == null)
												mipBranch = mipBranchServiceImpl.findMipBranchsByEnterpriseId(enterpriseID);
											elemLog.addAttribute("enterprisecode", mipBranch.getEnterprisecode());
										}
									}else
										elemLog.addAttribute("enterprisecode", mdpLog.getEnterprisecode());
									//用户姓名
									if(StringUtils.isEmpty(mdpLog.getUsername())){
										if(mipSysuser == null)
											mipSysuser = mipSysuserServiceImpl.findUserById(uid);
										if(mipSysuser != null)
											elemLog.addAttribute("operateUserName", mipSysuser.getUsername());
									}else
										elemLog.addAttribute("operateUserName", mdpLog.getUsername());
									
									elemLog.addAttribute("operateUserId", mdpLog.getUserid()); //用户ID
									// Formatted with yyyy-MM-dd HH:mm:ss, the same pattern
									// accepted for search bounds.
									String time = sdf.format(mdpLog.getVdatetime().getTime());
									elemLog.addAttribute("operateTime", time); //操作时间
									elemLog.addAttribute("requestUrl", mdpLog.getUrl());
									// A method value above 0 is shown as POST and anything else as
									// GET, whereas getLog tests for == 0.
									elemLog.addAttribute("requestMethod", mdpLog.getMethod() > 0 ? "POST" : "GET" );
									elemLog.addAttribute("responseStatus", String.valueOf(mdpLog.getStatusCode()));
									elemLog.addAttribute("responseTimeCount", String.valueOf(mdpLog.getResponsetime()));
									elemLog.addAttribute("appid", mdpLog.getAppid()); //应用ID
									elemLog.addAttribute("userid", mdpLog.getUserid()); //用户ID
									elemLog.addAttribute("enterpriseid", mdpLog.getEnterpriseid()); //用户所属企业ID
									elemLog.addAttribute("isSuc", String.valueOf(mdpLog.getIssuc()));
									elemLog.addAttribute("note", mdpLog.getNote());
									// Attachments are stored as one ';'-separated string; each
									// part is classified by addTmpFile, and parts with unknown
									// prefixes add nothing.
									if(StringUtils.isNotEmpty(mdpLog.getSrcFile())){
										Element elemSrc = elemLog.addElement("src");
										String []srcArr = mdpLog.getSrcFile().split(";");
										for(String src : srcArr){
											addTmpFile(src, elemSrc);
											src = null;
										}
									}			
								}
							}
						}
					} catch (Exception e) {
						// An exception here stops the remaining rows; the rows already appended
						// stay in the document next to a Level 0 Message.
						e.printStackTrace();
						elemRoot.addElement("Message").addAttribute("Level", "0").setText("操作异常!");
					}
				} else
					elemRoot.addElement("Message").addAttribute("Level", "1").setText("对不起,没有您需要的数据!");
			} else
				elemRoot.addElement("Message").addAttribute("Level", "1").setText("对不起,没有您需要的数据!");

		} else
			elemRoot.addElement("Message").addAttribute("Level", "0").setText("非法用户!");
		return logsDoc;
	}

	/**
	 * 根据日志编号，获得对应的日志信息
	 * 
	 * @param id
	 *            日志编号
	 * @param session
	 *            会话
	 * @return DOM，存储日志信息
	 */
	public Document getLog(String id, HttpSession session) throws IOException {
		// Non-admin sessions get null.
		if (!isAdmin(session))
			return null;
		init();
		// Here the admin type is always read from the session, not only in cloud mode, and plain
		// users get null.
		int adminType = getAdminType(session);
		if(isUser(adminType))
			return null;
		
		if (StringUtils.isNotEmpty(id)) {
			// 构建返回的DOM
			Document doc = DocumentHelper.createDocument(DocumentHelper.createElement("log"));
			Element elemRoot = doc.getRootElement();
			MdpLogs log = null;
			log = mdpLogsServiceImpl.getMdpLogsById(id);
			if (log != null) {
				String userid = log.getUserid();
				MipSysuser user = null;
				// The user is looked up only when the log carries a userid, and it is used later
				// only for the true name.
				if (StringUtils.isNotEmpty(userid))
					user = mipSysuserServiceImpl.findUserById(userid);
				
				elemRoot.addElement("id").setText(log.getId());
				elemRoot.addElement("enterpriseid").setText(log.getEnterpriseid());
				// 查询所属企业 
				MipBranch branch = null;
				// A missing stored code falls back to a branch lookup by enterpriseid; a failed
				// lookup gives empty text, and an empty enterpriseid writes no element.
				if(StringUtils.isEmpty(log.getEnterprisecode())){
					String enterpriseId = log.getEnterpriseid();
					if(StringUtils.isNotEmpty(enterpriseId)){
						try {
							branch = mipBranchServiceImpl.findMipBranchsByEnterpriseId(enterpriseId);
						} catch (DaoException e) {
							e.printStackTrace();
						}
						elemRoot.addElement("enterprisecode").setText(branch == null ? "" : branch.getEnterprisecode());
					}
				}else
					elemRoot.addElement("enterprisecode").setText(log.getEnterprisecode());
				// The branch-name fallback repeats the same lookup on its own, since the branch
				// variable may be unset when the code was stored.
				if(StringUtils.isEmpty(log.getBranchname())){
					String enterpriseId = log.getEnterpriseid();
					if(StringUtils.isNotEmpty(enterpriseId)){
						try {
							branch = mipBranchServiceImpl.findMipBranchsByEnterpriseId(enterpriseId);
						} catch (DaoException e) {
							e.printStackTrace();
						}
						elemRoot.addElement("enterprisename").setText(branch == null ? "" : branch.getBranchname());
					}
				}else
					elemRoot.addElement("enterprisename").setText(log.getBranchname());
					
				if (StringUtils.isNotEmpty(log.getAppid()))
					elemRoot.addElement("appid").setText(log.getAppid());
				// A log without a userid becomes an empty <userid> element.
				elemRoot.addElement("userid").setText(userid);
				elemRoot.addElement("username").setText(log.getUsername() == null ? "" : log.getUsername());
				// The real name shows the placeholder text whenever the user or its true name is
				// missing.
				if(user != null && !StringUtils.isEmpty(user.getTruename()))
					elemRoot.addElement("userrealname").setText(user.getTruename());
				else
					elemRoot.addElement("userrealname").setText("未知用户");
				if (StringUtils.isNotEmpty(log.getUrl()))
					elemRoot.addElement("url").setText(log.getUrl());
				elemRoot.addElement("method").setText(log.getMethod() == 0 ? "GET" : "POST");
				elemRoot.addElement("statuscode").setText(String.valueOf(log.getStatusCode()));
				elemRoot.addElement("timecount").setText(String.valueOf(log.getResponsetime()));
				elemRoot.addElement("note").setText(log.getNote() == null ? "" : log.getNote());
				// Flags are rendered as "true" or "false" by comparing them with the MdpLogs
				// constants.
				elemRoot.addElement("issuc").setText(log.getIssuc() == MdpLogs.ISSUC_TRUE ? "true" : "false");
				elemRoot.addElement("ishandle").setText(log.getIshandle() == MdpLogs.ISHANDLE_TRUE ? "true" : "false");
				elemRoot.addElement("handletime").setText(log.getHandletime() == null ? "" : log.getHandletime());
				elemRoot.addElement("issendmail").setText(log.getIssendmail() == MdpLogs.ISSENDMAIL_TRUE ? "true" : "false");
				elemRoot.addElement("sendmailtime").setText(log.getSendmailtime() == null ? "" : log.getSendmailtime());
				// adminType is written into the document so the client can adjust its view.
				elemRoot.addElement("adminType").setText(String.valueOf(adminType));
				
				if(StringUtils.isNotEmpty(log.getSrcFile())){
					Element elemSrc = elemRoot.addElement("files");
					String []srcArr = log.getSrcFile().split(";");
					for(String src : srcArr){
						addTmpFile(src, elemSrc);
						src = null;
					}
				}
				
			}
			// A document is returned even when the lookup finds nothing; only an empty id returns
			// null.
			return doc;
		}
		return null;
	}

	/**
	 * 标注日志是否已被处理
	 * 
	 * @param ids
	 *            日志编号,存在多个时候以“;”隔开.
	 * @param session
	 *            会话
	 * @return String
	 */
	public String markIsHandle(String ids, HttpSession session) throws IOException{
		// Non-admins and plain users get null, which is distinct from the "0" failure flag.
		if (!isAdmin(session))
			return null;
		init();
		int adminType = getAdminType(session);
		if(isUser(adminType))
			return null;
		
		// "0" covers no ids or a DaoException, "1" means the service call returned; other
		// exceptions are not caught here.
		String flag = "0";
		if (StringUtils.isNotEmpty(ids)) {
			// Split on ';': "a;b" gives [a, b], while ";;" gives an empty array, so nothing is
			// marked and "0" is returned.
			String []arrIds = ids.split(";");
			if(arrIds != null && arrIds.length > 0){
				try {
					mdpLogsServiceImpl.markIsHandle(arrIds);
					flag = "1";
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * The adminType argument is overwritten from the session before use.
	 */
	public Document loadEnterprise(int adminType, HttpSession session){
		if (!isAdmin(session))
			return null;
		adminType = getAdminType(session);
		init();
		
		Document doc = DocumentHelper.createDocument(DocumentHelper.createElement("branches"));
		Element elemRoot = doc.getRootElement();
		// Platform admins get adminType "2" and every root branch; enterprise admins get "1",
		// their own branch and its apps; other types get an empty <branches> root.
		if(isPlatformAdmin(adminType)){ //系统管理员
			elemRoot.addAttribute("adminType", String.valueOf(2));
			try {
				List<MipBranch> list = mipBranchServiceImpl.findRootBranchs();
				if(list != null && list.size() > 0){
					for(MipBranch branch : list){
						if(branch != null){
							elemRoot.addElement("branch").addAttribute("id", branch.getId()).addAttribute("code", branch.getEnterprisecode());
						}
						branch = null;
					}
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}else if(isEnterpriseAdmin(adminType)){ //企业管理员
			elemRoot.addAttribute("adminType", String.valueOf(1));
			String enterpriseid = (String) session.getAttribute("enterpriseid");
			if (StringUtils.isNotEmpty(enterpriseid)){
				MipBranch branch = null;
				// The session enterpriseid is used directly as the branch primary key.
				branch = mipBranchServiceImpl.getMipBranchManager().getByPk(enterpriseid);
				if(branch != null)
					elemRoot.addElement("branch").addAttribute("id", enterpriseid).addAttribute("code", branch.getEnterprisecode());
			}
			// The app list is built even when enterpriseid is empty, in which case
			// getAppidByEnterpriseId returns an empty list.
			List<MipClientApp> list = getAppidByEnterpriseId(enterpriseid);
			if(list != null && list.size() > 0){
				for(MipClientApp app : list){
					if(app != null){
						elemRoot.addElement("app").addAttribute("id", app.getAppid()).addAttribute("appName", app.getAppname());
					}
				}
			}
		}
		return doc;
	
	}
	public Document loadAppid(String enterpriseid, HttpSession session){
		if (!isAdmin(session))
			return null;
		init();
		// Enterprise admins always get their session enterprise; other admins may pick one, and an
		// empty value falls back to the session.
		if (StringUtils.isEmpty(enterpriseid) || isEnterpriseAdmin(getAdminType(session))) {
			enterpriseid = (String) session.getAttribute("enterpriseid");
		}
		Document doc = DocumentHelper.createDocument(DocumentHelper.createElement("apps"));
		Element elemRoot = doc.getRootElement();
		List<MipClientApp> list = getAppidByEnterpriseId(enterpriseid);
		if(list != null && list.size() > 0){
			for(MipClientApp app : list){
				if(app != null){
					elemRoot.addElement("app").addAttribute("id", app.getAppid()).addAttribute("appName", app.getAppname());
				}
			}
		}
		return doc;
	}
	
	public Document exportXls(String enterpriseid, HttpSession session){
		if (!isAdmin(session))
			return null;
		init();
		// Same choice of enterprise as loadAppid, and the result is the same <apps> document.
		if (StringUtils.isEmpty(enterpriseid) || isEnterpriseAdmin(getAdminType(session))) {
			enterpriseid = (String) session.getAttribute("enterpriseid");
		}
		Document doc = DocumentHelper.createDocument(DocumentHelper.createElement("apps"));
		Element elemRoot = doc.getRootElement();
		List<MipClientApp> list = getAppidByEnterpriseId(enterpriseid);
		if(list != null && list.size() > 0){
			for(MipClientApp app : list){
				if(app != null){
					elemRoot.addElement("app").addAttribute("id", app.getAppid()).addAttribute("appName", app.getAppname());
				}
			}
		}
		return doc;
	}
	/**
	 * The client-app bean is fetched on every call instead of being cached; the result is an empty
	 * list for an empty id or on DaoException, and it may be whatever the service returns
	 * otherwise, so callers check for null.
	 */
	private static List<MipClientApp> getAppidByEnterpriseId(String enterpriseid){
		List<MipClientApp> list = new ArrayList<MipClientApp>();
		if (StringUtils.isNotEmpty(enterpriseid)) {
			try {
				MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
				list = mipClientAppServiceImpl.getMipClientAppListByEnterpriseid(enterpriseid);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return list;
		
	}
	
	/**
	 * 根据文件名前缀判断文件类型，并添加对应的文件节点
	 * 
	 * @param fileName
	 * @param elemFile
	 */
	private static void addTmpFile(String fileName, Element elemFile){
		// fileType is either replaced by a prefix match below or unused, because unmatched names
		// return early.
		String fileType = fileName;
		if(StringUtils.isNotEmpty(fileName) && elemFile != null){
			String flag  = "";
			// Normalises separators: backslashes become "//", then each "//" becomes "/"; for
			// example C:\tmp\html-response-1.txt becomes C:/tmp/html-response-1.txt, and taking
			// the text after the last slash leaves html-response-1.txt.
			flag = fileName.replace("\\", "//");
			flag = flag.replace("//", "/");
			
			if(flag.contains("/")){
				flag = flag.substring(flag.lastIndexOf("/") + 1);
			}
			
			// Checked in order and the first prefix that matches wins; a name matching none of
			// them adds no node.
			if(flag.startsWith("html-response-"))
				fileType = "html";
			else if(flag.startsWith("metadata-response-"))
				fileType = "meta-resp";
			else if(flag.startsWith("metadata-request-"))
				fileType = "meta-req";
			else if(flag.startsWith("msc-response-"))
				fileType = "msc";
			else if(flag.startsWith("mdp-request-"))
				fileType = "mdp";
			else if(flag.startsWith("log-http-"))
				fileType = "log";
			else
				return;
		
			// The fileName attribute keeps the original path as stored, not the normalised base
			// name.
			elemFile.addElement("file").addAttribute("fileName", fileName).addAttribute("fileType", fileType);
		}				
	}
}
