/*
 * Reads and purges MdpLogs records through two routes: HQL strings run by the inherited find and
 * pagedQuery helpers with positional parameters, and Hibernate Criteria built from caller-supplied
 * criterion lists on a session this class opens and releases itself. The paged listing methods
 * always filter on enterpriseid and add any combination of user id, URL substring and inclusive
 * time range. For each pagedQuery call, the values in the Object array must line up in order and
 * count with its Type array. Other queries return unmailed failures or failures inside a time
 * window, and dropData bulk-deletes entries by age.
 */
package com.calvolia.mip.plugin.mdp.dataaccess.manager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.CriteriaPage;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Hibernate DAO for MdpLogs records. List queries are ordered by vdatetime, newest first.
 */
public class MdpLogsManager extends BaseHibernateDao<MdpLogs>{
    
    public MdpLogsManager(){
        
    }
    
    /**
     * Every element of list must be a Hibernate Criterion, or the cast fails. A null or empty list
     * means no filter. The session taken here is released after the paged query runs.
     */
    public CriteriaPage getMdpLogsList(List list, int pageid, int pagesize){
        Session session = getSession();
        Criteria criteria = session.createCriteria(MdpLogs.class);
        if(list != null && list.size() > 0){
            for (Object obj : list) {
                // Criteria.add joins restrictions with AND, so a log must satisfy every criterion
                // in the list to be returned.
                criteria.add((Criterion)obj);
            }
        }
        // The order is set before paging, so every page is cut from the same newest-first
        // sequence.
        criteria.addOrder(Order.desc("vdatetime"));
        CriteriaPage criteriaPage = pagedQuery(criteria, pageid, pagesize);
        ReleaseSession(session);
        return criteriaPage;
    }
    
    /**
     * Applies the same caller criteria plus issuc = 1. pageid and pagesize only shape the paged
     * query, and just the total matching count is returned.
     */
    public int getMdpLogsSucCount(List list, int pageid, int pagesize){
    	CriteriaPage criteriaPage;
    	Session session = getSession();
    	Criteria criteria = session.createCriteria(MdpLogs.class);
    	if(list != null && list.size() > 0){
    		for (Object obj : list) {
    			criteria.add((Criterion)obj);
    		}
    	}
    	// Added after the caller's criteria and ANDed with them, so if the list already restricts
    	// issuc to another value, such as 0, no row can match and the count is zero.
    	criteria.add(Restrictions.eq("issuc", 1));
    	criteriaPage = pagedQuery(criteria, pageid, pagesize);
    	int count = criteriaPage.getTotalSize();
    	ReleaseSession(session);
    	return count;
    }
    
    /**
     * Chooses one of four queries depending on which of enterpriseid and appid are non-empty.
     * Every variant returns logs with issendmail = 0 and issuc = 0, newest first.
     */
    public List getNotSendMailLogs(String enterpriseid, String appid) throws Exception{
        // StringUtils treats null and "" alike. For example, enterpriseid null with appid "a1"
        // skips the first three branches and reaches the appid-only query.
        if(StringUtils.isNotEmpty(enterpriseid) && StringUtils.isNotEmpty(appid)){
            return this.find("from MdpLogs as MdpLogs where MdpLogs.enterpriseid = ? and MdpLogs.appid = ? and MdpLogs.issendmail = ? and MdpLogs.issuc = ? order by MdpLogs.vdatetime desc",
                    new Object[] { enterpriseid, appid, 0, 0});
        }else if(StringUtils.isNotEmpty(enterpriseid) && StringUtils.isEmpty(appid)){
            // Enterprise given, appid empty or null: only the enterprise narrows the unmailed
            // failures.
            return this.find("from MdpLogs as MdpLogs where MdpLogs.enterpriseid = ? and MdpLogs.issendmail = ? and MdpLogs.issuc = ? order by MdpLogs.vdatetime desc",
                    new Object[] { enterpriseid, 0, 0});
        }else if(StringUtils.isEmpty(enterpriseid) && StringUtils.isEmpty(appid)){
            // Neither filter given: unmailed failures across all enterprises and apps.
            return this.find("from MdpLogs as MdpLogs where MdpLogs.issendmail = ? and MdpLogs.issuc = ? order by MdpLogs.vdatetime desc",
                    new Object[] { 0, 0});
        }else if(StringUtils.isEmpty(enterpriseid) && StringUtils.isNotEmpty(appid)){
            // Only appid given: unmailed failures of that app in any enterprise.
            return this.find("from MdpLogs as MdpLogs where MdpLogs.appid = ? and MdpLogs.issendmail = ? and MdpLogs.issuc = ? order by MdpLogs.vdatetime desc",
                    new Object[] { appid, 0, 0});
        }
        return null;
    }
    
    /**
     * One parameter, so the Type array holds a single STRING for enterpriseid.
     */
    public HqlPage getLogsList(String enterpriseid, int pageId, int pageSize) throws Exception {
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.enterpriseid = ? order by MdpLogs.vdatetime desc", new Object[] { enterpriseid }, new Type[]{Hibernate.STRING}, pageId, pageSize);
    }
    
    /**
     * Parameter order is start, end, url pattern, user, enterprise, matching the CALENDAR,
     * CALENDAR, STRING, STRING, STRING types. Both time bounds are inclusive. A null responseUrl
     * is concatenated as the text null, giving "%null%".
     */
    public HqlPage getLogsListByUsernameAndUrlAndTime(String enterpriseid, String searchUser, String responseUrl, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.vdatetime>=? and MdpLogs.vdatetime<=? and MdpLogs.url like ? and MdpLogs.userid=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { startDate, endDate, "%"+responseUrl+"%", searchUser, enterpriseid }, new Type[]{Hibernate.CALENDAR, Hibernate.CALENDAR, Hibernate.STRING, Hibernate.STRING, Hibernate.STRING}, pageId, pageSize);
    }
    
    public HqlPage getLogsListByUsernameAndUrl(String enterpriseid, String searchUser, String responseUrl, int pageId, int pageSize) throws Exception {
        // responseUrl is wrapped in % wildcards, so url matches it as a substring anywhere.
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.url like ? and MdpLogs.userid=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { "%"+responseUrl+"%", searchUser, enterpriseid }, new Type[]{Hibernate.STRING,Hibernate.STRING,Hibernate.STRING}, pageId, pageSize);
    }
    
    /**
     * Exact match on userid within the enterprise, with no URL or time filter.
     */
    public HqlPage getLogsListByUsername(String enterpriseid, String searchUser, int pageId, int pageSize) throws Exception {
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.userid=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { searchUser, enterpriseid },new Type[]{Hibernate.STRING, Hibernate.STRING}, pageId, pageSize);
    }
    
    /**
     * Same as the user-and-URL-and-time query without the URL condition. The Calendar values bind
     * first, then user and enterprise.
     */
    public HqlPage getLogsListByUsernameAndTime(String enterpriseid,String searchUser, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.vdatetime>=? and MdpLogs.vdatetime<=? and MdpLogs.userid=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { startDate, endDate, searchUser, enterpriseid }, new Type[]{Hibernate.CALENDAR, Hibernate.CALENDAR, Hibernate.STRING, Hibernate.STRING}, pageId, pageSize);
    }
    
    /**
     * Time range plus URL substring with no user filter. The pattern is built as
     * "%"+responseUrl+"%", so "login" matches "/api/login/check".
     */
    public HqlPage getLogsListByUrlAndTime(String enterpriseid,String responseUrl, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.vdatetime>=? and MdpLogs.vdatetime<=? and  MdpLogs.url like ? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { startDate, endDate, "%"+responseUrl+"%", enterpriseid }, new Type[]{Hibernate.CALENDAR, Hibernate.CALENDAR, Hibernate.STRING, Hibernate.STRING}, pageId, pageSize);
    }
    
    /**
     * URL substring within the enterprise, any user and any time.
     */
    public HqlPage getLogsListByUrl(String enterpriseid, String responseUrl, int pageId, int pageSize) throws Exception{
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.url like ? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { "%"+responseUrl+"%", enterpriseid }, new Type[]{Hibernate.STRING,Hibernate.STRING}, pageId, pageSize);
    }
    
    
    /**
     * Time window only. A start later than the end matches nothing because both comparisons must
     * hold.
     */
    public HqlPage getLogsListByTime(String enterpriseid, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
        return this.pagedQuery("from MdpLogs as MdpLogs where MdpLogs.vdatetime>=? and MdpLogs.vdatetime<=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc", new Object[] { startDate, endDate, enterpriseid }, new Type[]{Hibernate.CALENDAR ,Hibernate.CALENDAR, Hibernate.STRING}, pageId, pageSize);
    }
    
    /**
     * 删除指定时间前的数据
     * @param exTime
     * @throws Exception
     */
    public void dropData(final String exTime) throws Exception{
        // Deletes every log whose vdatetime is at or before exTime, which is bound as a string
        // parameter. The callback runs in a session managed by HibernateTemplate.
        this.getHibernateTemplate().execute(new HibernateCallback(){

            // exTime must be final so the anonymous callback can read it.
            @Override
            public Object doInHibernate(Session session)
                            throws HibernateException, SQLException {
                // executeUpdate's affected-row count is passed back to execute, but dropData
                // ignores it, so callers cannot tell how many logs were removed.
                return session.createQuery("delete from MdpLogs MdpLogs where MdpLogs.vdatetime <= :exTime ").setString("exTime", exTime).executeUpdate();
            }
            
        });
    }
    
    /**
     * Returns the enterprise's logs with issuc = 0 whose vdatetime lies between startDate and
     * endDate, both ends inclusive, newest first.
     */
    public List<MdpLogs> getLogsByEnterpriseID(String enterpriseid, Calendar startDate, Calendar endDate) throws Exception{
        // issuc=0 is written into the HQL, so only three positional values are bound, in the order
        // startDate, endDate, enterpriseid.
        return this.find("from MdpLogs as MdpLogs where MdpLogs.issuc=0 and MdpLogs.vdatetime>=? and MdpLogs.vdatetime<=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc"
                , new Object[] { startDate, endDate, enterpriseid });
    }
    
    
    /**
     * Returns the enterprise's logs with issuc = 0 and ishandle = 1 whose vdatetime lies between
     * startDate and endDate, both ends inclusive.
     */
    public List<MdpLogs> getSucLogsByEnterpriseID(String enterpriseid, Calendar startDate, Calendar endDate) throws Exception{
        // Adds ishandle=1 to the conditions of getLogsByEnterpriseID. Its results are therefore
        // always a subset of what that method returns for the same arguments.
        return this.find("from MdpLogs as MdpLogs where MdpLogs.issuc=0 and MdpLogs.ishandle=1 and MdpLogs.vdatetime>=? and MdpLogs.vdatetime<=? and MdpLogs.enterpriseid=? order by MdpLogs.vdatetime desc"
                , new Object[] { startDate, endDate, enterpriseid });
    }
}
