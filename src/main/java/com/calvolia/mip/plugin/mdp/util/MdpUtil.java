/*
 * Static helpers for the request pipeline: they prepare HTML-derived XML and form parameters
 * before a request, keep a per-domain cookie map in step with responses, run the post-login
 * extension request, and move session data between a ClientInfo and a data map. Cookies live in a
 * HashMap keyed by domain whose lists are changed in place through CookieUtil, so callers that
 * pass a non-null map see every addition and removal. HandleConflictParams renames reserved form
 * fields with a "dh_param_" prefix, and HandleParams later strips that prefix, turns "dh_cookie_"
 * parameters into cookies and clears "dh_nokey_" keys. Both login extension paths get the same
 * account from loginExtentionAccount, then run an optional dependent request whose cookies and
 * HTTP state feed the main request.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.schedule.Web;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.socket.KeyAndValue;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * mdp工具类
 */
public class MdpUtil {
	
	/**
	 * Used only to log a URIException while reading a response's host in HandleResponseCookie.
	 */
	static Logger log = Logger.getLogger(MdpUtil.class);
	/**
	 * 处理URL 加入http://
	 * 使用trim方法处理url 提前对url的大小写进行处理 
	 * @param url
	 * @return
	 */
	public static String HandleUrl(String url){
		
		if(StringUtils.isEmpty(url) ){
			return url;
		}
		url = url.trim();
		String tmpLowerCase = url.toLowerCase();
		if(!tmpLowerCase.startsWith("http://") && !tmpLowerCase.startsWith("https://") && !tmpLowerCase.startsWith("dhmi:")){
			url = "http://"+url;
		}
		return url;
	}
	
	
	/**
	 * 处理xml参数冲突
	 * @param doc
	 */
	public static void HandleConflictParams(Document doc){
		String action = "action";
		String url = "url";
		String method = "method";
		String encoding = "encoding";
		String isFile = "isFile";
		String isDownload = "isDownload";
		// Selects input, select and object elements whose name or id is one of the six reserved
		// words, so a form field cannot clash with a request setting of the same name.
		List<Element> list = doc.selectNodes("//*[name()='input' or name()='select' or name()='object'][@name='"+action+"' or @id='"+action+"' or @name='"+url+"' or @id='"+url+"' or @name='"+encoding+"' or @id='"+encoding+"' or @name='"+isFile+"' or @id='"+isFile+"' or @name='"+isDownload+"' or @id='"+isDownload+"' or @name='"+method+"' or @id='"+method+"']");
		Attribute attName = null;
		Attribute attId = null;
		// When an element has a name attribute, only the name is prefixed, even if the match came
		// from its id: id="url" name="q" becomes name="dh_param_q". The id is prefixed only when
		// there is no name.
		for(Element ele : list){
			attName = ele.attribute("name");
			if(attName == null){
				attId = ele.attribute("id");
				if(attId != null){
					attId.setValue("dh_param_"+attId.getValue());
				}
				continue;
			}
			attName.setValue("dh_param_"+attName.getValue());
		}
	}
	
	/**
	 * 恢复参数名称
	 * @param key
	 * @return
	 */
	
	public static String RestoreConflictParams(String key){
		String preFix = "dh_param_";
		// The prefix is found anywhere in the key and everything up to its end is dropped:
		// "dh_param_action" and "x_dh_param_url" give "action" and "url".
		int index = key.indexOf(preFix);
		if(index != -1){
			key = key.substring(index+preFix.length());
		}
		return key;
	}
	/**
	 * 处理同名参数
	 * @return
	 */
	public static String HandleTheSameNameParams(String key){
		// Removes the marker, then cuts at the last underscore, which carries a sequence suffix:
		// "dh_name_first_name_0" gives "first_name", and "dh_name_user" stays "user".
		key = key.replace("dh_name_", "");
		if(key.indexOf("_")>-1){
			key = key.substring(0,key.lastIndexOf("_"));
		}
		return key;
	}
	
	/**
	 * 处理特殊参数
	 * @param params
	 */
	public static void HandleParams(String baseUrl, List<KeyAndValue> params,HashMap<String, List<Cookie>> cookies){
		// A null map is replaced only locally, so cookies added in that case do not reach the
		// caller.
		if(cookies == null) cookies = new HashMap<String, List<Cookie>>();
		String domain = URIUtil.getDomainFormUrl(baseUrl);
		if(params != null){
			String key = "";
			// An explicit iterator is used so "dh_cookie_" entries can be removed while walking
			// the list.
			for(Iterator it = params.iterator();it.hasNext();){
				KeyAndValue kv = (KeyAndValue) it.next();
				key = kv.getKey().toString();
				// With key "dh_cookie_sid" and value "9" this stores cookie "sid=9" under the
				// domain of baseUrl and drops the parameter from the request.
				if(key.startsWith("dh_cookie_")){
					cookies = CookieUtil.AddUserDefinedCookie(domain,key.replaceFirst("dh_cookie_", "")+"="+kv.getValue().toString(), cookies);
					it.remove();
					continue;
				}
				// Each test reads the original key, not the renamed one, so one key can pass
				// through more than one rename.
				if(key.startsWith("dh_param_")){
					kv.setKey(RestoreConflictParams(key));
				}
				if(key.startsWith("dh_name_")){
					kv.setKey(HandleTheSameNameParams(key));
				}
				if(key.startsWith("dh_nokey_")){
					kv.setKey("");
				}

				
			}
		}
	}
	
	/**
	 * 处理表格
	 * @param doc
	 * @return
	 */
	public static Document HandleTable(Document doc){
		// Each table becomes a flat text table: "|" opens each row, each cell's content is
		// followed by "|" and each row ends with "\n". Two rows a,b and c,d give "|a|b|\n|c|d|\n".
		List list = doc.selectNodes("//*[name()='table']");
		if(list != null && list.size() > 0){
			for (int i = 0;i < list.size();i++ ) {
				Element elementTable = DocumentHelper.createElement("table");
				Element element = (Element) list.get(i);
				
				// The XPath uses the child axis, so only tr and th elements directly under the
				// table count as rows.
				List listTr = element.selectNodes("tr|th");
				for (int j = 0;j < listTr.size();j++ ) { 
					elementTable.addText("|");
					Element elementTd = (Element) listTr.get(j);
					List listTd = elementTd.selectNodes("td|th");
					for(int k = 0;k < listTd.size();k++){
						Element ele = (Element) listTd.get(k);
						try {
							// The cell is reparsed from its own XML so its child nodes can be
							// copied without detaching them from the page.
							Document docTmp = DocumentHelper.parseText(ele.asXML());
							Element eleTmp = DocumentHelper.createElement("td");
							CopyChildNodes(docTmp.getRootElement(),eleTmp);
							elementTable.appendContent(eleTmp);
							elementTable.addText("|");
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
					elementTable.addText("\n");
				}
				
				// The table is replaced by text substitution on the serialized page, which is then
				// parsed again; this depends on the table serializing the same way inside the page
				// as on its own. On a parse failure the previous doc is kept.
				String content = doc.asXML();
				content = content.replace(element.asXML(), elementTable.asXML());
				try {
					doc = DocumentHelper.parseText(content);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}
	/**
	 * 处理表格 for msc3
	 * @param doc
	 * @return
	 */
	public static Document HandleTableForMSC3(Document doc){
		// Same flat text layout as HandleTable, with three differences: the root title attribute
		// is removed, a leading newline is added, and cells whose own text is empty are left out.
		if(doc.getRootElement() != null && doc.getRootElement().attribute("title") != null ){
			//删除title
			doc.getRootElement().remove(doc.getRootElement().attribute("title"));
		}
		List list = doc.selectNodes("//*[name()='table']");
		if(list != null && list.size() > 0){
			for (int i = 0;i < list.size();i++ ) {
				Element elementTable = DocumentHelper.createElement("table");
				Element element = (Element) list.get(i);
				List listTr = element.selectNodes("tr|th");
				elementTable.addText("\n");
				for (int j = 0;j < listTr.size();j++ ) { 
					elementTable.addText("|");
					Element elementTd = (Element) listTr.get(j);
					List listTd = elementTd.selectNodes("td|th");
					for(int k = 0;k < listTd.size();k++){
						Element ele = (Element) listTd.get(k);
						try {
							Document docTmp = DocumentHelper.parseText(ele.asXML());
							Element eleTmp = DocumentHelper.createElement("td");
							CopyChildNodes(docTmp.getRootElement(),eleTmp);
							// getText covers only the cell's direct text, so a cell that holds
							// only child elements is skipped as well.
							if(!eleTmp.getText().equals("")){
								elementTable.appendContent(eleTmp);
								elementTable.addText("|");
							}
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
					elementTable.addText("\n");
				}
				
				String content = doc.asXML();
				// The table's own text, the pipes and row breaks, is wrapped in CDATA with each
				// "\n" turned into "\r\n".
				CDATA data = DocumentHelper.createCDATA(elementTable.getText().replaceAll("\n", "\r\n"));
				elementTable.setText("");
				elementTable.add(data);
				content = content.replace(element.asXML(), elementTable.asXML());
				try {
					doc = DocumentHelper.parseText(content);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}
	
	/*
	 * 复制子节点
	 */
	public static void CopyChildNodes(Element element,Element elemReturn){
		Iterator iter = element.nodeIterator();
		if(iter.hasNext()){
			Element itemEle;
			while(iter.hasNext()){
				Node node = (Node)iter.next();
				// A node without a name is text-like: whitespace-only ones are dropped and the
				// rest are added as text to the target, so copied content loses formatting gaps.
				if(node.getName() == null && node.getText().trim().equals("")){
					continue;
				}
				if(node.getName() == null){
					elemReturn.addText(node.getText());
					continue;
				}
				// Named nodes are deep-copied, leaving the source tree unchanged.
				itemEle = (Element) node;
				elemReturn.add(itemEle.createCopy());
			}
		}
	}


	/**
	 * 复制cookie和refer
	 * with STATES
	 * @param dataPack
	 * @param ci
	 * @return
	 */
	public static HashMap<String,Object> CopyDataPackageFormClientInfo(HashMap<String,Object> dataPack,ClientInfo ci){
		// Copies the session values the request code needs into the data map; missing attributes
		// are copied as null and overwrite earlier entries.
		dataPack.put("COOKIES", ci.getAttributes().get("COOKIES"));
		dataPack.put("REFERER", ci.getAttributes().get("REFERER"));
		dataPack.put("STATES", ci.getAttributes().get("STATES"));
		dataPack.put("USERDEFINEDPARAMS", ci.getAttributes().get("USERDEFINEDPARAMS"));
		dataPack.put("USERID", ci.getUid());
		return dataPack;
	}
	
	
	/**
	 * 把dataPackage参数设置给ClientInfo
	 * @param dataPack
	 * @param ci
	 */
	public static ClientInfo SaveDataPackageToClientInfo(HashMap<String,Object> dataPack,ClientInfo ci){
		// Values go back to the ClientInfo only when present, so a step that returns no cookies or
		// referer keeps the previous ones. CONTENT and MSCDOCUMENT move only in this direction.
		if(dataPack.get("COOKIES") != null){
			ci.getAttributes().put("COOKIES", dataPack.get("COOKIES"));
		}
		if(dataPack.get("CONTENT") != null){
			ci.getAttributes().put("CONTENT", dataPack.get("CONTENT"));;
		}
		if(dataPack.get("REFERER") != null){
			ci.getAttributes().put("REFERER", dataPack.get("REFERER"));
		}
		if(dataPack.get("STATES") != null){
			ci.getAttributes().put("STATES", dataPack.get("STATES"));
		}
		//直接赋值，不需要不为空验证
		ci.getAttributes().put("USERDEFINEDPARAMS", dataPack.get("USERDEFINEDPARAMS"));
		if(dataPack.get("MSCDOCUMENT") != null){
			ci.getAttributes().put("MSCDOCUMENT", dataPack.get("MSCDOCUMENT"));
		}
		return ci;
	}

	/**
	 * 用参数值替换mdp指令
	 * 
	 * @param text：mdp指令
	 * @return
	 */
	public static String HandleMdpSpecialCommand(String text, DataPackage dp) {
		// Matches are found in the original text while each replacement is applied to the current
		// text; replaceAll replaces every copy of a command, so a repeated command is handled on
		// its first match.
		Matcher matcher = Constant.patternMdpCmd.matcher(text);
		while (matcher.find()) {
			if (matcher.groupCount() < 2) {
				continue;
			}
			String function = matcher.group(1);
			String body = matcher.group(2);
			String replace = "";
			String charset = "utf-8";//默认utf-8
			String key = "";

			// For getencode and getdecode the body is "key,charset", for example "name,gbk": the
			// key's value is read from the data package and URL-encoded or URL-decoded with that
			// charset.
			if (function.equalsIgnoreCase("getencode")) {
				if (body.indexOf(",") > -1) {
					charset = body.substring(body.indexOf(",") + 1);
					key = body.substring(0, body.indexOf(","));
				}
				replace = dp.getContentString(key, true, 0);
				text = text.replaceAll("getencode\\(" + body + "\\)", HttpHelper.encode(replace, charset));
				continue;
			}
			if (function.equalsIgnoreCase("getdecode")) {
				if (body.indexOf(",") > -1) {
					charset = body.substring(body.indexOf(",") + 1);
					key = body.substring(0, body.indexOf(","));
				}
				replace = dp.getContentString(key, true, 0);
				text = text.replaceAll("getdecode\\(" + body + "\\)", Matcher.quoteReplacement(HttpHelper.decode(replace, charset)));
				continue;
			}
			
			// Any other function name treats the whole body as the key, and its value is inserted
			// unchanged.
			key = body;
			replace = dp.getContentString(key, true, 0);
			// The function name and body are used as regex text, while quoteReplacement keeps "$"
			// and "\" in the value literal.
			text = text.replaceAll(function + "\\(" + body + "\\)", Matcher.quoteReplacement(replace));
		}
		return text;
	}

	/**
	 * 处理mdp特殊指令
	 * 
	 * @param params
	 */
	public static void HandleMdpSpecialCommand(List<KeyAndValue> params, DataPackage dp) {
		for (Iterator it = params.iterator(); it.hasNext();) {
			KeyAndValue kv = (KeyAndValue) it.next();
			// Every value is converted with toString and stored back as a String after the
			// commands are replaced.
			String newValue = kv.getValue().toString();
			newValue = HandleMdpSpecialCommand(newValue, dp);
			kv.setValue(newValue);
		}
	}

	/**
	 * 在登录成功后，请求mdp/extention/loginext
	 *
	 */
	public static Document GetLoginExtention(String userid,String sysid,String enterpriseCode, String appid,String imei, String imsi, String outputType, HashMap<String, List<Cookie>> cookies, Element elemUserDefined){
		String currentMdpConfigPath = "";
		// Cloud deployments keep one mdp configuration folder per enterprise and application;
		// otherwise one shared folder is used.
		if(DhServerNameUtils.isCloud){
			currentMdpConfigPath = ServerConfig.installdir + File.separatorChar+"ec"+enterpriseCode+"_"+appid+File.separatorChar+"mdp"+File.separatorChar;
		}else{
			currentMdpConfigPath = ServerConfig.installdir + File.separatorChar+"mdp"+File.separatorChar;
		}
		try{
			// Without a usable account the extension request is not sent and null is returned.
			String[] account = loginExtentionAccount(userid, sysid);
			if(account == null){
				return null;
			}
			String username = account[0];
			String password = account[1];
			sysid = account[2];
				
			
			
			Web web =SpiderUtil.getMdpRequest(appid, sysid,enterpriseCode,"mdp:loginext",currentMdpConfigPath);
			
			if(web == null) return null;
			// Placeholders in the parameters and the URL are filled with the account and device
			// values before sending.
			web.setParams(SpiderUtil.ReplaceLoginParameter(web.getParams(), username, password, imsi, imei));
			web.setUrl(SpiderUtil.ReplaceLoginParameter(web.getUrl(), username, password, imsi, imei));
			
			HttpState state = null;//requst1的state  为了传递给requst2
			//先调拥依赖接口
			Web webDepent = web.getDenpendentRequest();
			String charset = "default";
			BsSpider spider = null;
			Document doc = null;
			// The dependent request runs first. Its cookies, user-defined parameters and HttpState
			// carry over to the main request, so the main request runs in the same server session.
			if(webDepent != null){
				//简单拼接参数
				try {
					webDepent.setParams(SpiderUtil.ReplaceLoginParameter(webDepent.getParams(), username, password, imsi, imei));
					webDepent.setUrl(SpiderUtil.ReplaceLoginParameter(webDepent.getUrl(),username, password, imsi, imei));
					String postData = webDepent.getParams();
					// Parameters are split on "&": "a=1&dh_cookie_sid=9&x" stores cookie "sid=9"
					// and posts "a=1&dh_nokey_2=x". A piece without "=" is keyed by its position.
					String[] temp = postData.split("&");
					StringBuffer sb = new StringBuffer();
					
					String domain = URIUtil.getDomainFormUrl(webDepent.getUrl());
					String key = "";
					String value = "";
					for(int i=0;i<temp.length;i++){
						if(temp[i] != null && !temp[i].equals("")){
							key = "";
							value = "";
							if(temp[i].indexOf("=")>-1){
								key = temp[i].substring(0, temp[i].indexOf("="));
								value = temp[i].substring(temp[i].indexOf("=")+1);
							}else{
								key = "dh_nokey_" + i;
								value = temp[i];
							}
							if(key.startsWith("dh_cookie_")){
								cookies = CookieUtil.AddUserDefinedCookie(domain,key.replaceFirst("dh_cookie_", "")+"="+value, cookies);
							}else{
								sb.append(key+"="+value+"&");
							}
						}
					}
					postData = sb.toString();
					// Every kept pair is written with a trailing "&", so the last one is removed
					// here.
					if(postData.endsWith("&")){
						postData = postData.substring(0, postData.length()-1);
					}
					charset = webDepent.getEncoding();
					spider = new BsSpider(webDepent.getUrl(),postData,webDepent.getMethod(),charset,cookies,null,null,currentMdpConfigPath);
					spider.setUserid(userid);
					spider.setAppid(appid);
					spider.setOutputType(outputType);
					spider.setUserDefinedParams(elemUserDefined);
					doc = spider.Transfer();
					cookies = (HashMap<String, List<Cookie>>)spider.getCookie();
					elemUserDefined = spider.getUserDefinedParams();
					state = spider.getState();//requst1的state  为了传递给requst2
					spider.destory();
					String type = doc.getRootElement().attributeValue("type");
					// A message-type response is passed to SpiderUtil.HandleRedirect, and the
					// document it returns takes the place of the response.
					if(type != null && (type.equals("returnmsg") || type.equals("servermsg"))){
						doc = SpiderUtil.HandleRedirect(doc.getRootElement(),charset,cookies,userid,outputType,elemUserDefined,currentMdpConfigPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			charset = web.getEncoding();
			try {
				spider = new BsSpider(web.getUrl(),web.getParams(),web.getMethod(),charset,cookies,state,null,currentMdpConfigPath);
				spider.setUserid(userid);
				spider.setAppid(appid);
				spider.setOutputType(outputType);
				spider.setUserDefinedParams(elemUserDefined);
				doc = spider.Transfer();
				cookies = (HashMap<String, List<Cookie>>)spider.getCookie();
				elemUserDefined = spider.getUserDefinedParams();
				spider.destory();
				// On success the main response is returned. If it fails, the method falls through
				// and returns the dependent response instead, or null when there was none.
				return doc;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return doc;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The account the login extension logs in with, v1 and v2: the user's OA account (dhmi SSO) or MIP account, the
	 * password decrypted; a "#" in the user name gives the sysid. [username, password, sysid], or null without one.
	 */
	private static String[] loginExtentionAccount(String userid, String sysid) throws Exception {
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl)ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		// Without a user or enterprise config the sso type stays "bs", and the MIP account is
		// used.
		String ssotype = "bs";
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userid);
		if(user != null){
			MipEnterpriseConfig mec = mipEnterpriseConfigServiceImpl.findMipEnterpriseConfigByBranchID(user.getEnterpriseid());
			if(mec != null){
				ssotype = mec.getSsotype();
			}
		}
		
		String username = "";
		String password = "";
		
		// Under "dhmi" the OA account stored for the user is used, looked up for the given sysid
		// when one is passed. If none is found, the user name stays "" and the method returns
		// null.
		if(ssotype.toLowerCase().equals("dhmi")){
			MdpExtention ext = null;
			if(StringUtils.isEmpty(sysid)){
				ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid);
			}else{
				ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid,sysid);
			}
			
			if(ext != null){
				username = ext.getOauser();
				password = ext.getOapwd();
			}
		}else{
			username =user.getUsername();
			password = user.getPassword();
		}

		try {
			// The stored password is Base64-decoded, AES-decrypted with a fixed key and trimmed.
			// When one of the checked exceptions caught below is thrown, the stored value is
			// passed on unchanged.
			password = new String(AESCrypto.decrypt("PLACEHOLDER_KEY_".getBytes(), Base64Helper.base64Decode(password)), "utf-8");
			password = password.trim();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(username.equals("")){
			return null;
		}
		//用户名中#之后的部分作为sysid
		if(username.indexOf("#")>-1){
			sysid = username.substring(username.indexOf("#")+1);
			username = username.substring(0,username.indexOf("#"));
		}
		return new String[] { username, password, sysid };
	}

	/**
	 * 在登录成功后，请求mdp/extention/loginext (v2，使用mdpx的请求配置和BsSpider)
	 *
	 */
	public static Document GetLoginExtentionV2(String userid,String sysid,String enterpriseCode,String imei, String imsi, String outputType, HashMap<String, List<Cookie>> cookies){
		// Unlike v1, the path is always the shared mdp folder, with no per-enterprise folder and
		// no trailing separator.
		String currentMdpConfigPath = ServerConfig.installdir + File.separatorChar+"mdp";
		try{
			String[] account = loginExtentionAccount(userid, sysid);
			if(account == null){
				return null;
			}
			String username = account[0];
			String password = account[1];
			sysid = account[2];
			
			com.calvolia.mip.plugin.mdpx.bs.object.HttpSource web = com.calvolia.mip.plugin.mdpx.util.SpiderUtil.getMdpRequest(null, sysid,enterpriseCode,"mdp:loginext",currentMdpConfigPath);
			if(web == null) return null;
			
			if(cookies == null){
				cookies = new HashMap<String, List<Cookie>>();
			}
			// Parameter placeholders are filled from this map by mdpx
			// SpiderUtil.ReplaceLoginParameter rather than by fixed arguments.
			HashMap<String,Object> hmParams = new HashMap<String,Object>();
			hmParams.put("username", username);
			hmParams.put("password", password);
			hmParams.put("imei", imei);
			hmParams.put("imsi", imsi);
			
			HashMap<String, HttpState> state = null;//requst1的state  为了传递给requst2
			Element elemUserDefined = null;
			Document doc = null;
			com.calvolia.mip.plugin.mdpx.bs.BsSpider spider = null;
			//先调拥依赖接口
			com.calvolia.mip.plugin.mdpx.bs.object.HttpSource webDepent = web.getDenpendentRequest();
			// The dependent request gets state null; its HttpState map and cookies are passed to
			// the main request.
			if(webDepent != null){
				try {
					spider = newLoginExtentionSpider(webDepent, hmParams, cookies, state, userid, outputType, elemUserDefined, currentMdpConfigPath);
					doc = spider.Transfer();
					cookies = (HashMap<String, List<Cookie>>)spider.getCookie();
					elemUserDefined = spider.getUserDefinedParams();
					state = spider.getHttpState();//requst1的state  为了传递给requst2
					spider.destory();
					String type = doc.getRootElement().attributeValue("type");
					if(type != null && (type.equals("returnmsg") || type.equals("servermsg"))){
						doc = com.calvolia.mip.plugin.mdpx.util.SpiderUtil.HandleRedirect(doc.getRootElement(),webDepent.getEncoding(),cookies,state,userid,outputType,elemUserDefined,currentMdpConfigPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				spider = newLoginExtentionSpider(web, hmParams, cookies, state, userid, outputType, elemUserDefined, currentMdpConfigPath);
				// The main response's cookies are not read back, so the caller's map reflects only
				// what the spiders changed in place.
				doc = spider.Transfer();
				spider.destory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return doc;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	private static com.calvolia.mip.plugin.mdpx.bs.BsSpider newLoginExtentionSpider(com.calvolia.mip.plugin.mdpx.bs.object.HttpSource web, HashMap<String,Object> hmParams, HashMap<String, List<Cookie>> cookies, HashMap<String, HttpState> state, String userid, String outputType, Element elemUserDefined, String currentMdpConfigPath){
		// The URL's domain, taken after placeholder replacement, is where "dh_cookie_" parameters
		// are stored as cookies; processUserDefinedCookies returns the parameters to send.
		String url = com.calvolia.mip.plugin.mdpx.util.SpiderUtil.ReplaceLoginParameter(web.getUrl(), hmParams);
		List<com.calvolia.mip.plugin.mdpx.util.NameValuePair> parameters = com.calvolia.mip.plugin.mdpx.util.SpiderUtil.ReplaceLoginParameter(web.getParameters(), hmParams);
		parameters = com.calvolia.mip.plugin.mdpx.util.CookieUtil.processUserDefinedCookies(parameters, URIUtil.getDomainFormUrl(url), cookies);
		com.calvolia.mip.plugin.mdpx.bs.BsSpider spider = new com.calvolia.mip.plugin.mdpx.bs.BsSpider(url,parameters,web.getMethod(),web.getEncoding(),cookies,null,state,null,currentMdpConfigPath);
		spider.setUserid(userid);
		spider.setOutputType(outputType);
		spider.setUserDefinedParams(elemUserDefined);
		return spider;
	}
	
	/**
	 * 获取扩展库的引用路径
	 * @return
	 */
	public static String GetExtLibClassPath(){
		// Collects the .jar files under WWWROOT/WEB-INF/extlib through FileUtil.getChildFiles.
		File fileExtLib = new File(new StringBuilder(String.valueOf(ServerConfig.WWWROOT)).append(File.separatorChar).append("WEB-INF").append(File.separatorChar).append("extlib").toString());
		List<File> arrFiles = new ArrayList<File>();
		FileUtil.getChildFiles(fileExtLib, arrFiles,".jar");
		String extlibPath = "";
		if (arrFiles != null && arrFiles.size() > 0) {
			for (File f : arrFiles) {
				// Each path is followed by ";" whatever the platform, so two jars give
				// "/x/a.jar;/x/b.jar;" and no jars give "".
				extlibPath += f.getAbsolutePath() + ";";
			}
			return extlibPath;
		}
		return extlibPath;
	}
	
	/**
	 * 把响应cookie保存下来
	 * @param httpMethod 
	 * @param cookies
	 */
	public static void HandleResponseCookie(HttpMethod httpMethod,HashMap<String, List<Cookie>> cookies){
		// A null map is replaced only locally, so nothing is kept for the caller in that case.
		if(cookies == null) cookies = new HashMap<String, List<Cookie>>();
		List<Cookie> currDomainCookies = null;
		Cookie cookie = null;
		Cookie oldCookie = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dtExpire = null,dtNow = null;
		for(Header header : httpMethod.getResponseHeaders("Set-Cookie")){
			cookie = null;
			oldCookie = null;
			dtExpire = null;dtNow = null;
			currDomainCookies = null;
			String value = header.getValue();
			if(StringUtils.isNotEmpty(value)){
				try {
					 // The request host is the default domain for a Set-Cookie header without a
					 // Domain attribute.
					 cookie = CookieUtil.ParseCookie(value,httpMethod.getURI().getHost());
				}catch (URIException e1) {
					log.debug(e1.getMessage());
				}
				if(cookie != null){
					currDomainCookies = CookieUtil.getCookiesByDomainForUpdate(cookie.getDomain(), cookies);
					if(currDomainCookies==null)
						currDomainCookies = new ArrayList<>();
					// Any stored cookie with the same name and path is taken out of the live list
					// first, so a new Set-Cookie replaces it.
					oldCookie = CookieUtil.getCookieByNameAndPath(cookie.getName(),cookie.getPath(),currDomainCookies);
					if(oldCookie!=null){
						currDomainCookies.remove(oldCookie);
					}
					if(cookie.getExpiryDate() == null){
						//如果没过期时间，默认设置为一天后过期
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE,1);
						cookie.setExpiryDate(cal.getTime());
					}else{//如果过期时间小于当前时间，就删除cookie
						dtExpire = cookie.getExpiryDate();
						dtNow = new Date(new Date().toGMTString());
						// An expiry at or before now means the server is deleting the cookie: the
						// old copy is already out of the list, and the new one is not added.
						if(dtExpire.compareTo(dtNow)<=0){
							oldCookie =CookieUtil.getCookieByNameAndPath(cookie.getName(),cookie.getPath(),currDomainCookies);
							if(oldCookie!=null){
								currDomainCookies.remove(oldCookie);
							}
							continue;
						}
					}
					currDomainCookies.add(cookie);
					// Putting the list back is needed when the domain had no list yet; for an
					// existing list it puts the same object back.
					cookies.put(cookie.getDomain(), currDomainCookies);
				}
			}
				
		}

	}
	
	
	public static String createTempFile(Document objXml, String filename, String extName,String deskPath){
		return createTempFile(objXml.asXML(), filename, extName, deskPath);
	}	
	
	public static String createTempFile(String tmpContent, String filename, String extName,String deskPath)  {
		// Files are written only when debug mode is on in the global configuration; otherwise ""
		// is returned and nothing touches the disk.
		if(GlobalConfiguration.getConfiguration().isDebug()){
			return createTempFile(tmpContent,filename,extName,deskPath,true);
		}
		return "";
	}
	public static void main(String[] args) {
		String path = createTempFile("123123123123", "html-response-", ".htm", "D:/sign/",true);
		System.out.println(path);
	}
	/*
	 * 根据时间生成文件目录  避免文件太多
	 */
	public static String createTempFile(String tmpContent, String filename, String extName,String deskPath,boolean isDebug)  {
		// Files are grouped into one folder per day under deskPath. The returned path is relative
		// to deskPath: separator, day folder, separator, file name. Empty content or isDebug false
		// gives "".
		if(!isDebug||StringUtils.isEmpty(tmpContent)){
			return "";
		}
	    String timeStamp = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());  
	    deskPath = deskPath + File.separatorChar + timeStamp;
	    File deskFile = new File(deskPath);
	    try {
			if(!deskFile.exists()) {  
			    deskFile.mkdirs();  
			}     	
	         // File.createTempFile adds a random part between filename and extName and throws
	         // IllegalArgumentException, which is not caught here, if filename is shorter than
	         // three characters.
	         File tmpOutFile = File.createTempFile(filename, extName, deskFile);
	        OutputStream out = new FileOutputStream(
	                tmpOutFile);
	        Writer writer=new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
	        writer.write(tmpContent);
	        writer.flush();writer.close();writer=null;
	        out.close(); out = null;
	        
	        // The Hadoop copy is made only after the writer and stream are closed, so it reads the
	        // complete file.
	        if(DhServerNameUtils.isCloud&&HadoopUtils.isHadoop){
	        	//保存到hadoop
	        	HadoopUtils.save(new FileInputStream(tmpOutFile), tmpOutFile.getAbsolutePath()); 
	        }
	        String filepath  = File.separatorChar + timeStamp+File.separatorChar + tmpOutFile.getName();
	        deskFile = null;tmpOutFile =null;
	        return filepath;
		} catch (IOException e) {
			e.printStackTrace();
		}
	   return ""; 
	}
	
	public static void copyDataFromClientInfo(Element elem,HashMap<String,Object> mapCI){
		if(elem==null||mapCI==null) return ;
		
		// split drops the trailing empty string, so the six configured keys are the only names,
		// and no empty key is produced.
		String[] arrMap = map.split(",");
		if(arrMap == null || arrMap.length == 0) return ;
		
		String mapKey = null;
		Object mapValue = null;
		// One data element with key and value attributes is added for each map entry whose key is
		// in the list and whose value is not null, in the map's iteration order.
		for(Map.Entry<String, Object> entry : mapCI.entrySet()){
			mapKey = null;
			mapValue = null;
			if(entry != null){
				mapKey = entry.getKey();
				mapValue = entry.getValue();
				if(StringUtils.isNotEmpty(mapKey)){
					for(String key : arrMap){
						if(StringUtils.isNotEmpty(key) && key.equals(mapKey) && mapValue != null){
							// String values are copied as they are, byte arrays are decoded as
							// UTF-8, and values of any other type are skipped.
							if(mapValue instanceof String){
								elem.addElement("data").addAttribute("key", mapKey).addAttribute("value", (String)mapValue);
							}else if(mapValue instanceof byte[]){
								/**
								 * 以下兼容处理，应该是imsi和imei不为空，就为byte[]
								 * 正常情况下应该都为String，所以不用转码
								 */
								try {
									elem.addElement("data").addAttribute("key", mapKey).addAttribute("value", new String((byte[])mapValue,"utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}else{
								continue;
							}
						}
						key = null;
					}
				}
			}
			entry = null;
		}
		
	}
	/**
	 * Public and not final, so changing it at run time changes which ClientInfo values
	 * copyDataFromClientInfo writes.
	 */
	public static String map = "msisdn,imei,imsi,cellid,lac,phonemodel,";
}
