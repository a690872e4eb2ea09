package com.calvolia.mip.plugin.mdp.socket;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.schedule.Web;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MscUtil;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HttpHelper;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * MDP命令处理类：
 * 处理MDP版本1命令
 * */
public class MdpV1CommandNode extends CommandNode {
	
	/**
	 * 记录客户端信息
	 * */
	private ClientInfo ci = null;
	
	/**
	 * 是否使用模版内容
	 * */
	private boolean isUseRequestTemplate = false;
	
	/**
	 * 使用MDP版本1请求数据包
	 * */
	private MdpRequestPackage mdpPack;
	
	/*
	 * 记录用户当前的imsi和imei
	 * */
	private String imsi = "";
	private String imei = "";
	
	/*
	 * 请求的网站配置都放在此路径下
	 * */
	private String currentMdpConfigPath = "mdp";
	
	/**
	 * 数据日志文件名
	 * */
	private String logFileName = "";
	
	/**
	 * 记录当前请求来自哪个终端
	 * */
	private String appid = "";
		
	public void Todo(){
		DataPackageOut dpo = new DataPackageOut(this.dp.getTrId(),this.ci);
		dpo.setCommandType(this.dp.getCommandType());
		try{
			 
			 HashMap<String,java.util.List<Cookie>> cookies = (HashMap<String,java.util.List<Cookie>>)this.ci.getAttributes().get("bscookie");
			 if(cookies==null){
				 cookies = new HashMap<String,java.util.List<Cookie>>();
			 }
			 String cacheContent = "";
			 if(this.ci.getAttributes().get("CacheContent")!=null){
				 cacheContent = this.ci.getAttributes().get("CacheContent").toString();
			 }
			 HttpState state = null;
			 if(this.ci.getAttributes().get("State")!=null){
				 state = (HttpState)this.ci.getAttributes().get("State");
			 }
			 
			 String userid = this.ci.getUid();
			 String sysid = dp.getContentString("sysid");
			 String enterpriseCode = dp.getContentString("enterpriseCode");
			 
			 MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
			 MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl)ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
			 MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			 
			 String ssotype = "bs";
			 MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userid);
			 if(user!=null){
				 MipEnterpriseConfig mec = mipEnterpriseConfigServiceImpl.findMipEnterpriseConfigByBranchID(user.getEnterpriseid());
				 if(mec!=null){
					 ssotype = mec.getSsotype();
				 }
			 }

			 String username = "";
			 String password = "";
			 if(ssotype.toLowerCase().equals("dhmi")){
				 MdpExtention ext = null ;
				 if(StringUtils.isEmpty(sysid)){
					 ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid);
				 }else{
					 ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid,sysid);
				 }
				 if(ext!=null){
					 username = ext.getOauser();
					 password = ext.getOapwd();
				 }
				 
			 }else{
				 username = user.getUsername();
				 password = user.getPassword();
			 }
			 
			 try {
				password = new String(AESCrypto.decrypt("AES_KEY_16BYTES!".getBytes(), Base64Helper.base64Decode(password)),"utf-8").trim();
			 } 
			 catch (InvalidKeyException e) {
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
			
			 
			 if(!username.equals("")){
				
				 if(username.indexOf("#")>-1){
					 sysid = username.substring(username.indexOf("#")+1);
					 username = username.substring(0,username.indexOf("#"));
				 }
					
					Web web = SpiderUtil.getMdpRequest(this.ci.getAppid(),sysid,enterpriseCode, currentMdpConfigPath);
					if (web == null) {
						ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_81);
						return;
					}
					// 替换参数中用户名密码
					web.setParams(SpiderUtil.ReplaceLoginParameter(web.getParams(), username, password, this.imei, this.imsi));
					web.setUrl(SpiderUtil.ReplaceLoginParameter(web.getUrl(), username, password, this.imei, this.imsi));
					
					String postData = web.getParams();
					String[] temp = postData.split("&");
					StringBuffer sb = new StringBuffer();

					String domain = URIUtil.getDomainFormUrl(web.getUrl());
					for (int i = 0; i < temp.length; i++) {
						if (temp[i] == null || temp[i].equals(""))
							continue;
						String key = "";
						String value = "";
						if (temp[i].indexOf("=") > -1) {
							key = temp[i].substring(0, temp[i].indexOf("="));
							value = temp[i].substring(temp[i].indexOf("=") + 1);
						} else {
							key = "dh_nokey_" + i;
							value = temp[i];
						}
						if (key.startsWith("dh_cookie_")) {
							cookies = CookieUtil.AddUserDefinedCookie(domain,
									key.replaceFirst("dh_cookie_", "") + "="
											+ value, cookies);
						} else {
							sb.append(key + "=" + value + "&");
						}
					}

					postData = sb.toString();
					if (postData.endsWith("&")) {
						postData = postData.substring(0, postData.length() - 1);
					}
					String ENCODE = web.getEncoding();
					BsSpider helper = new BsSpider(web.getUrl(), postData,
							web.getMethod(), ENCODE, cookies, state,
							null,currentMdpConfigPath);

					
					Element elemUserDefined = null;
					if(this.ci.getAttributes().get("UserDefined")!=null){
						elemUserDefined = (Element)this.ci.getAttributes().get("UserDefined");
					}
					helper = SetInitValue(helper, this.outputType, this.isUseRequestTemplate,this.logFileName,
							elemUserDefined,userid,appid);
					
					
					Document doc = helper.Transfer();
					this.SaveSpiderAttributeToCI(helper);
					cookies = (HashMap<String,java.util.List<Cookie>>)helper.getCookie();
					elemUserDefined = helper.getUserDefinedParams();
					
					String type = doc.getRootElement().attributeValue("type");
					boolean islogin = false;
					
					 islogin = SpiderUtil.isLogin(doc.getRootElement());
					
					String MSG = "";
					if (type != null
							&& (type.equals("returnmsg") || type
									.equals("servermsg")) && !islogin) {
						doc = SpiderUtil.HandleRedirect(doc.getRootElement(),
								ENCODE, cookies, userid,
								this.outputType, elemUserDefined,currentMdpConfigPath);
						if (doc == null || doc.getRootElement() == null) {
							MSG = LocaleUtils.mdp_Resources_82;
						} else {
							islogin = SpiderUtil.isLogin(doc.getRootElement());
							if (!islogin) {
								MSG = LocaleUtils.mdp_Resources_82;
							}
						}
					} else if(!islogin){
						MSG = LocaleUtils.mdp_Resources_82;
					}
					if(StringUtils.isNotEmpty(MSG)){
						ResponseServerMsg(dpo,MSG);
						return;
					}
					this.ci.getAttributes().put("UserDefined", elemUserDefined);
					
					
					String postMethod = this.dp.getContentString("method");
					if(StringUtils.isNotEmpty(postMethod)){
						postMethod = postMethod.toUpperCase();
					}else{
						postMethod = "DEFAULT";
					}
					
					String strEncoding = this.dp.getContentString("encoding");
					String url = this.dp.getContentString("url");
					String params = this.dp.getContentString("params");
					if(url!=null){
						url = HttpHelper.decode(url);
					}
					if(params!=null){
						params = HttpHelper.decode(params);
					}
					helper = new BsSpider(url,	params, postMethod, strEncoding, cookies,state,null,currentMdpConfigPath);
					helper = SetInitValue(helper, this.outputType, this.isUseRequestTemplate,this.logFileName,
							elemUserDefined,userid,appid);
					
					doc = helper.Transfer();
					boolean isMultiPage = helper.isMutiPage();
					
					this.SaveSpiderAttributeToCI(helper);
					helper.destory();
					helper = null;
					web = null;
					ResponseMsc(dpo,doc,isMultiPage);
	                return;
			 }else{
				 ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_85);
				return;
			 }
		}catch(Exception ex){
			ex.printStackTrace();
            return;
		}
	}
	
	/**
	 * 生产元素或XML类型的返回数据
	 * @param xml
	 * */
	private void ResponseMsc(DataPackageOut dpo,String xml){
		Document doc = null;
		try{
			doc = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
            e.printStackTrace();
		}
		this.ResponseMsc(dpo, doc,false);
	}
	
	/**
	 * 生产元素或XML类型的返回数据
	 * @param doc
	 * */
	@SuppressWarnings("unchecked")
	private void ResponseMsc(DataPackageOut dpo,Document doc,boolean isMultiPage){
		System.out.println(doc.asXML());
		Element elemRoot = (Element)doc.selectSingleNode("/msc");
		if(elemRoot==null){
			elemRoot = doc.getRootElement();
		}
		
		String type = elemRoot.attributeValue("type");
		String action = elemRoot.attributeValue("action");

		if(type!=null && (type.equals("servermsg") || type.equals("returnmsg"))){
			this.processServerMsg(elemRoot);
			return;
		}
		
		if(type!=null && type.equals("grid")){
			this.processGrid(elemRoot);
			return;
		}
		if(type!=null && type.equals("table")){
			this.processTable(elemRoot);
			return;
		}
		if(type!=null && type.equals("imageview")){
			this.processImageView(elemRoot);
			return;
		}
		
		MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(this.outputType);
		
		Element elemHeader = (Element)doc.selectSingleNode("/msc/head");
		if(elemHeader!=null){
			form.setHeader(elemHeader);
		}
		Element elemFoot = (Element)doc.selectSingleNode("/msc/foot");
		if(elemFoot!=null){
			form.setFoot(elemFoot);
		}

		
		Element bodyElem = (Element)doc.selectSingleNode("/msc/body");
		if(bodyElem==null){
			bodyElem = doc.getRootElement();
			List list = doc.getRootElement().elements();
			for(int i = 0; i<list.size(); i++){
				Element elem = (Element)list.get(i);
				if(elem.getName().equalsIgnoreCase("foot")){
					elem.getParent().remove(elem);
				}
				if(elem.getName().equalsIgnoreCase("head")){
					elem.getParent().remove(elem);
				}
			}
		}
		
		if(isMultiPage){
			int pageLength = 2000;
			if(this.dp.getContentInt("pagesize")>0){
				pageLength = this.dp.getContentInt("pagesize");
			}
			if(bodyElem!=null && bodyElem.asXML().length()>pageLength){
				Document docReturn = MscUtil.getContentByPage(1, pageLength, doc);
				bodyElem = (Element)docReturn.selectSingleNode("/msc/body");
			}
		}
		
		Element elemBody = DocumentHelper.createElement("body");
		List<Attribute> listAtt = bodyElem.selectNodes("attribute::*");
		if(listAtt!=null){
			for(Attribute att : listAtt){
				if(att==null) continue;
				elemBody.addAttribute(att.getName(), att.getValue());
			}
		}
		listAtt = null;
		elemBody.appendContent(bodyElem);
		form.setBody(elemBody);
		form.set_type(type);
		if(action!=null){
			if(action.startsWith("?")){
				form.setAction(action);
			}else{
				action = action.replace("&amp;","%26").replace("&","%26").replace("=","%3d").replace("method%3d","method=").replace("%26method=", "&method=").replace("encoding%3d","encoding=");
				form.setAction("?action=bs-transfer@mdp&url="+ action);
			}
		}
		
		if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
			String maxpage = elemRoot.attributeValue("maxpage");
			if(StringUtils.isNotEmpty(maxpage)){
				form.setMaxpage(Integer.parseInt(maxpage));
			}
			String pageid = elemRoot.attributeValue("pageid");
			if(StringUtils.isNotEmpty(pageid)){
				form.setPageid(Integer.parseInt(pageid));
			}
			String line = elemRoot.attributeValue("line");
			if(StringUtils.isNotEmpty(line)){
				form.setLine(Integer.parseInt(line));
			}
			String statusbar_caption = elemRoot.attributeValue("statusbar_caption");
			if(StringUtils.isNotEmpty(statusbar_caption)){
				form.setStatusbar_caption(statusbar_caption);
			}
			String title = elemRoot.attributeValue("title");
			if(StringUtils.isNotEmpty(title)){
				form.setTitle(title);
			}else{
				form.setTitle(LocaleUtils.mdp_Resources_26);
			}
		}else if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
			String tmp = elemRoot.attributeValue("onSubmit");
			if(StringUtils.isNotEmpty(tmp)){
				form.setOnSubmit(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("cache");
			if(StringUtils.isNotEmpty(tmp)){
				form.setCache(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("id");
			if(StringUtils.isNotEmpty(tmp)){
				form.setId(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("showHead");
			if(StringUtils.isNotEmpty(tmp)){
				form.setShowHead(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("showFoot");
			if(StringUtils.isNotEmpty(tmp)){
				form.setShowFoot(tmp);
			}
			tmp = null;
		}
		
		String target = elemRoot.attributeValue("target");
		if(StringUtils.isNotEmpty(target)){
			form.setTarget(target);
		}else{
			form.setTarget("_self");
		}

		// 设置全屏
		String fullscreen = elemRoot.attributeValue("fullscreen");
		if(StringUtils.isNotEmpty(fullscreen) && "true".equals(fullscreen)){
			form.setFullscreen("true");
		}
		fullscreen = null;
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
        return;
	}

	
	private void processServerMsg(Element elemRoot){
		Element elemMsg = (Element)elemRoot.selectSingleNode("//msg");
		if(elemMsg!=null){
			String nextaction = elemMsg.attributeValue("nextaction");
			if(nextaction!=null && nextaction.indexOf("redirect")>-1){
				String url = SpiderUtil.getContentByRegex(nextaction,"redirect\\(([^\\)]+)\\)",1);
				if(url!=null && !url.equals("")){
					if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
						url = url.replace("&", "%26");
						url = url.replace("=", "%3d");
						nextaction = SpiderUtil.replaceByRegex("redirect\\(([^\\)]+)\\)","redirect\\(\\?action=bs-transfer@mdp&url="+url+"\\)",nextaction);
						elemMsg.addAttribute("nextaction",nextaction);
					}else if(url.toLowerCase().startsWith("ftp://")){
						url = url.replace("&", "%26");
						url = url.replace("=", "%3d");
						nextaction = SpiderUtil.replaceByRegex("redirect\\(([^\\)]+)\\)","redirect\\(\\?action=getftpfilelist@mdp&url="+url+"\\)",nextaction);
						elemMsg.addAttribute("nextaction",nextaction);
					}
				}
			}
		}
		try {
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void processGrid(Element elemRoot){
		Element elemBody = (Element)elemRoot.selectSingleNode("/msc/body");
		if(elemBody==null){
			elemBody = elemRoot;
		}
		
		try {
			this.sendBinary(elemBody.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void processTable(Element elemRoot){
		try {
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void processImageView(Element elemRoot){
		try {
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void BeforeBsTransfer(){
		this.mdpPack = FormatDataPackage();
	}

}
