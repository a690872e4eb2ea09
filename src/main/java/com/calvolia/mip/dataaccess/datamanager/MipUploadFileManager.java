/*
 * Spring-registered DAO for MipUploadFile rows. It offers single-column lookups built on the
 * inherited parameterised HQL find: by item id, by the upload-complete flag and by uid.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipUploadFile;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MipUploadFileManager  extends BaseHibernateDao<MipUploadFile>{

    public MipUploadFile findByItemid(String itemid)throws DaoException{

        List<MipUploadFile> list=find("from MipUploadFile where itemid =?",itemid);
        // Only the first row is returned when several share an item id; no rows gives null.
        if(list!=null&&!list.isEmpty()){
            return list.get(0);
        }
        return null;
    }

    /**
     * Both list finders return every matching row with no ORDER BY, unlike findByItemid, which
     * keeps one.
     */
    public List<MipUploadFile> findByUploadcomplete(boolean isUploadcomplete)throws DaoException{
        return find("from MipUploadFile where uploadcomplete =?",isUploadcomplete);
    }


    public List<MipUploadFile> findByUid(String uid)throws DaoException{
        return find("from MipUploadFile where uid =?",uid);
    }
}
