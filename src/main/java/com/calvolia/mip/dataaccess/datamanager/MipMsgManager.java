/*
 * Queries MipMsg messages in two ways. One lookup picks a still-valid unread message by
 * relationId. The other pages through messages that are not logically deleted, newest vdatetime
 * first, with an optional enterprise filter.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.util.Constants;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipMsgManager extends BaseHibernateDao<MipMsg> {
	
    /**
     * 返回未过期且未读的MipMsg，isread=false
     * 
     * @param relationId
     */
    public MipMsg getMsgByPushtypeAndRelationId(String relationId) throws
            DaoException {
        Calendar cal = Calendar.getInstance();
        // Moves the cutoff back from now by Constants.PUSH_EXPIRATION_TIME days. With a value of
        // 3, only messages whose vdatetime is later than three days ago qualify.
        cal.add(Calendar.DATE, Constants.PUSH_EXPIRATION_TIME * -1);
        // Besides the age cutoff, the message must be unread and none of from_del, logical_del or
        // to_del may be set. Only the first match is returned, or null when there is none.
        List<MipMsg> list = find(
                "from MipMsg as M where M.vdatetime>? and M.isread=false and M.from_del=false and M.logical_del=false and M.to_del=false and relationId=?",
                new Object[] {cal, relationId});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    
    /**
	 * 查询获取全部消息
	 *
	 * @param pageNo 页号
	 * @param pageSize 页大小
	 * @return 消息列表
	 */
	public HqlPage getMsgList(String enterpriseid,int pageNo, int pageSize)
	{
		// This uses isEmpty, not isBlank as elsewhere, so an enterpriseid made only of spaces
		// still takes the filtered branch and is bound as it is.
		if(StringUtils.isEmpty(enterpriseid))
		{
			return pagedQuery("from MipMsg as M where M.logical_del=false order by M.vdatetime desc",pageNo,pageSize);
		}else
		{
			return pagedQuery("from MipMsg as M where M.logical_del=false and enterpriseid=? order by M.vdatetime desc",new Object[]{enterpriseid},new Type[]{Hibernate.STRING},pageNo,pageSize);	
		}
		
	}
}
