package com.calvolia.mip.plugin.mdp.socket;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.bs.Request;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.TransferUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 处理bs-transfer命令：根据请求中的msc内容、本地文件或远程url生成并发送响应。
 */
public class MdpV1CommandNode extends CommandNode {
	// 日志对象
	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);

	/**
	 * 客户端对象
	 */
	private ClientInfo ci = null;

	/**
	 * 是否启用请求模版
	 */
	private boolean isUseRequestTemplate = false;

	/**
	 * MdpRequestPackage对象
	 */
	private MdpRequestPackage mdpPack;

	/**
	 * 是否启用调试
	 */
	private static boolean debug = false;

	/**
	 * 当前配置路径
	 */
	private String currentMdpConfigPath = "mdp";

	/**
	 * 日志文件名称
	 */
	private String logFileName = StringUtils.EMPTY;

	/**
	 * 应用ID
	 */
	private String appid = StringUtils.EMPTY;

	/**
	 * 桌面版和云版执行抓取
	 */
	public void BsTransfer(){
		// 1.初始化socket包
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		// 2.抓取前通用处理
		BeforeBsTransfer();
		
		// 3.本地文件路径
		String localurl = StringUtils.EMPTY;
		if (dp.getContentString("localurl") != null) {
			localurl = dp.getContentString("localurl");
			if (!DhServerNameUtils.isCloud) {
				BsSpider.pos = StringUtil.indexOf(localurl, "http", BsSpider.pos);
				if (BsSpider.pos == -1) { // localurl中未找到http
					ResponseServerMsg(dpo, StringUtils.subStringBefore(localurl, BsSpider.pos));
					return;
				}
			}
		}
				
		// 如果既没有传来url也没有file 则直接返回msc内容
		if (StringUtils.isEmpty(mdpPack.getUrl()) && StringUtils.isEmpty(localurl)) {
			String xmlMsc = mdpPack.getMsc();
			if (StringUtils.isEmpty(xmlMsc)) {
				String msg = LocaleUtils.mdp_Resources_24 + "\uff1a" + "00201002";
				log.error(msg);
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_78);
				return;
			}

			Document doc = null;
			try {
				doc = DocumentHelper.parseText(xmlMsc);
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			// 只有是mdp2.0客户端且开启自动转化功能，且模板要求是mdp2.0格式的客户端才自动进行转化。
			if (GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3()
					&& outputType.equals(Constants.OUTPUT_TYPE_MSC3)
					&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
				try {
					doc = TransferUtil.TransferMsc2ToMsc3(doc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// 处理Table类型
			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
				doc = HandleTableForMsc3(doc);
			} else {
				doc = HandleTableForMsc(doc);
			}

			ResponseMsc(dpo, doc, false);
			return;
		}

		String url = mdpPack.getUrl();

		/**
		 * 1.url的前后空格去掉
		 * 2.url没有协议头时自动加上http
		 */
		if (StringUtils.isNotEmpty(url)) {
			url = url.trim();
			url = HttpHelper.decode(url);
		}

		if (StringUtils.isNotEmpty(url) &&
				!url.toLowerCase().startsWith("http://")
				&& !url.toLowerCase().startsWith("https://")) {
			url = "http://" + url;
		}

		if (url != null && url.indexOf("get") > -1) {
			Matcher matcher = Constant.patternGet.matcher(url);
			while (matcher.find()) {
				if (matcher.groupCount() >= 1) {
					String replacement = "";
					if (dp.getContentString(matcher.group(1)) != null) {
						replacement = dp.getContentString(matcher.group(1));
					}
					url = url.replaceAll("get\\(" + matcher.group(1) + "\\)", replacement);
				}
			}

			matcher = Constant.patternGetEncode.matcher(url);
			while (matcher.find()) {
				if (matcher.groupCount() >= 1) {
					String keyword = matcher.group(1);
					String charset = "utf-8";
					if (keyword.indexOf(",") > -1) {
						charset = keyword.substring(keyword.indexOf(",") + 1);
						keyword = keyword.substring(0, keyword.indexOf(","));
					}
					url = url.replaceAll("getencode\\(" + matcher.group(1) + "\\)",
							HttpHelper.encode(dp.getContentString(keyword), charset));
				}
			}

			matcher = Constant.patternGetDecode.matcher(url);
			while (matcher.find()) {
				if (matcher.groupCount() >= 1) {
					String keyword = matcher.group(1);
					String charset = "utf-8";
					if (keyword.indexOf(",") > -1) {
						charset = keyword.substring(keyword.indexOf(",") + 1);
						keyword = keyword.substring(0, keyword.indexOf(","));
					}
					url = url.replaceAll("getdecode\\(" + matcher.group(1) + "\\)",
							HttpHelper.decode(dp.getContentString(keyword), charset));
				}
			}
		}

		if (StringUtils.isEmpty(url)
				&& StringUtils.isNotEmpty(localurl)) {
			// 2.获取本地xml
			// 桌面版不允许访问xml以外的文件

			if (!DhServerNameUtils.isCloud && !StringUtil.endsWith(localurl, ".xml")) {
				ResponseServerMsg(dpo, StringUtils.subStringBefore(localurl, BsSpider.pos));
				return;
			}

			if (!isInUiFolder(localurl)) {
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_79 + ":" + localurl);
				return;
			}

			File file = null;

			if (HadoopUtils.isHadoop) {
				try {
					file = HadoopUtils.getFile(currentMdpConfigPath + File.separatorChar
							+ "ui" + File.separatorChar + localurl);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				file = new File(currentMdpConfigPath + File.separatorChar
						+ "ui" + File.separatorChar + localurl);
			}

			Document doc = null;
			try {
				doc = XmlHelper.openXmlDocument(new FileInputStream(file));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				doc = null;
			}

			if (doc == null) {
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_79 + ":" + localurl);
				return;
			}

			// 只有是mdp2.0客户端且开启自动转化功能，且模板要求是mdp2.0格式的客户端才自动进行转化。
			if (GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3()
					&& outputType.equals(Constants.OUTPUT_TYPE_MSC3)
					&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
				try {
					doc = TransferUtil.TransferMsc2ToMsc3(doc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Element rootElem = (Element) doc.selectSingleNode("/msc");
			if (rootElem == null) {
				rootElem = doc.getRootElement();
			}
			String type = rootElem.attributeValue("type");
			String elemRootName = rootElem.getName();

			if ((type != null && type.equals("grid"))) {
				processGrid(rootElem);
				return;
			}

			if (type != null &&
					(type.equals("servermsg") || type.equals("returnmsg"))) {
				processServerMsg(rootElem);
				return;
			}

			if (elemRootName.equals("fileset")
					|| elemRootName.equals("item")
					|| ("treenode".equals(type) && outputType.equals(Constants.OUTPUT_TYPE_MSC3))
					|| (elemRootName.equals("treenode") && outputType.equals(Constants.OUTPUT_TYPE_MSC))) {
				try {
					sendBinary(doc.asXML().getBytes("utf-8"), ci);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return;
			}

			// 处理Table类型
			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
				doc = HandleTableForMsc3(doc);
			} else {
				doc = HandleTableForMsc(doc);
			}

			if ("table".equals(type) &&
					outputType.equals(Constants.OUTPUT_TYPE_MSC3)) {
				processTable(rootElem);
				return;
			}

			MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
			form.set_type(type);

			String action = rootElem.attributeValue("action");
			if (action != null) {
				if (action.startsWith("?")) {
					form.setAction(action);
				} else {
					form.setAction("?action=bs-transfer@mdp&url="
							+ action.replace("&amp;", "%26").replace("=", "%3d"));
				}
			}

			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
				form.setTitle(doc.getRootElement().attributeValue("title"));

				String maxpage = rootElem.attributeValue("maxpage");
				if (StringUtils.isNotEmpty(maxpage)) {
					form.setMaxpage(Integer.parseInt(maxpage));
				}

				String pageid = rootElem.attributeValue("pageid");
				if (StringUtils.isNotEmpty(pageid)) {
					form.setPageid(Integer.parseInt(pageid));
				}

				String line = rootElem.attributeValue("line");
				if (StringUtils.isNotEmpty(line)) {
					form.setLine(Integer.parseInt(line));
				}

				String statusbar_caption = rootElem.attributeValue("statusbar_caption");
				if (StringUtils.isNotEmpty(statusbar_caption)) {
					form.setStatusbar_caption(statusbar_caption);
				}

				String fullscreen = rootElem.attributeValue("fullscreen");
				if (StringUtils.isNotEmpty(fullscreen)
						&& "true".equals(fullscreen)) {
					form.setFullscreen("true");
				}
			} else if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
				String tmp = rootElem.attributeValue("onSubmit");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setOnSubmit(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("cache");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setCache(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("id");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setId(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("showHead");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setShowHead(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("showFoot");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setShowFoot(tmp);
				}
				tmp = null;
			}
			
			form.setHeader((Element) doc.selectSingleNode("/msc/head"));
			form.setBody((Element) doc.selectSingleNode("/msc/body"));
			form.setFoot((Element) doc.selectSingleNode("/msc/foot"));

			String target = rootElem.attributeValue("target");
			if (StringUtils.isNotEmpty(target)
					&& "_blank".equals(target)) {
				form.setTarget("_blank");
			} else {
				form.setTarget("_self");
			}

			dpo.setMscObject(form);

			handle.SocketSend(session, dpo);

			return;
		} else {
			String postMethod = mdpPack.getMethod();
			if (StringUtils.isNotEmpty(postMethod)) {
				postMethod = postMethod.toUpperCase();
			} else {
				postMethod = "DEFAULT";
			}

			String strEncoding = mdpPack.getEncoding();
			String encoding = "default";
			if (StringUtils.isNotEmpty(strEncoding)) {
				encoding = strEncoding;
			}

			// 收集当前请求的cookie
			HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");

			StringBuffer sbpd = new StringBuffer();
			// 获得domain 用于写用户自定义的cookie (cookieDomain,actionurl,target,encoding,method,enctype)
			String domain = URIUtil.getDomainFormUrl(mdpPack.getUrl());
			Iterator iter = mdpPack.getPostData().iterator();
			while (iter.hasNext()) {
				KeyAndValue kv = (KeyAndValue) iter.next();
				String key = kv.getKey().toString();
				if (key.equals("serveraction")
						|| key.equals("action")
						|| key.equals("url")
						|| key.equals("appid")
						|| key.equals("target")
						|| key.equals("encoding")
						|| key.equals("method")
						|| key.equals("key")
						|| key.equals("enctype")
						|| key.equals("calvoliaRequestTemplate")
						|| key.equals("dh_xslt_cacheTime")
						|| key.equals("localurl")
						|| key.equals("bs-transfer@mdp")
						|| key.equals("_MSC_CMD_")
						|| key.equals("calvoliaRequestTemplate")
						|| key.equals("dh_xslt_cacheTime")) {
					// 命令参数不作为提交数据
				} else if(key.startsWith("dh_cookie_")) {
					cookies = CookieUtil.AddUserDefinedCookie(domain, key.replaceFirst("dh_cookie_", StringUtils.EMPTY)
							+ "=" + kv.getValue().toString(), cookies);
					mdpPack.getPostData().remove(iter);
				} else {
					String value = kv.getValue().toString();
					value = URLEscape.URLEncode(value);

					if (key.startsWith("dh_nokey_")) {
						sbpd.append("&" + value);
					} else if (StringUtils.isEmpty(key)) {
						sbpd.append("&=" + value);
					} else {
						sbpd.append("&" + key + "=" + value);
					}
				}

			}

			String postData = sbpd.toString();

			// 正则对url和postData验证和动态获取
			url = SpiderUtil.replaceUrlByRegex(url);
			postData = SpiderUtil.replacePostDataByRegex(postData);

			BsSpider helper = null;
			try {
				// 从Socket连接的用户中得到referer,state,cookies参数传入到BsSpider中
				String referer = StringUtils.EMPTY;
				if (ci.getAttributes().get("referer") != null) {
					referer = ci.getAttributes().get("referer").toString();
				}

				HttpState state = null;
				if (ci.getAttributes().get("State") != null) {
					state = (HttpState) ci.getAttributes().get("State");
				}

				// =================【多任务抓取】====================
				// 一次发多个请求：把前面的请求作为一个独立的预请求
				List<Request> list = mdpPack.getListRequest();

				if (mdpPack.isMultiRequest() && (list != null) && (list.size() > 0)) {
					for (Request req : list) {
						String _url = StringUtils.EMPTY;
						String _postData = StringUtils.EMPTY;
						String _method = StringUtils.EMPTY;
						String _encoding = "default";

						if (StringUtils.isEmpty(req.getUrl())) {
							continue;
						}

						_url = req.getUrl().trim();
						// 获得domain 用于写用户自定义的cookie (cookieDomain, actionurl, target, encoding, method, enctype)
						domain = URIUtil.getDomainFormUrl(_url);

						if (StringUtils.isNotEmpty(req.getMethod())) {
							_method = req.getMethod().toUpperCase();
						} else {
							_method = "DEFAULT";
						}

						if (StringUtils.isNotEmpty(req.getEncoding())) {
							_encoding = req.getEncoding();
						}

						// 收集当前请求的cookie
						cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");

						StringBuffer _sb = new StringBuffer();
						Iterator iter1 = req.getParams().iterator();
						while (iter1.hasNext()) {
							KeyAndValue kv = (KeyAndValue) iter1.next();
							String key = kv.getKey().toString();

							if (key.equals("serveraction")
									|| key.equals("action")
									|| key.equals("url")
									|| key.equals("appid")
									|| key.equals("target")
									|| key.equals("encoding")
									|| key.equals("method")
									|| key.equals("key")
									|| key.equals("enctype")
									|| key.equals("calvoliaRequestTemplate")
									|| key.equals("dh_xslt_cacheTime")
									|| key.equals("localurl")
									|| key.equals("bs-transfer@mdp")
									|| key.equals("_MSC_CMD_")
									|| key.equals("calvoliaRequestTemplate")
									|| key.equals("dh_xslt_cacheTime")) {
								// 命令参数不作为提交数据
							} else if(key.startsWith("dh_cookie_")) {
								cookies = CookieUtil.AddUserDefinedCookie(domain, key.replaceFirst("dh_cookie_", StringUtils.EMPTY)
										+ "=" + kv.getValue().toString(), cookies);
								req.getParams().remove(iter1);
							} else {
								String value = kv.getValue().toString();								
								value = URLEscape.URLEncode(value);
								if (key.startsWith("dh_nokey_")) {
									_sb.append(value);
								} else {
									_sb.append("&" + key + "=" + value);
								}
							}
						}
						_postData = _sb.toString();
						// url和post数据正则匹配
						_url = SpiderUtil.replaceUrlByRegex(_url);
						_postData = SpiderUtil.replacePostDataByRegex(_postData);

						helper = new BsSpider(_url, _postData, _method, _encoding, cookies, state, referer,
								currentMdpConfigPath);

						Element elemUserDefined = null;
						if (ci.getAttributes().get("UserDefined") != null) {
							elemUserDefined = (Element) ci.getAttributes().get("UserDefined");
						}

						// 初始化参数
						helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, ci.getUid(), appid); // 初始化BsSpider类参数
						helper.Transfer(); // 抓取操作

						Element UserDefinedParams = helper.getUserDefinedParams();
						ci.getAttributes().put("UserDefined", UserDefinedParams);

						// 重置参数
						ci.getAttributes().put("bscookie", helper.getCookie());
						ci.getAttributes().put("CacheContent", helper.getContent());
						ci.getAttributes().put("proxy", helper.getProxy());
						ci.getAttributes().put("referer",helper.getReferer());
						ci.getAttributes().put("State", helper.getState());

						helper.destory();
						helper = null;
					}
				}
				// =================【多任务抓取】====================

				helper = new BsSpider(url, postData, postMethod, encoding, cookies, state, referer,
						currentMdpConfigPath);
				
				Element elemUserDefined = null;
				if (ci.getAttributes().get("UserDefined") != null) {
					elemUserDefined = (Element) ci.getAttributes().get("UserDefined");
				}

				// 初始化参数
				helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, ci.getUid(), appid); // 初始化BsSpider类参数

				Document doc = helper.Transfer();

				// 给ci添加用户自定义节点
				elemUserDefined = helper.getUserDefinedParams();
				ci.getAttributes().put("UserDefined", elemUserDefined);

				// 缓存当前用户的ci
				if (ServerConfig.cacheUserCI.containsKey(ci.getUid())) {
					ServerConfig.cacheUserCI.remove(ci.getUid());
				}
				ServerConfig.cacheUserCI.put(ci.getUid(), ci);

				debug = helper.getDebug();
				// 保持Cookie、Referer、State、Proxy的值 Map<String,Object>
				ci.getAttributes().put("bscookie", helper.getCookie());
				ci.getAttributes().put("CacheContent", helper.getContent());
				ci.getAttributes().put("proxy", helper.getProxy());
				ci.getAttributes().put("referer", helper.getReferer());
				ci.getAttributes().put("State", helper.getState());

				// 保存最原始的MSC-XML
				ci.getAttributes().put("CacheMSC", doc);

				// 考虑文件下载：当doc是fileset或treenode时，
				// 同真正抓取下来的doc一样也需要缓存ci对象
				String elemRootName = StringUtils.EMPTY;
				String type = StringUtils.EMPTY;

				Element elemRoot = doc.getRootElement();
				if (elemRoot != null) {
					elemRootName = elemRoot.getName();
					type = elemRoot.attributeValue("type");
					if (type == null) {
						type = StringUtils.EMPTY;
					}
				}

				if ((elemRootName.equals("fileset"))
						|| (elemRootName.equals("item"))
						|| (type.equals("treenode"))
						|| (elemRootName.equals("treenode"))) {
					MSCBinaryObject bins = new MSCBinaryObject();
					bins.setBinary(doc.asXML().getBytes("utf-8"));

					DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
					dps.setCommandType(dp.getCommandType());
					dps.setMscObject(bins);

					handle.SocketSend(session, dps);

					return;
				}

				boolean isMultiPage = helper.isMutiPage();

				// 当前文件明确不用的时候显示的设置为null
				helper.destory();
				helper = null;

				// 处理Table类型
				if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
					doc = HandleTableForMsc3(doc);
				} else {
					doc = HandleTableForMsc(doc);
				}

				// 处理冲突参数
				HandleConflictParams(doc);

				// 返回Document
				ResponseMsc(dpo, doc, isMultiPage);

				return;
			} catch (Exception e) {
				e.printStackTrace();
				String msg = LocaleUtils.mdp_Resources_24 + "\uff1a" + "00203001";
				log.error(msg, e);

				msg = LocaleUtils.mdp_Resources_80;
				if (e.getMessage() != null
						&& !e.getMessage().equals(StringUtils.EMPTY)) {
					msg = e.getMessage();
				}
				ResponseServerMsg(dpo, msg);

				return;
			}
		}
	}

	/**
	 * 判断相对路径是否位于当前配置路径的ui目录之内
	 * @param relativePath
	 * @return
	 */
	private boolean isInUiFolder(String relativePath) {
		try {
			String base = new File(currentMdpConfigPath + File.separatorChar + "ui").getCanonicalPath();
			String target = new File(currentMdpConfigPath + File.separatorChar
					+ "ui" + File.separatorChar + relativePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 
	 * 初始化BsSpider一些参数
	 * @param _spider
	 * @param _outputType
	 * @param _isUseRequestTemplate
	 * @param _logFileName
	 * @param _elemUserDefined
	 * @param _userid
	 * @param _appid
	 * @return
	 */
	private BsSpider SetInitValue(BsSpider _spider, String _outputType
					,boolean _isUseRequestTemplate, String _logFileName, Element _elemUserDefined
					,String _userid, String _appid) {
		_spider.setOutputType(_outputType); // 输出格式
		_spider.setUserRequestTemplate(_isUseRequestTemplate); // 启用请求模板
		_spider.setLogFileName(_logFileName); // 记录日志

		// _elemUserDefined是从缓存中拿的。
		if (_elemUserDefined != null) {
			_spider.setUserDefinedParams(_elemUserDefined);
	    }

		_spider.setEnterpriseCode(ci.getEnterpriseCode());
		_spider.setUserid(_userid);
		_spider.setBranchId(ci.getBranchid());
		_spider.setBranchName(ci.getBranchname());
		_spider.setUserTrueName(ci.getTruename());
		_spider.setAppid(_appid);

		// 用户名和密码
		_spider.setUsername(ci.getUsername());
		_spider.setPassword(ci.getPassword());
		// 拷贝ci属性
		_spider.setMapCI((HashMap<String, Object>)ci.getAttributes().clone());

		return _spider;
	}
}
