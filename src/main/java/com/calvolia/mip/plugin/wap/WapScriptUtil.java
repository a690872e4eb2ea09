/*
 * Runs the script actions attached to a WAP server message and turns them into the next page
 * document. A script string carries its actions separated by "__dh_;_dh__". splitScript breaks it
 * into a list, and executeScript walks the list: it goes home, back, to login, refreshes, or sends
 * an HTTP redirect. Earlier pages are read from the session page stack through WapStackUtil.
 * Redirect URLs are built from the decrypted action plus the appid and nologin values from the
 * request or session.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.plugin.wap.object.WapObject;
import com.calvolia.mip.plugin.wap.object.WapScript;
import com.calvolia.mip.plugin.wap.object.WapServerMsg;
import com.calvolia.mip.plugin.wap.object.WapStack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;

public class WapScriptUtil {
	
	public static final String SCRIPT_CMD_EXECUTE = "execute";
	public static final String SCRIPT_CMD_CANCEL = "cancel";
	public static final String SCRIPT_CMD_RETRY = "retry";
	public static final String SCRIPT_CMD_DEFAULT = SCRIPT_CMD_CANCEL;
	
	/**
	 * Actions are tried in list order. quit, close, gologin, refresh and redirect return at once;
	 * gohome replaces docReturn and lets later actions run; unrecognised actions are skipped. A
	 * null or empty list yields the script error document. Example: ["gohome", "refresh"] loads
	 * the home page, then returns the stack's top page if there is a full one, otherwise the home
	 * page.
	 */
	public static Document executeScript(List<String> nextAction, HttpServletRequest request, HttpServletResponse response, HttpSession session, Document docReturn) {
		
		// 执行脚本
		if (nextAction != null && nextAction.size() > 0) {
			
			for (String action : nextAction) {
				
				if (StringUtils.isNotEmpty(action)) {
					
					if ("quit".equals(action)) {
						
						// 注销当前用户
						docReturn = WapUtil.goIndex(request, session, docReturn);
						return docReturn;
					} else if ("close".equals(action)) {
						
						if (WapUtil.isLogOut(request, response, session)) return WapUtil.getLogOut(null); // 已经注销
			
						// 回退到上级页面
						WapStack wapStack = WapStackUtil.popAndPeek(session, null);
						// close has just popped the current page; the page now on top is shown, or
						// the home page when none is left.
						if (wapStack != null && wapStack.isFull()) {
							
							docReturn = wapStack.getXml();
						} else {
						
							docReturn = WapUtil.goHome(request, session, docReturn);
						}
						
						wapStack = null;
						return docReturn;
					} else if ("gohome".equals(action)) {
						
						if (WapUtil.isLogOut(request, response, session)) return WapUtil.getLogOut(null); // 已经注销
						
						docReturn = WapUtil.goHome(request, session, docReturn);
					} else if ("gologin".equals(action)) {
						
						docReturn = WapUtil.goLogin(request, session, docReturn, "", "");
						return docReturn;
					} else if ("refresh".equals(action)) {
						
						if (WapUtil.isLogOut(request, response, session)) return WapUtil.getLogOut(null); // 已经注销
						
						WapStack wapStack = WapStackUtil.peek(session, null);
						if (wapStack != null && wapStack.isFull()) {
							
							docReturn = wapStack.getXml();
						}
						
						wapStack = null;
						return docReturn;
					} else if (action.startsWith("redirect:")) {
						
						if (WapUtil.isLogOut(request, response, session)) return WapUtil.getLogOut(null); // 已经注销
						
						// redirect 跳转到其他页面，查询其他应用
						String act = action.substring(action.indexOf("redirect:") + "redirect:".length());
						// Everything after the first "redirect:" is the encrypted target; it is
						// decrypted and its values URL-encoded before the redirect.
						act = handleChineseParam(WapScript.decryptScript(act));
						
						try {
							response.sendRedirect(redirectUrl(act) + getAppidAndNologin(session, request));
						} catch (IOException e) {
							
							e.printStackTrace();
						}

						act = null;
						// null is returned because the response has already been sent as a
						// redirect.
						return null;
					}
				}
			}
		} else {
			return WapObject.getErrorDocument(WapError.WAP_SCRIPT_ERROR, docReturn);
		}
		
		return docReturn;
	}
	
	/**
	 * Builds a query suffix such as "&appid=a+b&nologin=true" for an appid "a b". The request's
	 * appid wins over the session's, and whichever is found is stored back in the session. With no
	 * appid anywhere, that part is left out.
	 */
	public static String getAppidAndNologin(HttpSession session, HttpServletRequest request) {

		String returnStr = "";
		String appid = "";
		
		appid = WapUtil.getRequestParameter(request, "appid");
		
		// 有可能 appid 没有传，因为有些页面的 nextaction 本身就带有 appid，但是没有关系，普通页面第一步添加完成，检查到没有 appid 就会从session里面拿
		// 第一步取不到，那么session里面也有可能没有
		if (StringUtils.isEmpty(appid) && session != null) {
			
			appid = (String) session.getAttribute("appid");
		}
		
		if (StringUtils.isNotEmpty(appid)) {
			
			if (session != null) {
				
				session.setAttribute("appid", appid);
			}
			
			String encodedAppid = appid;
			try {
				encodedAppid = URLEncoder.encode(appid, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			returnStr += "&appid=" + encodedAppid;
		}
		
		if (session != null && session.getAttribute("nologin") != null) {
			
			Boolean isNologin = (Boolean) session.getAttribute("nologin");
			// The session value must be a Boolean; only true adds the flag.
			if (isNologin) {
				
				returnStr += "&nologin=true";
			}
		}

		return returnStr;
	
	}
	
	/**
	 * 处理通知
	 * @param obj
	 * @param response
	 * @param request
	 * @param session
	 * @param docReturn
	 */
	public static Document handleScript(WapObject obj, HttpServletResponse response, HttpServletRequest request, HttpSession session, Document docReturn) {
		
		// A non-WapServerMsg, or a high-priority hidden message without a full script, yields the
		// script error document. For any other priority, the cmd and script request parameters
		// decide what runs. A shown high-priority message returns its own XML.
		if (obj != null && obj instanceof WapServerMsg) {
		
			WapServerMsg msgObj = (WapServerMsg) obj;
			
			// 不是重要信息，不显示，不需要处理脚本，使用如果还有其他请求过来，这个通知就不显示
			if (!msgObj.getPriority().equals("high")) {
				
				return WapScriptUtil.executeScript(request, response, session, docReturn);
			} else {
			
				if (msgObj.isShow()) {
					
					// 重要信息，如果客户端发来了消息，那么当前这个重要信息就必须要显示，而且需要二次分离出来
					return msgObj.getServerMsgXml();
				} else {
					
					// 重要信息不需要显示时，执行其附带的脚本
					WapScript script = msgObj.getWapScript();
					if (script != null && script.isFull()) {
						
						List<String> nextAction = script.getWapScript();
						docReturn = executeScript(nextAction, request, response, session, docReturn);
						
						script = null;
						return docReturn;
					}
				}
			}
		} else {
			
			return WapObject.getErrorDocument(WapError.WAP_SCRIPT_ERROR, docReturn);
		}
		
		return WapObject.getErrorDocument(WapError.WAP_SCRIPT_ERROR, docReturn);
	}
	
	/**
	 * 判断是否要执行脚本任务
	 * @param msg
	 * @return
	 */
	public static boolean isNeedHandle(WapServerMsg msg) {
		
		// False for null or incomplete messages and for shown high-priority messages; true
		// otherwise.
		if (msg != null && msg.isFull() ) {
			
			if (msg.getPriority().equals("high")) {
			
				if (msg.isShow()) return false; // 需要显示的重要信息，不执行脚本
				else return true; // 不需要显示的重要信息，直接执行脚本
			} else return true; // 普通信息是可以重复显示的
		}
		
		return false;
	}
	
	/**
	 * Reads cmd (default cancel, compared ignoring case) and script from the request. execute with
	 * a script runs it, and retry runs "refresh". Every other case, including execute without a
	 * script and unknown commands, ends as cancel, which returns the stack's top page or the home
	 * page.
	 */
	public static Document executeScript(HttpServletRequest request, HttpServletResponse response, HttpSession session, Document docReturn) {
		
		String command = WapUtil.getRequestParameter(request, "cmd");
		if (StringUtils.isEmpty(command)) command = SCRIPT_CMD_DEFAULT;
		
		// 获取脚本
		String script = WapUtil.getRequestParameter(request, "script");
		
		if (command.equalsIgnoreCase(SCRIPT_CMD_EXECUTE)) { // 接着执行
			
			if (!StringUtils.isEmpty(script)) { // 执行脚本
				
				docReturn = executeScript(splitScript(script, null), request, response, session, docReturn);
				return docReturn;
			} else { // 脚本为空，不需要执行脚本
				
				// 默认放弃执行脚本
				command = SCRIPT_CMD_DEFAULT;
			}
		} else if (command.equalsIgnoreCase(SCRIPT_CMD_RETRY)) { // 重试，页面刷新
			
			script = "refresh";
			docReturn = executeScript(splitScript(script, null), request, response, session, docReturn);
			return docReturn;
		} else if (command.equalsIgnoreCase(SCRIPT_CMD_CANCEL)) { // 放弃，不执行脚本
			
			// ok
		} else { // 不知道执行什么命令，不执行
			
			// 默认放弃执行脚本
			command = SCRIPT_CMD_DEFAULT;
		}
		
		if (command.equalsIgnoreCase(SCRIPT_CMD_CANCEL)) { // 不执行脚本，放弃脚本
			
			WapStack wapStack = WapStackUtil.peek(session, null);
			if (wapStack != null && wapStack.isFull()) {
				
				docReturn = wapStack.getXml();
			} else {
			
				docReturn = WapUtil.goHome(request, session, docReturn);
			}
			
			wapStack = null;
			return docReturn;
		} else { // 不执行
			
			return WapObject.getErrorDocument(WapError.WAP_SCRIPT_ERROR, docReturn);
		}
	}
	
	/**
	 * Returns a new list of the parts between separators, keeping only non-empty parts that
	 * WapScript.isWapScript accepts. Example: "gohome__dh_;_dh____dh_;_dh__refresh" gives
	 * ["gohome", "refresh"] when both are accepted, because the empty middle part is dropped.
	 */
	public static List<String> splitScript(String script, List<String> list) {
		
		list = new ArrayList<String>();
		
		if (StringUtils.isNotEmpty(script)) {
			
			for (;StringUtils.isNotEmpty(script);) {
				
				String tmp = null;
				if (script.contains("__dh_;_dh__")) {
					
					tmp = script.substring(0, script.indexOf("__dh_;_dh__"));
					// One separator is consumed per pass; a trailing separator leaves an empty
					// remainder, which ends the loop.
					script = script.substring(script.indexOf("__dh_;_dh__") + "__dh_;_dh__".length());
				} else {
					
					tmp = script;
					script = null;
				}
				
				if (StringUtils.isNotEmpty(tmp) && WapScript.isWapScript(tmp)) {
					
					list.add(tmp);
				}
			}
		}
		
		return list;
	}

	/**
	 * Plain concatenation: "?action=menu" gives "/wap/m.do?action=menu&_MSC_CMD_=QRY".
	 */
	public static String redirectUrl(String action) {
	
		return "/wap/m.do" + action + "&" + "_MSC_CMD_" + "=" + "QRY";
	}
	
	/**
	 * Splits on '&' and each pair at its first '=', then URL-encodes every value in UTF-8 and
	 * leaves keys unchanged. Example: "?action=menu&q=a b&x=1=2" becomes
	 * "?action=menu&q=a+b&x=1%3D2". A part without '=' comes out as "part=", and the '&' appended
	 * after the last pair is removed.
	 */
	public static String handleChineseParam(String act) {
		
		StringBuffer sb = new StringBuffer();
				
		String[] params = act.split("&");
		for (String param : params) {
			
			String k = param;
			String v = "";
			if (param.contains("=")) {
				
				k = param.substring(0, param.indexOf("="));
				if (k == null) k = "";

				v = param.substring(param.indexOf("=") + 1);
				if (StringUtils.isNotEmpty(v)) {

					try {
						v = URLEncoder.encode(v, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			
			sb.append(k + "=" + v + "&");
		}
		
		String url = sb.toString();
		if (url.endsWith("&")) {
			
			url = url.substring(0, url.length() - 1);
		}
		
		return url;
	}
}
