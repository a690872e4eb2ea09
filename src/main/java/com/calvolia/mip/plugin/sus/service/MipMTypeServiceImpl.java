/*
 * Decides whether a client needs an update by matching its device description against model
 * entries in an XML file under the install directory's sus folder. Both public methods take the
 * same path. They strip apostrophes, split the pipe-delimited device string and read the XML on
 * each call. They query oldmodels (which also matches the client's mscver), then fall back to
 * models, and compare the entry's dappvers and dmscver with the client's versions. A matched entry
 * with differing versions yields a comma-separated reply; a missing file, unread document, no
 * match or equal versions yields "".
 */
package com.calvolia.mip.plugin.sus.service;

import com.calvolia.framework.service.BaseService;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.springframework.stereotype.Service;

@Service
public class MipMTypeServiceImpl extends BaseService {

	/**
	 * Removes apostrophes so a client value cannot break out of an XPath string literal.
	 */
	private static String stripQuotes(String value) {
		if (value == null) {
			return null;
		}
		// Null passes through so later isEmpty checks still see it; e.g. O'Neil becomes ONeil,
		// which then only matches an attribute stored without the apostrophe.
		return value.replace("'", "");
	}

	/**
	 * Checks that the file lies inside the given base folder.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// Appending the separator stops a sibling such as sus-old from passing the prefix test
			// for sus; canonical paths resolve .. and links before the test.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 *  判定升级
	 * 
	 * @param mscver  短版本号
	 * @param appid   应用id
	 * @param appver  应用程序版本
	 * @param phonemodel 手机型号 
	 * @param module  升级类型 
	 * @param screensize 分辨率
	 */
	public String judgmentPromotion(String mscver, String appid, String appver, String phonemodel, String module, String screensize) throws FileNotFoundException, DocumentException {
		
		log.info("判断升级开始...............");
		String mmscver = "";
		String aapver = "";
		String aappid = "";
		// Missing versions become "" so the later equals() against the XML values never meets
		// null; only appid is stripped because the versions are compared, not queried.
		if (!StringUtils.isEmpty(mscver)) {
			mmscver = mscver;
		}
		if (!StringUtils.isEmpty(appver)) {
			aapver = appver;
		}
		if (!StringUtils.isEmpty(appid)) {
			aappid = stripQuotes(appid);
		}

		String pc = "";
		String pcver = "";
		String midp = "";
		String cldc = "";
		String manufacturer = "";
		String model = "";
		// Set true when the match comes from oldmodels and sent back as the last reply field.
		boolean old = false;
		if (!StringUtils.isEmpty(phonemodel)) {
			// Fields are pc|pcver|midp|cldc|manufacturer|model; e.g. X1|2|2.0|1.1|maker|X1-a fills
			// all six, while X1 alone sets only pc.
			String phonemodels[] = stripQuotes(phonemodel).split("\\|");
			if (phonemodels == null) {
				return "";
			}
			if (phonemodels.length == 1) {
				pc = phonemodels[0];
			} else if (phonemodels.length == 2) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
			} else if (phonemodels.length == 3) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
			} else if (phonemodels.length == 4) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
			} else if (phonemodels.length == 5) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
				manufacturer = phonemodels[4];
			} else if (phonemodels.length == 6) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
				manufacturer = phonemodels[4];
				model = phonemodels[5];
			} else {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
				manufacturer = phonemodels[4];
				model = phonemodels[5];
			}
		}

		// update.xml is read again on every call, so edits to it apply to the next request.
		String downUrl = ServerConfig.installdir + "/" + "sus/";
		if (StringUtils.isEmpty(downUrl)) {
			return "";
		}
		File file = new File(downUrl, "update.xml");
		
		if (!file.exists() || !file.isFile()) {
			log.info(downUrl + "update.xml" + "文件不存在或者不是文件");
			return "";
		}
		Document document = null;
		Element elem = null;
		try {
			// A read error or null document gives "", the same as a missing file.
			document = FileUtils.readXmlFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		if (document == null) {
			return "";
		}

		String mscfilename = "";
		String dmscver = "";
		String nw = "";
		String nl = "";
		String newscreensize = "";

		// e.g. 240*320 gives newscreensize 320*240, so an entry written in either order matches.
		String screen = stripQuotes(screensize);
		String querymscver = stripQuotes(mscver);
		if (!StringUtils.isEmpty(screen)) {
			String dm[] = screen.split("\\*");
			nl = dm[0];
			nw = dm[1];
			newscreensize = nw + "*" + nl;
		}

		// model is only set with six or more fields; without pcver, midp, cldc and model the query
		// matches just pc, appid, mscver and screen.
		if (!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)) {
			elem = (Element) document.selectSingleNode("//oldmodels//model[@pc = '" + pc + "'and @pcver = '" + pcver + "' and @midp = '" + midp + "'and @cldc = '" + cldc + "' and @manufacturer ='" + manufacturer
					+ "' and @appid = '" + aappid + "' and @mscver='" + querymscver + "' and @mod = '" + model + "' and (@screensize = '" + newscreensize + "' or @screensize = '" + screen + "')]");
			old = true;
		} else {
			elem = (Element) document.selectSingleNode("//oldmodels//model[@pc = '" + pc + "' and @appid = '" + aappid + "' and @mscver='" + querymscver + "' and (@screensize = '" + newscreensize + "' or @screensize = '"
					+ screen + "')]");
			old = true;
		}

		// The models fallback drops the mscver condition, and old becomes false.
		if (elem == null) {
			if (!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)) {
				elem = (Element) document.selectSingleNode("//models//model[@pc = '" + pc + "'and @pcver = '" + pcver + "' and @midp = '" + midp + "'and @cldc = '" + cldc + "' and @manufacturer ='" + manufacturer
						+ "' and @appid = '" + aappid + "' and @mod = '" + model + "' and (@screensize = '" + newscreensize + "' or @screensize = '" + screen + "')]");
				old = false;
			} else {
				elem = (Element) document.selectSingleNode("//models//model[@pc = '" + pc + "' and @appid = '" + aappid + "' and (@screensize = '" + newscreensize + "' or @screensize = '" + screen + "')]");
				old = false;
			}
		}
		if (elem != null) {
			mscfilename = elem.attributeValue("filename");
			dmscver = elem.attribute("dmscver").getValue();
		} else {
			log.debug("------------------->不存在对应的节点,请联系管理员!");
			return "";
		}

		// hmscver and happver are always sent as 0.
		String hmscver = "0";
		String happver = "0";
		String ynupdata = "1";
		String rmod = "";
		String ynsus = elem.attributeValue("ynsus");
		String da = "";
		String dm = "";
		String dappver = (elem.attribute("dappvers").getValue());
		if (!StringUtils.isEmpty(dmscver)) {
			dm = dmscver;
		}
		if (!StringUtils.isEmpty(dappver)) {
			da = dappver;
		}

		// No reply when both the app version equals dappvers and mscver equals dmscver; any
		// mismatch produces one, with the flag 0 for ynsus "true" and 1 otherwise.
		if (aapver.equals(da) && mmscver.equals(dm)) {
			rmod = "";
		} else {
			if (ynsus.equals("true")) {
				ynupdata = "0";
				rmod = "sus";
			} else {
				ynupdata = "1";
				rmod = "sus";
			}
		}

		if (!StringUtils.isEmpty(rmod)) {
			// e.g. an oldmodels match with ynsus "true" and file app.jar gives 0,0,app.jar,0,true.
			rmod = hmscver + "," + happver + "," + mscfilename + "," + ynupdata + "," + old;
		}
		log.debug(rmod);
		return rmod;

	}
	
	

	/**
	 * 没有进行登陆验证的判定升级
	 */
	public String judgmentPromotionFornologin(String mscver, String appid, String appver, String phonemodel, String module, String screensize, String domain) throws DocumentException {
		// Same lookup and comparison as judgmentPromotion, but the XML file is chosen by domain
		// and the reply has no old field.
		log.info("判断升级开始...............");
		String mmscver = "";
		String aapver = "";
		String aappid = "";
		if (!StringUtils.isEmpty(mscver)) {
			mmscver = mscver;
		}
		if (!StringUtils.isEmpty(appver)) {
			aapver = appver;
		}
		if (!StringUtils.isEmpty(appid)) {
			aappid = stripQuotes(appid);
		}

		String pc = "";
		String pcver = "";
		String midp = "";
		String cldc = "";
		String manufacturer = "";
		String model = "";
		if (!StringUtils.isEmpty(phonemodel)) {
			
			String phonemodels[] = stripQuotes(phonemodel).split("\\|");
			
			if (phonemodels == null) {
				return "";
			}
			if (phonemodels.length == 1) {
				pc = phonemodels[0];
			} else if (phonemodels.length == 2) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
			} else if (phonemodels.length == 3) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
			} else if (phonemodels.length == 4) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
			} else if (phonemodels.length == 5) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
				manufacturer = phonemodels[4];
			} else if (phonemodels.length == 6) {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
				manufacturer = phonemodels[4];
				model = phonemodels[5];
			} else {
				pc = phonemodels[0];
				pcver = phonemodels[1];
				midp = phonemodels[2];
				cldc = phonemodels[3];
				manufacturer = phonemodels[4];
				model = phonemodels[5];
			}
		}
		String downUrl = ServerConfig.installdir + "/" + "sus/";
		if (StringUtils.isEmpty(downUrl))
			return "";
		// e.g. domain Acme reads acme.xml in the sus folder.
		File file = new File(downUrl, domain.toLowerCase() + ".xml");
		// A domain such as ../x resolves outside the sus folder; such files are refused with "".
		if (!isInsideFolder(new File(downUrl), file)) {
			return "";
		}
		
		if (!file.exists() || !file.isFile()) {
			log.info(downUrl + domain.toLowerCase() + ".xml" + "文件不存在或者不是文件");
			return "";
		}
		Document document = null;
		Element elem = null;
		try {
			document = FileUtils.readXmlFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		if (document == null) {
			return "";
		}

		String mscfilename = "";
		String dver = "";
		String dm = "";
		String nw = "";
		String nl = "";
		String newscreensize = "";
		String screen = stripQuotes(screensize);
		String querymscver = stripQuotes(mscver);
		if (!StringUtils.isEmpty(screen)) {
			String dd[] = screen.split("\\*");
			nl = dd[0];
			nw = dd[1];
			newscreensize = nw + "*" + nl;
		}

		// Two stages again: oldmodels with the client's mscver first, then models without it.
		if (!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)) {
			elem = (Element) document.selectSingleNode("//oldmodels//model[@pc = '" + pc + "'and @pcver = '" + pcver + "' and @midp = '" + midp + "'and @cldc = '" + cldc + "' and @manufacturer ='" + manufacturer
					+ "' and @appid = '" + aappid + "' and @mscver='" + querymscver + "' and @mod = '" + model + "' and (@screensize = '" + newscreensize + "' or @screensize = '" + screen + "')]");

		} else {
			elem = (Element) document.selectSingleNode("//oldmodels//model[@pc = '" + pc + "' and @appid = '" + aappid + "' and @mscver='" + querymscver + "' and (@screensize = '" + newscreensize + "' or @screensize = '"
					+ screen + "')]");

		}
		if (elem == null) {
			if (!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)) {
				elem = (Element) document.selectSingleNode("//models//model[@pc = '" + pc + "'and @pcver = '" + pcver + "' and @midp = '" + midp + "'and @cldc = '" + cldc + "' and @manufacturer ='" + manufacturer
						+ "' and @appid = '" + aappid + "' and @mod = '" + model + "' and (@screensize = '" + newscreensize + "' or @screensize = '" + screen + "')]");

			} else {
				elem = (Element) document.selectSingleNode("//models//model[@pc = '" + pc + "' and @appid = '" + aappid + "' and (@screensize = '" + newscreensize + "' or @screensize = '" + screen + "')]");
				

			}

		}
		if (elem != null) {
			mscfilename = elem.attributeValue("filename");
			dver = elem.attribute("dmscver").getValue();
		} else {
			log.debug("------------------->不存在对应的节点,请联系管理员!");
			return "";
		}

		
		String hmscver = "0";
		String happver = "0";
		String ynupdata = "1";
		String rmod = "";
		String ynsus = elem.attributeValue("ynsus");
		if (!StringUtils.isEmpty(dver)) {
			dm = dver;
		}
		String da = "";
		String dappver = (elem.attribute("dappvers").getValue());
		if (!StringUtils.isEmpty(dappver)) {
			da = dappver;
		}
		// Both versions must equal the entry's values for the empty, no-update reply.
		if (aapver.equals(da) && mmscver.equals(dm)) {
			rmod = "";
		} else {
			if (ynsus.equals("true")) {
				ynupdata = "0";
				rmod = "sus";
			} else {
				ynupdata = "1";
				rmod = "sus";
			}
		}

		if (!StringUtils.isEmpty(rmod)) {
			// Four fields only, e.g. 0,0,app.jar,1 when ynsus is not "true".
			rmod = hmscver + "," + happver + "," + mscfilename + "," + ynupdata;
		}
		log.debug(rmod);
		return rmod;

	}

}
