/*
 * Reads MipBranch rows through the inherited HQL find and pagedQuery helpers. The rows form a
 * tree: a top-level row, used here as an enterprise, has a parentid that is null or the empty
 * string, and each child points at its parent's id. Siblings are ranked by the orders column. The
 * max queries give the highest rank under a parent, and the less-than and greater-than queries
 * return neighbours with the nearest one first. Other lookups go by login code, SSO id, enterprise
 * code or name, and creation or modification time. The class keeps no state besides its logger.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipBranch;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipBranchManager extends BaseHibernateDao<MipBranch>
{
    public static final Logger log = Logger.getLogger(MipBranchManager.class);
    
    /**
     * Both null and the empty string are tested, so either form of parentid counts as a top-level
     * branch; rows come back in ascending orders.
     */
    public List getRootBranchList()
	{
		return find("from MipBranch as MipBranch where MipBranch.parentid is null or MipBranch.parentid='' order by MipBranch.orders");
	}
    /**
     * 查找parentID = ？的所有分支机构，并按序号值进行排序
     * 
     * @param parentID
     * @return
     * @throws DaoException
     */
    public List findMipBranchsByParentIDOrderByOrders(String parentID) throws DaoException
    {
        // A null parentID matches no rows, since "= ?" is never true against NULL in SQL, so
        // top-level branches are read with getRootBranchList instead.
        return find("from MipBranch as MipBranch where MipBranch.parentid = ? order by MipBranch.orders", parentID);
    }

    public List findMipGroupsByParentIDOrderByOrders(String parentID) throws DaoException
    {
        // Runs the same HQL as findMipBranchsByParentIDOrderByOrders, so both return the children
        // of parentID sorted by orders.
        return find("from MipBranch as MipBranch where MipBranch.parentid = ?  order by MipBranch.orders", parentID);
    }
    
    public List findEnterpriseNamelikeBranchname(String branchname) throws DaoException
    {
        // Returns branch names only, not entities, and only for top-level rows. The appended "%"
        // makes this a prefix match, so "Ab" finds "Abc" but not "xAb"; any % or _ inside the
        // argument also acts as a wildcard.
        return find("select MipBranch.branchname from MipBranch as MipBranch " +
        		"where MipBranch.branchname like ? and (MipBranch.parentid is null or MipBranch.parentid = '') ", 
        		branchname + "%");
    }
    
    public MipBranch findMipBranchsByLoginCodeOrderByOrders(String loginCode) throws DaoException
    {
        // When several rows share a login code, the one with the lowest orders is returned; an
        // empty result gives null.
        List tempList = find("from MipBranch as MipBranch where MipBranch.logincode = ? order by MipBranch.orders", loginCode);
        if(tempList.size() <= 0)
        {
            return null;
        }
        return (MipBranch)tempList.get(0);
    }
    public List findBranchByGroupId(String groupid) throws DaoException
    {
        // Every branch carrying this groupid is returned, in no set order.
        return find("from MipBranch as MipBranch where MipBranch.groupid =?",groupid);
    }
    public MipBranch findMipBranchsByEnterpriseCodeOrderByOrders(String enterprisecode) throws DaoException
    {
        // Unlike findEnterpriseByEnterpriseCode, child rows are not excluded, so the match with
        // the lowest orders at any level wins.
        List tempList = find(" from MipBranch as mipBranch where mipBranch.enterprisecode = ? order by mipBranch.orders", enterprisecode);
        if(tempList!=null&&tempList.size()>0)
        	return (MipBranch)tempList.get(0);
        else
        	return null;
    }
    
    public MipBranch findMipBranchsByEnterpriseId(String enterpriseId) throws DaoException
    {
    	// The argument is compared with the id column, so any branch, top-level or not, can be
    	// returned; null when no row has that id.
    	List tempList = find(" from MipBranch as mipBranch where mipBranch.id = ?", enterpriseId);
    	if(tempList != null && tempList.size() > 0)
        	return (MipBranch)tempList.get(0);
        else
        	return null;
    }
    
    /**
     * 根据企业代码从第一级目录中查出
     * @param enterprisecode
     * @return
     * @throws DaoException
     */
    public MipBranch findEnterpriseByEnterpriseCode(String enterprisecode) throws DaoException
    {
    	// Only top-level rows match here, taken as parentid null or empty.
    	List tempList = find(" from MipBranch as mipBranch where mipBranch.enterprisecode = ? and " +
    			"(mipBranch.parentid is NULL or mipBranch.parentid = '') order by mipBranch.orders", enterprisecode);
        // Index 0 is the top-level match with the lowest orders; no match gives null.
        if(tempList!=null&&tempList.size()>0)
        	return (MipBranch)tempList.get(0);
        else
        	return null;
    }
    
    /**
     * 根据企业名称从第一级目录中查出
     * @param enterpriseName
     * @return
     * @throws DaoException
     */
    public MipBranch findEnterpriseByEnterpriseName(String enterpriseName) throws DaoException
    {
    	// Names must match exactly, and when top-level names repeat the lowest orders wins.
    	List tempList = find(" from MipBranch as mipBranch where mipBranch.branchname = ? and " +
    			"(mipBranch.parentid is NULL or mipBranch.parentid = '')  order by mipBranch.orders", enterpriseName);
        if(tempList!=null&&tempList.size()>0)
        	return (MipBranch)tempList.get(0);
        else
        	return null;
    }
    
    /**
     * 根据企业代码从第一级目录中查出
     * @param enterprisecode
     * @return
     * @throws DaoException
     */
    public boolean IsExsitByEnterpriseCode(String enterprisecode,String id) throws DaoException
    {
    	// The row with the given id is left out so a record checked against itself does not count.
    	// Example: rows A and B both hold code X; checking X with A's id finds B and returns true,
    	// and without B it returns false.
    	List tempList = find(" from MipBranch as mipBranch where mipBranch.enterprisecode = ? and mipBranch.id <> ? and " +
    			"(mipBranch.parentid is NULL or mipBranch.parentid = '')  order by mipBranch.orders", new Object[]{enterprisecode,id});
    	if(tempList!=null&&tempList.size()>0)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * 根据企业名称从第一级目录中查出
     * @param enterpriseName
     * @return
     * @throws DaoException
     */
    public boolean IsExsitByEnterpriseName(String enterpriseName,String id) throws DaoException
    {
    	// Same check as IsExsitByEnterpriseCode, but on branchname among top-level rows.
    	List tempList = find(" from MipBranch as mipBranch where mipBranch.branchname = ? and mipBranch.id <> ? and " +
    			"(mipBranch.parentid is NULL or mipBranch.parentid = '')  order by mipBranch.orders", new Object[]{enterpriseName,id});
    	if(tempList!=null&&tempList.size()>0)
        	return true;
        else
        	return false;
    }
    /**
     * 根据提供的SSO ID：ssoid，查找名称为ssoid的分支机构
     * 
     * @param ssoid
     * @return
     * @throws DaoException
     */
    public MipBranch findMipBranchBySSOID(String ssoid) throws DaoException
    {
        // Several branches with one ssoid resolve to the lowest orders; none gives null.
        List tempList = find("from MipBranch as MipBranch where MipBranch.ssoid = ? order by MipBranch.orders", ssoid);
        if(tempList.size() <= 0)
        {
            return null;
        }
        return (MipBranch)tempList.get(0);
    }
    
    /**
     * 查找根节点下的分支机构的最大序号值
     * 
     * @return
     */
    public List findMaxValueOfOrdersWhenParentIDisNull()
    {
        // The list holds a single value, the highest orders among top-level rows, so roots ranked
        // 1, 4, 2 give [4]. With no such rows, SQL max yields a null element, which callers must
        // check before unboxing.
        return find("select max(MipBranch.orders) from MipBranch as MipBranch where MipBranch.parentid is null or MipBranch.parentid=''");
    }
    
    /**
     * 查找parentID = ？的分支机构的最大序号值
     * 
     * @param parentID
     * @return
     * @throws DaoException
     */
    public List findMaxValueOfOrdersByParentID(String parentID) throws DaoException
    {
        // Same single-value result as the root version, limited to the children of parentID; no
        // children gives a null element.
        return find("select max(MipBranch.orders) from MipBranch as MipBranch where MipBranch.parentid=?", parentID);
    }
    
    /**
     * 查找parentID为null，并且序号值orders小于某值orders，并按序号值进行降序排列
     * 
     * @param orders
     * @return
     * @throws DaoException
     */
    public List findMipBranchsByLessThanOrdersWhenParentIDIsNullOrderByOrders(int orders)
            throws DaoException
    {
        // Descending order puts the nearest lower sibling first. With root orders 1, 3, 5 and
        // orders=3 the list is [1]; with orders=5 it is [3, 1], so index 0 is the neighbour just
        // above.
        return find("from MipBranch as MipBranch where (MipBranch.parentid is null or MipBranch.parentid='') and MipBranch.orders < ? order by MipBranch.orders desc",
                new Integer(orders));
    }
    
    /**
     * 查找parentID = ? ,并且序号值小于某值orders，并按序号值进行降序排列
     * 
     * @param parentID
     * @param orders
     * @return
     * @throws DaoException
     */
    public List findMipBranchsByParentIDAndLessThanOrdersOrderByOrders(String parentID, int orders)
            throws DaoException
    {
        // Child version of the previous query: only siblings under parentID are compared, nearest
        // lower rank first.
        return find("from MipBranch as MipBranch where MipBranch.parentid=? and MipBranch.orders < ? order by MipBranch.orders desc",
                new Object[] { parentID, new Integer(orders) });
    }
    
    /**
     * 查找parentID为null，并且序号值orders大于某值orders，并按序号值进行升序排列
     * 
     * @param orders
     * @return
     * @throws DaoException
     */
    public List findMipBranchsByMoreThanOrdersWhenParentIDIsNullOrderByOrders(int orders)
            throws DaoException
    {
        // Ascending order puts the nearest higher sibling first. With root orders 1, 3, 5 and
        // orders=1 the list is [3, 5].
        return find("from MipBranch as MipBranch where (MipBranch.parentid is null or MipBranch.parentid='') and MipBranch.orders > ? order by MipBranch.orders",
                new Integer(orders));
    }
    
    /**
     * 查找parentID = ? ,并且序号值大于某值orders，并按序号值进行升序排列
     * 
     * @param parentID
     * @param orders
     * @return
     * @throws DaoException
     */
    public List findMipBranchsByParentIDAndMoreThanOrdersOrderByOrders(String parentID, int orders)
            throws DaoException
    {
        // Child version: siblings under parentID ranked above orders, nearest first.
        return find("from MipBranch as MipBranch where MipBranch.parentid=? and MipBranch.orders > ? order by MipBranch.orders",
                new Object[] { parentID, new Integer(orders) });
    }
    
    
    /**
     * <ul>
     * <li>功能描述：查询上一小时被创建的分支机构。</li>
     * </ul>
     * @return List 返回被创建的分支机构。
	 * @throws DaoException
     */
    public List findCreatedMipBranchsByEnterpriseidInLastHour() throws DaoException
    {
        //取上一个小时被创建的企业域
        Calendar calendar = Calendar.getInstance();
        // Subtracting through HOUR_OF_DAY lets Calendar roll the date back, so at 00:20 the cutoff
        // lands at 23:00 of the previous day.
        calendar.add(Calendar.HOUR_OF_DAY,-1);
        // Zeroing minute and second moves the cutoff to the start of that hour: at 14:37:22 it
        // becomes 13:00:00.
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        // Only a lower bound is set, so rows created during the current hour match as well.
        return find("from MipBranch as MipBranch where MipBranch.createtime>=? ",calendar);
    }
    
    /**
     * <ul>
     * <li>功能描述：查询上一小时被修改的分支机构。</li>
     * </ul>
     * @return List 返回被修改的分支机构。
	 * @throws DaoException
     */
    public List findModifiedMipBranchsByEnterpriseidInLastHour() throws DaoException
    {
        //取上一个小时被修改的企业域
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY,-1);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        // One cutoff bounds both columns: a row must be modified at or after it but created before
        // it. With cutoff 13:00, a row created 12:10 and modified 13:30 is returned, but one
        // created 13:05 is left to the created-in-last-hour query.
        return find("from MipBranch as MipBranch where MipBranch.modifytime>=? and MipBranch.createtime<?",new Object[]{calendar,calendar});
    }
    
    
    
    /**
     * <ul>
     * <li>功能描述:企业或组织的信息查询</li>
     * </ul>
     * @param ename
     * @param pageNo
     * @param pageSize
     * @return HqlPage 名称包含ename的分支机构的分页结果
     * @throws DaoException
     */
    public HqlPage findAllByEnterpriseName(String ename, int pageNo,int pageSize) throws DaoException
	{
    	// The name is wrapped in % on both sides for a substring match, and its one parameter is
    	// bound as a string type. A null ename becomes the text "null" through concatenation.
    	return pagedQuery("from MipBranch branch where  branch.branchname like ?",new Object[]{"%"+ename+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
	}
    
    public HqlPage getRootBranchListPage(int pageNo,int pageSize)
	{
		// Paged form of getRootBranchList, with the same root test and orders sort.
		return pagedQuery("from MipBranch as MipBranch where MipBranch.parentid is null or MipBranch.parentid='' order by MipBranch.orders",pageNo,pageSize);
	}
    public List findBranchByName(String id, String ename, String enterpriseid,String parentid) throws DaoException
    {
        // Finds other branches, the given id excluded, with the same name under the same
        // enterprise and parent. A null parentid or enterpriseid matches no rows, because = never
        // equals NULL in SQL.
        return find("from MipBranch as MipBranch where MipBranch.branchname =? and MipBranch.id != ? and MipBranch.enterpriseid = ? and MipBranch.parentid = ?",
                new Object[]{ename, id, enterpriseid,parentid});
    }
    public List findBranchBylogincode(String logincode) throws DaoException
    {
        // Returns every row with the login code, unsorted, where
        // findMipBranchsByLoginCodeOrderByOrders keeps only the first.
        return find("from MipBranch as MipBranch where MipBranch.logincode =? " ,logincode);
    }
    /**
     * 根据企业ID（记录自身）找出单位和部门
     * @param enterpriseid
     * @return
     * @throws DaoException
     */
    public List<MipBranch> findBranchByEnterpriseidAndLogincode(String enterpriseid,String logincode) throws DaoException
    {
        // enterpriseid is bound to both parameters, so the result is the direct children of the
        // enterprise's own row within that enterprise.
        return find("from MipBranch as MipBranch where MipBranch.enterpriseid=? and MipBranch.parentid=?" ,new Object[]{enterpriseid,enterpriseid});
    }
    
    /**
     * 查找parentID = ？的所有分支机构，并按序号值进行排序，分页查询
     * 
     * @param parentID
     * @return
     * @throws DaoException
     */
    public HqlPage findMipBranchsByParentIDOrderByOrdersPage(int type,String parentID,int pageNo,int pageSize) throws DaoException
    {
        // Paged children of parentID, sorted by orders, with parentID bound as a string type.
        return pagedQuery("from MipBranch as MipBranch where MipBranch.parentid = ? order by MipBranch.orders",new Object[]{parentID},
        		new Type[]{Hibernate.STRING},pageNo,pageSize);
    }
    
    /**
     * 根据企业代码获取企业
     * @param entcode
     * @return
     * @throws DaoException
     */
    public MipBranch findLastMipBranchByEnterpriseCode(String entcode) throws DaoException
    {
        // Sorting by createtime descending makes index 0 the most recently created top-level row
        // with this code.
        List tempList = find(" from MipBranch as mipBranch where mipBranch.enterprisecode = ? and " +
        		"(mipBranch.parentid is NULL or mipBranch.parentid = '') order by mipBranch.createtime desc",entcode);
        if(tempList!=null&&tempList.size()>0)
        	return (MipBranch)tempList.get(0);
        else
        	return null;
    }
    public HqlPage getNewEnterpriseByTime(Calendar starttime,Calendar endtime,int pageid,int pagesize) throws DaoException
    {
       
    	// A null starttime leaves only the upper bound, so every top-level branch created before
    	// endtime is paged. Otherwise the window is half-open, [starttime, endtime), sorted oldest
    	// first, with one Calendar type per bound.
    	if(starttime==null)
    	{
    	return pagedQuery("from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='') and " +
    			" mipBranch.createtime <? order by mipBranch.createtime asc",new Object[]{endtime},new Type[]{Hibernate.CALENDAR},pageid,pagesize);
    	}else 
    	{
    		return pagedQuery("from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='') and " +
    				" mipBranch.createtime >=? and mipBranch.createtime <?  order by mipBranch.createtime asc ",new Object[]{starttime,endtime},new Type[]{Hibernate.CALENDAR,Hibernate.CALENDAR},pageid,pagesize);
    	}
    }
    public long getTotleOfNewEnterpriseByTime(Calendar starttime,Calendar endtime,int isnum) throws DaoException
    {
    	List list=null;
    	// Branches are tested in order and the first that holds wins. With isnum 0 and a null
    	// endtime, starttime serves as the upper bound and rows created strictly before it are
    	// counted.
    	if(endtime==null&&isnum==0)
    	{
    		  list=find("select count(*) from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='') and  mipBranch.createtime <?",new Object[]{starttime});
    	}else if(starttime==null&&isnum==0)
    	{
    		// With isnum 0 and a null starttime, rows created strictly after endtime are counted.
    		list=find("select count(*) from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='') and  mipBranch.createtime >?",new Object[]{endtime});
    	}
    	else if (isnum==1) {
    		// isnum 1 ignores both times and counts every top-level branch.
    		list=find("select count(*) from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='')");
		}
    	else 
    	{
    		// Any other case counts creation times in the half-open window [starttime, endtime).
    		list=find("select count(*) from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='') and " +
					" mipBranch.createtime >=? and mipBranch.createtime <?",new Object[]{starttime,endtime});
    	}
    	if(list!=null&&!list.isEmpty())
    	{
    		
    		// The cast needs the count to come back as a Long; an empty list yields 0.
    		return  (Long)list.get(0)  ;
    	}else
    	{
    		return 0l;
    	}
    	
    }
    
    public List getTotleOfNewEnterpriseByEndTime(Calendar starttime,Calendar endtime) throws DaoException
    {
    	List list=null;
    	
    		 // Returns the top-level branch entities themselves, not a count, created in
    		 // [starttime, endtime) and sorted oldest first.
    		 list=find("select mipBranch from MipBranch as mipBranch where (mipBranch.parentid is null or mipBranch.parentid='') and " +
					" mipBranch.createtime >=? and mipBranch.createtime <? order by mipBranch.createtime  asc",new Object[]{starttime,endtime});
    	
    	return list;
    	
    }
    
}
