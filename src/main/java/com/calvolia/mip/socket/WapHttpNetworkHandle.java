/*
 * Sends server output back to phones over HTTP responses kept as attributes of a socket session,
 * and keeps the loader's map from uid to socket session. SocketSend and pushSend read the servlet
 * response (and, for SocketSend, the request) from the session, set the phone-type header and
 * UTF-8 encoding, write the package, then dispose it. On a login action SocketSend also keeps a
 * failed-login counter in the HTTP session and, on success, writes the credentials into a WAP
 * cookie. addSession swaps in a new session for a uid, first pushing a forced-logout message to
 * the old one, waiting, then closing it; removeSession drops an entry only for the same session
 * instance.
 */
package com.calvolia.mip.socket;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.wap.WapUtil;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.plugin.wap.object.WapObject;
import com.calvolia.mip.plugin.wap.util.LocaleUtils;
import com.calvolia.mip.plugin.wap.util.OutUtil;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.Constants;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.cindy.Session;
import net.sf.cindy.SessionHandler;
import net.sf.cindy.SessionHandlerAdapter;

import org.apache.commons.lang.StringUtils;

/**
 * HTTP Socket通道处理器
 * 
 */
public class WapHttpNetworkHandle extends SessionHandlerAdapter implements
		INetworkHandle {

	/**
	 * Reassigned on every getMipServerLoader call, so it always holds the last looked-up bean.
	 */
	private MipMainSocketServerLoader mipServerLoader;

	/**
	 * 通过http返回wap内容
	 * 
	 * @param session
	 * @param dpo
	 */
	public void SocketSend(Session session, DataPackageOut dpo) {
		// Exceptions are printed, not rethrown, so the dispose call after this block still runs.
		try {
			/** *Step1:从session中获取request对象 */
			HttpServletResponse response = (HttpServletResponse) session
					.getAttribute("httpResponse");
			HttpServletRequest request = (HttpServletRequest) session
					.getAttribute("httpRequest");

			// Without a stored response nothing is written, but the package is still disposed.
			if (response != null) {
				ClientInfo _client = null;
				/** *Step2:设置手机标识 */
				if (session.getAttribute("clientInfo") != null) {
					_client = (ClientInfo) session.getAttribute("clientInfo");
					response.setHeader("X-WAP-PHONETYPE", _client
							.getMobileType());
				}

				/** *Step3:设置response返回编码 */
				response.setCharacterEncoding("utf-8");

				/** *Step4:向response输出内容 */
				if (dpo.getStoreType() == 0) {
					// Store type 0 means the page is built here from the MSC object; any other
					// type lets the package write itself.
					WapObject obj = new WapObject();

					/** *Step5:获取wap版本 */
					HttpSession _session = null;
					if (request != null) {
						_session = request.getSession();
					}

					// Stays empty when there is no HTTP session; if the attribute is absent it
					// becomes null.
					String _version = "";
					if (_session != null) {
						_version = (String) _session.getAttribute("wapVersion");
					}

					obj.putVersion(_version);
					// Prefers the ready XML and falls back to serializing the MSC object with
					// out().
					if (dpo.getMscObject().getXML() == null) {
						obj.putWapContent(dpo.getMscObject().out());
					} else {
						obj.putWapContent(dpo.getMscObject().getXML());
					}

					/** *Step6:输出cookie */
					String p = WapUtil.getRequestParameter(request, "action",
							_version);
					// Cookie and counter handling only run for the login action with a known
					// client.
					if (StringUtils.isNotEmpty(p) && p.equalsIgnoreCase("login")
							&& _client != null) {
						int count = 0;
						String strCount = (String) _session
								.getAttribute("errorCount");
						// A failed login adds one to the counter: a stored "2" becomes 3, while a
						// value that fails to parse restarts at 0 and becomes 1.
						if (!_client.isLogin()) {

							if (StringUtils.isNotEmpty(strCount)) {
								try {
									count = Integer.parseInt(strCount);
								} catch (Exception e) {
									count = 0;
								}
							}

							count++;
						} else {
							// A successful login resets the counter to zero.
							count = 0;
							String username = _client.getUsername();
							String password = _client.getPassword();
							String appid = _client.getAppid();
							String needCheck = (String) _session
									.getAttribute("chkrnd_" + appid);
							if (StringUtils.isNotEmpty(username)
									&& StringUtils.isNotEmpty(password)
									&& StringUtils.isNotEmpty(appid)) {
								// With appid "a", user "u" and password "p" this gives
								// "a_U=u;a_P=p;", plus "a_Chkrnd=true;" when the check flag is
								// "true", and the whole string is then URL-encoded.
								String newValue = appid + "_U=" + username
										+ ";" + appid + "_P=" + password + ";";
								if (StringUtils.isNotEmpty(needCheck)
										&& "true".equalsIgnoreCase(needCheck)) {
									newValue += appid + "_Chkrnd=true;";
								}
								newValue = URLEncoder.encode(newValue,
										"utf-8");
								
								// If a saved WAP cookie exists, the cookie from isChangeWapCookie
								// gets the new pairs appended; otherwise a fresh WAP_SESSION
								// cookie holds them.
								Cookie cookie = WapUtil.isSaveWapCookie(request);
								if (cookie != null) {
									cookie = WapUtil.isChangeWapCookie(request,appid,"systemLogin");
									if(cookie!=null){
										cookie.setValue(cookie.getValue() + newValue);
									}
								} else {
									cookie = new Cookie("WAP_SESSION", newValue);
								}
								WapUtil.saveWapCookie(response, cookie);
							}
							WapLog.log(">>>>>>>>>>>>>>>>>>>>存入用户名："
									+ username, 1, true);
							WapLog.log(">>>>>>>>>>>>>>>>>>>>存入密码：" + "******",
									1, true);
							WapLog .log(">>>>>>>>>>>>>>>>>>>>存入验证码标记：" + needCheck, 1, true);
						}
						// Stored as a string because it is read back as a string on the next
						// request.
						_session.setAttribute("errorCount", String
								.valueOf(count));
						strCount = null;
					}

					/** *Step8:输出wap内容：用OutUtil的outWap */
					OutUtil.outWap(obj, request, response, _session);
				} else {
					dpo.outwap(request, response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a normal write or a caught exception.
		dpo.dispose();
	}

	/**
	 * 通过http返回消息
	 * 
	 * @param session
	 * @param dpo
	 */
	public void pushSend(Session session, DataPackageOut dpo) {
		try {
			/** *Step1:从session中获取response对象 */
			HttpServletResponse response = (HttpServletResponse) session
					.getAttribute("httpResponse");

			// Same early exit as SocketSend: with no response only dispose happens.
			if (response != null) {
				/** *Step2:设置手机标识 */
				if (session.getAttribute("clientInfo") != null) {
					ClientInfo _client = null;
					_client = (ClientInfo) session.getAttribute("clientInfo");
					response.setHeader("X-WAP-PHONETYPE", _client
							.getMobileType());
				}

				/** *Step3:设置response返回编码 */
				response.setCharacterEncoding("utf-8");

				/** *Step4:向response输出内容:只有msc3的push消息才会推到这里 */
				dpo.outwapandmsc3push(response, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dpo.dispose();
	}

	public MipMainSocketServerLoader getMipServerLoader() {
		// The loader is fetched from the bean factory on every call rather than cached.
		mipServerLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry
				.getBean("mipMainSocketServerLoader");
		return mipServerLoader;
	}

	/**
	 * 保存socket会话
	 * 
	 * @param uid
	 * @param session
	 */
	public void addSession(String uid, Session session) {
		// A uid seen for the first time is simply registered.
		if (!getMipServerLoader().getSessions().containsKey(uid)) {
			getMipServerLoader().getSessions().put(uid, session);
		} else {
			Session oldsession = getMipServerLoader().getSessions()
					.get(uid);
			// Registering the same session again only logs and keeps the map as it is.
			if (session.equals(oldsession)) {
				WapLog.debug(LocaleUtils.mdp_Resources_17);
				return;
			}
			if (oldsession != null) // 下面是踢掉客户端的代码
			{
				// Command type 4 is the forced-logout command.
				DataPackage dp = new DataPackage();
				// 强制下线命令
				dp.setCommandType(4);

				ClientInfo ci = (ClientInfo) oldsession.getAttribute("clientInfo");

				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				// Defaults to the MSC format unless the client's attributes name another; the
				// factory picks the message class from it.
				String outputType = Constants.OUTPUT_TYPE_MSC;
				if (ci.getAttributes().get("outputType") != null)
					outputType = ci.getAttributes().get("outputType").toString();

				MSCServerMsg returnMsg = MSCServerMsgFactory
						.CreateMSCServerMsg(outputType);
				// Tells the client the action failed and sends it to the login screen with a shown
				// localized message.
				returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(LocaleUtils.mdp_Resources_18);

				dpo.header.put("Content-Type", "application/vnd.dh-msc");
				dpo.setMscObject(returnMsg);

				SessionHandler handler = oldsession.getSessionHandler();
				// Delivery depends on the old session's handler type; for other types no message
				// is sent, yet the session is still closed.
				if (handler instanceof WapHttpNetworkHandle) {
					pushSend(oldsession, dpo);
				} else if (handler instanceof MSCNetworkHandle) {
					MSCNetworkHandle mschandle = (MSCNetworkHandle) handler;
					mschandle.SocketSend(oldsession, dpo);
				}
				try {
					// Blocks the caller for ten seconds so the logout message can go out before
					// the close.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				oldsession.close();
			}
			// Remove then put maps the uid to the new session even when the old entry was null.
			getMipServerLoader().getSessions().remove(uid);
			getMipServerLoader().getSessions().put(uid, session);
		}
	}

	/**
	 * 删除session
	 * 
	 * @param uid
	 * @param session
	 */
	public void removeSession(String uid, Session session) {
		if (getMipServerLoader().getSessions().containsKey(uid)) {
			Session pointerSession = getMipServerLoader()
					.getSessions().get(uid);
			// Compares by identity, so cleanup for an old session cannot drop the newer one that
			// addSession put under the same uid.
			if (pointerSession == session) {
				getMipServerLoader().getSessions().remove(uid);
			}
		}
	}

}
