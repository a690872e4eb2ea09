/*
 * Polls the web data sources of a push configuration on behalf of monitored accounts and sends SMS
 * notifications for newly appeared push items. For each account it builds a config path and checks
 * a shared busy marker in DataSourceMonitorJob.monitor. It then filters the webs by per-user
 * config, sysid and a cron-like loop expression, and fetches each remaining page through BsSpider,
 * optionally after a dependent request whose cookies carry into the main one. Push compares the
 * fetched document's push items by caption with the snapshot saved on the previous round,
 * schedules notifications for new captions, and writes the new snapshot. The five-argument
 * constructor performs all of this synchronously on the calling thread.
 */
package com.calvolia.mip.plugin.mdp.schedule;

import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.push.SMSender;
import com.calvolia.mip.mkey.schedule.object.DataSourceMonitorAccount;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.BeansException;

public class DataSourceMonitorTask extends Thread{

	private static Logger log = Logger.getLogger(DataSourceMonitorTask.class);

	/**
	 * Static, so this one pool serves every instance of this class, and scheduled sends keep
	 * running after the task that queued them has finished.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
	
	/**
	 * Set once by the static block below, when a plugin category with id "mipmas"
	 * (case-insensitive) is registered; it routes new push items to a reflective SMS call instead
	 * of SMSender.
	 */
	private static boolean isEMA = false;
	
	/**
	 * Used only in debug log messages, together with threadIndex; both stay -1 when the
	 * single-argument constructor is used.
	 */
	private int loopIndex = -1;

	private int threadIndex = -1;

	/**
	 * The moment against which each web's loop expression is checked; when null,
	 * checkWebLoopExpression accepts every web.
	 */
	private Calendar startTime =null;
	
	private MdpPush push = null;
	
	/**
	 * Recomputed for each account in LoopUserDataSourceMonitor; it is the base for spider
	 * configuration and for the snapshot files written by Push.
	 */
	private String currentMdpConfigPath = "";
	
	
	private ServerPushServiceImpl serverPushServiceImpl;
	
	static{
		// Runs once at class load and stops scanning at the first matching category.
		ArrayList<MipCategory> arrayList = ServerConfig.MipPluginCategoryList;
		for( int i=0; i<arrayList.size(); i++){
			MipCategory cat = arrayList.get(i);
			if(cat.getId().equalsIgnoreCase("mipmas")){
				isEMA = true;
				break;
			}
		}
	}
	
	/**
	 * Stores only the push definition, so indices stay -1 and startTime stays null; any later
	 * LoopUserDataSourceMonitor call on such an instance runs every web regardless of its loop
	 * expression.
	 */
	public DataSourceMonitorTask(MdpPush push){
		this.push = push;
	}

	@SuppressWarnings("unchecked")
	public DataSourceMonitorTask(ArrayList<DataSourceMonitorAccount> accountList,MdpPush push,
			Calendar cal,int loogIndex, int threadIndex) {
		this.loopIndex = loogIndex;
		this.threadIndex = threadIndex;
		this.push = push;
		this.startTime = cal;
		// With no accounts or no webs there is nothing to poll, and the constructor only keeps its
		// fields.
		if (accountList == null || push == null || push.getListWeb() == null || push.getListWeb().size() < 1) {
		} else {
			// Accounts are handled one after another, so a slow data source delays every account
			// after it.
			for(DataSourceMonitorAccount user : accountList){
				this.LoopUserDataSourceMonitor(user);
			}
		}
	}
		
	
	/**
	 * Handles one account: it resolves the config path, applies the busy-marker throttle, loads
	 * the per-user config, and then fetches and pushes each eligible web, sharing one cookie map
	 * across them.
	 */
	public void LoopUserDataSourceMonitor(DataSourceMonitorAccount user) {
		
		// Cloud installs keep a separate tree per app, installdir/ec/<appid>/mdp/; otherwise the
		// path is installdir/mdp/.
		if(DhServerNameUtils.isCloud){
			this.currentMdpConfigPath = new StringBuilder(String.valueOf(ServerConfig.installdir)).append(File.separatorChar).append("ec").append(File.separatorChar).append(user.getAppid()).append(File.separatorChar).append("mdp").append(File.separatorChar).toString();
		}else{
			this.currentMdpConfigPath = new StringBuilder(String.valueOf(ServerConfig.installdir)).append(File.separatorChar).append("mdp").append(File.separatorChar).toString();
		}
		
		// an entry still present means an earlier run for this account has not finished; skip a few rounds before resetting
		if(!DataSourceMonitorJob.monitor.containsKey(user.getId())){
			DataSourceMonitorJob.monitor.put(user.getId(),new Integer(0));
		}else{
			// Trace of the counter: a marker left at 0 causes skips that raise it to 1, 2, 3, then
			// 4; on the fifth round the value 4 exceeds 3, so it is reset to 0 and the account
			// runs again. A stuck account is therefore skipped four rounds in a row.
			int skipCount = DataSourceMonitorJob.monitor.get(user.getId());
			if( skipCount <= 3){
				DataSourceMonitorJob.monitor.remove(user.getId());
				// Removing and then putting is equivalent to overwriting the count in place.
				DataSourceMonitorJob.monitor.put(user.getId(),++skipCount);
				if (GlobalConfiguration.getConfiguration().isDebug()) {
					if (user.getStatus() == 1) {
						this.log.debug("测试轮询跳过...");
					}else{
						this.log.debug(String.format(LocaleUtils.mdp_Resources_53, this.loopIndex, this.threadIndex, user.getUserid(), user.getUsername()));
					}
				}
				return;
			}else{
				DataSourceMonitorJob.monitor.remove(user.getId());
				DataSourceMonitorJob.monitor.put(user.getId(),new Integer(0));
			}
		}
		
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			if (user.getStatus() == 1) {
				this.log.debug("测试轮询启动...");
			}else{
				this.log.debug(String.format(LocaleUtils.mdp_Resources_52,this.loopIndex,this.threadIndex,user.getUserid(),user.getUsername()));
			}
		}
		
		// A null result means no per-web filtering, so every web in the push is considered.
		Document docConfig = getMdpPushConfigByUserId(user.getUserid());
		// One map for all webs of this account, replaced after each spider call, so cookies gained
		// by one request reach the next.
		HashMap<String,List<Cookie>> cookies = new HashMap<String,List<Cookie>>();

		for (Web web : this.push.getListWeb()) {
			if(docConfig != null){
				// A per-user config that lacks an item with this web's id opts the user out of
				// that web; the marker is cleared so the skip does not count as a run still in
				// progress.
				if(docConfig.selectSingleNode(new StringBuilder("/config/item[@id='").append(web.getId()).append("']").toString()) == null){
					if (GlobalConfiguration.getConfiguration().isDebug()) {
						this.log.debug(String.format(LocaleUtils.mdp_Resources_54,user.getUsername(),web.getName()));
					}
					DataSourceMonitorJob.monitor.remove(user.getId());
					continue;
				}
			}
			String sysid = user.getSysid();
			String username = user.getUsername();
			// An account with a sysid only polls webs with the same sysid; an empty sysid matches
			// every web.
			if(StringUtils.isNotEmpty(sysid)){
				if(web.getSysid().equals(sysid)){
				}else{
					if (GlobalConfiguration.getConfiguration().isDebug()) {
						this.log.debug(LocaleUtils.mdp_Resources_55);
					}
					DataSourceMonitorJob.monitor.remove(user.getId());
					continue;
				}
			}
			
			// The expression is evaluated against the task's start time, not the current clock.
			if(this.checkWebLoopExpression(web.getLoopExpression(), this.startTime)){
			}else{
				if (GlobalConfiguration.getConfiguration().isDebug()) {
					this.log.debug(LocaleUtils.mdp_Resources_56+":"+web.getLoopExpression());
				}
				DataSourceMonitorJob.monitor.remove(user.getId());
				continue;
			}
			
			Document doc = null;
			// A web without a URL makes no request and only logs its completion.
			if (StringUtils.isNotEmpty(web.getUrl())) {
				String charset = "default";

				// A null password becomes empty before decryption; DescriptPassword returns its
				// input unchanged when the enterprise id is empty or decryption fails.
				String password = user.getPassword() == null ? "" : user.getPassword();
				password = this.DescriptPassword(password, user.getEnterpriseId());

				// The dependent request runs before the main one; its document is replaced by the
				// main request's result, so only the cookies it produces carry forward.
				Web webDepent = web.getDenpendentRequest();
				if(webDepent != null){
					try{
						String postData = webDepent.getParams();
						postData = postData.replace("{username}", username).replace("{password}", password);
						String[] temp=postData.split("&");
						StringBuffer sb = new StringBuffer(); 
						String domain = URIUtil.getDomainFormUrl(webDepent.getUrl());
						// Each pair is split at its first "="; a part without "=" gets the key
						// dh_nokey_<index>, and keys prefixed dh_cookie_ become cookies for the
						// dependent URL's domain instead of form fields. Example:
						// "dh_cookie_lang=en&user=bob&x" gives the cookie "lang=en" and the body
						// "user=bob&dh_nokey_2=x".
						for(int i=0;i<temp.length;i++){
							if(temp[i]==null||temp[i].equals("")) continue;
							String key = "";
							String value = "";
							if(temp[i].indexOf("=")>-1){
								key=temp[i].substring(0,temp[i].indexOf("="));
								value = temp[i].substring(temp[i].indexOf("=")+1);
							}else{
								key="dh_nokey_"+i;
								value = temp[i];
							}
							if(key.startsWith("dh_cookie_")){
								cookies = CookieUtil.AddUserDefinedCookie(domain,key.replaceFirst("dh_cookie_", "")+"="+value,cookies);
							}else{
								sb.append(key+"="+value+"&");
							}
						}
						postData = sb.toString();
						if(postData.endsWith("&"))
							postData=postData.substring(0, postData.length()-1);
						charset = webDepent.getEncoding();
						String depentUrl = webDepent.getUrl();
						if(StringUtils.isNotEmpty(depentUrl))
							depentUrl = depentUrl.replace("{username}", username).replace("{password}", password);
						BsSpider spider = new BsSpider(depentUrl, postData, webDepent.getMethod(), charset,cookies,null,null, currentMdpConfigPath);
						spider.setUserid(user.getUserid());
						spider.setAppid(user.getAppid());
						spider.setEnterpriseCode(this.push.getEnterpriseCode());
						spider.setBranchId(user.getEnterpriseId());
						// Display username for the spider: "sys/user" when both are set and
						// differ, "/user" when only the username is set, "sys/" when only the
						// sysusername is set, and otherwise the plain username (equal or both
						// empty).
						if(StringUtils.isNotEmpty(user.getSysusername())
								&&StringUtils.isNotEmpty(user.getUsername())
								&&!user.getSysusername().equals(user.getUsername())
										){
							String name = new StringBuilder(user.getSysusername()).append("/").append(user.getUsername()).toString();
							spider.setUsername(name);
						}else if(StringUtils.isEmpty(user.getSysusername())&&StringUtils.isNotEmpty(user.getUsername())){
							spider.setUsername(new StringBuilder("/").append(user.getUsername()).toString());
						}else if(StringUtils.isEmpty(user.getUsername())&&StringUtils.isNotEmpty(user.getSysusername())){
							spider.setUsername(new StringBuilder(user.getSysusername()).append("/").toString());
						}else{
							spider.setUsername(user.getUsername());
						}
						// The spider receives the stored password value, not the decrypted one
						// substituted into the placeholders.
						spider.setPassword(user.getPassword());
						
						doc = spider.Transfer();
						cookies = (HashMap<String,List<Cookie>>)spider.getCookie();
						// A root type of returnmsg or servermsg marks a reply to follow, and
						// SpiderUtil.HandleRedirect produces the document that replaces it.
						String type = doc.getRootElement().attributeValue("type");
						if(type != null&&(type.equals("returnmsg")||type.equals("servermsg"))){
							doc = SpiderUtil.HandleRedirect(doc.getRootElement(),charset,cookies,user.getUserid(),Constants.OUTPUT_TYPE_MSC3,null,0, currentMdpConfigPath);
						}
					}catch(Exception e){e.printStackTrace();}
				}
				
				try {
					// The main request uses the web's own encoding in place of the dependent
					// request's encoding.
					charset = web.getEncoding();
					String webUrl = web.getUrl();
					String webParams = web.getParams();
					// Placeholders are replaced only when the value is non-empty, so a null URL or
					// null params pass to the spider unchanged.
					if(StringUtils.isNotEmpty(webUrl))
						webUrl = webUrl.replace("{username}", username).replace("{password}", password);
					if(StringUtils.isNotEmpty(webParams))
						webParams = webParams.replace("{username}", username).replace("{password}", password);
					BsSpider spider = new BsSpider(webUrl, webParams, web.getMethod(), charset,cookies,null,null, currentMdpConfigPath);
					spider.setUserid(user.getUserid());
					spider.setAppid(user.getAppid());
					spider.setEnterpriseCode(this.push.getEnterpriseCode());
					spider.setBranchId(user.getEnterpriseId());
					// Same username composition as for the dependent request above.
					if(StringUtils.isNotEmpty(user.getSysusername())
							&&StringUtils.isNotEmpty(user.getUsername())
							&&!user.getSysusername().equals(user.getUsername())
									){
						String name = new StringBuilder(user.getSysusername()).append("/").append(user.getUsername()).toString();
						spider.setUsername(name);
					}else if(StringUtils.isEmpty(user.getSysusername())&&StringUtils.isNotEmpty(user.getUsername())){
						spider.setUsername(new StringBuilder("/").append(user.getUsername()).toString());
					}else if(StringUtils.isEmpty(user.getUsername())&&StringUtils.isNotEmpty(user.getSysusername())){
						spider.setUsername(new StringBuilder(user.getSysusername()).append("/").toString());
					}else{
						spider.setUsername(user.getUsername());
					}
					spider.setPassword(user.getPassword());
					doc = spider.Transfer();
					cookies = (HashMap<String,List<Cookie>>)spider.getCookie();
					String type = doc.getRootElement().attributeValue("type");
					if(type != null&&(type.equals("returnmsg")||type.equals("servermsg"))){
						doc = SpiderUtil.HandleRedirect(doc.getRootElement(),charset,cookies,user.getUserid(),Constants.OUTPUT_TYPE_MSC3,null,0, currentMdpConfigPath);
					}
					
					// Push clears the busy marker itself; the catch below clears it as well, so a
					// failure never leaves the account throttled.
					this.Push(doc, user,this.push.getAppid(),web,cookies);
				} catch (Exception e) {
					DataSourceMonitorJob.monitor.remove(user.getId());
					e.printStackTrace();
				}
			}
			if (GlobalConfiguration.getConfiguration().isDebug()) {
				this.log.debug(String.format(LocaleUtils.mdp_Resources_58, user.getUsername(), web.getName()));
			}
		}
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			this.log.debug(String.format( LocaleUtils.mdp_Resources_59, user.getUsername()));
			this.log.debug("*****************************************************************************");
		}
	}
	
	/**
	 * Base64-decodes the value, AES-decrypts it with a fixed built-in key, and decodes the result
	 * as UTF-8; any listed failure yields an empty string.
	 */
	public String DescriptPassword(String password){
		try {
			password = new String(AESCrypto.decrypt("CHANGE_ME_KEY_16".getBytes(),Base64Helper.base64Decode(password)), "utf-8").trim();
			password = password.trim();
			return password;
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
		
		return "";
	}
	
	/**
	 * The key is the enterprise id's bytes, cut to its first 16 characters when longer; an id of
	 * 20 characters uses only its first 16. On failure the still-encoded input is returned.
	 */
	public String DescriptPassword(String password,String enterpriseid){
		if(StringUtils.isEmpty(enterpriseid)) return password;
		if(enterpriseid.length()>16)
			enterpriseid = enterpriseid.substring(0, 16);
		try {
			password = new String(AESCrypto.decrypt(enterpriseid.getBytes(),Base64Helper.base64Decode(password)), "utf-8").trim();
			password = password.trim();
			return password;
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
		
		return password;
	}
	
	/**
	 * Snapshots live at <configPath>auto/<enterpriseId>/auto-<userid>-<webId>.xml. Items are
	 * compared only when a previous snapshot exists, so the first fetch saves a baseline without
	 * sending anything. Accounts with status 1 return at the first dipush element or the first new
	 * push item, with no send and no save; only status 0 saves the snapshot.
	 */
	@SuppressWarnings("unchecked")
	public void Push(Document doc,DataSourceMonitorAccount account,String appid,Web web,HashMap<String,List<Cookie>> cookie) throws IOException{
		// Cleared first, so an exception anywhere below still leaves the account free for the next
		// round.
		DataSourceMonitorJob.monitor.remove(account.getId());
		String userid = account.getUserid();
		String path = new StringBuilder(currentMdpConfigPath).append("auto").append(File.separatorChar).append(account.getEnterpriseId()).append(File.separatorChar).toString();
		File file = null;
		// With cloud and Hadoop both enabled, the snapshot is obtained through HadoopUtils rather
		// than the local file system.
		if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop)
			file = HadoopUtils.getFile(new StringBuilder(path).append("auto-").append(userid).append("-").append(web.getId()).append(".xml").toString());
		else
			file = new File(new StringBuilder(path).append("auto-").append(userid).append("-").append(web.getId()).append(".xml").toString());
		// A missing snapshot skips all comparison and notification; the document is still saved at
		// the end when status is 0.
		if (file.exists() && file.isFile()) {
			Document docOld = null;
			if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
				File fileConfig = null;
				try {
					fileConfig = HadoopUtils.getFile(new StringBuilder(path).append(File.separatorChar).append("auto-").append(userid).append("-").append(web.getId()).append(".xml").toString());
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				if(fileConfig != null && fileConfig.isFile()){
					try {
						InputStream is = new FileInputStream(fileConfig);
						docOld = XmlHelper.openXmlDocument(is);
					} catch (FileNotFoundException e1) {
						 
						e1.printStackTrace();
					}
				}
			}else{
				// Locally the old snapshot is parsed directly, without validation.
				docOld = XmlHelper.openXmlDocumentNoValidate(path, "auto-" + userid + "-" + web.getId() + ".xml");
			}
   	        // Each dipush element is parsed into URL, method, params and encoding; with status 0
   	        // the result is only logged, while status 1 ends Push here.
   	        List list = doc.selectNodes("//msc/dipush");
		    if(list!=null)
		    	for(int j=0;j<list.size();j++){
		    		Element elemDi = (Element)list.get(j);
		    		if(GlobalConfiguration.getConfiguration().isDebug()){
		    			this.log.debug("DI PUSH...");
		    		}
		    		String icon = "classpath:oa.png";
		    		if(elemDi.attributeValue("icon")!=null)
		    			icon = elemDi.attributeValue("icon");
		    		String href = "";
		    		if(elemDi.attributeValue("href")!=null)
		    			href = elemDi.attributeValue("href");
		    		String url = "";
		    		String method = "GET";
		    		String postData = "";
		    		String encoding = "";
		    		if(href.indexOf("bs-transfer")>-1){
		    			url = href.substring(href.indexOf("url=")+4);
		    			if(url.indexOf("&")>-1){
			    			postData = url.substring(url.indexOf("&")+1);
			    			url = url.substring(0,url.indexOf("&"));
		    			}
		    			String[] temp=postData.split("&");
		    			StringBuffer sb = new StringBuffer(); 
		    			for(int i=0;i<temp.length;i++){
		    				if(temp[i]==null||temp[i].equals("")) continue;
		    				String key = "";
		    				String value = "";
		    				if(temp[i].indexOf("=")>-1){
		    					key=temp[i].substring(0,temp[i].indexOf("="));
		    					value = temp[i].substring(temp[i].indexOf("=")+1);
		    				}else{
		    					key="dh_nokey_"+i;
		    					value = temp[i];
		    				}
		    				if("method".equals(key.toLowerCase())){
		    					if(value != null && "post".equals(value.toLowerCase())){
		    						method = "POST";
		    					}
		    				}else if("encoding".equals(key.toLowerCase())){
		    					if(value !=null)
		    						encoding = value;
		    				}else {
		    					sb.append(key+"="+value+"&");
		    				}
		    			}
		    			postData = sb.toString();
		    			if(postData.endsWith("&"))
		    				postData=postData.substring(0, postData.length()-1);
		    			url = HttpHelper.decode(url);
		    			if(method.toLowerCase().equals("get") && StringUtils.isNotEmpty(postData)){
		    				if(url.indexOf("?")>-1){
		    					url = new StringBuilder(url).append("&").append(postData).toString();
		    				}else{
		    					url = new StringBuilder(url).append("?").append(postData).toString();
		    				}
		    				postData = "";
		    			}
		    		}else{
		    			url = href;
		    		}
		    		// Both values are encoded only after the GET merge, so the merged query is
		    		// encoded as one string.
		    		url = HttpHelper.encode(url);
		    		postData = HttpHelper.encode(postData);
		    		if(account.getStatus() == 1){
		    			return;
		    		}else{
		    			String todoQuery = new StringBuilder("?action=todo@mdp&sysid=").append(web.getSysid()).append("&enterprisecode=").append(account.getEnterpriseCode())
		    			   .append("&url=").append(href).append("&params=").append(postData).append("&method=").append(method).toString();
		    			if(StringUtils.isNotEmpty(encoding)){
		    				todoQuery = new StringBuilder(todoQuery).append("&encoding=").append(encoding).toString();
		    			}
		    			this.log.debug("DI IS NOT WORK");
		    		}
		    	}
			// Push items are the part that actually produces notifications.
			list = doc.selectNodes("//msc/push/item");
			if (list != null && list.size() > 0) {
				if(GlobalConfiguration.getConfiguration().isDebug()){
					this.log.debug(LocaleUtils.mdp_Resources_60);
				}
				Iterator iter = list.iterator();
				while (iter.hasNext()){
					Object obj = iter.next();
					if(obj == null) continue;
					Element element = (Element)obj;
					String caption = element.attributeValue("caption");
					String href = element.attributeValue("href");
					// An item counts as new only when no item in the old snapshot has the same
					// caption; a changed href under an unchanged caption sends nothing.
					if(!containsPushItemWithCaption(docOld, caption)){
						// Status 1 leaves Push entirely, so later items are not processed and no
						// snapshot is written.
						if(account.getStatus() == 1){
							return;
						}else{
							// Absolute http links are wrapped in an sso@mdp action query carrying
							// the appid, sysid and enterprise code; other hrefs pass through
							// unchanged.
							if(StringUtils.isNotEmpty(href) && href.startsWith("http")){
								href = new StringBuilder("?action=sso@mdp&appid=").append(web.getAppid()).append("&sysid=").append(web.getSysid())
										.append("&enterpriseCode=").append(account.getEnterpriseCode())
										.append("&url=").append(href).toString();
							}
							// Always passed to SMSender as an empty string.
							String wappushurl = "";
							if(GlobalConfiguration.getConfiguration().isDebug()){
								this.log.debug(String.format(LocaleUtils.mdp_Resources_61, caption));
							}
						    // When set, the item goes to the reflective sendcommonSms call;
						    // success and every listed reflection failure alike continue to the
						    // next item, so SMSender is never reached for it.
						    if(isEMA){
							    	try {
										Class<?> cmdNode = Class.forName("com.calvolia.mip.plugin.mas.wireless.ServerPushMasImpl");
										Method m = cmdNode.getDeclaredMethod("sendcommonSms",String.class,String.class);
										m.invoke(cmdNode, userid,caption);
										m=null;
										cmdNode=null;
										isEMA = true;
										if(GlobalConfiguration.getConfiguration().isDebug()){
											this.log.debug(LocaleUtils.mdp_Resources_62);
										}
										continue;
									} catch (ClassNotFoundException e) {
										continue;
									} catch (SecurityException e) {
										continue;
									} catch (NoSuchMethodException e) {
										continue;
									} catch (IllegalArgumentException e) {
										continue;
									} catch (IllegalAccessException e) {
										continue;
									} catch (InvocationTargetException e) {
										continue;
									}
							    }
								// Sending is delayed by 5 seconds on a pool of three threads
								// shared by all tasks.
								scheduler.schedule(new SMSender(userid,appid, account.getMobile(), caption, href, wappushurl), 5, TimeUnit.SECONDS);
								if(GlobalConfiguration.getConfiguration().isDebug()){
									this.log.debug(LocaleUtils.mdp_Resources_63);
								}
						}
					}
				}		
			}
		}
		// Only status 0 writes the new snapshot, creating the branch directory if needed; on cloud
		// with Hadoop the written file is then uploaded.
		if(account.getStatus() == 0){
			File branchDir = new File(path);
			if(!branchDir.exists())
				branchDir.mkdirs();
			file = new File(new StringBuilder(path).append("auto-").append(userid).append("-").append(web.getId()).append(".xml").toString());
			SpiderUtil.writeXml(doc, file);
			if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop)
				FileUtil.uploadFileToHadoop(file.getAbsolutePath(), true, true);
			file = null;
		}
	}
	
	/**
	 * Looks for a push item in the old snapshot whose caption equals the given one; a null
	 * snapshot returns false, so every item counts as new.
	 */
	private static boolean containsPushItemWithCaption(Document doc, String caption){
		// A null caption becomes the text "null", which never equals a missing caption attribute,
		// whose value is null.
		String expected = String.valueOf(caption);
		if(doc == null)
			return false;
		List items = doc.selectNodes("/msc/push/item");
		if(items == null)
			return false;
		for(Object item : items){
			if(item instanceof Element && expected.equals(((Element)item).attributeValue("caption")))
				return true;
		}
		return false;
	}
	
	/**
	 * Calls the push-config service's static lookup through reflection; any listed failure yields
	 * null, which disables per-web filtering for the caller, while other unchecked exceptions
	 * propagate.
	 */
	public Document getMdpPushConfigByUserId(String userid){
		Document doc = null;
		try {
			Class c = Class.forName("com.calvolia.mip.plugin.pushconfig.service.impl.PushConfigServiceImpl");
			Method m = c.getDeclaredMethod("getMdpPushConfigByUserId", String.class);
			doc = (Document) m.invoke(c,userid);
		} catch (BeansException e) {
		}catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (ClassNotFoundException e) {
		}
		return doc;
	}
	
	// expression: space-separated fields (index 1 minute .. index 5 year), optionally followed by "|" and a weekday part
	public boolean checkWebLoopExpression(String loopExp,Calendar cal){
		// A null time accepts everything, but an empty expression rejects the web.
		if(cal == null)
			return true;
		if(StringUtils.isEmpty(loopExp))
			return false;
		// "?" is treated as "*".
		loopExp = loopExp.replace("?", "*");
		String[] arrType = loopExp.split("\\|");
		if(arrType[0] != null){
			// At least six space-separated fields are required, and the first is never checked.
			// Example "0 0/5 8-18 * * *|1-5" at 10:15 on a Wednesday: the minute 15 % 5 is 0, the
			// hour 10 lies in 8–18, and the weekday 3 lies in 1–5, so the web runs.
			String[] arrDate = arrType[0].split(" ");
			if(!checkDatePart(arrDate[5],"year",cal))
				return false;
			if(!checkDatePart(arrDate[4],"month",cal))
				return false;
			if(!checkDatePart(arrDate[3],"day",cal))
				return false;
			if(!checkDatePart(arrDate[2],"hour",cal))
				return false;
			if(!checkDatePart(arrDate[1],"minute",cal))
				return false;
		}
		if(arrType.length>1 && arrType[1] != null){
			// A "*" weekday part accepts any day.
			if(arrType[1].equals("*")){
				return true;
			}
			if(!checkDatePart(arrType[1],"week",cal))
				return false;
		}
		return true;
	}
	
	/**
	 * Matches one field against the calendar. It accepts "*", an inclusive range "a-b", a comma
	 * list, "0/n" for multiples of n, or a single number.
	 */
	public boolean checkDatePart(String str, String datepart,Calendar cal){
		if(str.equals("*"))
			return true;
		int cur = 0;
		if(datepart.equals("year")){
			cur = cal.get(Calendar.YEAR);
		}else if(datepart.equals("month")){
			cur = cal.get(Calendar.MONTH)+1;
		}else if(datepart.equals("day")){
			cur = cal.get(Calendar.DAY_OF_MONTH);
		}else if(datepart.equals("hour")){
			cur = cal.get(Calendar.HOUR_OF_DAY);
		}else if(datepart.equals("minute")){
			cur = cal.get(Calendar.MINUTE);
		}else if(datepart.equals("second")){
			cur = cal.get(Calendar.SECOND);
		}else if(datepart.equals("week")){
			// Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7; for Sunday the value 1
			// becomes 0 and then 7.
			cur = cal.get(Calendar.DAY_OF_WEEK)-1;
			if(cur == 0){
				cur = 7;
			}
		}
		if(str.indexOf("-")>-1){
			// Reversed bounds are swapped, so "18-8" means 8 to 18 and a range never wraps around.
			int start = Integer.parseInt(SpiderUtil.getContentByRegex(str, "([\\d]+)\\-([\\d]+)", 1));
			int end = Integer.parseInt(SpiderUtil.getContentByRegex(str, "([\\d]+)\\-([\\d]+)", 2));
			if(start>end){
				int tmp = start;
				start = end;
				end = tmp;
			}
			if(cur>=start && cur<=end){
				return true;
			}else{
				return false;
			}
		}else if(str.indexOf(",")>-1){
			// Commas are added at both ends so that only whole entries match: with "1,15,30", the
			// value 1 matches ",1," but the value 5 does not match inside 15.
			if((","+str+",").indexOf(","+cur+",")>-1)
				return true;
			else
				return false;
		}else if(str.indexOf("0/")>-1){
			str = str.substring(str.indexOf("/")+1);
			if(!StringUtils.isNumeric(str))
				return false;
			int tmp = Integer.parseInt(str);
			if(cur % tmp == 0){
				return true;
			}else{
				return false;
			}
		}else if((cur+"").equals(str)){
			return true;
		}else{
			return false;
		}
	}
}
