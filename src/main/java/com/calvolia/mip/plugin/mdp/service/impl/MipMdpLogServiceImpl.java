/*
 * Service layer over the MDP log records, backed by an injected MipMdpLogManager and, for branch
 * lookups, an injected MipBranchServiceImpl; both setters must have run before the methods that
 * use them. Most count and list methods share one shape: a null start or end returns 0 or null
 * without a query, a reversed range is swapped so start comes first, and the rest is delegated to
 * the manager. The methods with optional filters build HQL themselves, adding one placeholder and
 * one parameter per supplied filter. Branch filters widen to the whole sub-tree through
 * GetChildCatalogList, and the per-user and per-branch counts are summed branch by branch.
 */
package com.calvolia.mip.plugin.mdp.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.plugin.mdp.dataaccess.manager.MipMdpLogManager;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MipMdpLog;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipMdpLogServiceImpl {


	/**
	 * Package-private and set through setMipMdpLogManager. Every query method dereferences it.
	 */
	MipMdpLogManager mipMdpLogManager;
    
    /** 机构信息 */
    private MipBranchServiceImpl mipBranchServiceImpl;
	
	
	
	
	/**
	 * @return Returns the mipMdpLogManager.
	 */
	public MipMdpLogManager getMipMdpLogManager() {
		return mipMdpLogManager;
	}

	/**
	 * @param mipMdpLogManager The mipMdpLogManager to set.
	 */
	public void setMipMdpLogManager(MipMdpLogManager mipMdpLogManager) {
		this.mipMdpLogManager = mipMdpLogManager;
	}

	/**
	 * 设置日志的记录时间为当前时间
	 * @param log - 日志对象
	 * @throws DaoException
	 */
	public void create(MipMdpLog log) throws DaoException 
	{
		// Stamps the log with the current time in the default time zone and locale, changing the
		// passed object in place.
		log.setVdatetime(Calendar.getInstance());
		
	}
	
	/**
	 * 获得日志的分页信息
	 * @param pageno - 哪一页
	 * @param pagesize - 每一页显示信息的数量
	 * @return HqlPage - 返回分页的对象
	 */
	public HqlPage getList(int pageno, int pagesize)
	{
		// Non-positive page arguments fall back to page 1 and 50 rows, so getList(0, -5) asks the
		// manager for page 1 of 50.
		if (pageno <= 0) pageno = 1;
		if (pagesize <= 0) pagesize = 50;
		return  mipMdpLogManager.getList(pageno, pagesize);
	}

	/**
	 * 根据时间段获取数据量
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return  int - 返回所有数据的查询信息
	 */
	public int getMdpDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		// If either bound is missing, the method returns 0 without touching the manager.
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			// Bounds given in reverse are swapped, so (10:00, 08:00) is queried as (08:00, 10:00).
			// Only the local references are swapped, so the caller's Calendar objects are left
			// unchanged.
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getMdpDataCountByTimePeriod(startTime, endTime);
		}
	}
	
	/**
	 * 根据时间段,获得传递消息的数据时间段
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return int - 返回查询对象信息
	 */
	public int getTransferDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		// Same null check and swap as getMdpDataCountByTimePeriod; only the manager query differs.
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getTransferDataCountByTimePeriod(startTime, endTime);
		}
	}

	/**
	 * 根据时间段,获得传递消息的数据
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getTransferSessDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		// Null bounds give 0 and reversed bounds are swapped before delegating, as in the counters
		// above.
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getTransferSessDataCountByTimePeriod(startTime, endTime);
		}
	}

	/**
	 * 根据时间段,获得传递消息失败的数据
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getTransferFailDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		// Same guard and swap; the failure count itself comes entirely from the manager.
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getTransferFailDataCountByTimePeriod(startTime, endTime);
		}
	}

	/**
	 * 根据时间段和app类型,获得传递消息数据
	 * @param apptype - app类型
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 * @throws DaoException - 抛出异常
	 */
	public int getTransferDataCountByTimeAndApptypePeriod(String apptype, Calendar startTime, Calendar endTime) throws DaoException {
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			// apptype is passed through unchecked; only the time bounds are validated here.
			return mipMdpLogManager.getTransferDataCountByTimeAndAppTypePeriod(apptype, startTime, endTime);
		}
	}
	
	/**
	 * 获取数据重定向
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getRedirectDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		// Follows the shared pattern: 0 for a missing bound, swap for a reversed range, then
		// delegate.
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getRedirectDataCountByTimePeriod(startTime, endTime);
		}
	}

	/**
	 * 根据时间段,获得重定向传递消息的数据
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getRedirectSessDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			// Only the manager method differs from the neighbouring redirect counters.
			return mipMdpLogManager.getRedirectSessDataCountByTimePeriod(startTime, endTime);
		}
	}
	
	/**
	 * 根据时间段,获得重定向传递消息失败的数据
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getRedirectFailDataCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			// Same guard and swap as the other redirect counters.
			return mipMdpLogManager.getRedirectFailDataCountByTimePeriod(startTime, endTime);
		}
	}

	/**
	 * 根据时间段和app类型,获得重定向传递消息数据
	 * @param apptype - app类型
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息（总记录数）
	 */
	public int getRedirectDataCountByTimeAndApptypePeriod(String apptype, Calendar startTime, Calendar endTime) throws DaoException {
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			// As in the transfer variant, apptype goes to the manager without a check here.
			return mipMdpLogManager.getRedirectDataCountByTimeAndAppTypePeriod(apptype, startTime, endTime);
		}
	}
	
	/**
	 * 根据id标识，将日志标记为已删除
	 * @param Mdpid - 日志的id
	 * 
	 */
	public void delMdplog(String Mdpid) 
	{
		// Soft delete: an unknown id is ignored, and a found record gets isdel = 1 instead of
		// being removed. getMdplist relies on this by selecting only isdel = 0.
		MipMdpLog Mdplog = mipMdpLogManager.getByPk(Mdpid);
        if(Mdplog != null)
        {
            try
            {
            	Mdplog.setIsdel(1);//删除该日志
            	mipMdpLogManager.update(Mdplog);
            }
            catch (DaoException e) {
            	e.printStackTrace();
                // A DaoException from the update is printed and rethrown as an unchecked
                // IllegalArgumentException that carries a user-facing message.
                throw new IllegalArgumentException("该记录可能已被其他管理员删除，请查证");
            }
        }
		
	}

    /**
     * 根据用户名称、请求地址、开始时间、结束时间，获得日志列表。
     * @param username - 用户名
     * @param url - 请求地址（模糊匹配）
     * @param startDate - 开始时间
     * @param endDate - 结束时间
     * @param pageNo - 页码
     * @param pageSize - 每页记录数
     * @return HqlPage - 分页查询结果
     */
	public HqlPage getMdplist(String username, String url, Calendar startDate,Calendar endDate, int pageNo,
			int pageSize) {
        // Same page defaults as getList: page 1 and 50 rows for non-positive input.
        if (pageNo <= 0) pageNo = 1;
        if (pageSize <= 0) pageSize = 50;

        // paraCount counts only the filters actually supplied; empty strings and nulls are
        // skipped.
        int paraCount = 0;
        if(!StringUtils.isEmpty(username)) paraCount++;
        if(!StringUtils.isEmpty(url)) paraCount++;
        if(startDate != null) paraCount++;
        if(endDate != null) paraCount++;
        
        // The dates are swapped only when both are given; a single bound is used as it is.
        if(startDate != null && endDate != null)
        {
        	if(startDate.after(endDate))
			{
				Calendar tmpDate = startDate;
				startDate = endDate;
				endDate = tmpDate;
			}
        }
        
        // With no filter at all, the manager's plain paged list is used instead of the HQL below.
        if (paraCount > 0)
        {
            // 查询条件
            Object[] obj = new Object[paraCount + 1];
            // Both arrays get one slot more than paraCount because index 0 always holds the fixed
            // isdel value.
            Type[] paraType = new Type[paraCount + 1];

            // 基本查询语句
            String hql = "from MipMdpLog where isdel = ?";
            obj[0] = 0;
            paraType[0] = Hibernate.INTEGER;
            // n is the next free slot. Each filter writes its value and type at n and then
            // advances it, which keeps placeholders and parameters in the same order.
            int n = 1;

            
            if(!StringUtils.isEmpty(username))
            {
                hql += "and username=?";
                obj[n] = username;
                paraType[n++] = Hibernate.STRING;
            }
            if(!StringUtils.isEmpty(url))
            {
                hql += " and requesturl like ?";
                // url is matched as a substring, e.g. "login" is bound as "%login%".
                obj[n] = "%" + url + "%";
                paraType[n++] = Hibernate.STRING;
            }

            if(startDate != null) {
                hql += " and vdatetime>=?";
                obj[n] = startDate;
                paraType[n++] = Hibernate.CALENDAR;
            }

            if(endDate != null) {
                // The start bound is inclusive and the end bound exclusive, so back-to-back ranges
                // do not count a record twice.
                hql += " and vdatetime<?";
                obj[n] = endDate;
                paraType[n++] = Hibernate.CALENDAR;
            }
            // 加入排序子句
            hql += " order by vdatetime desc";
            // Results are sorted newest first and paged by the manager.
            return mipMdpLogManager.pagedQuery(hql, obj, paraType, pageNo, pageSize);
        }
        else
        {
            return mipMdpLogManager.getList(pageNo, pageSize);
        }
	}

	/**
	 * 从数据库MDP数据获得各应用类型的在时间段内的消息转移统计信息(并以List（appid+count+tpye+isdel）的格式返回)
	 * @param biztype - 数据类型
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 查询后的数据List
	 */
	public List getBiztypeAllAppByTimePeriod(String biztype,Calendar startTime, Calendar endTime) throws DaoException {
		// A blank biztype throws before the time bounds are looked at. A missing bound then gives
		// null rather than 0.
		if(StringUtils.isEmpty(biztype))
			throw new IllegalArgumentException();
		
		if(startTime == null || endTime == null)
		{
			return null;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}

			return mipMdpLogManager.getBiztypeAllAppByTimePeriod(biztype,startTime, endTime);
		}
	}

	/**
	 * 根据时间段,获得Mdp数据列表
	 * @param appID - app类型
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回空值,否则返回管理器查询的数据信息
	 */
	public List getMdpListByBiztypeAppTimePeriod(String appID, Calendar startTime, Calendar endTime) throws DaoException {
		// A blank appID is rejected first. Missing bounds give null, and reversed bounds are
		// swapped.
		if(StringUtils.isEmpty(appID))
			throw new IllegalArgumentException();
		
		if(startTime == null || endTime == null)
		{
			return null;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getMdpListByBiztypeAppTimePeriod(appID, startTime, endTime);
		}
	}

	/**
	 * 根据时间段,获得MIP将Mdp数据转移到某应用的成功记录数
	 * @param appID - app类型
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getOkMdpCountByAppMT(String appID,Calendar startTime, Calendar endTime) throws DaoException {
		
		// A blank appID throws; otherwise the method follows the 0-or-swap pattern of the other
		// counters.
		if(StringUtils.isEmpty(appID))
			throw new IllegalArgumentException();
		
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getOkMdpCountByAppMT(appID, startTime, endTime);
		}
	}
	/**
	 * 根据时间段,获得MIP将Mdp数据转移到某应用的失败记录数
	 * @param appID - app类型
	 * @param startTime - 开始时间
	 * @param endTime - 结束时间
	 * @throws DaoException - 抛出异常
	 * @return 如果时间错误返回0,否则返回管理器查询的数据信息
	 */
	public int getfailMdpCountByAppMT(String appID,Calendar startTime, Calendar endTime) throws DaoException {
		
		// Validation matches getOkMdpCountByAppMT; only the manager query differs.
		if(StringUtils.isEmpty(appID))
			throw new IllegalArgumentException();
		
		if(startTime == null || endTime == null)
		{
			return 0;
		}
		else
		{
			if(startTime.after(endTime))
			{
				Calendar tmpDate = startTime;
				startTime = endTime;
				endTime = tmpDate;
			}
			return mipMdpLogManager.getfailMdpCountByAppMT(appID, startTime, endTime);
		}
	}
	
	/**  
     * 通过用户、机构（含子机构）或时间段统计传递消息的记录数
     * @param userid - 用户id
     * @param branchid - 机构id
     * @param starttime - 开始时间
     * @param endtime - 结束时间
     * @return long - 记录数
     * @throws DaoException - 抛出异常
     */  
    public long getTransferByUserOrBranchOrTime(String userid,String branchid,Calendar starttime, Calendar endtime) throws DaoException
    {
    	// A non-empty branchid expands to itself plus every descendant, e.g. branch X with child Y
    	// gives "X,Y". With no children GetChildCatalogList returns "", giving "X,", and split
    	// drops the trailing empty entry, leaving just X.
    	String branchids = StringUtils.isEmpty(branchid) ? "" : branchid +","+ GetChildCatalogList(branchid, "");
		// An empty branchid becomes "", and "".split(",") yields one empty entry. The loop then
		// runs once with no branch filter. GetChildCatalogList is only called for a non-empty
		// branchid.
		if(StringUtils.isEmpty(branchid)){ branchids = "";}
        String[] branchidlist = branchids.split(",");
        int count = 0;
		for(int i=0;i<branchidlist.length;i++)
		{
			
			// The filter count is redone for each branch because an empty branch entry adds no
			// branch condition.
			int paraCount = 0;
			if(!StringUtils.isEmpty(userid)) paraCount++;
			if(!StringUtils.isEmpty(branchidlist[i])) paraCount++;
			if(starttime != null) paraCount++;
			if(endtime != null) paraCount++;
	        
	        if(starttime != null && endtime != null)
	        {
	        	if(starttime.after(endtime))
				{
					Calendar tmpDate = starttime;
					starttime = endtime;
					endtime = tmpDate;
				}
	        }
	        
	        // When no filter applies, no query runs and this branch adds nothing; a call with
	        // every argument empty therefore returns 0.
	        if (paraCount > 0)
	        {
	            // 查询条件
	            Object[] obj = new Object[paraCount];
	            Type[] paraType = new Type[paraCount];

	            // 基本查询语句
	            String hql = "select count(*) from MipMdpLog where ";
	            // flagStart records whether a condition has been written yet, so only the first
	            // condition is written without a leading and.
	            boolean flagStart = false;
	            int n = 0;
				if(!StringUtils.isEmpty(userid))
	            {
	                hql += "userid=?";
	                flagStart = true;
	                obj[n] = userid;
	                paraType[n++] = Hibernate.STRING;
	            }
				if(!StringUtils.isEmpty(branchidlist[i]))
	            {
					if(flagStart)
					{
						 hql += " and branchid = ?";
					}
					else
					{
		                hql += "branchid = ?";
		                flagStart = true;
					}
	                obj[n] = branchidlist[i];
	                paraType[n++] = Hibernate.STRING;
	            }
				if(starttime != null)
				{
					if(flagStart)
					{
						 hql += " and vdatetime>=?";
					}
					else
					{
		                hql += "vdatetime>=?";
		                flagStart = true;
					}
	                obj[n] = starttime;
	                paraType[n++] = Hibernate.CALENDAR;
				}
				if(endtime != null) 
				{
					if(flagStart)
					{
						 hql += " and vdatetime<?";
					}
					else
					{
		                hql += "vdatetime<?";
		                flagStart = true;
					}
	                obj[n] = endtime;
	                paraType[n++] = Hibernate.CALENDAR;
				} 
	            // 加入日志类型条件
	            hql += " and logtype = 1";           
	            // The query runs with the values only. The count in the first row is added to the
	            // running total, so the result is the sum over all listed branches.
	            List list=mipMdpLogManager.find(hql, obj);
	            if(list != null && !list.isEmpty()){
	            	if(list.get(0)!=null){
	            		// Parsing the text of the count accepts whatever numeric type the query
	            		// returns.
	            		count=count+Integer.parseInt(list.get(0).toString());
	            	}
	            }             
	        }
		}
		return count;
    }
    /**  
     * 通过用户、机构（含子机构）或时间段统计重定向的记录数
     * @param userid - 用户id
     * @param branchid - 机构id
     * @param starttime - 开始时间
     * @param endtime - 结束时间
     * @return long - 记录数
     * @throws DaoException - 抛出异常
     */  
    public long getRedirectByUserOrBranchOrTime(String userid,String branchid,Calendar starttime, Calendar endtime) throws DaoException
    {
    	// Same branch expansion and per-branch summing as getTransferByUserOrBranchOrTime; only
    	// the log type filter differs, 2 here against 1 there.
    	String branchids = StringUtils.isEmpty(branchid) ? "" : branchid +","+ GetChildCatalogList(branchid, "");
		if(StringUtils.isEmpty(branchid)){ branchids = "";}
        String[] branchidlist = branchids.split(",");
        int count = 0;
		for(int i=0;i<branchidlist.length;i++)
		{
			
			int paraCount = 0;
			if(!StringUtils.isEmpty(userid)) paraCount++;
			if(!StringUtils.isEmpty(branchidlist[i])) paraCount++;
			if(starttime != null) paraCount++;
			if(endtime != null) paraCount++;
	        
	        if(starttime != null && endtime != null)
	        {
	        	if(starttime.after(endtime))
				{
					Calendar tmpDate = starttime;
					starttime = endtime;
					endtime = tmpDate;
				}
	        }
	        
	        if (paraCount > 0)
	        {
	            // 查询条件
	            Object[] obj = new Object[paraCount];
	            Type[] paraType = new Type[paraCount];

	            // 基本查询语句
	            String hql = "select count(*) from MipMdpLog where ";
	            boolean flagStart = false;
	            int n = 0;
				if(!StringUtils.isEmpty(userid))
	            {
	                hql += "userid=?";
	                flagStart = true;
	                obj[n] = userid;
	                paraType[n++] = Hibernate.STRING;
	            }
				if(!StringUtils.isEmpty(branchidlist[i]))
	            {
					if(flagStart)
					{
						 hql += " and branchid = ?";
					}
					else
					{
		                hql += "branchid = ?";
		                flagStart = true;
					}
	                obj[n] = branchidlist[i];
	                paraType[n++] = Hibernate.STRING;
	            }
				if(starttime != null)
				{
					if(flagStart)
					{
						 hql += " and vdatetime>=?";
					}
					else
					{
		                hql += "vdatetime>=?";
		                flagStart = true;
					}
	                obj[n] = starttime;
	                paraType[n++] = Hibernate.CALENDAR;
				}
				if(endtime != null) 
				{
					if(flagStart)
					{
						 hql += " and vdatetime<?";
					}
					else
					{
		                hql += "vdatetime<?";
		                flagStart = true;
					}
	                obj[n] = endtime;
	                paraType[n++] = Hibernate.CALENDAR;
				} 
	            // 加入日志类型条件
	            hql += " and logtype = 2";           
	            // Each branch's count is added to the total just as in the transfer count.
	            List list=mipMdpLogManager.find(hql, obj);
	            if(list != null && !list.isEmpty()){
	            	if(list.get(0)!=null){
	            		count=count+Integer.parseInt(list.get(0).toString());
	            	}
	            }             
	        }
		}
		return count;
    }
	 /**
     * 获得当前机构下子机构
     * @param catalogid
     * @param childid
     * @return
     */
    public String GetChildCatalogList(String catalogid,String childid)throws DaoException
    {
    	// Builds a comma-separated list of all descendant ids, depth first. For children A, which
    	// has child C, and B, the string grows ",A", then ",A,C", then ",A,C,B", and the leading
    	// comma is stripped to give "A,C,B".
    	List listChildCatalog = mipBranchServiceImpl.findBranchListByParentID(catalogid);
    	// An empty catalogid replaces the list with the root branches, so the whole tree is
    	// walked. The parent lookup above is still made first.
    	if(catalogid.length()==0){
    		listChildCatalog = mipBranchServiceImpl.findRootBranchs();
    	}
        for(int i =0 ; i< listChildCatalog.size(); i++){
            MipBranch cat = (MipBranch)listChildCatalog.get(i);
            childid += "," + cat.getId();
            List listCat = mipBranchServiceImpl.findBranchListByParentID(cat.getId());
            // Recursion happens only for children that have children of their own, so a leaf adds
            // just its own id.
            if(listCat!=null && listCat.size()>0){
            	childid  += ","+ GetChildCatalogList(cat.getId(), "");
            }
        }
        
        //剔除第一个,
        if(childid.indexOf(",")==0)
        {
            // Only one leading comma is removed. With no children the result stays the empty
            // string.
            childid = childid.substring(1);
        }
        
        return childid;
    }

    /**
	 * @return the mipBranchServiceImpl
	 */
	public MipBranchServiceImpl getMipBranchServiceImpl() {
		return mipBranchServiceImpl;
	}

	/**
	 * @param mipBranchServiceImpl the mipBranchServiceImpl to set
	 */
	public void setMipBranchServiceImpl(MipBranchServiceImpl mipBranchServiceImpl) {
		this.mipBranchServiceImpl = mipBranchServiceImpl;
	}
}
