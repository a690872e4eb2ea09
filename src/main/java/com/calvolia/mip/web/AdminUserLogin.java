/*
 * Handles administrator sign-in and password changes for the web console, keeping the result in
 * the HTTP session for later requests. login chooses between three kinds of account. Enterprise
 * admins are checked through the enterprise-admin service. The names admin and mipadmin are
 * checked against hashed entries in an XML file under the install directory. All other names are
 * checked through the admin-user service, and their menu is cut down to the pages their permission
 * bits allow. ChangePassword later reads the session attributes that login wrote ("user",
 * "username", "enterpriseid") to decide which of the same three stores to update. saveXml and
 * GetXml do the file I/O for the super-admin password file.
 */
package com.calvolia.mip.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseAdmin;
import com.calvolia.mip.dataaccess.vo.MipUserPrivacy;
import com.calvolia.mip.ldap.LdapException;
import com.calvolia.mip.plugin.permission.database.vo.MipAdminUser;
import com.calvolia.mip.plugin.permission.service.impl.MipAdminUserServiceImpl;
import com.calvolia.mip.service.exception.InvalidEnterpriseConfigException;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.ObjectNotFoundException;
import com.calvolia.mip.service.exception.SSOException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.service.exception.UserIsNotMIPUserException;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;
import com.calvolia.mip.service.impl.PermissionServiceImpl;
import com.calvolia.mip.ui.MipWebUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import java.util.Base64;

/**
 * Uses log, logTracer and the mipBranchServiceImpl, mipEnterpriseAdminServiceImpl and
 * mipAdminUserServiceImpl services, all inherited from PermessionBaseAction; login returns a pair
 * of {Boolean success, String message or landing page}.
 */
public class AdminUserLogin extends PermessionBaseAction
{

	/**
	 * Login
	 * 
	 * @return[0] is boolean value, true==success, false==failed [1] is String, Error message
	 */
	public Object[] login(String enterprisecode, String username, String password, String rnd,
			int type, int logintype, int logincount, HttpSession session,
			HttpServletRequest request, HttpServletResponse response)
			throws IllegalArgumentException, HttpException, InvalidUsernamePasswordException,
			DaoException, UserIsNotMIPUserException, DocumentException, IOException,
			SSOException, LdapException, InvalidEnterpriseConfigException,
			ObjectNotFoundException, UserAlreadyExistException
	{
		// Without a session nothing can be checked or stored, so the failure pair is returned
		// before the request is read at all.
		if (session == null)
		{
			return new Object[] { false, MipWebUi.mipweb_User2_59 };
		}

		// 写日志摘要
		HashMap<String, String> map = new HashMap<String, String>();
		String userip = "";

		// When a proxy set X-Forwarded-For, the whole header value is taken as it is; otherwise
		// the socket peer address is used.
		if (request.getHeader("X-Forwarded-For") == null)
		{
			userip = request.getRemoteAddr();
		}
		else
		{
			userip = request.getHeader("X-Forwarded-For");
		}
		// This map is the summary handed to logTracer when the super-admin check fails; the
		// password is replaced by a fixed mask so the plain text never reaches the trace.
		map.put(MipWebUi.mipweb_User2_60, (String) session.getAttribute("user_rnd"));
		map.put("username", username);
		map.put("password", "*******");

		// Both branches run the same check and differ only in the message returned: from the
		// second attempt on, rnd must equal the session's "user_rnd". For example, logincount 1
		// skips the check, while logincount 2 with rnd "ab" against a stored "cd" fails.
		if (Constants.OPEN_EMA_CHECK_CODE)
		{
			if (logincount > 1)
			{
				if (session.getAttribute("user_rnd") == null
						|| session.getAttribute("user_rnd").toString().equals(rnd) == false)
				{
					// 验证码无效或者未提交验证码.
					return new Object[] { false, MipWebUi.mipweb_User2_61 };
				}
			}
		}
		else
		{
			if (logincount > 1)
			{
				if (session.getAttribute("user_rnd") == null
						|| session.getAttribute("user_rnd").toString().equals(rnd) == false)
				{
					// 验证码无效或者未提交验证码.
					return new Object[] { false, MipWebUi.mipweb_User2_62 };
				}
			}
		}

		// Type 1 is checked before the username, so a type-1 request named admin still goes to the
		// enterprise-admin service. An unknown enterprise code passes a null id to that service.
		// On success, "user" and "enterpriseid" hold the same enterprise id, and ChangePassword
		// relies on that equality to recognise an enterprise admin.
		if (type == 1)
		{
			// 企业管理员: 按企业代码找到企业, 由MipEnterpriseAdminServiceImpl验证
			MipBranch enterprise = mipBranchServiceImpl.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode);
			MipEnterpriseAdmin admin = mipEnterpriseAdminServiceImpl.login(username, password,
					enterprise == null ? null : enterprise.getId());
			if (admin == null)
			{
				return new Object[] { false, MipWebUi.mipweb_User2_102 };
			}
			session.setAttribute("user", admin.getEnterpriseid());
			session.setAttribute("username", username);
			session.setAttribute("truename", username);
			session.setAttribute("enterpriseid", admin.getEnterpriseid());
			session.setAttribute("loginport", 1);
			MipSysLogServiceImpl.WriteLog(3, 1, new StringBuilder(MipWebUi.mipweb_User2_100).append(username)
					.append(MipWebUi.mipweb_User2_101).toString(), admin.getEnterpriseid());
			return new Object[] { true, "" };
		}

		// These two names never reach the database; their password digests live in secure.xml, one
		// element per name.
		if (username.equals("mipadmin") || username.equals("admin"))
		{
			// 该用户为超级管理员
			Document objXmlSecure = null;
			String secureXmlPath = "";

			// 超级密码文件路径
			secureXmlPath = ServerConfig.installdir + "/secure.xml";

			File file = new File(secureXmlPath);

			// 密码文件不存在,使用默认密码
			if (!file.exists())
			{

				String defaultPwd = "password";
				try
				{
					MessageDigest md5C = MessageDigest.getInstance("MD5");
					Base64.Encoder base64 = Base64.getEncoder();
					// The stored form is the Base64 text of the 16-byte MD5 digest of the UTF-8
					// bytes, which is always 24 characters; the submitted password goes through
					// the same steps at 224 so that the two strings can be compared.
					defaultPwd = base64.encodeToString(md5C.digest(defaultPwd.getBytes("utf-8")));
				}
				catch (NoSuchAlgorithmException e)
				{
				}
				catch (UnsupportedEncodingException e)
				{
				}

				objXmlSecure = DocumentHelper.parseText("<root><admin>" + defaultPwd
						+ "</admin><mipadmin>" + defaultPwd + "</mipadmin></root>");
				try
				{
					saveXml(objXmlSecure, secureXmlPath, "utf-8");
				}
				catch (Exception e)
				{
					log.warn("", e);
				}

			}
			else
			{
				try
				{
					// GetXml returns null instead of throwing on a read error, so an unreadable
					// file ends up in the mipweb_User2_105 failure at 324.
					objXmlSecure = GetXml(secureXmlPath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (objXmlSecure != null)
			{
				// The XPath picks the child of root named after the user, so admin and mipadmin
				// each have their own entry.
				Element element = (Element) objXmlSecure.selectSingleNode("/root/" + username);

				String currentPwd = password;
				try
				{
					MessageDigest md5C = MessageDigest.getInstance("MD5");
					Base64.Encoder base64 = Base64.getEncoder();
					currentPwd = base64.encodeToString(md5C.digest(currentPwd.getBytes("utf-8")));
				}
				catch (NoSuchAlgorithmException e)
				{
				}
				catch (UnsupportedEncodingException e)
				{
				}

				// A missing entry and a wrong digest give the same failure message. The system log
				// entry uses codes 4 and 3, unlike the 3 and 1 used for a successful login.
				if (element == null || !element.getText().equals(currentPwd))
				{
					// 用户名或密码错误

					logTracer("/default_admin.jsp", "User2.Login()", map, false, new Exception(
							MipWebUi.mipweb_User2_102));
					MipSysLogServiceImpl.WriteLog(
							4,
							3,
							new StringBuilder(MipWebUi.mipweb_User2_103).append(username).append(
									MipWebUi.mipweb_User2_104).toString(), (String) request
									.getSession().getAttribute("enterpriseid"));

					return new Object[] { false, MipWebUi.mipweb_User2_102 };
				}
				else
				{
					// This fixed user id is the marker that ChangePassword compares against to
					// send a super admin to the file-based password change.
					session.setAttribute("user", "00000000000000000000000000000000");
					session.setAttribute("username", username);
					session.setAttribute("truename", MipWebUi.mipweb_User2_98);

					// logintype 1 keeps the login details for 7*24*60*60 = 604800 seconds, seven
					// days. The else branch overwrites the same four cookies with max age 0 and
					// the same path "/", which the browser needs in order to delete them.
					if (logintype == 1)
					{
						Cookie usernamecookie = new Cookie("ctccusername", username);
						Cookie passcookie = new Cookie("ctccpassword", password);
						Cookie entercookie = new Cookie("ctccenterprisecode", enterprisecode);
						// The cookie value is logintype as text, so it is always "1" inside this
						// branch.
						Cookie typecookie = new Cookie("ctcctype", new StringBuilder(String
								.valueOf(logintype)).toString());
						passcookie.setPath("/");
						usernamecookie.setPath("/");
						entercookie.setPath("/");
						typecookie.setPath("/");

						passcookie.setMaxAge(7 * 24 * 60 * 60);
						usernamecookie.setMaxAge(7 * 24 * 60 * 60);
						entercookie.setMaxAge(7 * 24 * 60 * 60);
						typecookie.setMaxAge(7 * 24 * 60 * 60);
						response.addCookie(passcookie);
						response.addCookie(usernamecookie);
						response.addCookie(entercookie);
						response.addCookie(typecookie);
						log.info(MipWebUi.mipweb_User2_99);
					}
					else
					{
						Cookie cleanCookie1 = new Cookie("ctccusername", null);
						cleanCookie1.setMaxAge(0);
						cleanCookie1.setPath("/");
						response.addCookie(cleanCookie1);

						Cookie cleanCookie2 = new Cookie("ctccpassword", null);
						cleanCookie2.setMaxAge(0);
						cleanCookie2.setPath("/");
						response.addCookie(cleanCookie2);

						Cookie cleanCookie3 = new Cookie("ctccenterprisecode", null);
						cleanCookie3.setMaxAge(0);
						cleanCookie3.setPath("/");
						response.addCookie(cleanCookie3);

						Cookie cleanCookie4 = new Cookie("ctcctype", null);
						cleanCookie4.setMaxAge(0);
						cleanCookie4.setPath("/");
						response.addCookie(cleanCookie4);
					}

					// enterpriseid is set before WriteLog because the log call reads it back from
					// the session, and a super admin gets an empty value. loginport 2 marks this
					// login path, while the enterprise branch used 1.
					session.setAttribute("enterpriseid", "");
					session.setAttribute("loginport", 2);
					MipSysLogServiceImpl.WriteLog(
							3,
							1, new StringBuilder(
									MipWebUi.mipweb_User2_100).append(username).append(
									MipWebUi.mipweb_User2_101).toString(),
							(String) request.getSession().getAttribute("enterpriseid"));

					// The super admin gets the full ctcclogin.xml menu from the classpath,
					// unfiltered, stored as an XML string. "top" holds a minimal document with
					// only root and an empty top element.
					InputStream in = AdminUserLogin.class.getClassLoader().getResourceAsStream(
							"ctcclogin.xml");
					Document catdoc = DocumentHelper.createDocument();
					catdoc = XmlHelper.openXmlDocument(in);
					session.setAttribute("category", catdoc.asXML());
					Document doc = DocumentHelper.createDocument();
					Element topObjXmlElementRoot = doc.addElement("root");
					topObjXmlElementRoot.addElement("top");
					session.setAttribute("top", doc.asXML());
					return new Object[]
					{ true, "" };
				}

			}
			else
			{
				return new Object[]
				{ false, MipWebUi.mipweb_User2_105 };
			}
		}

		// The service is fetched by bean name from ServerConfig.beanFacotry; checkLoginNameAndPwd
		// returns null for an unknown name or a wrong password.
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipAdminUserServiceImpl");
		MipAdminUser mipAdminUser = mipAdminUserServiceImpl.checkLoginNameAndPwd(username, password);

		if (mipAdminUser == null)
		{
			return new Object[]
			{ false, "用户名或密码错误！" };
		}
		else
		{
			// "user" becomes the admin-user id while enterpriseid is set to "" below, so
			// ChangePassword routes this session to the admin-user service.
			session.setAttribute("user", mipAdminUser.getId());
			session.setAttribute("username", username);
			session.setAttribute("truename", mipAdminUser.getUsername());

			// Same cookie handling as the super-admin branch: seven days when logintype is 1,
			// otherwise deletion through max age 0 and path "/".
			if (logintype == 1)
			{
				Cookie usernamecookie = new Cookie("ctccusername", username);
				Cookie passcookie = new Cookie("ctccpassword", password);
				Cookie entercookie = new Cookie("ctccenterprisecode", enterprisecode);
				Cookie typecookie = new Cookie("ctcctype", new StringBuilder(String
						.valueOf(logintype)).toString());
				passcookie.setPath("/");
				usernamecookie.setPath("/");
				entercookie.setPath("/");
				typecookie.setPath("/");

				passcookie.setMaxAge(7 * 24 * 60 * 60);
				usernamecookie.setMaxAge(7 * 24 * 60 * 60);
				entercookie.setMaxAge(7 * 24 * 60 * 60);
				typecookie.setMaxAge(7 * 24 * 60 * 60);
				response.addCookie(passcookie);
				response.addCookie(usernamecookie);
				response.addCookie(entercookie);
				response.addCookie(typecookie);
				log.info(MipWebUi.mipweb_User2_99);
			}
			else
			{
				Cookie cleanCookie1 = new Cookie("ctccusername", null);
				cleanCookie1.setMaxAge(0);
				cleanCookie1.setPath("/");
				response.addCookie(cleanCookie1);

				Cookie cleanCookie2 = new Cookie("ctccpassword", null);
				cleanCookie2.setMaxAge(0);
				cleanCookie2.setPath("/");
				response.addCookie(cleanCookie2);

				Cookie cleanCookie3 = new Cookie("ctccenterprisecode", null);
				cleanCookie3.setMaxAge(0);
				cleanCookie3.setPath("/");
				response.addCookie(cleanCookie3);

				Cookie cleanCookie4 = new Cookie("ctcctype", null);
				cleanCookie4.setMaxAge(0);
				cleanCookie4.setPath("/");
				response.addCookie(cleanCookie4);
			}
			session.setAttribute("enterpriseid", "");
			session.setAttribute("loginport", 2);
			MipSysLogServiceImpl.WriteLog(3,
					1, new StringBuilder(
							MipWebUi.mipweb_User2_100).append(username).append(
							MipWebUi.mipweb_User2_101).toString(),
					(String) request.getSession().getAttribute("enterpriseid"));

			// For ordinary admins, the same menu is pruned to the pages this user may open before
			// it is stored in the session.
			InputStream in = AdminUserLogin.class.getClassLoader().getResourceAsStream("ctcclogin.xml");
			Document catdoc = DocumentHelper.createDocument();
			catdoc = XmlHelper.openXmlDocument(in);

			// 去掉用户没有访问权限的页面
			List<Element> elemlist = catdoc.selectNodes("//childcat");
			// A childcat survives only if a privacy record exists for this user and category and
			// bit 1 (mask 1) of its privacy is set. For example, privacy 6 (binary 110) removes
			// the page and privacy 5 (101) keeps it.
			for (Element e : elemlist)
			{
				String catid = e.attributeValue("id");
				String uid = mipAdminUser.getId();
				PermissionServiceImpl ps = ((PermissionServiceImpl) ServerConfig.beanFacotry
						.getBean("permissionServiceImpl"));

				// When several records come back, only the first one decides.
				List list = ps.findUserPrivacyByUserIDAndCategoryID(uid, catid);

				if (list != null && list.size() > 0)
				{
					MipUserPrivacy mipUserPrivacy = (MipUserPrivacy) list.get(0);
					if ((PermissionHelper.getPermissionBit(mipUserPrivacy.getPrivacy(), 1) == false))
					{
						e.getParent().remove(e);
					}
				}
				else if (list == null || list.size() == 0)
				{
					e.getParent().remove(e);
				}

			}

			// 去掉没有子页面的分类
			List<Element> catlist = catdoc.selectNodes("//category");
			for (Element e : catlist)
			{
				List childlist = e.elements();
				if (childlist == null || childlist.isEmpty())
				{
					e.getParent().remove(e);
				}
			}

			// If pruning leaves the root with no elements, the user has no reachable page, and
			// login fails even though the password was correct.
			List rootlist = catdoc.getRootElement().elements();

			if (rootlist == null || rootlist.isEmpty())
			{
				return new Object[]
				{
						false,
						"该管理员没有任何页面访问权限，请确认！"
						};
			}
			// The landing page is the url attribute of the first remaining childcat in document
			// order. Only this branch returns it as the second element; the other successful
			// branches return "".
			String loginpage = "";
			List<Element> pagelist = catdoc.selectNodes("//childcat");
			loginpage = pagelist.get(0).attributeValue("url");
			session.setAttribute("category", catdoc.asXML());
			Document doc = DocumentHelper.createDocument();
			Element topObjXmlElementRoot = doc.addElement("root");
			topObjXmlElementRoot.addElement("top");
			session.setAttribute("top", doc.asXML());
			return new Object[]
			{ true, loginpage };
		}

	}

	/**
	 * Password
	 * 
	 * @return "1" on success, otherwise the reason why the password was not changed
	 */

	public String ChangePassword(String oldpassword, String newpassword, HttpSession session)
			throws Exception
	{

		// "1" is the success value. Failures either return a message in reason or throw an
		// Exception whose message is meant for display.
		String reason = "1";

		// 检查用户状态
		if (session == null || session.getAttribute("user") == null
				|| StringUtils.isEmpty(session.getAttribute("user").toString()))
		{
			// A session with no user (or an empty one) returns a message instead of throwing.
			return MipWebUi.mipweb_User2_1;
		}

		// 写日志摘要
		HashMap<String, String> map = new HashMap<String, String>();

		// Both passwords are masked in the summary that the logTracer calls receive.
		map.put("userid", session.getAttribute("user").toString());
		map.put("oldpassword", "*******");
		map.put("newpassword", "*******");

		// 解码
		oldpassword = HttpHelper.decode(oldpassword);
		newpassword = HttpHelper.decode(newpassword);

		// 用户修改自己的密码
		// 判断是否是超级管理员
		if (session.getAttribute("user").equals("00000000000000000000000000000000"))
		{
			// 该用户为超级管理员
			Document objXmlSecure = null;
			// The file used here depends on Constants.LOGIN_TYPE_ENABLE: secure.xml when it is
			// false and supersecure.xml when it is true, whereas login always reads secure.xml.
			String secureXmlPath = "";
			// 超级密码文件路径
			if (Constants.LOGIN_TYPE_ENABLE == false)
			{
				secureXmlPath = ServerConfig.installdir + "/secure.xml";
			}
			else
			{
				secureXmlPath = ServerConfig.installdir + "/supersecure.xml";
			}

			// If the file is missing, a default document with dheaven and mipadmin entries holding
			// the default digest is created and saved. Errors are only printed, so a null document
			// is caught at 557.
			File file = new File(secureXmlPath);

			// 密码文件不存在,使用默认密码
			if (!file.exists())
			{

				String defaultPwd = "password";
				try
				{
					MessageDigest md5C = MessageDigest.getInstance("MD5");
					Base64.Encoder base64 = Base64.getEncoder();
					defaultPwd = base64.encodeToString(md5C.digest(defaultPwd.getBytes("utf-8")));
				}
				catch (NoSuchAlgorithmException e)
				{
				}
				catch (UnsupportedEncodingException e)
				{
				}
				try
				{
					objXmlSecure = DocumentHelper.parseText("<root><dheaven>" + defaultPwd
							+ "</dheaven><mipadmin>" + defaultPwd + "</mipadmin></root>");
				}
				catch (DocumentException e1)
				{
					e1.printStackTrace();
				}
				try
				{
					saveXml(objXmlSecure, secureXmlPath, "utf-8");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				try
				{
					objXmlSecure = GetXml(secureXmlPath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// A file that is missing and could not be parsed, or a file that could not be read,
			// stops the change with an exception.
			if (objXmlSecure == null)
			{
				throw new Exception(MipWebUi.mipweb_User2_9);
			}
			// The entry is chosen by the "username" that login stored, so a super admin can only
			// change their own entry.
			Element element = (Element) objXmlSecure
					.selectSingleNode("/root/" + session.getAttribute("username"));

			// The old password is hashed the same way as the stored value (Base64 of MD5) before
			// the two are compared.
			String currentPwd = oldpassword;
			try
			{
				MessageDigest md5C = MessageDigest.getInstance("MD5");
				Base64.Encoder base64 = Base64.getEncoder();
				currentPwd = base64.encodeToString(md5C.digest(currentPwd.getBytes("utf-8")));
			}
			catch (NoSuchAlgorithmException e)
			{
			}
			catch (UnsupportedEncodingException e)
			{
			}

			// 验证旧密码输入是否正确
			if (element == null || !element.getText().equals(currentPwd))
			{
				// 密码未更新
				reason = MipWebUi.mipweb_User2_4;
				// reason is set, but it is never returned, because the method throws right after
				// writing the log entry.
				MipSysLogServiceImpl.WriteLog(1,
						1, new StringBuilder(
								MipWebUi.mipweb_User2_6).append(session.getAttribute("username"))
								.append(MipWebUi.mipweb_User2_7).toString(),
						(String) session.getAttribute("enterpriseid"));

				throw new Exception(MipWebUi.mipweb_User2_8);
			}
			else
			{

				// 更新

				// 计算密码
				try
				{
					// The new password is stored in the same digest form, so that the hashing at
					// 224 matches it on the next login.
					MessageDigest md5C = MessageDigest.getInstance("MD5");
					Base64.Encoder base64 = Base64.getEncoder();
					newpassword = base64.encodeToString(md5C.digest(newpassword.getBytes("utf-8")));
				}
				catch (NoSuchAlgorithmException e)
				{
				}
				catch (UnsupportedEncodingException e)
				{
				}

				// Only this user's element changes, but saveXml rewrites the whole file, and its
				// IOException propagates to the caller.
				element.setText(newpassword);

				saveXml(objXmlSecure, secureXmlPath, "utf-8");
				MipSysLogServiceImpl.WriteLog(
						1,
						1, new StringBuilder(
								MipWebUi.mipweb_User2_2).append(session.getAttribute("username"))
								.append(MipWebUi.mipweb_User2_3).toString(),
						(String) session.getAttribute("enterpriseid"));
			}
			reason = "1";
		}
		else
		{
			// An enterprise admin is recognised by "user" equalling "enterpriseid", which only the
			// type-1 login sets up. The old password is checked by calling the service's login
			// with it; a null result means it was wrong.
			if (session.getAttribute("user").equals(session.getAttribute("enterpriseid")))
			{

				try
				{
					MipEnterpriseAdmin user = mipEnterpriseAdminServiceImpl.login(session
							.getAttribute("username").toString(), oldpassword, session
							.getAttribute("enterpriseid").toString());

					if (user == null)
					{
						MipSysLogServiceImpl.WriteLog(1,
								1, new StringBuilder(
										MipWebUi.mipweb_User2_10).append(session.getAttribute(
										"username")).append(MipWebUi.mipweb_User2_11).toString(),
								(String) session.getAttribute("enterpriseid"));
						throw new Exception(MipWebUi.mipweb_User2_12);
					}
					// The enterprise id is copied from the session onto the admin object before
					// the update is saved.
					user.setEnterpriseid(session.getAttribute("enterpriseid").toString());
					user.setPassword(newpassword);
					mipEnterpriseAdminServiceImpl.updateMipEnterpriseAdmin(user);

				}
				catch (IllegalArgumentException e)
				{
					// IllegalArgumentException is logged and rethrown as it is, while DaoException
					// is replaced by an Exception carrying mipweb_User2_15.
					MipSysLogServiceImpl.WriteLog(1,
							1, new StringBuilder(
									MipWebUi.mipweb_User2_10).append(session.getAttribute(
									"username")).append(MipWebUi.mipweb_User2_13).append(
									e.getMessage()).toString(), (String) session
									.getAttribute("enterpriseid"));
					throw e;
				}
				catch (DaoException e)
				{
					MipSysLogServiceImpl.WriteLog(1,
							1, new StringBuilder(
									MipWebUi.mipweb_User2_10).append(session.getAttribute(
									"username")).append(MipWebUi.mipweb_User2_14).toString(),
							(String) session.getAttribute("enterpriseid"));
					throw new Exception(MipWebUi.mipweb_User2_15);
				}
			}
			else
			{
				try
				{
					// The lookup uses the bean from beanFacotry, while the reset at 685 goes
					// through the inherited mipAdminUserServiceImpl field. A user that is not
					// found throws from inside this try, and that exception is not caught by the
					// IllegalArgumentException handler at 750.
					MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry
							.getBean("mipAdminUserServiceImpl");
					MipAdminUser user = mipAdminUserServiceImpl.getMipAdminUserById(session
							.getAttribute("user").toString());
					if (user == null)
					{
						logTracer("/user/changepassword.jsp", "User.ChangePassword()", map, false,
								new Exception(MipWebUi.mipweb_User2_30));
						throw new Exception(MipWebUi.mipweb_User2_31);
					}
					else
					{
						try
						{
							// The old and new passwords are passed as they are, so checking the
							// old password is left to resetPassword.
							this.mipAdminUserServiceImpl.resetPassword(user.getId(), oldpassword,
									newpassword);
							if (session.getAttribute("user").equals(
									"00000000000000000000000000000000"))
							{

								// 添加日志
								MipSysLogServiceImpl.WriteLog(
										1,
										1, new StringBuilder(
												MipWebUi.mipweb_User2_16).append(
												session.getAttribute("username")).append(
												MipWebUi.mipweb_User2_17).toString(),
										(String) session.getAttribute("enterpriseid"));
							}
							else
							{
								MipSysLogServiceImpl.WriteLog(
										1,
										1, new StringBuilder(
												MipWebUi.mipweb_User2_18).append(
												session.getAttribute("username")).append(
												MipWebUi.mipweb_User2_19).toString(),
										(String) session.getAttribute("enterpriseid"));
							}
						}
						catch (IllegalArgumentException e)
						{

							// Only IllegalArgumentException turns into a thrown Exception here.
							// The DaoException and generic handlers below just set reason, so the
							// caller receives their message as the return value instead of "1".
							MipSysLogServiceImpl.WriteLog(1,
									1, new StringBuilder(
											MipWebUi.mipweb_User2_20).append(
											session.getAttribute("username")).append(
											MipWebUi.mipweb_User2_21).toString(),
									(String) session.getAttribute("enterpriseid"));
							reason = MipWebUi.mipweb_User2_22;
							logTracer("/user/changepassword.jsp", "User.ChangePassword()", map,
									false, e);
							throw new Exception(MipWebUi.mipweb_User2_23);
						}
						catch (DaoException e)
						{
							// This log call passes no enterprise id, unlike the other WriteLog
							// calls in this method.
							MipSysLogServiceImpl.WriteLog(2,
									1, new StringBuilder(
											MipWebUi.mipweb_User2_24).append(
											session.getAttribute("username")).append(
											MipWebUi.mipweb_User2_25).toString());
							reason = MipWebUi.mipweb_User2_26;
							logTracer("/user/changepassword.jsp", "User.ChangePassword()", map,
									false, e);
						}
						catch (Exception e)
						{
							MipSysLogServiceImpl.WriteLog(1,
									1, new StringBuilder(
											MipWebUi.mipweb_User2_27).append(
											session.getAttribute("username")).append(
											MipWebUi.mipweb_User2_28).toString(),
									(String) session.getAttribute("enterpriseid"));
							logTracer("/user/changepassword.jsp", "User.ChangePassword()", map,
									false, e);
							reason = MipWebUi.mipweb_User2_29;
						}
					}
				}
				catch (IllegalArgumentException e1)
				{
					// This catches only IllegalArgumentException thrown outside the inner try, for
					// example by the bean lookup or getMipAdminUserById.
					log.debug("~~~~~~~~~~~~~~~~~");
					e1.printStackTrace();
					throw new Exception(MipWebUi.mipweb_User2_32);
				}
			}
		}
		// This is "1" unless the DaoException or generic-exception handlers above replaced it with
		// a message.
		return reason;
	}

	/**
	 * 保存XML
	 * 
	 * @param document
	 *            输入要写到文件的document对象
	 * @param fileName
	 *            加路径的文件名
	 * @param encoding
	 *            编码方式 "utf-8" or "gb2312"
	 * @return 成功返回1
	 * @throws IOException
	 */
	public int saveXml(Document document, String fileName, String encoding) throws IOException
	{
		// Writes the document pretty-printed with a tab indent, in the given encoding.
		// FileOutputStream truncates any existing file, write errors propagate as IOException, and
		// 1 is returned only after a completed write.
		int returnValue = 0;
		XMLWriter output = null;
		// 设置格式为缩进方式
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setIndent("	");
		// 设置编码为传入的编码
		format.setEncoding(encoding);
		// new 一个文件输出流
		output = new XMLWriter(new FileOutputStream(new File(fileName)), format);
		output.write(document);
		output.close();
		returnValue = 1;
		return returnValue;
	}

	/**
	 * 从文件中读一个xml文档
	 * 
	 * @param filename
	 *            文件全名（路径+文件名）
	 * @return 返回读到的document对象，如果操作失败，返回null
	 */
	public static Document GetXml(String filename) throws Exception
	{
		// Although the method declares Exception, any read or parse error is printed and swallowed
		// and null is returned, so callers must check for null, as login does at 215 and
		// ChangePassword does at 557.
		Document objXml = null;
		SAXReader xmlReader = new SAXReader();
		try
		{
			objXml = xmlReader.read(new File(filename));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return objXml;
	}
}
