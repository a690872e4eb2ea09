/*
 * Writes and reads back-office messages. createWebPush fills a new MipWebPush stamped with the
 * current time and persists it through the inherited create, and findMipWebPush returns a
 * recipient's messages still marked not reminded.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipWebPush;

import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 
 * 后台管理通信DaoManager
 *
 */
@Service
public class MipWebPushManager extends BaseHibernateDao<MipWebPush>{
	
	/**
	 * 
	 * 方法用途: 创建后台管理通信信息，并对其进行持久化操作<br>
	 * @param msgfrom
	 * @param msgto
	 * @param content
	 * @throws DaoException
	 */
	public void createWebPush(String msgfrom,String msgto,String content, int msgtype,String belongtoid) throws DaoException{
		MipWebPush mwp=new MipWebPush();		//定义实现类
		Calendar createcal=Calendar.getInstance();		//定义当前时间
		// Starting with isremind false is what makes findMipWebPush return the new message, since
		// its query matches false only.
		mwp.setIsremind(false);
		mwp.setCreatetime(createcal);
		mwp.setMsgcontent(content);
		mwp.setMsgfrom(msgfrom);
		mwp.setMsgto(msgto);
		mwp.setMsgtype(msgtype);
		mwp.setMessagebelongto(belongtoid);
		this.create(mwp);
	}
	
	/**
	 * 
	 * 方法用途: 根据用户id检索未读取的通信信息mipwebpush表<br>
	 * @param userid
	 * @throws DaoException
	 */
	public List<MipWebPush> findMipWebPush(String userid) throws DaoException{
		// msgto is matched against userid, and results come newest createtime first.
		String hql="from MipWebPush where msgto =? and isremind = ? order by createtime desc";//得到hql语句
		List<MipWebPush> list=this.find(hql,new Object[]{userid,false});//执行hql语句
		return list;
	}
	
}
