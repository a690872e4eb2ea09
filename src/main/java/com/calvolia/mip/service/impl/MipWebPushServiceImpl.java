/*
 * Wraps MipWebPushManager to create web push messages, group one user's messages by type for
 * reminders, page a recipient's inbox, and mark or delete messages. findMipWebPush and
 * remindMessage read the same manager query, so a caller can show the grouped reminders and then
 * mark those same messages as reminded. Every marking change sets isremind and merges the entity
 * back through the manager.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.service.BaseService;
import com.calvolia.mip.dataaccess.datamanager.MipWebPushManager;
import com.calvolia.mip.dataaccess.vo.MipWebPush;
import com.calvolia.mip.dataaccess.vo.MipWebPushUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

/**
 * 用于处理Web 消息表
 * 
 */
@Service
public class MipWebPushServiceImpl extends BaseService {

	/**
	 * Injected through the setter below; every method dereferences it, so it must be set before
	 * use.
	 */
	private MipWebPushManager mipWebPushManager;

	/**
	 * 创建消息 通过内网信息共享为用户推送信息
	 * 
	 * @param msgfrom
	 *            发送人
	 * @param msgto
	 *            接受人
	 * @param content
	 *            信息内容
	 * @param msgtype
	 *            消息类型
	 * @param belongtoid
	 *            所属企业ID
	 */
	public void createWebPush(String msgfrom, String msgto, String content, int msgtype, String belongtoid) throws DaoException {
		mipWebPushManager.createWebPush(msgfrom, msgto, content, msgtype, belongtoid);
	}

	/**
	 * 
	 * 提醒信息
	 * 
	 * @param userid
	 * @return
	 */
	public MipWebPushUtil findMipWebPush(String userid) throws DaoException {
		List<MipWebPush> list = mipWebPushManager.findMipWebPush(userid);
		int oacount = 0;
		int calendarcount = 0;
		int smscount = 0;
		int mmscount = 0;
		List<MipWebPush> oalist = new ArrayList<MipWebPush>();
		List<MipWebPush> calendarlist = new ArrayList<MipWebPush>();
		List<MipWebPush> smslist = new ArrayList<MipWebPush>();
		List<MipWebPush> mmslist = new ArrayList<MipWebPush>();
		// The four checks are independent ifs; a message whose msgtype matches none of the
		// constants is left out of every list, and each count always equals its list's size.
		for (MipWebPush m : list) {
			if (m.getMsgtype() == MipWebPush.MSG_TYPE_OA) {
				oacount++;
				oalist.add(m);
			}
			if (m.getMsgtype() == MipWebPush.MSG_TYPE_Calendar) {
				calendarcount++;
				calendarlist.add(m);
			}
			if (m.getMsgtype() == MipWebPush.MSG_TYPE_SMS) {
				smscount++;
				smslist.add(m);
			}
			if (m.getMsgtype() == MipWebPush.MSG_TYPE_MMS) {
				mmscount++;
				mmslist.add(m);
			}
		}
		MipWebPushUtil mwpu = new MipWebPushUtil();
		mwpu.setOacount(oacount);
		mwpu.setOalist(oalist);

		mwpu.setCalendarcount(calendarcount);
		mwpu.setCalendarlist(calendarlist);

		mwpu.setSmscount(smscount);
		mwpu.setSmslist(smslist);

		mwpu.setMmscount(mmscount);
		mwpu.setMmslist(mmslist);

		return mwpu;
	}

	/**
	 * Marks every message that findMipWebPush(userid) returns as reminded, with one merge per row;
	 * remindtime is left unchanged.
	 */
	public void remindMessage(String userid) throws DaoException {
		List<MipWebPush> list = mipWebPushManager.findMipWebPush(userid);
		for (MipWebPush m : list) {
			m.setIsremind(true);
			mipWebPushManager.merge(m);
		}

	}

	public HqlPage findMymessage(String userid, int pageid) {
		// The page size is fixed at 10 and results come newest first; pageid is passed straight to
		// pagedQuery.
		return this.mipWebPushManager.pagedQuery("from MipWebPush where msgto =? order by createtime desc", new Object[] { userid }, new Type[] { Hibernate.STRING }, pageid, 10);
	}

	public void delMsg(String ids) throws DaoException {
		// ids is a comma-separated list of primary keys; keys with no matching row are skipped,
		// and a null ids throws NullPointerException.
		String[] delids = ids.split(",");
		for (String i : delids) {
			MipWebPush mwp = mipWebPushManager.getByPk(i);
			if(mwp != null)
				mipWebPushManager.delete(mwp);
		}
	}

	/**
	 * 点击清除  就设置已读 不提醒
	 * 
	 * @param msgtype
	 */
	public void clearMessage(int msgtype) {
		try {
			// Selects every message of this msgtype regardless of recipient and stamps each one
			// with the current time as remindtime.
			List<MipWebPush> list = mipWebPushManager.find("from MipWebPush where msgtype = ?", Integer.valueOf(msgtype));
			if (list != null && !list.isEmpty()) {
				for (MipWebPush m : list) {
					Calendar cal = Calendar.getInstance();
					m.setIsremind(true);
					m.setRemindtime(cal);
					mipWebPushManager.merge(m);
				}
			}
		} catch (DaoException e) {
			// A DaoException is logged at debug level and swallowed, so callers never see a
			// failure from this method.
			log.debug("no messages to clear....... ");
		}
	}

	/**
	 * 点击清除  就设置已读 不提醒
	 * @param ids
	 * @throws DaoException
	 */
	public void clearMsg(String ids) throws DaoException {
		String[] delids = ids.split(",");
		for (String i : delids) {
			MipWebPush mwp = mipWebPushManager.getByPk(i);
			if(mwp !=null){
				// Unlike clearMessage, this does not set remindtime; only the isremind flag
				// changes.
				mwp.setIsremind(true);
				mipWebPushManager.merge(mwp);
			}
		}

	}

	public MipWebPushManager getMipWebPushManager() {
		return mipWebPushManager;
	}

	public void setMipWebPushManager(MipWebPushManager mipWebPushManager) {
		this.mipWebPushManager = mipWebPushManager;
	}

}
