/*
 * Keeps the link between platform users (MipSysuser) and their accounts in client applications
 * (MipUserOfApp rows), and stores app passwords AES-encrypted and Base64-encoded. Every key used
 * here is the first 16 characters of an enterprise id. saveMipUserOfApp and updateMipUserOfApp
 * encrypt on write, and findUserAppInfo decrypts on read. Most queries first resolve the given
 * appid to a MipClientApp, then match rows whose appid column holds that app's id, appid or serial
 * number. checkMUOA and saveUserAppInfo combine both tables to register or verify a user when an
 * app login or account binding arrives.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipClientAppManager;
import com.calvolia.mip.dataaccess.datamanager.MipSysuserManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserOfAppManager;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.dataaccess.vo.UserAppInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.ui.MipUi;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

/**
 * 功能描述：其他 第三方系统账号
 */
@Service
public class MipUserOfAppServiceImpl
{

	/**
	 * The three managers are set through the public setters, and all are required: most methods
	 * dereference mipClientAppManager and mipUserOfAppManager without checks.
	 */
	private MipUserOfAppManager mipUserOfAppManager;

	private MipSysuserManager mipSysuserManager;

	private MipClientAppManager mipClientAppManager;

	public MipSysuserManager getMipSysuserManager()
	{
		return mipSysuserManager;
	}

	public void setMipSysuserManager(MipSysuserManager mipSysuserManager)
	{
		this.mipSysuserManager = mipSysuserManager;
	}

	public void saveMipUserOfApp(MipUserOfApp muoa) throws DaoException
	{
		// The key comes from the client app's enterprise id, not from the row. So muoa.getAppid()
		// must name an existing app, and its enterprise id needs at least 16 characters, or
		// substring throws StringIndexOutOfBoundsException.
		MipClientApp mca = mipClientAppManager.findMipClientAppByAppid(muoa.getAppid());

		String enterpriseid = mca.getEnterpriseid();
		String scretKey = enterpriseid.substring(0, 16);
		// A null password is stored as an empty string rather than encrypted, so this path never
		// writes a null password.
		if (muoa.getApppassword() != null)
		{
			// Callers pass the plain password, and the caller's own object is changed in place to
			// hold Base64(AES(password)).
			String password = base64(scretKey, muoa.getApppassword());
			muoa.setApppassword(password);
		} else
		{
			muoa.setApppassword("");
		}
		mipUserOfAppManager.create(muoa);
	}

	public MipUserOfApp findMipUserOfApp(String id)
	{
		return this.mipUserOfAppManager.getByPk(id);
	}

	public void delMipUserOfApp(MipUserOfApp muoa) throws DaoException
	{
		mipUserOfAppManager.delete(muoa);
	}

	public void updateMipUserOfApp(MipUserOfApp muoa) throws DaoException
	{
		MipClientApp mca = mipClientAppManager.findMipClientAppByAppid(muoa.getAppid());

		// Encryption happens only when both the password and the app username are set; otherwise
		// the password field is written unchanged.
		if (muoa.getApppassword() != null && muoa.getAppusername() != null)
		{

			String enterpriseid = mca.getEnterpriseid();
			String scretKey = enterpriseid.substring(0, 16);
			String password = base64(scretKey, muoa.getApppassword());
			muoa.setApppassword(password);
		}
		mipUserOfAppManager.update(muoa);
	}

	public List<MipUserOfApp> findMipUserOfAppByUseridAndAppid(String userid, String appid) throws DaoException
	{
		// Returns null rather than an empty list, both for an unknown user and when no row
		// matches.
		MipSysuser user = mipSysuserManager.getByPk(userid);
		if (user == null)
		{
			return null;
		}
		MipClientApp app = mipClientAppManager.findMipClientAppByAppid(appid);
		// Rows may store the app under any of its three identifiers, so all three are tried; the
		// app must exist, since a null app is dereferenced here.
		List<MipUserOfApp> list = mipUserOfAppManager.find(
				"from MipUserOfApp user where (appid = ? or appid = ? or appid = ?) and  appid !=null  and userid = ?",
				new String[] { app.getId(), app.getAppid(), app.getSerialnumber(), userid });
		if (list == null || list.size() == 0)
		{
			return null;
		}
		return list;
	}

	public UserAppInfo findUserAppInfo(String userid, String appid) throws DaoException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, java.io.IOException
	{
		UserAppInfo uai = new UserAppInfo();
		String apptrueid = "";
		// The app is fetched through the service bean from the shared bean factory, so a missing
		// app gives a DaoException with a localized message.
		MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
		MipClientApp mipClientApp = mipClientAppServiceImpl.getMipClientAppByAppid(appid);
		if (mipClientApp == null)
		{
			throw new DaoException(MipUi.get("miplib_MipUserOfAppServiceImpl_1"));
		}
		String enterpriseid = mipClientApp.getEnterpriseid();
		// Example: an enterprise id of 32 characters yields its first 16 characters as the AES
		// key; shorter ids make substring throw.
		String secretKey = enterpriseid.substring(0, 16);
		apptrueid = mipClientApp.getId();

		MipClientApp app = mipClientAppManager.findMipClientAppByAppid(appid);
		List<MipUserOfApp> list = mipUserOfAppManager.find(
				"from MipUserOfApp user where (appid = ? or appid = ? or appid = ?) and  appid !=null  and userid = ?",
				new String[] { app.getId(), app.getAppid(), app.getSerialnumber(), userid });
		// Only the first matching row is used; with no match the returned UserAppInfo has all its
		// fields unset.
		if (list != null && list.size() != 0)
		{
			MipUserOfApp muoa = list.get(0);
			uai.setAppid(appid);
			// Reverses the write path: Base64-decode, AES-decrypt with the same key, then trim the
			// decoded text.
			byte[] decpasswd = AESCrypto.decrypt(secretKey.getBytes(), Base64Helper.base64Decode(muoa.getApppassword()));
			uai.setApppassword(new String(decpasswd).trim());
			uai.setAppusername(muoa.getAppusername());
			uai.setUserid(userid);
			uai.setUsername(muoa.getUsername());
		}

		return uai;
	}

	public void saveUserAppInfo(UserAppInfo uaf) throws DaoException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException
	{
		// saveMipUserOfApp is called on the instance held by the bean factory rather than on this.
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipUserOfAppServiceImpl mipUserOfAppServiceImpl = (MipUserOfAppServiceImpl) ServerConfig.beanFacotry.getBean("mipUserOfAppServiceImpl");
		String appid = uaf.getAppid();
		String appusername = uaf.getAppusername();
		String apppassword = uaf.getApppassword();
		String telphone = uaf.getTelphone();
		String enterpriseid = uaf.getEnterpriseid();
		// The platform user's password uses a key from uaf's enterprise id, while saveMipUserOfApp
		// later derives the account key from the app's enterprise id.
		String secretKey = enterpriseid.substring(0, 16);
		byte[] encpassword = AESCrypto.encrypt(secretKey.getBytes(), apppassword.getBytes());
		List<MipSysuser> list = mipSysuserServiceImpl.findMipSysuserListByUsernameAndEnterpriseid(appusername, enterpriseid);
		MipSysuser user = null;

		// An existing user with this name in the enterprise gets the new encrypted password and,
		// when given, the phone; otherwise a new user is created with the same values.
		if (list != null && list.size() != 0)
		{
			user = (MipSysuser) list.get(0);

			user.setPassword(Base64Helper.base64Encode(encpassword));
			if (telphone != null && !StringUtils.isEmpty(telphone))
			{
				user.setMobile(telphone);
			}
			mipSysuserServiceImpl.modUser(user);
		} else
		{
			user = new MipSysuser();

			user.setUsername(appusername);
			user.setEnterpriseid(enterpriseid);
			user.setPassword(Base64Helper.base64Encode(encpassword));
			if (telphone != null && !StringUtils.isEmpty(telphone))
			{
				user.setMobile(telphone);
			}

			mipSysuserServiceImpl.createUser(user);

		}

		// The app password goes in plain and saveMipUserOfApp encrypts it; user.getId() is read
		// after modUser or createUser to link the row.
		MipUserOfApp mipUserOfApp = new MipUserOfApp();

		mipUserOfApp.setApppassword(apppassword);
		mipUserOfApp.setAppusername(appusername);
		mipUserOfApp.setUserid(user.getId());
		mipUserOfApp.setUsername(appusername);
		mipUserOfApp.setAppid(appid);
		mipUserOfAppServiceImpl.saveMipUserOfApp(mipUserOfApp);
	}

	public void setMipUserOfAppManager(MipUserOfAppManager mipUserOfAppManager)
	{
		this.mipUserOfAppManager = mipUserOfAppManager;
	}

	/**
	 * Parameters come in the order userid then appid, despite the method name; returns the first
	 * match or null.
	 */
	public MipUserOfApp findMipUserOfAppByAppidAndUserid(String userid, String appid) throws DaoException
	{

		MipClientApp app = mipClientAppManager.findMipClientAppByAppid(appid);
		List<MipUserOfApp> list = mipUserOfAppManager.find(
				"from MipUserOfApp  where userid = ? and (appid = ? or appid = ? or appid = ?) " + "and  appid !=null", new String[] { userid, app.getId(), app.getAppid(),
						app.getSerialnumber() });
		if (list == null || list.size() == 0)
		{
			return null;
		} else
		{
			return list.get(0);
		}
	}

	public List<MipUserOfApp> findMipUserOfAppByAppid(String appid) throws DaoException
	{

		MipClientApp app = mipClientAppManager.findMipClientAppByAppid(appid);
		List<MipUserOfApp> list = mipUserOfAppManager.find("from MipUserOfApp where (appid = ? or appid = ? or appid = ?) " + "and  appid !=null", new String[] {
				app.getId(), app.getAppid(), app.getSerialnumber() });
		return list;
	}

	/**
	 * A row counts as bound when its app username is non-null.
	 */
	public List<MipUserOfApp> findBindMipUserOfAppByAppid(String appid) throws DaoException
	{

		MipClientApp app = mipClientAppManager.findMipClientAppByAppid(appid);
		List<MipUserOfApp> list = mipUserOfAppManager.find("from MipUserOfApp where (appid = ? or appid = ? or appid = ?) "
				+ "and  appid !=null and appusername!=null", new String[] { app.getId(), app.getAppid(), app.getSerialnumber() });
		return list;
	}

	public List<MipUserOfApp> findBindMipUserOfAppByAppidByCurrentServer(String appid, String server) throws DaoException
	{

		MipClientApp app = mipClientAppManager.findMipClientAppByAppid(appid);
		// With a server name, only rows whose user's lastlogin equals that server are kept; a null
		// or empty server falls back to all bound rows of the app.
		if (StringUtils.isNotEmpty(server))
		{
			List<MipUserOfApp> list = mipUserOfAppManager
					.find(
							"from MipUserOfApp as MipUserOfApp where (MipUserOfApp.appid = ? or MipUserOfApp.appid = ? or MipUserOfApp.appid = ?) "
									+ "and  MipUserOfApp.appid !=null and MipUserOfApp.appusername!=null and MipUserOfApp.userid in (select MipSysuser.id from MipSysuser as MipSysuser where lastlogin = ?)",
							new String[] { app.getId(), app.getAppid(), app.getSerialnumber(), server });
			return list;
		}
		List<MipUserOfApp> list = mipUserOfAppManager.find("from MipUserOfApp where (appid = ? or appid = ? or appid = ?) "
				+ "and  appid !=null and appusername!=null", new String[] { app.getId(), app.getAppid(), app.getSerialnumber() });
		return list;
	}

	public List<MipUserOfApp> findMipUserOfAppByUserid(String userid) throws DaoException
	{

		// Matches on userid alone, across all apps.
		return mipUserOfAppManager.find("from MipUserOfApp where userid = ?", new String[] { userid });
	}

	/**
	 * Handles an app login by the app's bsaddusertype. "1" finds or creates the user and its app
	 * account, "2" only accepts an existing account with a matching password, and any other value
	 * returns null. passwdupdate decides whether apppwd is encrypted before use, and DAO failures
	 * become IllegalArgumentException.
	 */
	public MipSysuser checkMUOA(MipClientApp mca, String appUserName, String apppwd, boolean passwdupdate)
	{
		String enterpriseid = mca.getEnterpriseid();
		if (mca.getBsaddusertype().equals("1"))
		{
			try
			{
				// This lookup matches only the app's appid column, not its id or serial number.
				MipUserOfApp muoa = findMUOAByAppidUnamePwd(mca.getAppid(), appUserName);
				String newword = apppwd;
				if (passwdupdate)
				{
					// newword becomes the platform user's password. The account row below still
					// receives the raw apppwd, which saveMipUserOfApp or updateMipUserOfApp
					// encrypts.
					String scretKey = enterpriseid.substring(0, 16);

					newword = base64(scretKey, apppwd);

				}
				if (muoa == null)
				{
					// 第三方账号表里没有该账号记录，添加登录
					MipSysuser user = new MipSysuser();
					user.setUsername(appUserName);// username
					user.setPassword(newword);// 密码
					// New users are enabled CLIENT contacts whose branch and enterprise are both
					// the app's enterprise; all their time fields start at now.
					user.setEnable(true);
					user.setIscontact(1);// 1：是(默认为0，否，1，是)
					user.setIsmipuser(true);
					user.setTruename(appUserName);
					user.setBranchid(enterpriseid);
					user.setEnterpriseid(enterpriseid);
					user.setIswork(true);
					user.setUsertype("CLIENT");
					Calendar now = Calendar.getInstance();
					user.setCreatetime(now);
					user.setLastactivitytime(now);
					user.setCreatetime(now);
					user.setModifytime(now);
					user.setErrortime(now);
					mipSysuserManager.create(user);
					// 新增第三方账号表记录
					muoa = new MipUserOfApp();
					muoa.setAppid(mca.getAppid());
					muoa.setAppusername(appUserName);
					muoa.setApppassword(apppwd);
					// user.getId() is read after create, which links the new account to the new
					// user.
					muoa.setUserid(user.getId());
					muoa.setUsername(appUserName);
					saveMipUserOfApp(muoa);
					return user;
				} else
				{
					// The raw password is set here, and updateMipUserOfApp encrypts it only if the
					// stored row has an app username.
					muoa.setApppassword(apppwd);
					updateMipUserOfApp(muoa);
					return mipSysuserManager.getByPk(muoa.getUserid());
				}
			} catch (DaoException e)
			{
				e.printStackTrace();
				throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_2"));
			}
		} else if (mca.getBsaddusertype().equals("2"))
		{
			String newword = apppwd;
			if (passwdupdate)
			{
				String scretKey = enterpriseid.substring(0, 16);

				newword = base64(scretKey, apppwd);

			}
			try
			{
				// With passwdupdate, the encrypted form is compared, as saveMipUserOfApp stores
				// it; without it, apppwd must already be in the stored form.
				MipUserOfApp muoa = findMUOAByAppidUnamePwd(mca.getAppid(), appUserName, newword);
				if (muoa == null)
				{
					throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_3"));
				} else
				{
					return mipSysuserManager.getByPk(muoa.getUserid());
				}
			} catch (DaoException e)
			{
				e.printStackTrace();
				throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_4"));
			}
		} else
		{
			return null;
		}
	}

	public MipUserOfApp findMUOAByAppidUnamePwd(String appid, String appuname) throws DaoException
	{
		// Returns the first row for this appid and app username, or null.
		List<MipUserOfApp> list = mipUserOfAppManager.find("from MipUserOfApp where appid =? and appusername = ?", new Object[] { appid, appuname });
		if (list != null && !list.isEmpty())
		{
			return list.get(0);
		} else
		{
			return null;
		}
	}

	/**
	 * Updates an existing account or builds a new one, and in both cases passes it to
	 * saveMipUserOfApp, which encrypts the password and hands the row to the manager's create.
	 */
	public void syncMipUserOfApp(MipClientApp mipClientApp, MipSysuser user, String username, String password, String scretKey) throws DaoException
	{
		String newword = "";
		newword = password;

		MipUserOfApp muoa = findMUOAByAppidUnamePwd(mipClientApp.getAppid(), username);
		if (muoa != null)
		{
			muoa.setApppassword(newword);
			muoa.setUserid(user.getId());
			muoa.setUsername(username);
		} else
		{
			muoa = new MipUserOfApp();
			muoa.setAppid(mipClientApp.getAppid());
			muoa.setAppusername(username);
			muoa.setApppassword(newword);
			muoa.setUserid(user.getId());
			muoa.setUsername(username);

		}
		saveMipUserOfApp(muoa);
	}

	public MipUserOfApp findMUOAByAppidUnamePwd(String appid, String appuname, String apppwd) throws DaoException
	{
		// apppassword is compared exactly as stored, so callers must pass the encrypted Base64
		// form.
		List<MipUserOfApp> list = mipUserOfAppManager.find("from MipUserOfApp where appid =? and appusername = ? and apppassword =?", new Object[] { appid, appuname,
				apppwd });
		if (list != null && !list.isEmpty())
		{
			return list.get(0);
		} else
		{
			return null;
		}
	}

	public HqlPage findMipUserOfAppByAppid(String appid, int pageid, int pageno) throws DaoException
	{

		MipClientApp mca = mipClientAppManager.findMipClientAppByAppid(appid);
		// Uses the same three-identifier match as the list version, with each parameter typed as a
		// string; pageid and pageno go to pagedQuery unchanged.
		HqlPage page = mipUserOfAppManager.pagedQuery("from MipUserOfApp where (appid = ? or appid = ? or appid = ?) " + "and  appid !=null",
				new Object[] { mca.getId(), mca.getAppid(), mca.getSerialnumber() },
				new Type[] { Hibernate.STRING, Hibernate.STRING, Hibernate.STRING }, pageid, pageno);
		return page;
	}

	public List<MipUserOfApp> getAllMipUserOfApp() throws DaoException
	{
		return mipUserOfAppManager.loadAll();
	}

	public List<MipUserOfApp> getAllBindMipUserOfApp() throws DaoException
	{
		return mipUserOfAppManager.find("from MipUserOfApp where  appusername!=null");
	}

	public List<MipUserOfApp> getAllBindMipUserOfAppByCurrentServer(String server) throws DaoException
	{
		// Applies the same server filter as findBindMipUserOfAppByAppidByCurrentServer, but across
		// all apps.
		if (StringUtils.isNotEmpty(server))
		{
			List<MipUserOfApp> list = mipUserOfAppManager.find(
					"from MipUserOfApp as MipUserOfApp where MipUserOfApp.appusername!=null and MipUserOfApp.userid in (select MipSysuser.id from MipSysuser as MipSysuser where MipSysuser.lastlogin = ?)",
					server);
			return list;
		}
		return mipUserOfAppManager.find("from MipUserOfApp where appusername!=null");
	}

	public void setMipClientAppManager(MipClientAppManager mipClientAppManager)
	{
		this.mipClientAppManager = mipClientAppManager;
	}

	/**
	 * AES-encrypts with the key's bytes, then Base64-encodes, with getBytes using the platform
	 * default charset. Every checked crypto exception is printed and rethrown as
	 * IllegalArgumentException with one localized message.
	 */
	private String base64(String scretKey, String apppwd)
	{
		String newword;
		try
		{
			newword = Base64Helper.base64Encode(AESCrypto.encrypt(scretKey.getBytes(), apppwd.getBytes()));

		} catch (InvalidKeyException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_4"));
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_4"));
		} catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_4"));
		} catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_4"));
		} catch (BadPaddingException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(MipUi.get("miplib_MipUserOfAppServiceImpl_4"));
		}
		return newword;
	}
}
