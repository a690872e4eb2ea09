/*
 * Polls web data sources for monitor accounts and pushes newly seen entries to their devices. The
 * list constructor runs the whole pass. For each account it first applies a skip counter kept in
 * the shared DataSourceMonitorJob.monitor map. Then, for each HttpSource of the push object, it
 * checks config, sysid and loop expression, optionally runs a dependent login request to collect
 * cookies, fetches the page with BsSpider and hands the result to Push. Push compares the pushed
 * items with the account's cached XML for that source, queues a message for each caption not seen
 * before and rewrites the cache.
 */
package com.calvolia.mip.plugin.mdpx.bs.schedule;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.push.SMSender;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorJob;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorTask;
import com.calvolia.mip.mkey.schedule.object.DataSource;
import com.calvolia.mip.mkey.schedule.object.DataSourceMonitorAccount;
import com.calvolia.mip.mkey.schedule.object.PushObject;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdpx.bs.BsSpider;
import com.calvolia.mip.plugin.mdpx.bs.object.HttpSource;
import com.calvolia.mip.plugin.mdpx.util.CookieUtil;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class BSMonitorTask extends DataSourceMonitorTask{
	private static Logger log=Logger.getLogger(BSMonitorTask.class);
	/**
	 * Supplies the data sources, enterprise code and appid used for every account; set by either
	 * constructor.
	 */
	private BSPushObject push = null;
	
	public BSMonitorTask(PushObject push) {
		// Any other PushObject subtype is ignored and push stays null.
		if(push != null && push instanceof BSPushObject)
			this.push = (BSPushObject)push;
	}

	/**
	 * 构造函数（循环方式）
	 * 
	 * @param accountList
	 * @param push
	 * @param cal
	 * @param loopIndex
	 * @param threadIndex
	 */
	public BSMonitorTask(
			List<DataSourceMonitorAccount> accountList, 
			BSPushObject push,
			Calendar cal,
			int loopIndex, 
			int threadIndex) {
		this.loopIndex = loopIndex;
		this.threadIndex = threadIndex;
		this.push = push;
		this.startTime = cal;
		// Returns before polling when there is nothing to poll; loopIndex, threadIndex and
		// startTime are already set at that point.
		if((accountList == null || push == null) || (push.getDataSource() == null || push.getDataSource().size() < 1))
			return;
		//do source for per user;
		for(DataSourceMonitorAccount user :accountList) {
			// Accounts are handled one after another inside the constructor, so building the task
			// performs the whole polling pass.
			LoopUserDataSourceMonitor(user);
		}
	}
	
	public void LoopUserDataSourceMonitor(DataSourceMonitorAccount user) {
		if(DhServerNameUtils.isCloud) {
			// Cloud deployments keep one config tree per appid, for example
			// installdir/ec/<appid>/mdp/. Push builds its cache path from this value, so it must
			// be set before Push runs.
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+user.getAppid()+File.separatorChar+"mdp"+File.separatorChar;
		}else {
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"mdp"+File.separatorChar;
		}
		// 改成每4次轮询都进行调度
		if (!DataSourceMonitorJob.monitor.containsKey(user.getId())) {
			DataSourceMonitorJob.monitor.put(user.getId(), new Integer(0));
		} else {
			int skipCount = DataSourceMonitorJob.monitor.get(user.getId());
			// Trace: calls that find 0, 1, 2 or 3 store 1 to 4 and return. The call that finds 4
			// resets to 0 and runs, so one run is followed by four skips. Any removal of the entry
			// further down makes the next call start from the first-sighting branch and run at
			// once.
			if (skipCount <= 3) {
				DataSourceMonitorJob.monitor.remove(user.getId());
				DataSourceMonitorJob.monitor.put(user.getId(), skipCount + 1);
				if(GlobalConfiguration.getConfiguration().isDebug()) {
					if(user.getStatus() == 1) {
						log.debug("测试轮询跳过...");
					}else {
						log.debug(String.format(LocaleUtils.mdp_Resources_53, loopIndex, threadIndex, user.getUserid(), user.getUsername()));
					}
					
				}
				return;
			} else {
				DataSourceMonitorJob.monitor.remove(user.getId());
				DataSourceMonitorJob.monitor.put(user.getId(), new Integer(0));
			}
		}
		if(GlobalConfiguration.getConfiguration().isDebug()) {
			if(user.getStatus() == 1) {
				log.debug("测试轮询启动...");
			}else {
				log.debug(String.format(LocaleUtils.mdp_Resources_52, loopIndex, threadIndex, user.getUserid(), user.getUsername()));
			}
			
		}
		
		// May be null; then the per-source id check below is not applied.
		Document docConfig=getMdpPushConfigByUserId(user.getUserid());
		// Shared by every source of this account during the pass, so cookies collected by one
		// source's requests are sent with the next source's requests.
		HashMap<String,List<Cookie>> Cookies=new HashMap<String,List<Cookie>>();
		for(DataSource source : push.getDataSource()) {
			HttpSource web = null;
			if(source != null && source instanceof HttpSource) {
				web=(HttpSource)source;
			}
			if(web == null) {
				// Removing the account's entry makes its next call run at once instead of counting
				// skips; the other skip branches below do the same.
				DataSourceMonitorJob.monitor.remove(user.getId());
				continue;
			}
			// 检测配置裏的id已经不存在的分类的内容，说明该内容在configmon中已删除，直接把轮询跳过
			if(docConfig!=null){
				  // A source whose id has no /config/item entry in the account's config is skipped
				  // for this account.
				  Element config = (Element) docConfig.selectSingleNode("/config/item[@id='"+ web.getId() +"']");		    			  
				  if(config == null){
					  if(GlobalConfiguration.getConfiguration().isDebug()) {
							log.debug(String.format(LocaleUtils.mdp_Resources_54, user.getUsername(), web.getName()));
						}	    		
					 DataSourceMonitorJob.monitor.remove(user.getId()); 
					 continue;
				  }
			}
			String sysid = user.getSysid();
			String username = user.getUsername();
			// An account with a sysid only polls sources of that sysid; an empty sysid accepts
			// every source.
			if(StringUtils.isNotEmpty(sysid) && !web.getSysid().equals(sysid)){
				if(GlobalConfiguration.getConfiguration().isDebug()) {
					log.debug(LocaleUtils.mdp_Resources_55);
				}
				DataSourceMonitorJob.monitor.remove(user.getId());
				continue;
			}
	    	//check the web config status;
			if(!checkWebLoopExpression(web.getLoopExpression(),startTime)) {
				if(GlobalConfiguration.getConfiguration().isDebug()) {
					log.debug(LocaleUtils.mdp_Resources_56+":"+web.getLoopExpression());
				}
				DataSourceMonitorJob.monitor.remove(user.getId());
				continue;
			}
			Document doc=null;
			// Sources without a URL are neither fetched nor pushed, but the end-of-source debug
			// line is still logged.
			if(StringUtils.isNotEmpty(web.getUrl())) {
				
				String charset="default";
				// 解析登录请求URL中的变量
				String password=(user.getPassword()==null?"":user.getPassword());
				// 解密
				password = DescriptPassword(password, user.getEnterpriseId());
				// Values substituted into login parameters; the password entry holds the decrypted
				// value.
				HashMap<String, Object> hmParams=new HashMap<String,Object>();
				hmParams.put("username", username);
				hmParams.put("password", password);
				// 先判断是否需要先从登录请求获取值，再进行下一步处理,暂未考虑：第一步也有可能是正常登录或是需要验证处理
				HttpSource dependHttpSource=web.getDenpendentRequest();
				// The dependent request runs first. Its document is replaced by the main
				// request's, so only the cookies it gathers carry over.
				if(dependHttpSource!=null){
					try {
				    	   List<NameValuePair> parameters = dependHttpSource.getParameters();
				    	   // The parameters are copied before substitution because the source
				    	   // objects are shared by all accounts, and the list must be non-null
				    	   // here.
				    	   parameters = SpiderUtil.ReplaceLoginParameter(copyParameters(parameters), hmParams);
				    	   String domain = URIUtil.getDomainFormUrl(dependHttpSource.getUrl());
				    	   parameters = CookieUtil.processUserDefinedCookies(parameters, domain, Cookies);
				    	   charset = dependHttpSource.getEncoding();
				    	   String dependUrl = dependHttpSource.getUrl();
				    	   if(StringUtils.isNotEmpty(dependUrl)) {
				    		   dependUrl = SpiderUtil.ReplaceLoginParameter(dependUrl, hmParams);
				    	   }
				    	   BsSpider spider = new BsSpider(dependUrl, parameters, dependHttpSource.getMethod(), charset, Cookies, null, null, null, currentMdpConfigPath);
				    	   spider.setUserid(user.getUserid());
				    	   spider.setAppid(user.getAppid());
			                spider.setEnterpriseCode(push.getEnterpriseCode());
			                spider.setBranchId(user.getEnterpriseId());

				    	   // Login name examples: sysusername corp and username alice give
				    	   // corp/alice. An empty sysusername gives /alice, and an empty username
				    	   // gives corp/. Equal names, or both empty, use the username as is.
				    	   if(StringUtils.isNotEmpty(user.getSysusername()) && StringUtils.isNotEmpty(user.getUsername()) && !user.getSysusername().equals(user.getUsername())){
								String name = user.getSysusername()+"/"+user.getUsername();
				    		    spider.setUsername(name);
				    	   }else if(StringUtils.isEmpty(user.getSysusername()) && StringUtils.isNotEmpty(user.getUsername())){
				    		   spider.setUsername("/"+user.getUsername());
				    	   }else if(StringUtils.isEmpty(user.getUsername()) && StringUtils.isNotEmpty(user.getSysusername())){
				    		   spider.setUsername(user.getSysusername()+"/");
				    	   }else{
				    		   spider.setUsername(user.getUsername());
				    	   }
				    	  
							spider.setPassword(user.getPassword());
				    	   doc = spider.Transfer();

					       	// The spider's cookie map replaces Cookies, so the main request sends
					       	// whatever session the login step set up.
					       	Cookies = (HashMap<String,List<Cookie>>)spider.getCookie();		    
					       	String type=doc.getRootElement().attributeValue("type");
					       	// A root of type returnmsg or servermsg is followed through
					       	// HandleRedirect to reach the actual page document.
					       	if(type != null && (type.equals("returnmsg") || type.equals("servermsg"))){
					       		doc = SpiderUtil.HandleRedirect(doc.getRootElement(),charset,Cookies,null,user.getUserid(),Constants.OUTPUT_TYPE_MSC3,null,0,currentMdpConfigPath);
					       	} 
					    	   
					    	   
					       } catch (Exception e) {
					    	   // A failed login step is only printed; the main request still runs
					    	   // with the cookies gathered so far.
					    	   e.printStackTrace();
					       }
				}
				   
				//give the Cookie to the real request;
				try {
					// The main request uses its own encoding, replacing any taken from the
					// dependent request.
					charset=web.getEncoding();
					String webUrl = web.getUrl();
					if(StringUtils.isNotEmpty(webUrl)) {
						// {username} and {password} are filled in literally, for example
						// …/list?u={username} becomes …/list?u=alice for user alice.
						webUrl = webUrl.replace("{username}", username).replace("{password}", password);
					}
					List<NameValuePair> webParameters = web.getParameters();
					if(webParameters!=null){
						// A null parameter list is passed to the spider unchanged; otherwise a
						// substituted copy is used.
						webParameters = SpiderUtil.ReplaceLoginParameter(copyParameters(webParameters), hmParams);
					}
					   
					//set up the Spider config;
					BsSpider spider = new BsSpider(webUrl, webParameters, web.getMethod(),charset,Cookies,null,null,null,currentMdpConfigPath);
					spider.setUserid(user.getUserid());
					spider.setAppid(user.getAppid());
		            spider.setEnterpriseCode(push.getEnterpriseCode());
		            spider.setBranchId(user.getEnterpriseId());
		            // Same login-name composition as for the dependent request.
		            if(StringUtils.isNotEmpty(user.getSysusername()) && StringUtils.isNotEmpty(user.getUsername()) && !user.getSysusername().equals(user.getUsername())){
						String name = user.getSysusername()+"/"+user.getUsername();
		    		    spider.setUsername(name);
		    	   }else if(StringUtils.isEmpty(user.getSysusername()) && StringUtils.isNotEmpty(user.getUsername())){
		    		   spider.setUsername("/"+user.getUsername());
		    	   }else if(StringUtils.isEmpty(user.getUsername()) && StringUtils.isNotEmpty(user.getSysusername())){
		    		   spider.setUsername(user.getSysusername()+"/");
		    	   }else{
		    		   spider.setUsername(user.getUsername());
		    	   }
				
					spider.setPassword(user.getPassword());
					
					
		    		doc = spider.Transfer();

			       	// Cookies from this request carry on to the account's next source.
			       	Cookies = (HashMap<String,List<Cookie>>)spider.getCookie();	
			       	String type=doc.getRootElement().attributeValue("type");
			       	if(type != null && (type.equals("returnmsg") || type.equals("servermsg"))){
			       		doc = SpiderUtil.HandleRedirect(doc.getRootElement(),charset,Cookies,null,user.getUserid(),Constants.OUTPUT_TYPE_MSC3,null,0,currentMdpConfigPath);
			       	}
		    		//compare the new string with old;
			       	Push(doc,user,push.getAppid(),web,Cookies);
				} catch(Exception e) {
					// On failure the skip entry is cleared so the account's next call runs again
					// at once.
					DataSourceMonitorJob.monitor.remove(user.getId());
					e.printStackTrace();
				}
			}
			if(GlobalConfiguration.getConfiguration().isDebug()) {
				log.debug(String.format(LocaleUtils.mdp_Resources_58, user.getUsername(), web.getName()));
			}
			
		}
		//check the monitor tasks's run status ; and do the corresponding output message;
		if(GlobalConfiguration.getConfiguration().isDebug()) {
			log.debug(String.format(LocaleUtils.mdp_Resources_59, user.getUsername()));
			log.debug("*****************************************************************************");
		}
		
	}
	
	/**
     * 把文件Push到终端
     *  
     *  */
    public void Push(Document doc,DataSourceMonitorAccount account,String appid,HttpSource web,HashMap<String, List<Cookie>> cookie) throws IOException
    {

        // Clearing the entry first means the account's next call runs without skipping, whatever
        // happens below.
        DataSourceMonitorJob.monitor.remove(account.getId());
        String userid = account.getUserid();
        // Cache location, for example <mdp path>auto/<enterpriseId>/auto-<userid>-<webId>.xml,
        // giving one file per account and source.
        String path = currentMdpConfigPath + "auto" + File.separatorChar + account.getEnterpriseId()+ File.separatorChar;
              
        File file = null;
        if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {	// 支持hadoop分布式文件存储
        	file = HadoopUtils.getFile(path + "auto-" + userid + "-" + web.getId() + ".xml");
        }else {
        	file = new File(path + "auto-" + userid + "-" + web.getId() + ".xml");
        }
        
        
        
        // With no cache file nothing is sent. The fetched items are only written below and become
        // the baseline for the next comparison.
        if (file.exists() && file.isFile())	// 判断是否存在Push内容的缓存文件
        {
            Document docOld = null;
            // In cloud Hadoop mode the old copy is read through HadoopUtils; if that read fails,
            // docOld stays null and every caption counts as new.
            if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {	// 支持hadoop分布式文件存储
            	File fileConfig = null;
    			try {
    				fileConfig = HadoopUtils.getFile(path+File.separatorChar+"auto-" + userid + "-" + web.getId() + ".xml");
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			if(fileConfig != null && fileConfig.isFile()) {
    				try {
    					docOld = XmlHelper.openXmlDocument(new FileInputStream(fileConfig));
    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    				}
    			}
            }else {
            	docOld = XmlHelper.openXmlDocumentNoValidate(path, "auto-" + userid + "-" + web.getId() + ".xml");
            }
            

            // 处理DI Push 内容
            String todoQuery = "";
            List list = doc.selectNodes("//msc/dipush");
            if (list != null)
            {
                for (int j = 0; j < list.size(); j++)
                {
                    Element elemDi = (Element) list.get(j);
                    if(GlobalConfiguration.getConfiguration().isDebug()) {
                    	log.debug("DI PUSH...");
                    }
                    
                    String icon = "classpath:oa.png";
                    if (elemDi.attributeValue("icon") != null)
                        icon = elemDi.attributeValue("icon");

                    String href = "";
                    if (elemDi.attributeValue("href") != null)
                        href = elemDi.attributeValue("href");

                    // 解析href数据
                    String url = "";
                    String method = "GET";
                    String postData = "";
                    String encoding = "";

                    // Trace: href …bs-transfer?url=http%3A%2F%2Fh%2Fa&method=post&k=1&encoding=gbk
                    // gives url http%3A%2F%2Fh%2Fa and data method=post&k=1&encoding=gbk. Parsing
                    // then sets method POST and encoding gbk and leaves postData k=1.
                    if (href.indexOf("bs-transfer") > -1)
                    {
                        url = href.substring(href.indexOf("url=") + 4);
                        if (url.indexOf("&") > -1)
                        {
                            postData = url.substring(url.indexOf("&") + 1);
                            url = url.substring(0, url.indexOf("&"));
                        }
                        String[] temp = postData.split("&");
                        StringBuffer sb = new StringBuffer();

                        for (int i = 0; i < temp.length; i++)
                        {
                            if (temp[i] == null || temp[i].equals(""))
                                continue;

                            String key = "";
                            String value = "";

                            if (temp[i].indexOf("=") > -1)
                            {
                                key = temp[i].substring(0, temp[i].indexOf("="));
                                value = temp[i].substring(temp[i].indexOf("=") + 1);
                            }
                            else
                            {
                                // A piece without '=' keeps its text as the value under a
                                // generated key, for example piece 2 "abc" becomes dh_nokey_2=abc.
                                key = "dh_nokey_" + i;
                                value = temp[i];
                            }

                            // The method and encoding keys are matched case-insensitively and
                            // removed from the data; every other pair is kept in order.
                            if ("method".equals(key.toLowerCase()))
                            {
                                if (value != null && "post".equals(value.toLowerCase()))
                                    method = "POST";
                            }
                            else if ("encoding".equals(key.toLowerCase()))
                            {
                                if (value != null)
                                    encoding = value;
                            }
                            else
                            {
                                sb.append(key + "=" + value + "&");
                            }
                        }
                        postData = sb.toString();
                        if (postData.endsWith("&"))
                            postData = postData.substring(0, postData.length() - 1);
                        
                        url = HttpHelper.decode(url);
                        if(method.toLowerCase().equals("get")) {
                        	if(StringUtils.isNotEmpty(postData)) {
                        		if(url.indexOf("?")>-1) {
                        			url = url+"&"+postData;
                        		}else {
                        			url = url+"?"+postData;
                        		}
                        		postData = "";
                        	}
                        }


                    }
                    else
                    {
                    	url = href;
                    }
                    
                    url = HttpHelper.encode(url);
                    postData = HttpHelper.encode(postData);

                    // Accounts with status 1 leave Push here, which also skips the cache write at
                    // the end.
                    if(account.getStatus() == 1) {
                    	return;
                    }
			        
                    
			        todoQuery = "?action=todo@mdp&sysid=" + web.getSysid() + "&enterprisecode=" + account.getEnterpriseCode() + "&url=" + href + "&params=" + postData + "&method=" + method;
			        // 判断是否传encoding
			        if (StringUtils.isNotEmpty(encoding)) {
			        	todoQuery = todoQuery + "&encoding=" + encoding;
			        }
			        
			        log.info("DIRECT INFO IS NOT WORKING!");
                }

            }

            // 处理Push 内容
            list = doc.selectNodes("//msc/push/item");
            if (list != null && list.size() > 0)
            {
            	
            	if(GlobalConfiguration.getConfiguration().isDebug()) {
            		log.debug(LocaleUtils.mdp_Resources_60);
            	}
                
              //the list nodes is the new content;now check the docold's content;
                Iterator iter = list.iterator();
                while (iter.hasNext())
                {
                    Object obj = iter.next();
                    if (obj == null) continue;
                    Element element = (Element) obj;
                    String caption = element.attributeValue("caption");
                    String href = element.attributeValue("href");

                    // Only captions absent from the cached document count as new, matched by exact
                    // caption text; already known items are silently passed over.
                    if (!containsCaption(docOld, caption))
                    {
                    	// Accounts with status 1 leave at the first new item, so nothing is sent
                    	// and the cache is not rewritten.
                    	if(account.getStatus() == 1) {
                        	return;
                        }
				        
                        // Absolute links are wrapped in a relative sso@mdp action carrying the
                        // source's appid and sysid and the account's enterprise code, with the
                        // original link as the url parameter.
                        if(StringUtils.isNotEmpty(href) && href.startsWith("http")){
                        	href = "?action=sso@mdp&appid="+web.getAppid()+"&sysid="+web.getSysid()+"&enterpriseCode="+account.getEnterpriseCode()+"&url="+href;
                        }
                        String wappushurl = "";
                        if(GlobalConfiguration.getConfiguration().isDebug()) {
        					log.debug(String.format(LocaleUtils.mdp_Resources_61, caption));
        				}
                        
                        // When isEMA is set, each new caption goes to
                        // ServerPushMasImpl.sendcommonSms through reflection and the loop
                        // continues, whether or not the call succeeds. Only when isEMA is false is
                        // an SMSender queued on the scheduler with a five-second delay.
                        if(isEMA) {
        	            	try {
        						Class<?> cmdNode = Class.forName("com.calvolia.mip.plugin.mas.wireless.ServerPushMasImpl");
        					    Method m = cmdNode.getDeclaredMethod("sendcommonSms", String.class,String.class);
        					    m.invoke(cmdNode, userid,caption);
        					    m=null;
        				    	cmdNode=null;
        				    	isEMA = true;
        				    	if(GlobalConfiguration.getConfiguration().isDebug()) {
        		        			log.debug(LocaleUtils.mdp_Resources_62);
        		        		}
        				    	continue;
        					} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
        						continue;
        					} 
        					
        	            }
                        // 这边增加队列，应对发送的紧密队列
                        scheduler.schedule(new SMSender(userid, appid, account.getMobile(), caption, href, wappushurl), 5, TimeUnit.SECONDS);
                        
                        if(GlobalConfiguration.getConfiguration().isDebug()) {
    						log.debug(LocaleUtils.mdp_Resources_63);
    					}
                    }

                }
                

            }
            

        }

        // 写入文件到硬盘
        if(account.getStatus() == 0) {
        	// Only accounts with status 0 rewrite the cache. The fresh document replaces the old
        	// one, so the next run compares against it.
        	File branchDir = new File(path);
            if (!branchDir.exists())
            {
                branchDir.mkdirs();           
            }
            file = new File(path + "auto-" + userid + "-" + web.getId() + ".xml");
			// Written to the local file first; in cloud Hadoop mode that local file is then
			// uploaded.
			SpiderUtil.writeXml(doc, file);
			if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {	// 支持hadoop分布式文件存储
				FileUtil.uploadFileToHadoop(file.getAbsolutePath(), true, true);
			}
			file = null;
        	
        	
        }
        

    }

    /**
     * 判断旧的Push内容中是否已有相同caption的条目（不拼接XPath，避免caption中的特殊字符）
     */
    private static boolean containsCaption(Document docOld, String caption) {
        // String.valueOf turns a null caption into the text "null", so such a caption matches only
        // an old item whose caption is literally that text.
        String expected = String.valueOf(caption);
        // With no old document every caption is treated as new.
        if (docOld == null)
            return false;
        // Scans each /msc/push/item of the old document and returns at the first caption match.
        for (Object node : docOld.selectNodes("/msc/push/item")) {
            if (node instanceof Element && expected.equals(((Element) node).attributeValue("caption"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 复制参数，替换登录变量时不改动各账号共用的数据源
     */
    private static List<NameValuePair> copyParameters(List<NameValuePair> parameters) {
        List<NameValuePair> copy = new ArrayList<NameValuePair>();
        // Each pair is rebuilt from its name and value, so substitutions on the copy leave the
        // source's pairs unchanged; null entries stay null.
        for (NameValuePair pair : parameters) {
            copy.add(pair == null ? null : new NameValuePair(pair.getName(), pair.getValue()));
        }
        return copy;
    }

}
