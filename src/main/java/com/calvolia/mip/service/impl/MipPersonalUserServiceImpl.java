/*
 * Stores, validates, searches and deletes a user's personal contacts, and renders them as dom4j
 * XML for the client. Writes go through mipPersonalUserManager after field checks and a
 * duplicate-mobile check. The read paths turn contacts into "item" elements, grouped by personal
 * group or as a flat search result. Each contact also gets "self" child elements, which pair up to
 * five custom field labels, read from an XStream-serialized UserExtend, with the contact's own
 * values c1 to c5. Group and extension lookups use other services fetched by name from
 * ServerConfig.beanFacotry on every call.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipPersonalGroup;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;
import com.calvolia.mip.dataaccess.vo.MipPersonalUserExtend;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.UserExtend;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * 个人联系人数据服务实现
 */
public class MipPersonalUserServiceImpl extends BaseService {
	/**
	 * One shared deserializer, used to turn each stored user-extension XML string into a
	 * UserExtend; the static block configures it before any method can run.
	 */
	private static XStream xstream = new XStream();

	static {
		// Starts from a deny-all type policy and then opens up only null, primitives, UserExtend
		// and String, so the stored XML can only yield those types.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { UserExtend.class, String.class });
	}

	/**
	 * 
	 * <根据组ID、用户ID获取联系人记录列表>
	 * 
	 * @param groupid
	 *            組ID
	 * @param userid
	 *            用户ID
	 * @return 联系人记录列表
	 * @throws DaoException
	 *             数据库异常
	 */
	public List<MipPersonalUser> findUserListByGroupidandUserid(String groupid,
			String userid) throws DaoException {
		return mipPersonalUserManager.findUserListByGroupidandUserid(groupid,
				userid);
	}

	/**
	 * 
	 * <添加用户信息>
	 * 
	 * @param mpu
	 *            联系人
	 * @throws DaoException
	 *             数据库异常
	 */
	public void createPersonalUser(MipPersonalUser mpu) throws DaoException {
		// The email checks run only when an email is given: it must pass StringHelper.isEmail and
		// be at most 50 characters, and a blank email skips both checks.
		if (StringUtils.isNotBlank(mpu.getEmail())) {
			if (!StringHelper.isEmail(mpu.getEmail())) {
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_1")
						+ mpu.getTruename()
						+ MipUi.get("miplib_MipPersonalUserServiceImpl_2")));
			}
			if (mpu.getEmail().length() > 50) {
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_1")
						+ mpu.getTruename()
						+ MipUi.get("miplib_MipPersonalUserServiceImpl_3")));
			}
		}
		if (StringUtils.isNotBlank(mpu.getCity())) {
			if (mpu.getCity().length() > 50) {
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_1")
						+ mpu.getTruename()
						+ MipUi.get("miplib_MipPersonalUserServiceImpl_4")));
			}
		}
		// A mobile number must be unique among the contacts of the same owner (userid); excluding
		// the record's own id keeps it from clashing with itself.
		if (mpu.getMobile() != null && !mpu.getMobile().equals("")) {
			List list = mipPersonalUserManager
					.find(
							"from MipPersonalUser where mobile = ? and id != ? and userid = ?",
							new String[] { mpu.getMobile(), mpu.getId() == null ? "" : mpu.getId(),
									mpu.getUserid() });
			if (list != null && !list.isEmpty()) {
				MipPersonalUser m = (MipPersonalUser) list.get(0);
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_1")
						+ mpu.getTruename()
						+ MipUi.get("miplib_MipPersonalUserServiceImpl_5")
						+ m.getTruename()
						+ MipUi.get("miplib_MipPersonalUserServiceImpl_6")));
			}
		}

		// Both timestamps are set only here on create; modUserById does not touch them.
		mpu.setCreatetime(Calendar.getInstance());
		mpu.setModifytime(Calendar.getInstance());

		mipPersonalUserManager.create(mpu);

		// Fetched by bean name at call time rather than injected; a wrong name or type fails here,
		// after the contact has already been created.
		MipGroupContactServiceImpl mipGroupContactServiceImpl = (MipGroupContactServiceImpl) ServerConfig.beanFacotry
				.getBean("mipGroupContactServiceImpl");
		List list = mipPersonalUserManager.find(
				"from MipPersonalUser where mobile = ? ",
				new String[] { mpu.getMobile() });
		MipPersonalUser mippu = (list != null && !list.isEmpty()) ? (MipPersonalUser) list
				.get(0) : null;
		// Links the new contact to its group through the group-contact service. It runs after
		// create, so the id passed is whatever create left on mpu.
		mipGroupContactServiceImpl.addContact(mpu.getGroupid(), mpu.getId(),
				mpu.getUserid());
	}

	/**
	 * 
	 * <添加联系人信息>
	 * 
	 * @param mpu
	 *            联系人
	 * @throws DaoException
	 *             数据库异常
	 */
	public void insertPersonalUser(MipPersonalUser mpu) throws DaoException {
		// Here uniqueness is per group rather than per owner, and there is no id exclusion. Unlike
		// createPersonalUser, this path sets no timestamps, runs no field checks and creates no
		// group-contact link.
		if (mpu.getMobile() != null && !mpu.getMobile().equals("")) {
			List list = mipPersonalUserManager
					.find(
							"from MipPersonalUser where mobile = ?  and groupid = ? ",
							new String[] { mpu.getMobile(), mpu.getGroupid() });
			if (list != null && !list.isEmpty()) {
				MipPersonalUser m = (MipPersonalUser) list.get(0);
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_7")
						+ m.getTruename()
						+ MipUi.get("miplib_MipPersonalUserServiceImpl_8")));
			}
		}
		mipPersonalUserManager.create(mpu);
	}

	/**
	 * 
	 * <根据用户ID获取联系人信息>
	 * 
	 * @param id
	 *            联系人ID
	 * @return 联系人信息
	 */
	public MipPersonalUser findUserById(String id) {
		// An unknown id is reported as an IllegalArgumentException rather than returned as null.
		MipPersonalUser mip = (MipPersonalUser) mipPersonalUserManager
				.getByPk(id);
		if (null == mip) {
			throw new IllegalArgumentException(MipUi
					.get("miplib_MipPersonalUserServiceImpl_9"));
		}
		return mip;
	}

	/**
	 * 
	 * <修改联系人信息>
	 * 
	 * @param mpu
	 *            联系人
	 * @throws DaoException
	 *             数据库异常
	 */
	public void modUserById(MipPersonalUser mpu) throws DaoException {
		// The update rules are stricter than createPersonalUser's: the name is required and at
		// most 10 characters, the mobile must pass isMobile, the city is capped at 30, and email
		// is checked even when empty.
		if (StringUtils.isEmpty(mpu.getTruename())) {
			throw (new IllegalArgumentException(MipUi
					.get("miplib_MipPersonalUserServiceImpl_10")));
		}
		if (mpu.getTruename().length() > 10) {
			throw (new IllegalArgumentException(MipUi
					.get("miplib_MipPersonalUserServiceImpl_11")));
		}
		if (!StringHelper.isMobile(mpu.getMobile())) {
			throw (new IllegalArgumentException(MipUi
					.get("miplib_MipPersonalUserServiceImpl_14")));
		}
		if (!StringUtils.isEmpty(mpu.getCity())) {
			if (mpu.getCity().length() > 30) {
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_15")));
			}
		}

		if (!StringHelper.isEmail(mpu.getEmail())) {
			throw (new IllegalArgumentException(MipUi
					.get("miplib_MipPersonalUserServiceImpl_16")));
		}

		// Same owner-scoped duplicate-mobile check as on create, but the existing id is bound
		// directly.
		if (mpu.getMobile() != null && !mpu.getMobile().equals("")) {
			List list = mipPersonalUserManager
					.find(
							"from MipPersonalUser where mobile=? and id!=? and userid = ?",
							new String[] { mpu.getMobile(), mpu.getId(),
									mpu.getUserid() });
			if (list != null && !list.isEmpty()) {
				MipPersonalUser m = (MipPersonalUser) list.get(0);
				throw (new IllegalArgumentException(
						MipUi.get("miplib_MipPersonalUserServiceImpl_17")
								+ m.getTruename()
								+ MipUi
										.get("miplib_MipPersonalUserServiceImpl_18")));
			}
		}

		// merge rather than update, so a detached or freshly built instance carrying an existing
		// id can be written back.
		mipPersonalUserManager.merge(mpu);

	}

	/**
	 * 
	 * <获得联系人信息>
	 * 
	 * @param userid
	 *            用户ID
	 * @return 联系人列表
	 * @throws DaoException
	 *             数据库异常
	 */
	public List<MipPersonalUser> findUserListByUserid(String userid)
			throws DaoException {
		return mipPersonalUserManager.findUserListByUserid(userid);
	}

	/**
	 * 
	 * <删除联系人信息>
	 * 
	 * @param userids
	 *            联系人ID,以逗号分隔
	 * @throws DaoException
	 *             数据库异常
	 */
	public void delUserByid(String userids) throws DaoException {
		// Each id is looked up and deleted in turn. With "a,b,c" where b does not exist, a's
		// delete has already been issued when the exception stops the loop, and c is never
		// reached.
		String[] users = userids.split(",");
		for (int i = 0; i < users.length; i++) {
			MipPersonalUser mpu = (MipPersonalUser) mipPersonalUserManager
					.getByPk(users[i]);
			if (null == mpu) {
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_19")));
			}
			mipPersonalUserManager.delete(mpu);
		}
	}

	/**
	 * 
	 * <根据组ID、用户ID、页数获取联系人信息列表>
	 * 
	 * @param groupid
	 *            组ID
	 * @param userid
	 *            用户ID
	 * @param pageid
	 *            pageid
	 * @return 联系人信息列表
	 * @throws DaoException
	 *             数据库异常
	 */
	public HqlPage findUserListByGroupidandUseridandPageid(String groupid,
			String userid, int pageid) throws DaoException {
		return mipPersonalUserManager.findUserListByGroupidandUseridandPageid(
				groupid, userid, pageid);
	}

	/**
	 * 按传值获取用户信息
	 * 
	 * @param userid
	 *            用户ID
	 * @param searchType
	 *            搜索字段(0:联系人姓名,其他:手机号)
	 * @param searchoption
	 *            搜索关键字
	 * @param pageid
	 *            页数
	 * @return 用户信息
	 * @throws DaoException
	 *             数据库异常
	 */
	public HqlPage searchUserListByGroupidandUseridandPageid(String userid,
			String searchType, String searchoption, int pageid)
			throws DaoException {
		// "0" selects a name search; any other value, including "1", searches by mobile. Both are
		// substring matches, so keyword "138" binds "%138%". Results come 10 to a page.
		if (searchType.equals("0")) {
			// The HQL targets MipPersonalUser even though the query runs through
			// mipSysuserManager.pagedQuery.
			return mipSysuserManager.pagedQuery(
					"from MipPersonalUser where userid =? and truename like ?",
					new Object[] { userid, "%" + searchoption + "%" },
					new Type[] { Hibernate.STRING, Hibernate.STRING }, pageid,
					10);

		} else {
			return mipSysuserManager.pagedQuery(
					"from MipPersonalUser where userid =? and mobile like ?",
					new Object[] { userid, "%" + searchoption + "%" },
					new Type[] { Hibernate.STRING, Hibernate.STRING }, pageid,
					10);
		}
	}

	/**
	 * 
	 * <获取所有联系人信息>
	 * 
	 * @param userid
	 *            用户ID
	 * @return 按分组排列的联系人文档
	 */
	public Document findAllPersonalUser(String userid) {
		// Builds a tree: a captioned root "item", one child "item" per personal group holding that
		// group's contacts, and then contacts with no group directly under the root.
		MipPersonalGroupServiceImpl mipPersonalGroupServiceImpl = (MipPersonalGroupServiceImpl) ServerConfig.beanFacotry
				.getBean("mipPersonalGroupServiceImpl");
		MipPersonalUserExtendServiceImpl mipPersonalUserExtendServiceImpl = (MipPersonalUserExtendServiceImpl) ServerConfig.beanFacotry
				.getBean("mipPersonalUserExtendServiceImpl");
		Document document = DocumentHelper.createDocument();
		Element rootElem = document.addElement("item");
		rootElem.addAttribute("caption", MipUi
				.get("miplib_MipPersonalUserServiceImpl_20"));

		try {
			List<MipPersonalGroup> grouplist = mipPersonalGroupServiceImpl
					.getAllGroupList(userid);

			for (MipPersonalGroup g : grouplist) {
				Element itemElem = rootElem.addElement("item");
				itemElem.addAttribute("caption", g.getGroupname());

				List<MipPersonalUser> userlist = findUserListByGroupidandUserid(
						g.getId(), userid);

				if (null != userlist) {
					for (MipPersonalUser u : userlist) {
						Element contactElem = itemElem.addElement("item");
						contactElem.addAttribute("name", u.getTruename());
						contactElem.addAttribute("mobilephone", u.getMobile());
						contactElem.addAttribute("homephone", u.getHometel());
						contactElem
								.addAttribute("workphone", u.getCompanytel());
						contactElem.addAttribute("mail", u.getEmail());
						contactElem.addAttribute("city", u.getCity());
						contactElem.addAttribute("comment", u.getComment());
						contactElem.addAttribute("href",
								"?action=contactloadmodoutuser&userid="
										+ u.getId());

						// The extension record is looked up by the owner's userid, not by the
						// contact, so every contact gets the same set of labels; it is fetched
						// again on every loop pass.
						MipPersonalUserExtend mpue = mipPersonalUserExtendServiceImpl
								.getUserExtendByEnterpriseid(userid);
						if (null != mpue) {
							// Each non-empty label c1 to c5 in the owner's UserExtend produces a
							// "self" element named by the label, with the contact's matching field
							// as its value. Empty labels are skipped, so a contact can get
							// anywhere from zero to five of them.
							UserExtend ue = (UserExtend) xstream
									.fromXML(mpue.getUserextend());
							if (!StringUtils.isEmpty(ue.getC1())) {
								Element selfElem = contactElem
										.addElement("self");
								selfElem.addAttribute("name", ue.getC1());
								selfElem.addAttribute("value", u.getC1());
							}
							if (!StringUtils.isEmpty(ue.getC2())) {
								Element selfElem = contactElem
										.addElement("self");
								selfElem.addAttribute("name", ue.getC2());
								selfElem.addAttribute("value", u.getC2());
							}
							if (!StringUtils.isEmpty(ue.getC3())) {
								Element selfElem = contactElem
										.addElement("self");
								selfElem.addAttribute("name", ue.getC3());
								selfElem.addAttribute("value", u.getC3());
							}
							if (!StringUtils.isEmpty(ue.getC4())) {
								Element selfElem = contactElem
										.addElement("self");
								selfElem.addAttribute("name", ue.getC4());
								selfElem.addAttribute("value", u.getC4());
							}
							if (!StringUtils.isEmpty(ue.getC5())) {
								Element selfElem = contactElem
										.addElement("self");
								selfElem.addAttribute("name", ue.getC5());
								selfElem.addAttribute("value", u.getC5());
							}
						}
					}
				}
			}

			// Contacts stored with groupid "" are the ungrouped ones; they are added directly
			// under the root after all groups.
			List<MipPersonalUser> userlist = findUserListByGroupidandUserid("",
					userid);

			if (null != userlist) {
				for (MipPersonalUser u : userlist) {
					Element contactElem = rootElem.addElement("item");
					contactElem.addAttribute("name", u.getTruename());
					contactElem.addAttribute("mobilephone", u.getMobile());
					contactElem.addAttribute("homephone", u.getHometel());
					contactElem.addAttribute("workphone", u.getCompanytel());
					contactElem.addAttribute("mail", u.getEmail());
					contactElem.addAttribute("city", u.getCity());
					contactElem.addAttribute("comment", u.getComment());
					contactElem.addAttribute("href",
							"?action=contactloadmodoutuser&userid=" + u.getId());

					MipPersonalUserExtend mpue = mipPersonalUserExtendServiceImpl
							.getUserExtendByEnterpriseid(userid);
					if (null != mpue) {
						UserExtend ue = (UserExtend) xstream.fromXML(mpue
								.getUserextend());
						if (!StringUtils.isEmpty(ue.getC1())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC1());
							selfElem.addAttribute("value", u.getC1());
						}
						if (!StringUtils.isEmpty(ue.getC2())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC2());
							selfElem.addAttribute("value", u.getC2());
						}
						if (!StringUtils.isEmpty(ue.getC3())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC3());
							selfElem.addAttribute("value", u.getC3());
						}
						if (!StringUtils.isEmpty(ue.getC4())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC4());
							selfElem.addAttribute("value", u.getC4());
						}
						if (!StringUtils.isEmpty(ue.getC5())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC5());
							selfElem.addAttribute("value", u.getC5());
						}
					}
				}
			}
		} catch (DaoException e) {
			log.warn("", e);
		}
		log.debug(document.asXML());
		return document;
	}

	/**
	 * 
	 * <按号码或姓名查询联系人>
	 * 
	 * @param searchstyle
	 *            搜索字段(mobile:号码查询，其他代表姓名查询)
	 * @param keyword
	 *            关键字
	 * @param user
	 *            系统用户
	 * @return 联系人列表表单
	 * @throws DaoException
	 *             数据库异常
	 */
	@SuppressWarnings("unchecked")
	public MSCFormMsg findPersonalUserByOption(String searchstyle,
			String keyword, MipSysuser user) throws DaoException,
			IllegalArgumentException {
		MipPersonalGroupServiceImpl mipPersonalGroupServiceImpl = (MipPersonalGroupServiceImpl) ServerConfig.beanFacotry
				.getBean("mipPersonalGroupServiceImpl");
		MipPersonalUserExtendServiceImpl mipPersonalUserExtendServiceImpl = (MipPersonalUserExtendServiceImpl) ServerConfig.beanFacotry
				.getBean("mipPersonalUserExtendServiceImpl");

		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle(MipWebMoreUi.mipadd_MipPersonalUserServiceImpl_1);
		form
				.setStatusbar_caption(MipWebMoreUi.mipadd_MipPersonalUserServiceImpl_1);
		// The result goes into a "list" form: the body holds one "item" per matching contact, with
		// the same attributes and "self" extension elements as findAllPersonalUser, but captioned
		// by name.
		Element bodyElem = DocumentHelper.createElement("body");
		List<MipPersonalUser> userlist = null;

		// Only the exact value "mobile" searches the number; anything else searches the name.
		// Either way it is a substring match limited to the current user's contacts.
		if (searchstyle.equals("mobile")) {
			userlist = mipPersonalUserManager
					.find(
							"from MipPersonalUser where mobile like ? and userid = ?",
							new Object[] { "%" + keyword + "%", user.getId() });
		} else {
			userlist = mipPersonalUserManager
					.find(
							"from MipPersonalUser where truename like ? and userid = ?",
							new Object[] { "%" + keyword + "%", user.getId() });
		}
		if (userlist != null && !userlist.isEmpty()) {
			// More than 20 matches is rejected with an exception instead of being truncated, so a
			// caller must narrow the keyword. Exactly 20 still succeeds.
			if (userlist.size() > 20) {
				throw (new IllegalArgumentException(MipUi
						.get("miplib_MipPersonalUserServiceImpl_22")));
			}

			if (null != userlist) {
				for (MipPersonalUser u : userlist) {
					Element contactElem = bodyElem.addElement("item");
					contactElem.addAttribute("caption", u.getTruename());
					contactElem.addAttribute("mobilephone", u.getMobile());
					contactElem.addAttribute("homephone", u.getHometel());
					contactElem.addAttribute("workphone", u.getCompanytel());
					contactElem.addAttribute("mail", u.getEmail());
					contactElem.addAttribute("city", u.getCity());
					contactElem.addAttribute("comment", u.getComment());
					contactElem.addAttribute("href",
							"?action=contactloadmodoutuser&userid=" + u.getId());

					MipPersonalUserExtend mpue = mipPersonalUserExtendServiceImpl
							.getUserExtendByEnterpriseid(user.getId());
					if (null != mpue) {
						UserExtend ue = (UserExtend) xstream.fromXML(mpue
								.getUserextend());
						if (!StringUtils.isEmpty(ue.getC1())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC1());
							selfElem.addAttribute("value", u.getC1());
						}
						if (!StringUtils.isEmpty(ue.getC2())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC2());
							selfElem.addAttribute("value", u.getC2());
						}
						if (!StringUtils.isEmpty(ue.getC3())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC3());
							selfElem.addAttribute("value", u.getC3());
						}
						if (!StringUtils.isEmpty(ue.getC4())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC4());
							selfElem.addAttribute("value", u.getC4());
						}
						if (!StringUtils.isEmpty(ue.getC5())) {
							Element selfElem = contactElem.addElement("self");
							selfElem.addAttribute("name", ue.getC5());
							selfElem.addAttribute("value", u.getC5());
						}
					}
				}
			}

			form.setBody(bodyElem);
			return form;
		} else {
			// An empty or null result is reported as an exception, not as an empty form, so
			// callers handle "nothing found" through the exception.
			throw (new IllegalArgumentException(MipUi
					.get("miplib_MipPersonalUserServiceImpl_21")));
		}

	}
}
