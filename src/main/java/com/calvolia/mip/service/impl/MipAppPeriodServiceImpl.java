/*
 * Checks a login against credentials kept in the map-data table and tracks each app's expiry date.
 * checkLoginForPeriod returns normally on success and throws IllegalArgumentException on every
 * failure, including wrapped data-access and encoding errors. checkIsExpired reads an app's stored
 * period, and the first time it sees an app it creates a record whose period is a default number
 * of days ahead.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipAppPeriod;
import com.calvolia.mip.dataaccess.vo.MipMapData;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.DHDateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

public class MipAppPeriodServiceImpl extends BaseService {
	public static final Logger log = Logger.getLogger(MipAppPeriodServiceImpl.class);

	public void checkLoginForPeriod(String username, String password) {
		Calendar cal = Calendar.getInstance();
		// today, formatted as yyyyMMdd, is the suffix added to the stored password before
		// comparison.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(cal.getTime());

		String usernameEnc = "";
		String passwordEnc = "";
		String periodUsername = "";
		String periodPassword = "";
		if (StringUtils.isEmpty(username)) {
			log.debug(MipUi.get("miplib_MipPeriodServiceImpl_1"));
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPeriodServiceImpl_1"));
		}
		if (StringUtils.isEmpty(password)) {
			log.debug(MipUi.get("miplib_MipPeriodServiceImpl_2"));
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPeriodServiceImpl_2"));
		}
		// Passwords shorter than eight characters are rejected with the same message as a wrong
		// password, since the last eight characters are split off below.
		if (password.length() < 8) {
			log.debug(MipUi.get("miplib_MipPeriodServiceImpl_4"));
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPeriodServiceImpl_4"));
		}

		try {
			MessageDigest md5C = MessageDigest.getInstance("MD5");
			Base64.Encoder base64 = Base64.getEncoder();

			// 加密。
			passwordEnc = password.substring(0, password.length() - 8);
			usernameEnc = base64.encodeToString(md5C.digest(username
					.getBytes("utf-8")));
			// The same MessageDigest is reused; digest resets it after each call, so the username
			// and password hashes are independent.
			passwordEnc = base64.encodeToString(md5C.digest(passwordEnc
					.getBytes("utf-8")));
			passwordEnc = passwordEnc
					+ password.substring(password.length() - 8);

			MipMapData mapDataUsername = mipMapDataManager
					.selectValueByMapkeyForPeriod("periodUsername", "1");
			MipMapData mapDataPassword = mipMapDataManager
					.selectValueByMapkeyForPeriod("periodPassword", "2");

			if (mapDataUsername == null) {
				log.debug(MipUi.get("miplib_MipPeriodServiceImpl_5"));
				throw new IllegalArgumentException(
						MipUi.get("miplib_MipPeriodServiceImpl_5"));
			}
			periodUsername = mapDataUsername.getValue();
			if (mapDataPassword == null) {
				log.debug(MipUi.get("miplib_MipPeriodServiceImpl_6"));
				throw new IllegalArgumentException(
						MipUi.get("miplib_MipPeriodServiceImpl_6"));
			}
			periodPassword = mapDataPassword.getValue();
			// The stored password is extended with today's date, so the login only matches when
			// the password's last eight characters equal today in yyyyMMdd form.
			periodPassword = periodPassword + today;
		} catch (DaoException e) {
			log.debug(e.getMessage());
			throw new IllegalArgumentException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			log.debug(e.getMessage());
			throw new IllegalArgumentException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			log.debug(e.getMessage());
			throw new IllegalArgumentException(e.getMessage());
		}

		if (!(usernameEnc.equals(periodUsername))) {
			log.debug(MipUi.get("miplib_MipPeriodServiceImpl_3"));
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPeriodServiceImpl_3"));
		}
		if (!(passwordEnc.equals(periodPassword))) {
			log.debug(MipUi.get("miplib_MipPeriodServiceImpl_4"));
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPeriodServiceImpl_4"));
		}
	}

	
	public void mergeMipAppPeriod(MipAppPeriod mipAppPeriod) throws DaoException{
		mipAppPeriodManager.mergeMipAppPeriod(mipAppPeriod);
	}
	
	public MipAppPeriod findMipAppPeriodByAppid(String appid) throws DaoException{
		return mipAppPeriodManager.findMipAppPeriodByAppid(appid);
	}
	
	/**
	 * 检测应用是否过期
	 * @param appid	应用id
	 * @return		false:没过期，true:已过期
	 * @throws DaoException
	 */
	public boolean checkIsExpired(String appid) throws DaoException{
		boolean b = false;
		// With multi-enterprise mode off, nothing ever expires and no record is read or created.
		if(!ServerConfig.EnableMutiEnterprise){
			return b;
		}
		MipAppPeriod mipAppPeriod = mipAppPeriodManager.findMipAppPeriodByAppid(appid);
		if (mipAppPeriod != null) {
			try {
				// 期限以Base64编码保存
				String period = mipAppPeriod.getPeriod();
				Base64.Decoder base64Dec = Base64.getMimeDecoder();
				// The stored period is Base64 text, decoded with the MIME decoder into a
				// yyyy-MM-dd date string.
				byte[] periodB = base64Dec.decode(period);
				String periodD = new String(periodB, "utf-8");

				Date today = DHDateUtil.getNow();
				long n = DHDateUtil.diffDays(DHDateUtil.parse(periodD,
						"yyyy-MM-dd"), today);
				// The app counts as expired when diffDays returns zero or less. An IOException is
				// printed and leaves the result false.
				if (n <= 0) {
					b = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 新增初始数据。
			mipAppPeriod = new MipAppPeriod();
			mipAppPeriod.setAppid(appid);

			// 默认期限从配置读取。
			int defPeriod = Integer.valueOf(mipMapDataManager.selectDefautPeriodByKey("defPeriod").getValue());
			
			String period = DHDateUtil.getDateTime(DHDateUtil
					.addDays(defPeriod), "yyyy-MM-dd");

			mipAppPeriod.setPeriod(period);
			mipAppPeriodManager.mergeMipAppPeriod(mipAppPeriod);
		}
		return b;
	}
}
