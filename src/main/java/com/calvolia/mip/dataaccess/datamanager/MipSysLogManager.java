/*
 * Reads and counts MipSysLog rows through the inherited BaseHibernateDao helpers. Each list method
 * picks one fixed HQL string from its mix of optional filters: log type, enterprise id, date
 * bounds and a content key. Every list query sorts newest first by createDate. It hands pagedQuery
 * parallel arrays of values and Hibernate types whose order must follow the ? marks, and
 * pagedQuery returns the requested page as an HqlPage. The methods keep no state of their own and
 * build no conditions at run time, so each extra filter doubles the branches to edit. getLogsStat
 * instead passes its values to find and turns the count row into a Long.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipSysLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * 系统日志存取
 */
public class MipSysLogManager extends BaseHibernateDao<MipSysLog>{

    /**
     * 分页方式根据日志类别获取日志，类别为-1时不限类别
     * @param logtype
     * @param enterpriseid
     * @param pageNo
     * @param pageSize
     * @return
     */

    public HqlPage getLogListByType(int logtype,String enterpriseid,int pageNo,int pageSize){
        // A logtype of -1 means no type filter. Any other value, including other negatives, is
        // matched exactly against logtype.
        if(logtype==-1){
            // A null, empty or whitespace-only enterpriseid drops the enterprise filter, so logs
            // of every enterprise are returned.
            if(StringUtils.isNotBlank(enterpriseid)){
                // Only the enterprise condition applies here. For example, logtype -1 with
                // enterpriseid "e01" binds "e01" to the single ? and pages that enterprise's logs
                // of every type.
                String hql="from MipSysLog as MipSysLog where MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                Object obj[] = new Object[] { enterpriseid };
                // Hibernate.STRING in position one matches the String in obj, and the two arrays
                // must keep the same length.
                Type[] type = new Type[] { Hibernate.STRING };
                // Parameters bind by position, so obj and type must list their values in the same
                // order as the ? marks in the HQL. Adding a condition means editing all three in
                // step.
                return pagedQuery(hql,obj,type, pageNo, pageSize);
            }else{
                // With no filter at all, every log is paged, newest first by createDate.
                String hql="from MipSysLog as MipSysLog order by MipSysLog.createDate desc";
                // This pagedQuery overload takes no value or Type arrays, which matches an HQL
                // string with no ? marks.
                return pagedQuery(hql, pageNo, pageSize);
            }
        }else{
            // The enterprise test is repeated inside the typed branch, so each of the four
            // pairings of type filter and enterprise filter has its own fixed query string.
            if(StringUtils.isNotBlank(enterpriseid)){
                // For example, logtype 3 with enterpriseid "e01" binds 3 to logtype and then "e01"
                // to enterpriseid, following the order of the ? marks.
                String hql="from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                // The int logtype is autoboxed to Integer to match Hibernate.INTEGER in the first
                // position.
                Object obj[] = new Object[] { logtype, enterpriseid };
                Type[] type = new Type[] { Hibernate.INTEGER, Hibernate.STRING };
                return pagedQuery(hql,obj,type, pageNo, pageSize);
            }else{
                // A blank enterpriseid, such as "  ", lands here and leaves only the type
                // condition, so logs of type 3 from all enterprises come back.
                String hql="from MipSysLog as MipSysLog where MipSysLog.logtype=? order by MipSysLog.createDate desc";
                Object obj[] = new Object[] { logtype };
                Type[] type = new Type[] { Hibernate.INTEGER };
                return pagedQuery(hql,obj,type, pageNo, pageSize);
            }
        }
    }

    /**
     * 分页方式获取所有日志
     * @param pageNo
     * @param pageSize
     * @return
     */

    public HqlPage getAllLogList(String enterpriseid,int pageNo,int pageSize){
        // Behaves like getLogListByType with logtype -1. A blank enterpriseid returns every log.
        if(StringUtils.isNotBlank(enterpriseid)){
            // The HQL and binding are identical to the enterprise branch of getLogListByType with
            // logtype -1, so the two methods return the same rows for the same enterpriseid.
            String hql="from MipSysLog as MipSysLog where MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
            Object obj[] = new Object[] { enterpriseid };
            Type[] type = new Type[] { Hibernate.STRING };
            return pagedQuery(hql,obj,type, pageNo, pageSize);
        }else{
            // The unfiltered query reads the whole log table page by page, newest first.
            String hql="from MipSysLog as MipSysLog order by MipSysLog.createDate desc";
            return pagedQuery(hql, pageNo, pageSize);
        }
    }

    /**
     * 分页方式根据时间范围，获取日志列表
     * @param startDate
     * @param endDate
     * @return
     */

    public HqlPage getLogListByTime(Date startDate,Date endDate,String enterpriseid,int pageNo,int pageSize){
        // Both bounds are inclusive. Hibernate.TIMESTAMP binds them with their time of day, while the
        // Calendar overloads bind Hibernate.CALENDAR.
        if(StringUtils.isNotBlank(enterpriseid)){
            // The Calendar overload below also takes two dates, a String and two ints, so a call
            // that passes a literal null for both dates is ambiguous and needs a cast to pick this
            // Date version.
            String hql="from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
            // The values bind as startDate, endDate, enterpriseid, matching the three ? marks from
            // left to right.
            Object[] obj = new Object[] { startDate, endDate, enterpriseid };
            Type[] type = new Type[] { Hibernate.TIMESTAMP, Hibernate.TIMESTAMP, Hibernate.STRING };
            return pagedQuery(hql,obj,type,pageNo,pageSize);
        }else{
            String hql="from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? order by MipSysLog.createDate desc";
            // The array is declared Date[] rather than Object[], but it still holds the values in
            // ? order: startDate, then endDate.
            Date obj[] = new Date[] { startDate, endDate };
            Type[] type = new Type[] { Hibernate.TIMESTAMP, Hibernate.TIMESTAMP };
            return pagedQuery(hql, obj, type, pageNo, pageSize);//分页方式获取数据
        }
    }

    /**
     * 分页方式根据时间范围，获取日志列表
     * @param startDate
     * @param endDate
     * @return
     */

    public HqlPage getLogListByTime(Calendar startDate,Calendar endDate,String key,String enterpriseid,int pageNo,int pageSize){
        // A null bound leaves that side of the range open. With both null, only the content match
        // on key and the enterprise filter apply.
        if(startDate==null&&endDate==null){
            // With both dates null, the like match on logcontent is the only condition apart from
            // the optional enterprise filter. An empty key gives "%%", which matches every
            // non-null content.
            if(StringUtils.isNotBlank(enterpriseid)){
                String hql="from MipSysLog as MipSysLog where MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                // key is wrapped in % wildcards for a substring match. A % or _ inside key is not
                // escaped and acts as a wildcard too. A null key becomes the text "%null%", which
                // matches only content containing "null".
                Object [] obj = new Object []{"%"+key+"%",enterpriseid};
                Type [] type = new Type []{Hibernate.STRING,Hibernate.STRING};
                return pagedQuery(hql,obj,type, pageNo, pageSize);
            }else{
                String hql="from MipSysLog as MipSysLog where MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                Object [] obj = new Object []{"%"+key+"%"};
                Type [] type = new Type []{Hibernate.STRING};
                return pagedQuery(hql,obj,type, pageNo, pageSize);
            }
        }else if(startDate==null&&endDate!=null){
            if(StringUtils.isNotBlank(enterpriseid)){
                // For example, with startDate null, endDate set, key "err" and enterpriseid "e01",
                // the binding is endDate, "%err%", "e01". It returns that enterprise's logs up to
                // endDate whose content contains "err".
                String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate<=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { endDate,"%"+key+"%",enterpriseid };
                // Hibernate.CALENDAR matches the Calendar bound in first position, and the wrapped
                // key and enterprise id follow as strings.
                Type[] type = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                return pagedQuery(hql, obj, type, pageNo, pageSize);// 分页方式获取数据
            }else{
                String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate<=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { endDate,"%"+key+"%" };
                Type[] type = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING };
                return pagedQuery(hql, obj, type, pageNo, pageSize);// 分页方式获取数据
            }
        }else if(startDate!=null&&endDate==null){
            if(StringUtils.isNotBlank(enterpriseid)){
                // Only the lower bound applies, so logs at or after startDate with matching
                // content are returned with no upper limit. startDate binds first.
                String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { startDate,"%"+key+"%",enterpriseid };
                Type[] type = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                return pagedQuery(hql, obj, type, pageNo, pageSize);// 分页方式获取数据
            }else{
                String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { startDate,"%"+key+"%" };
                Type[] type = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING };
                return pagedQuery(hql, obj, type, pageNo, pageSize);// 分页方式获取数据
            }
        }else{
            if(StringUtils.isNotBlank(enterpriseid)){
                // With both bounds set, all four conditions apply, and the values bind as
                // startDate, endDate, wrapped key, enterpriseid.
                String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ?"+
                            "and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { startDate,endDate,"%"+key+"%",enterpriseid };
                Type[] type = new Type[] { Hibernate.CALENDAR ,Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                return pagedQuery(hql, obj, type, pageNo, pageSize);// 分页方式获取数据
            }else{
                // This is the same range and content match without the enterprise condition, so
                // three values bind in the same order.
                String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? "+
                            " order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { startDate,endDate,"%"+key+"%" };
                Type[] type = new Type[] { Hibernate.CALENDAR ,Hibernate.CALENDAR ,Hibernate.STRING };
                return pagedQuery(hql, obj, type, pageNo, pageSize);// 分页方式获取数据
            }
        }
    }

    /**
     * 分页方式根据日志类别和时间范围，获取日志列表
     * @param type
     * @param startDate
     * @param endDate
     * @return
     */

    public HqlPage getLogListByQuery(int type,Calendar startDate,Calendar endDate,String key,String enterpriseid,int pageNo,int pageSize){
        // Uses the same null-bound branching as the key overload of getLogListByTime. When type is
        // not -1, logtype becomes the first condition.
        if(type==-1){
            // The untyped side holds eight fixed queries, one for each pairing of date-null case
            // and enterprise case. The typed side below holds eight more.
            if(startDate==null&&endDate==null){
                if(StringUtils.isNotBlank(enterpriseid)){
                    // This query and its binding are identical to the first branch of the key
                    // overload of getLogListByTime.
                    String hql="from MipSysLog as MipSysLog where MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object [] obj = new Object []{"%"+key+"%",enterpriseid};
                    // The local cannot be named type, because the int parameter already uses that
                    // name.
                    Type [] type1 = new Type []{Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql,obj,type1, pageNo, pageSize);
                }else{
                    String hql="from MipSysLog as MipSysLog where MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                    Object [] obj = new Object []{"%"+key+"%"};
                    Type [] type1 = new Type []{Hibernate.STRING};
                    return pagedQuery(hql,obj,type1, pageNo, pageSize);
                }
            }else if(startDate==null&&endDate!=null){
                if(StringUtils.isNotBlank(enterpriseid)){
                    // For example, type -1 with startDate null, endDate set and key "err" adds no
                    // logtype condition. endDate binds first and "%err%" second.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate<=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { endDate,"%"+key+"%",enterpriseid };
                    Type[] type1 = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }else{
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate<=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { endDate,"%"+key+"%" };
                    Type[] type1 = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING };
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }
            }else if(startDate!=null&&endDate==null){
                if(StringUtils.isNotBlank(enterpriseid)){
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { startDate,"%"+key+"%",enterpriseid };
                    Type[] type1 = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }else{
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { startDate,"%"+key+"%" };
                    Type[] type1 = new Type[] { Hibernate.CALENDAR ,Hibernate.STRING };
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }
            }else{
                if(StringUtils.isNotBlank(enterpriseid)){
                    // The space after "like ?" keeps it apart from the "and" that starts the next
                    // string once the two are joined.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? "+
                                 "and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { startDate,endDate,"%"+key+"%",enterpriseid };
                    Type[] type1 = new Type[] { Hibernate.CALENDAR ,Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }else{
                    // Without enterpriseid, the range and content match still apply, and
                    // startDate, endDate and the wrapped key bind in that order.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? "+
                                 "order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { startDate,endDate,"%"+key+"%" };
                    Type[] type1 = new Type[] { Hibernate.CALENDAR ,Hibernate.CALENDAR ,Hibernate.STRING };
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }
            }
        }else{
            // A type filter is set, so type and Hibernate.INTEGER lead both arrays in every branch
            // below.
            if(startDate==null&&endDate==null){
                if(StringUtils.isNotBlank(enterpriseid)){
                    String hql="from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    // For example, type 2 with both dates null, key "err" and enterpriseid "e01"
                    // binds 2, "%err%", "e01". type is autoboxed to Integer for Hibernate.INTEGER.
                    Object [] obj = new Object []{type,"%"+key+"%",enterpriseid};
                    Type [] type1 = new Type []{Hibernate.INTEGER,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql,obj,type1, pageNo, pageSize);
                }else{
                    String hql="from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                    Object [] obj = new Object []{type,"%"+key+"%"};
                    Type [] type1 = new Type []{Hibernate.INTEGER,Hibernate.STRING};
                    return pagedQuery(hql,obj,type1, pageNo, pageSize);
                }
            }else if(startDate==null&&endDate!=null){
                if(StringUtils.isNotBlank(enterpriseid)){
                    // This branch has four conditions in order: logtype, upper bound, content and
                    // enterprise. Both arrays therefore hold four entries in that same order.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { type,endDate,"%"+key+"%",enterpriseid };
                    Type[] type1 = new Type[] {Hibernate.INTEGER, Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }else{
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { type,endDate,"%"+key+"%" };
                    Type[] type1 = new Type[] {Hibernate.INTEGER, Hibernate.CALENDAR ,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }
            }else if(startDate!=null&&endDate==null){
                if(StringUtils.isNotBlank(enterpriseid)){
                    // This mirrors the endDate-only branch, with the comparison turned to >= and
                    // startDate bound in second place.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate>=? and MipSysLog.logcontent like ? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { type,startDate,"%"+key+"%",enterpriseid };
                    Type[] type1 = new Type[] { Hibernate.INTEGER,Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }else{
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate>=? and MipSysLog.logcontent like ? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { type,startDate,"%"+key+"%" };
                    Type[] type1 = new Type[] { Hibernate.INTEGER,Hibernate.CALENDAR ,Hibernate.STRING };
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }
            }else{
                if(StringUtils.isNotBlank(enterpriseid)){
                    // This is the fullest query, with five ? marks, so obj and type1 each hold
                    // five entries. Dropping an entry from either array shifts every later
                    // binding.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? "+
                                 "and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { type,startDate,endDate,"%"+key+"%",enterpriseid };
                    Type[] type1 = new Type[] { Hibernate.INTEGER,Hibernate.CALENDAR ,Hibernate.CALENDAR ,Hibernate.STRING,Hibernate.STRING};
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }else{
                    // This is the same as the branch above without the enterprise condition, which
                    // leaves four bindings.
                    String hql = "from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.logcontent like ? "+
                                 "order by MipSysLog.createDate desc";
                    Object[] obj = new Object[] { type,startDate,endDate,"%"+key+"%" };
                    Type[] type1 = new Type[] { Hibernate.INTEGER,Hibernate.CALENDAR ,Hibernate.CALENDAR ,Hibernate.STRING };
                    return pagedQuery(hql, obj, type1, pageNo, pageSize);// 分页方式获取数据
                }
            }

        }


    }

    /**
     * 分页方式根据时间范围，获取日志列表
     * @param startDate
     * @param endDate
     * @return
     */

    public HqlPage getLogListByTime(Calendar startDate,Calendar endDate,String enterpriseid,int pageNo,int pageSize){
        // Unlike the overload with key, both bounds appear in every query here and are inclusive.
        if(StringUtils.isNotBlank(enterpriseid)){
            // A null bound is still bound here rather than dropped. Its comparison is then against
            // SQL NULL, which is never true, so the page comes back empty.
            String hql="from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
            Object[] obj = new Object[] { startDate, endDate, enterpriseid };
            Type[] type = new Type[] { Hibernate.CALENDAR, Hibernate.CALENDAR, Hibernate.STRING };
            return pagedQuery(hql,obj,type,pageNo,pageSize);
        }else{
            String hql="from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? order by MipSysLog.createDate desc";
            // The array is declared Calendar[] but holds startDate then endDate, just as the
            // Object[] arrays do in the other branches.
            Calendar obj[] = new Calendar[] { startDate, endDate };
            Type[] type = new Type[] { Hibernate.CALENDAR, Hibernate.CALENDAR };
            return pagedQuery(hql, obj, type, pageNo, pageSize);//分页方式获取数据
        }
    }

    /**
     * 分页方式根据日志类别和时间范围，获取日志列表
     * @param type
     * @param startDate
     * @param endDate
     * @return
     */

    public HqlPage getLogListByQuery(int type,Calendar startDate,Calendar endDate,String enterpriseid,int pageNo,int pageSize){
        // There are no null-bound branches here. Both dates are always bound, and type -1 again
        // means no type filter.
        if(type==-1){
            if(StringUtils.isNotBlank(enterpriseid)){
                // The query and binding are identical to the enterprise branch of the Calendar
                // getLogListByTime, so type -1 gives the same rows.
                String hql="from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { startDate, endDate, enterpriseid };
                Type[] type1 = new Type[] { Hibernate.CALENDAR, Hibernate.CALENDAR, Hibernate.STRING };
                return pagedQuery(hql,obj,type1,pageNo,pageSize);
            }else{
                String hql="from MipSysLog as MipSysLog where MipSysLog.createDate>=? and MipSysLog.createDate<=? order by MipSysLog.createDate desc";
                Calendar obj[] = new Calendar[] { startDate, endDate };
                Type[] type1 = new Type[] { Hibernate.CALENDAR, Hibernate.CALENDAR };
                return pagedQuery(hql, obj, type1, pageNo, pageSize);//分页方式获取数据
            }
        }else{
            if(StringUtils.isNotBlank(enterpriseid)){
                // With a type set, logtype leads the HQL and type leads obj. For example, type 2
                // binds 2, startDate, endDate, enterpriseid.
                String hql="from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate>=? and MipSysLog.createDate<=? and MipSysLog.enterpriseid=? order by MipSysLog.createDate desc";
                Object[] obj = new Object[] { type,startDate, endDate, enterpriseid };
                Type[] type1 = new Type[] { Hibernate.INTEGER,Hibernate.CALENDAR, Hibernate.CALENDAR, Hibernate.STRING };
                return pagedQuery(hql,obj,type1,pageNo,pageSize);
            }else{
                // Without enterpriseid there are three bindings: type, startDate, endDate.
                String hql="from MipSysLog as MipSysLog where MipSysLog.logtype=? and MipSysLog.createDate>=? and MipSysLog.createDate<=? order by MipSysLog.createDate desc";
                Object obj[] = new Object[] {type, startDate, endDate };
                Type[] type1 = new Type[] { Hibernate.INTEGER,Hibernate.CALENDAR, Hibernate.CALENDAR };
                return pagedQuery(hql, obj, type1, pageNo, pageSize);//分页方式获取数据
            }

        }
    }



    // 统计指定类别、级别和时间段内的日志条数
    public Long getLogsStat(int type,int level,Calendar begin,Calendar end,String enterpriseid) throws DaoException{
        // Stays 0 when the count row is missing or null.
        Long count = 0L;
        // Both branches below assign list before it is read.
        List list=null;
        if(StringUtils.isNotBlank(enterpriseid)){
            // The upper bound is exclusive here, unlike the list queries. Adjacent periods can
            // therefore share a boundary, such as one day from midnight to the next midnight,
            // without counting a log twice. level is compared against the property loglever.
            String hql="select count(*) from MipSysLog as c where c.logtype=? and c.loglever=? and c.createDate >= ? and c.createDate < ? and c.enterpriseid=?";
            // No Type array is passed, so unlike the pagedQuery calls, the binding types are left
            // to find. The values go in order type, level, begin, end, enterpriseid. For example,
            // type 1, level 2, begin at one midnight and end at the next counts that day's type 1,
            // level 2 logs.
            list = this.find(hql,new Object[]{type,level,begin,end,enterpriseid});
        }else{
            String hql="select count(*) from MipSysLog as c where c.logtype=? and c.loglever=? and c.createDate >= ? and c.createDate < ? ";
            // This is the same count across all enterprises, with four values bound in the same
            // order minus enterpriseid.
            list = this.find(hql,new Object[]{type,level,begin,end});
        }
        // The emptiness test guards get(0), and a null first element is skipped as well, so count
        // stays 0 in either case.
        if (!list.isEmpty() && list.get(0) != null) {
            // count(*) may come back as a Long or an Integer object. Parsing its text gives a Long
            // in either case.
            count = Long.parseLong(list.get(0).toString());
        }
        // count starts at 0L and is only ever replaced by a parsed value, so the result is never
        // null.
        return count;
    }

}
