/*
 * Fetches a key filter record, either the first one stored or the first one for an enterprise ID,
 * and returns null when none exists.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipKeyFilter;

import java.util.List;

public class MipKeyFilterManager extends BaseHibernateDao<MipKeyFilter>{
	@SuppressWarnings("unchecked")
	public MipKeyFilter getFilter(){
		// There is no where clause or ordering, so with several rows the one returned is whichever
		// the database lists first.
		List<MipKeyFilter> list=find("from MipKeyFilter");
		if(list!=null&&!list.isEmpty())
			return list.get(0);
		else
			return null;
	}
	@SuppressWarnings("unchecked")
	public MipKeyFilter getFilterByenterpriseid(String eid) throws DaoException{
		List<MipKeyFilter> list=find("from MipKeyFilter where enterpriseid = ?", eid);
		if(list!=null&&!list.isEmpty())
			return list.get(0);
		else
			return null;
	}
}
