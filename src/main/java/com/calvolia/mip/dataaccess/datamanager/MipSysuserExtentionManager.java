/*
 * Fetches the MipSysuserExtention row for a user id with the inherited parameterised HQL find.
 * Empty ids are rejected before any query runs.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MipSysuserExtentionManager extends BaseHibernateDao<MipSysuserExtention> {
    // log4j
    public final static Logger log = Logger.getLogger(MipSysuserExtentionManager.class);

    public MipSysuserExtention findMipSysuserExtentionByUserId(String userid) throws DaoException{
        // Null and empty ids both fail here with an IllegalArgumentException whose message is
        // looked up through MipUi.
        if ( StringUtils.isEmpty(userid) ) {
            throw new java.lang.IllegalArgumentException(MipUi.get("miplib_MipSysuserExtentionManager_1"));
        }
        List list = find("from MipSysuserExtention as MipSysuserExtention where MipSysuserExtention.userid = ? ", userid);
        // An empty result, or a null first element, gives null. Any matches beyond the first are
        // ignored.
        if(list.size() > 0 && list.get(0) != null) {
            return (MipSysuserExtention) list.get(0);
        }
        return null;
    }
}
