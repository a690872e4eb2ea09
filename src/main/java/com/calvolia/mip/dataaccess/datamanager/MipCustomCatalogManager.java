/*
 * Reads MipCustomCatalog rows, a tree of catalogs owned per user. A root has a parentid that is
 * null or empty, and siblings are ranked by orders. Root and child listings come both with and
 * without a userid filter. The max-orders queries give the highest rank under a parent, and the
 * less-than (descending) and greater-than (ascending) queries put the nearest neighbour at index
 * 0.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipCustomCatalog;

import java.util.List;

public class MipCustomCatalogManager extends BaseHibernateDao<MipCustomCatalog>
{
    public List findMipCustomCatalogsWhenParentIDIsNullOrderByOrders()
	{
		// With no userid filter, this returns the roots of every user.
		return find("from MipCustomCatalog as MipCustomCatalog where MipCustomCatalog.parentid is null or MipCustomCatalog.parentid='' order by MipCustomCatalog.orders");
	}
	
	public List findMipCustomCatalogsWhenParentIDIsNullOrderByOrders(String userid) throws DaoException
    {
		// Roots of one user only, in ascending orders.
		return find("from MipCustomCatalog as MipCustomCatalog where (MipCustomCatalog.parentid is null or MipCustomCatalog.parentid='') and MipCustomCatalog.userid = ? order by MipCustomCatalog.orders",userid);
    }
	
	public List findAllMipCustomCatalogs() throws DaoException
    {
        return find("select MipCustomCatalog from MipCustomCatalog as MipCustomCatalog");
    }
	
    /**
	 * @param parentID
	 * @return 返回parentid为parentID的目录列表
	 */
    public List findMipCustomCatalogsByParentID(String parentID) throws DaoException
    {
    	// Children are not filtered by user here; the two-argument overload adds that filter.
    	return find("select MipCustomCatalog from MipCustomCatalog as MipCustomCatalog where MipCustomCatalog.parentid=?",parentID);
    }
    
    public List findMipCustomCatalogsByParentID(String parentID,String userid) throws DaoException
    {
    	return find("select MipCustomCatalog from MipCustomCatalog as MipCustomCatalog " +
    			"where MipCustomCatalog.parentid=? and MipCustomCatalog.userid=?",new Object[]{parentID,userid});
    }
    
    public List findMipCustomCatalogsByUserID(String userid) throws DaoException
    {
    	return find("select MipCustomCatalog from MipCustomCatalog as MipCustomCatalog " +
    			"where MipCustomCatalog.userid=?",userid);
    }
    
    public List findMipCustomCatalogsByID(String ID) throws DaoException
    {
    	// Returns a list rather than one object; it is empty when no id matches.
    	return find("from MipCustomCatalog as MipCustomCatalog " +
    			"where MipCustomCatalog.id=?", ID);
    }
    
    public List findMaxValueOfOrdersWhenParentIDisNull()
    {
    	// Takes the maximum across all users' roots, not per user; with no roots the single
    	// element is null.
    	return find("select max(MipCustomCatalog.orders) from MipCustomCatalog as MipCustomCatalog where MipCustomCatalog.parentid is null or MipCustomCatalog.parentid=''");
    }
    
    public List findMaxValueOfOrdersByParentID(String parentID) throws DaoException
    {
    	// Highest orders among the children of parentID, or a null element when there are none.
    	return find("select max(MipCustomCatalog.orders) from MipCustomCatalog as MipCustomCatalog where MipCustomCatalog.parentid=?",parentID);
    }
    public List findMipCustomCatalogsByLessThanOrdersWhenParentIDIsNullOrderByOrders(int orders) throws DaoException
    {
    	// Nearest lower root first: with orders 2, 4, 6 and orders=6 the list is [4, 2].
    	return find("from MipCustomCatalog as MipCustomCatalog where (MipCustomCatalog.parentid is null or MipCustomCatalog.parentid='') and MipCustomCatalog.orders < ? order by MipCustomCatalog.orders desc",new Integer(orders));
    }
    public List findMipCustomCatalogsByParentIDAndLessThanOrdersOrderByOrders(String parentID,int orders) throws DaoException
    {
    	// Same as the root version, among siblings under parentID.
    	return find("from MipCustomCatalog as MipCustomCatalog where MipCustomCatalog.parentid = ? and MipCustomCatalog.orders < ? order by MipCustomCatalog.orders desc",new Object[]{parentID,new Integer(orders)});
    }
    public List findMipCustomCatalogsByMoreThanOrdersWhenParentIDIsNullOrderByOrders(int orders) throws DaoException
    {
    	// Nearest higher root first: with orders 2, 4, 6 and orders=2 the list is [4, 6].
    	return find("from MipCustomCatalog as MipCustomCatalog where (MipCustomCatalog.parentid is null or MipCustomCatalog.parentid='') and MipCustomCatalog.orders > ? order by MipCustomCatalog.orders",new Integer(orders));
    }
    public List findMipCustomCatalogsByParentIDAndMoreThanOrdersOrderByOrders(String parentID,int orders) throws DaoException
    {
    	// Same as the root version, among siblings under parentID.
    	return find("from MipCustomCatalog as MipCustomCatalog where MipCustomCatalog.parentid=? and MipCustomCatalog.orders > ? order by MipCustomCatalog.orders",new Object[]{parentID,new Integer(orders)});
    }
}
