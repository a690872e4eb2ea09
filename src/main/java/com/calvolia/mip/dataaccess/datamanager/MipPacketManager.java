/*
 * Lists the MipPacket rows of one enterprise whose mobiletype contains the given mobileid text.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipPacket;

import java.util.List;

public class MipPacketManager extends BaseHibernateDao<MipPacket> {

    public List getPacketByMobileidAndEnterpriseid(String mobileid,
                                                   String enterpriseid) throws
            DaoException {
        List list = null;
        // mobileid is wrapped in %, so it matches anywhere inside mobiletype. The list from find
        // is returned as it is, with no conversion of empty to null.
        list = find(
                "from MipPacket as packet where packet.mobiletype like ? and enterpriseid = ?",
                new String[] {"%" + mobileid + "%", enterpriseid});
        return list;
    }
}
