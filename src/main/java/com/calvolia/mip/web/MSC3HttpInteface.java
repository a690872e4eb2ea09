/*
 * Serves the HTTP entry point of the MSC3 protocol: every GET or POST becomes a DataPackage, tied
 * to a ClientInfo kept in the HTTP session (or in memcached in cloud mode) and handed to a command
 * node. doPost first resolves the client. It then fills the package either from plain parameters
 * or, for multipart bodies, by writing fields and file records into a temp file whose offsets are
 * stored in the package. The _MSC_CMD_ value then chooses the branch: USR rebuilds the client, QRY
 * checks repeated logins, ALT holds the request open as a push channel, POL/POLLING runs a
 * PollCommandNode, and anything else goes to MscCommandNode. The static maps monitor,
 * repeatSession and sessionMap are shared by all requests and keyed by user id.
 */
package com.calvolia.mip.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.TypeUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.service.impl.MemcachedServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;
import com.calvolia.mip.service.impl.MipUserLoginServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MSC3HttpNetworkHandle;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.UserInfoNotify;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.MscCommandNode;
import com.calvolia.mip.socket.interpreter.PollCommandNode;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipSfpUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.CookieUtil;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.thoughtworks.xstream.XStream;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.cindy.Session;
import net.sf.cindy.session.nio.SocketChannelSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemHeadersSupport;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MSC3HttpInteface extends HttpServlet {

	/**
	 * Last POL time per user id, written by updateLastActiveTime when memcached is not in use;
	 * public static and shared across all requests.
	 */
	public static ConcurrentMap<String, Calendar> sessionMap = new ConcurrentHashMap<String, Calendar>();
	/**
	 * Resolved once from the bean factory when the class loads, so ServerConfig.beanFacotry must
	 * be ready before this class is first used.
	 */
	private static MipUserLoginServiceImpl mipUserLoginServiceImpl = (MipUserLoginServiceImpl) ServerConfig.beanFacotry
			.getBean("mipUserLoginServiceImpl");
	private static final long serialVersionUID = 1L;
	Logger log = Logger.getLogger(MSC3HttpInteface.class);
	XStream stream = new XStream();
	/**
	 * When true and DhServerNameUtils.isCloud holds, client state, online checks and activity
	 * times go through memcached instead of the HTTP session and sessionMap.
	 */
	public static boolean isUseMemcachedb = false;
	/**
	 * Optional listener told whenever a request carries both cellid and lac; while null, nobody is
	 * told.
	 */
	public static UserInfoNotify userInfoNotify = null;

	private static MemcachedServiceImpl msi = null;

	/**
	 * Lazily fetches the memcached service singleton and caches it in msi on the first call.
	 */
	public static MemcachedServiceImpl getMemCachedService() {
		if (msi == null) {
			synchronized (MSC3HttpInteface.class) {
				msi = MemcachedServiceImpl.getInstance();
			}
		}
		return msi;
	}

	// uid -> HttpSession of the current keep-alive (ALT) connection
	public static volatile ConcurrentHashMap<String, HttpSession> monitor = new ConcurrentHashMap<String, HttpSession>();
	// uid -> HttpSession to be rejected as a repeated login
	public static volatile ConcurrentHashMap<String, HttpSession> repeatSession = new ConcurrentHashMap<String, HttpSession>();

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Takes the first non-empty value from the proxy headers in this order, then falls back to the
	 * socket address; a comma-separated chain such as "a, b" yields "a", the first hop.
	 */
	public String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("X-WAP-ClientIP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("X-Real-IP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getRemoteAddr();
		}
		if (ip != null && ip.indexOf(",") > -1) {
			ip = ip.substring(0, ip.indexOf(",")).trim();
		}
		return ip;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST share one code path.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {

		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		// sb holds a dump of all parameters; it is logged here and again in the error log at the
		// end when no reply was written.
		StringBuffer sb = new StringBuffer();
		Map m = request.getParameterMap();
		Iterator it = m.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry key = (Map.Entry) it.next();
			for (String s : (String[]) key.getValue()) {
				sb.append(key.getKey() + "=" + s + " |&| ");
			}
		}
		log.debug("request: " + sb.toString());
		// Only the first certificate of the chain is logged; the request goes on whether or not
		// one is present.
		X509Certificate[] ca = (X509Certificate[]) request
				.getAttribute("javax.servlet.request.X509Certificate");
		if (ca == null) {
			log.debug(request.getRemoteAddr() + ":" + request.getRemotePort()
					+ " No cert info!");
		} else {
			String serial = ca[0].getSerialNumber().toString();
			String DN = ca[0].getSubjectDN().toString();
			log.info(request.getRemoteAddr() + ":" + request.getRemotePort()
					+ "serial:" + serial + " DN:" + DN);
		}

		ClientInfo _client = null;
		HttpSession session = request.getSession();
		log.debug("sessionid:" + session.getId());
		Cookie cookie = null;
		// The CLIENTID cookie is only read in cloud mode; elsewhere cookie stays null, which also
		// makes checkUserOnline fall back to the session.
		if (DhServerNameUtils.isCloud) {
			cookie = CookieUtil.getCookie(request, Constants.CLIENTID);
		}

		boolean isnew = false;
		// Cloud with memcached and a cookie: the ClientInfo stored under the cookie value is used,
		// or a blank one if none is found. isnew stays false here, so saveNologinClientInfo never
		// runs on this path.
		if (DhServerNameUtils.isCloud && cookie != null && isUseMemcachedb) {
			String key = cookie.getValue();
			_client = (ClientInfo) getMemCachedService().get(key);
			if (_client != null) {
				log.debug("GET " + _client.getUsername()
						+ " FROM MEMCACHEDB!!!");
			} else {
				_client = new ClientInfo();
			}
		} else if ((DhServerNameUtils.isCloud && (!DhServerNameUtils.isCloud || isUseMemcachedb))
				|| session.getAttribute("clientInfo") == null) {

			isnew = true;

			_client = new ClientInfo();
			// 记录手机的分辨率大小
			String size = request.getParameter("screensize");
			if (StringUtils.isNotEmpty(size)) {
				String[] arr_size = size.split("\\*");
				if (arr_size.length == 2) {
					if (StringUtils.isEmpty(arr_size[0])) {
						arr_size[0] = "200";
					}

					if (StringUtils.isEmpty(arr_size[1])) {
						arr_size[1] = "200";
					}
					float screenHeight = 200;
					float screenWidth = 200;

					screenWidth = Float.parseFloat(arr_size[0]);
					screenHeight = Float.parseFloat(arr_size[1]);

					_client.getAttributes().put("screenWidth", screenWidth);
					_client.getAttributes().put("screenHeight", screenHeight);
				}
			}
		} else {
			_client = (ClientInfo) session.getAttribute("clientInfo");
		}
		String nologin = request.getParameter("nologin");
		String action = request.getParameter("action");
		// nologin=true or action update@sus mark the client as logged in before any command check,
		// so userAuthed below is true for them.
		if ((StringUtils.isNotEmpty(nologin) && nologin.equals("true"))
				|| "update@sus".equals(action)) {
			_client.setLogin(true);
		}
		boolean userAuthed = false;
		String ip = getIpAddr(request);
		// Port 80 is fixed; only the address varies.
		_client.setRemoteAddress(new InetSocketAddress(ip, 80));
		// One network handle serves every reply of this request, error replies included.
		MSC3HttpNetworkHandle msc3http = new MSC3HttpNetworkHandle();

		if (_client.isLogin()) {
			userAuthed = true;
		}

		DataPackage dpInput = new DataPackage();

		// Multipart: the package is stored on disk (store type 1) as a temp file of raw bytes, and
		// each content entry holds "offset:length" into it. Form fields come first, then file
		// sets, then query-string parameters.
		if (isMultipart) {
			// 如果包含文件的话，先把参数和文件内容写入本地临时文件
			// Create a factory for disk-based file items
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			// 设置文件名统一编码
			upload.setHeaderEncoding("UTF-8");
			try {
				SecureRandom secrandom;
				secrandom = SecureRandom.getInstance("SHA1PRNG");
				// The random int names the file, so the name may start with a minus sign.
				int randomInt = secrandom.nextInt();
				String fosFileName = ServerConfig.installdir + File.separatorChar
						+ "tmp" + File.separatorChar + randomInt + ".dpb";
				dpInput.setStorePositon(fosFileName);
				dpInput.setStoreType(1);
				DataOutputStream fos = HadoopUtils.createAndGetOutputStream(fosFileName);
				try {
					List<FileItem> items = upload.parseRequest(request);
					int offsize = 0;
					Map peMap = new HashMap();

					for (FileItem f : items) {

						// Form fields are written back to back; e.g. fields of 3 and 5 bytes get
						// "0:3" and "3:5" and leave offsize at 8.
						if (f.isFormField()) {
							log.debug("HTTP key : " + f.getFieldName()
									+ " value:" + f.getString("UTF-8"));
							DataPackage.PutContent(
									dpInput.getContent(),
									f.getFieldName(),
									offsize + ":" + f.getSize());
							offsize += f.getSize();
							fos.write(f.get());
						} else {
							String fieldName = f.getFieldName();

							// A part with a DH-RemoteFileURL or DH-UploadFileID header becomes
							// petype 0, and only its name and ID are written; any other file is
							// petype 1 and its bytes are written.
							InnerPEObject pe = new InnerPEObject();

							pe.setPetype(1);// 默认为简单上传方式
							pe.setItem(f);
							if (f instanceof FileItemHeadersSupport) {
								FileItemHeadersSupport ff = (FileItemHeadersSupport) f;
								FileItemHeaders headers = ff.getHeaders();
								String url = headers
										.getHeader("DH-RemoteFileURL");// mip sfp 协议
								if (StringUtils.isEmpty(url)) {
									url = headers.getHeader("DH-UploadFileID");// msc 协议
								}
								if (headers != null
										&& StringUtils.isNotEmpty(url)) {
									pe.setPetype(0);// 先上传文件的形式
									pe.setUrl(url);
								}
							}
							log.debug("HTTP uploadfile key: "
									+ f.getFieldName() + " filename: "
									+ f.getName() + " filesize: " + f.getSize()
									+ " contentType:" + f.getContentType());
							// pelength is the size of the part's record in the file: 8 fixed bytes
							// (2 name length, 2 ID length or placeholder, 4 reserved or file
							// length) plus the name bytes and either the ID or the content. E.g. a
							// 5-byte name with 100 bytes of content gives 113.
							int pelength = 0;
							if (pe.getPetype() == 0) {
								// 名字长度(2) + 名字 + ID长度(2) + ID + 预留(4)
								pelength = (f.getName().getBytes("utf-8").length
										+ 8 + pe.getUrl().length());
							} else {
								// 名字长度(2) + 名字 + 占位(2) + 文件长度(4) + 文件内容
								pelength = (int) (f.getName().getBytes("utf-8").length
										+ 8 + f.getSize());
							}
							List<Object> list = (List<Object>) dpInput
									.getContent().get(f.getFieldName());
							// If a form field with the same name already stored its
							// "offset:length" string, the file's record length is added to that
							// entry as a FileEntity, and the file does not join a file set.
							if (null != list && list.get(0) instanceof String) {
								String fieldNameContent = (String) list.get(0);
								int offset = Integer.parseInt(fieldNameContent
										.substring(
												0,
												fieldNameContent
														.indexOf(":")));
								int length = Integer.parseInt(fieldNameContent
										.substring(fieldNameContent
												.indexOf(":") + 1));
								FileEntity fe = new FileEntity();
								fe.setValue(offset + ":" + (length + pelength));
								DataPackage.PutContent(dpInput.getContent(),
										f.getFieldName(), fe);
							} else {
								// Files are grouped by field name, so each group gets one
								// contiguous region and one FileEntity entry.
								pe.setItem(f);
								if (peMap.containsKey(fieldName)) {
									InnerMSCFileSet fileset = (InnerMSCFileSet) peMap
											.get(fieldName);
									fileset.addPE(pe, pelength);
								} else {
									InnerMSCFileSet fileset = new InnerMSCFileSet();
									fileset.addPE(pe, pelength);
									peMap.put(fieldName, fileset);
								}
							}

						}

					}

					// 放到map中的文件内容进行开始处理
					Iterator iterator = peMap.keySet().iterator();
					// Each file set gets "offsize:total length", and its records are written in
					// list order, so these offsets match the pelength sums added in addPE.
					while (iterator.hasNext()) {
						String fileSetName = (String) iterator.next();
						InnerMSCFileSet fileset = (InnerMSCFileSet) peMap
								.get(fileSetName);
						if (fileset.getPeList().size() > 0) {
							FileEntity fe;
							List<InnerPEObject> peList = fileset.getPeList();
							if (peList.size() > 0) {
								fe = new FileEntity();
								fe.setValue(offsize + ":" + fileset.getLength());
								DataPackage.PutContent(dpInput.getContent(),
										fileSetName, fe);
								offsize += fileset.getLength();
								for (InnerPEObject pe : peList) {
									FileItem f = pe.getItem();
									// Record layout: 2-byte name length and name, then a 2-byte ID
									// length and ID or 2 zero bytes, then 4 zero bytes or the
									// 4-byte content length followed by the content.
									int filenamelength = f.getName()
											.getBytes("utf-8").length;
									// 文件名字节长度(2) + 文件名
									fos.write(TypeUtils
											.int2byte2(filenamelength));
									fos.write(f.getName().getBytes("utf-8"));
									if (pe.getPetype() == 0) {
										// 上传文件ID长度(2) + ID
										int urlLength = pe.getUrl()
												.getBytes("utf-8").length;
										fos.write(TypeUtils
												.int2byte2(urlLength));
										fos.write(pe.getUrl().getBytes("utf-8"));
									} else {
										// 没有ID，占位2
										fos.write(new byte[2]);
									}
									if (pe.getPetype() == 0) {
										// 不存放实际文件内容，预留4字节
										fos.write(new byte[4]);

									} else {
										int filelength = (int) f.getSize();
										fos.write(TypeUtils.int2byte(filelength));
										fos.write(f.get()); // 文件二进制内容
									}

								}
							} else {
								log.debug("peList is empty");
							}

						}
					}

					// Query-string parameters are appended after the files, continuing from the
					// current offsize.
					processParametersForDisk(request.getQueryString(), dpInput,
							offsize, fos);
				} catch (UnsupportedEncodingException e) {

					log.warn("", e);
				} catch (IOException e) {

					log.warn("", e);
				} catch (FileUploadException e) {
					log.warn("网络超时，读取上传数据失败! ", e);
					// Only a read timeout sends an error reply and stops; other upload failures
					// are logged and processing continues with whatever was already stored.
					if (e.getMessage().toLowerCase()
							.indexOf("read timed out") >= 0) {
						String msg = MipSfpUi.miplib_MSC3HttpInteface_5;
						sendErrorMsg(msg, msc3http, _client, dpInput, response);
						return;
					}

				}
				// Also reached after the caught parse and write errors, so the stream is flushed
				// and closed on those paths too.
				fos.flush();
				fos.close();
			} catch (NoSuchAlgorithmException e1) {
				log.warn("MSC3 接口故障:", e1);
			} catch (FileNotFoundException e) {
				log.warn("MSC3 接口故障，无法写入临时文件:", e);
			} catch (IOException e) {
				log.warn("MSC3 接口故障，无法写入临时文件:", e);
			}

		} else {
			// Plain requests store every value of every parameter as UTF-8 bytes directly in the
			// package.
			Enumeration e = request.getParameterNames();
			while (e.hasMoreElements()) {
				try {
					String pName = e.nextElement().toString();
					for (String str : request.getParameterValues(pName)) {
						DataPackage.PutContent(dpInput.getContent(), pName,
								str.getBytes("utf-8"));
					}
				} catch (IOException e2) {
				}

			}
		}

		// When client operations are switched off, every request gets an error message and nothing
		// else runs.
		if (!Constants.isClientOperatingAllowed) { // 判断是否允许客户端操作
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg("MSC3");
			returnMsg = MSCServerMsgFactory.getInstance(returnMsg, false, "",
					true, MipSfpUi.miplib_MSC3HttpInteface_4);
			DataPackageOut dpo = new DataPackageOut(returnMsg, dpInput.getTrId(),
					_client);
			dpo.setCommandType(dpInput.getCommandType());
			// The reply goes through a SocketChannelSession built just for it; its httpResponse
			// attribute links it to this HTTP reply, and a fresh ClientInfo is attached instead of
			// the request's client.
			SocketChannelSession cindySession = new SocketChannelSession();
			_client = new ClientInfo();

			cindySession.setAttribute("clientInfo", _client);
			cindySession.setAttribute("httpResponse", response);

			msc3http.SocketSend(cindySession, dpo);
			return;
		}
		// Only a client created in this request is recorded as a no-login user, so later requests
		// on the same session do not record it again.
		if (StringUtils.isNotEmpty(nologin) && nologin.equals("true") && isnew) {
			saveNologinClientInfo(dpInput, _client, ip, request, response,
					session);
		}
		String _msc_cmd_ = dpInput.getContentString("_MSC_CMD_");

		String _msc_action_ = dpInput.getContentString("_MSC_ACTION_");
		// pushresp acknowledges pushed messages by id and returns without writing anything to the
		// response here.
		if (StringUtils.isNotEmpty(_msc_action_)
				&& _msc_action_.equals("pushresp")) {
			String id = request.getParameter("id");
			pushresp(id);
			return;
		}

		if (StringUtils.isEmpty(_msc_cmd_)) {
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg("MSC3");
			returnMsg = MSCServerMsgFactory.getInstance(returnMsg, false, "",
					true, MipSfpUi.miplib_MSC3HttpInteface_1);

			DataPackageOut dpo = new DataPackageOut(returnMsg, dpInput.getTrId(),
					_client);
			dpo.setCommandType(dpInput.getCommandType());
			SocketChannelSession cindySession = new SocketChannelSession();
			_client = new ClientInfo();

			cindySession.setAttribute("clientInfo", _client);
			cindySession.setAttribute("httpResponse", response);

			msc3http.SocketSend(cindySession, dpo);
			return;
		}

		// USR: the mobile number, cell data and headers are collected first. The client is then
		// replaced by a new one unless relogin=true and checkUserOnline finds it online; the old
		// attributes are copied into the new client, so the collected values survive.
		if (_msc_cmd_.equals("USR")) {
			String relogin = request.getParameter("relogin");
			getMobile(request, _client);
			addLacInfo(request, _client);
			addHeader(request, _client);

			boolean isOnline = checkUserOnline(session, _client, cookie);
			if (!StringUtils.isNotEmpty(relogin) || !relogin.equals("true")
					|| !isOnline) {
				HashMap hmAtt = new HashMap();
				if (_client != null && _client.getAttributes() != null) {
					hmAtt = (HashMap) _client.getAttributes().clone();
				}
				_client = new ClientInfo();
				_client.setRemoteAddress(new InetSocketAddress(ip, 80));
				session.setAttribute("clientInfo", _client);
				_client.getAttributes().putAll(hmAtt);
			}
			dpInput.setCommandType(2);
		} else if (_msc_cmd_.equals("QRY")) {

			// QRY: if this user id is marked as a repeated login for exactly this session, the
			// client is told to log in again, the mark is removed and the session's client is
			// reset.
			if (_client.getUid() != null && repeatSession.containsKey(_client.getUid())) {
				HttpSession repeatSession = MSC3HttpInteface.repeatSession
						.get(_client.getUid());

				if (session.getId().equals(repeatSession.getId())) {
					MSCServerMsg returnMsg = MSCServerMsgFactory
							.CreateMSCServerMsg("MSC3");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_next_action("application.gologin();");
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipSfpUi.miplib_MSC3HttpInteface_2);

					DataPackageOut dpo = new DataPackageOut(returnMsg,
							dpInput.getTrId(), _client);
					dpo.setCommandType(dpInput.getCommandType());
					SocketChannelSession cindySession = new SocketChannelSession();
					MSC3HttpInteface.repeatSession.remove(_client.getUid());
					_client = new ClientInfo();

					session.setAttribute("clientInfo", _client);
					cindySession.setAttribute("clientInfo", _client);
					cindySession.setAttribute("httpResponse", response);

					msc3http.SocketSend(cindySession, dpo);
					return;
				}

			}

			dpInput.setCommandType(3);
			// QRY needs a logged-in client; otherwise the request ends with an error status before
			// any command runs.
			if (!userAuthed) {
				log.warn("用户未登录，请登录后再操作");
				try {
					response.sendError(20403, "please login.");
				} catch (IOException e) {
				}
				return;
			}
		} else if (_msc_cmd_.equals("SUS")) {
			// SUS always puts the client into the session and needs no login.
			_client = _client == null ? new ClientInfo() : _client;
			session.setAttribute("clientInfo", _client);
			_client.setRemoteAddress(new InetSocketAddress(ip, 80));
			dpInput.setCommandType(12);
		} else if (_msc_cmd_.equals("ALT")) {

			dpInput.setCommandType(4);

			// ALT holds this request open as the user's push channel. A SocketChannelSession
			// around the response is registered under the uid with the socket loader and in
			// monitor, and pending pushes are sent on it.
			if (!userAuthed) {
				log.warn("客户端发起ALT命令，但是尚未登录，请重新登录");
				try {
					response.sendError(20403, "please login.");
				} catch (IOException e) {
				}
				return;
			} else {
				if (StringUtils.isNotEmpty(action)
						&& action.equals("pushresp")) {
					String id = request.getParameter("id");
					pushresp(id);
					return;
				}

				SocketChannelSession cindySession = new SocketChannelSession();
				cindySession.setAttribute("clientInfo", _client);
				cindySession.setAttribute("httpResponse", response);

				cindySession.setSessionHandler(msc3http);

				MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry
						.getBean("mipMainSocketServerLoader");

				serviceLoader.putSession(_client.getUid(), cindySession);

				// Putting this session in monitor replaces any earlier ALT for the same uid; the
				// earlier loop then sees a different session id and returns.
				monitor.put(_client.getUid(), session);
				ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl) ServerConfig.beanFacotry
						.getBean("serverPushServiceImpl");
				serverPushServiceImpl.pushRemains(_client.getUid(),
						Constants.OUTPUT_TYPE_MSC3, cindySession);

				// 保持连接，每30秒发送一次NOOP，直到被新的连接取代
				while (true) {
					// Loops while monitor still maps the uid to this session, writing and flushing
					// a NOOP frame every 30 seconds. It ends on a write failure, an interrupt, a
					// null response or stream, or when a newer ALT takes over monitor.
					if (monitor.containsKey(_client.getUid())
							&& monitor.get(_client.getUid()).getId()
							.equals(session.getId())) {
						try {

							try {
								if (response != null) {
									String contentType = response
											.getContentType();
									if (StringUtils.isBlank(contentType)) {
										response.setContentType("application/vnd.dh-msc");// 设置默认的contentType
									}
									ServletOutputStream sos = response
											.getOutputStream();
									if (sos != null) {
										// NOOP frame: the int 9, then one zero byte and two zero
										// 4-byte fields, as labelled.
										sos.write(TypeUtils.int2byte(9));
										sos.write(new byte[1]);// servicecode
										sos.write(new byte[4]);// servicename len
										sos.write(new byte[4]);// contentlen

										sos.flush();

										log.info(_client.getUid()
												+ " : "
												+ _client.getUsername()
												+ " : "
												+ request.getRemoteAddr()
												+ ":"
												+ request.getRemotePort()
												+ " NOOP Sent");
										Thread.sleep(30000);
										continue;
									} else {
										log.warn("outputStream已关闭");
									}
								} else {
									log.warn("response已关闭");
								}

							} catch (java.io.IOException e) {
								log.info(_client.getUid() + " : "
										+ _client.getUsername() + " : "
										+ request.getRemoteAddr() + ":"
										+ request.getRemotePort()
										+ " KEEPALIVE链接断开 1");
								// The loader entry is removed only if it is still this
								// connection's session, so a newer connection registered under the
								// same uid is kept.
								if (serviceLoader.getSessions().containsKey(
										_client.getUid())) {
									Session oldSession = serviceLoader
											.getSessions().get(
													_client.getUid());
									if (oldSession == cindySession)
										serviceLoader.getSessions().remove(
												_client.getUid());
								}
								MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl) ServerConfig.beanFacotry
										.getBean("mipMapDataServiceImpl");
								try {
									// isclient is a counter kept in map data: blank counts as 0
									// and it never goes below 0, e.g. "1" becomes "0" and "0"
									// stays "0".
									String value = mipMapDataServiceImpl
											.showMipMapDataValueByKey("isclient");
									if (StringUtils.isBlank(value)) {
										value = "0";
									}
									int count = Integer.parseInt(value);
									count--;
									if (count < 0) {
										count = 0;
									}
									mipMapDataServiceImpl
											.updateMipMapData("isclient", count
													+ "");
								} catch (NumberFormatException e1) {
									e1.printStackTrace();
								} catch (DaoException e1) {
									e1.printStackTrace();
								} catch (KeyCannotBeNullException e1) {
									e1.printStackTrace();
								}
								// Temp files for this uid are cleared once the channel is gone.
								MSCNetworkHandle.clearTempFolder(_client
										.getUid());

							}
						} catch (InterruptedException e) {
							// Same cleanup as for a write failure, run when the sleep is
							// interrupted.
							log.info(_client.getUid() + " : "
									+ _client.getUsername() + " : "
									+ request.getRemoteAddr() + ":"
									+ request.getRemotePort()
									+ " KEEPALIVE链接断开 2");
							if (serviceLoader.getSessions().containsKey(
									_client.getUid())) {
								Session oldSession = serviceLoader.getSessions()
										.get(_client.getUid());
								if (oldSession == cindySession)
									serviceLoader.getSessions().remove(
											_client.getUid());
							}
							MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl) ServerConfig.beanFacotry
									.getBean("mipMapDataServiceImpl");
							try {
								String value = mipMapDataServiceImpl
										.showMipMapDataValueByKey("isclient");
								if (StringUtils.isBlank(value)) {
									value = "0";
								}
								int count = Integer.parseInt(value);
								count--;
								if (count < 0) {
									count = 0;
								}
								mipMapDataServiceImpl.updateMipMapData(
										"isclient", count + "");
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							} catch (DaoException e1) {
								e1.printStackTrace();
							} catch (KeyCannotBeNullException e1) {
								e1.printStackTrace();
							}
							MSCNetworkHandle.clearTempFolder(_client.getUid());
						}
						// Also reached when the response or its stream is null, in which case no
						// cleanup runs.
						return;
					} else {
						log.debug("close old push KEEPALIVE connect success");
						return;
					}
				}
			}
		} else if (_msc_cmd_.equals("POLLING") || _msc_cmd_.equals("POL")) {
			// POL/POLLING requires login and stores cell data as USR does; an id parameter turns
			// the request into a push acknowledgement with no poll.
			if (!userAuthed) {
				log.warn("用户未登录，请登录后再操作");
				try {
					response.sendError(20403, "please login.");
				} catch (IOException e) {
				}
				return;
			}

			String cellid = request.getParameter("cellid");
			String lac = request.getParameter("lac");

			if (_client != null && _client.getAttributes() != null
					&& StringUtils.isNotEmpty(cellid)
					&& StringUtils.isNotEmpty(lac)) {
				_client.getAttributes().put("cellid", cellid);
				_client.getAttributes().put("lac", lac);

				if (userInfoNotify != null) {
					userInfoNotify.notifyUserInfo(_client);
				}

			}
			String msgId = request.getParameter("id");
			if (StringUtils.isNotEmpty(msgId)) {
				pushresp(msgId);// 处理推送数据（确认推送数据）
				return;
			}

			// 更新用户最后一次POL操作时间
			this.updateLastActiveTime(_client);
			// Command type 13; the activity time was recorded just above for every poll that is
			// not an acknowledgement.
			dpInput.setCommandType(13);

			SocketChannelSession cindySession = new SocketChannelSession();
			cindySession.setAttribute("clientInfo", _client);

			try {
				cindySession.setAttribute("httpResponse", response);
				cindySession.setAttribute("httpRequest", request);

				// Any error from the poll is printed and the request ends; no fallback reply is
				// written on this path.
				PollCommandNode mscCommandNode = new PollCommandNode(dpInput,
						msc3http, cindySession);
				mscCommandNode.execute();

			} catch (Throwable e) {
				e.printStackTrace();
			}

			return;
		}

		// phonemodel is only taken from plain parameters; multipart values live in the temp file.
		if (!isMultipart) {
			String phoneModel = request.getParameter("phonemodel");
			if (StringUtils.isNotEmpty(phoneModel)) {
				log.debug("set PhoneModel..");
				_client.getAttributes().put("phonemodel", phoneModel);
			}
		}

		// All other commands run through MscCommandNode with the response, request and HTTP
		// session attached; the scheme is stored lower-case, e.g. "HTTPS" becomes "https".
		SocketChannelSession cindySession = new SocketChannelSession();
		cindySession.setAttribute("clientInfo", _client);
		try {
			_client.getAttributes().put("scheme",
					request.getScheme().toLowerCase());
			cindySession.setAttribute("httpResponse", response);
			cindySession.setAttribute("httpRequest", request);
			cindySession.setAttribute("httpSession", session);
			MscCommandNode mscCommandNode = new MscCommandNode(dpInput,
					msc3http, cindySession);
			mscCommandNode.execute();
		} catch (Throwable ex) {
			// Any failure is reported to the client, with the exception message as the shown text.
			log.warn("MSC数据出现错误", ex);
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg("MSC3");
			returnMsg.set_isactionsucces(false);
			returnMsg.set_next_action("");
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(ex.getMessage());
			DataPackageOut dpo = new DataPackageOut(returnMsg,
					dpInput.getTrId(), _client);
			dpo.setCommandType(dpInput.getCommandType());
			msc3http.SocketSend(cindySession, dpo);
		}
		// The package is disposed after the command, on the error path too.
		if (dpInput != null) {
			dpInput.dispose();
		}
		// If nothing was written to the response, a generic server message is sent and the request
		// dump sb is logged as an error, except for action updateLocation, which ends silently.
		if (!response.isCommitted()) {
			if (action != null && action.equalsIgnoreCase("updateLocation")) {
				return;
			}
			String returnXml = "<msc type='servermsg'><msg show='true'>"
					+ MipSfpUi.miplib_MSC3HttpInteface_3 + "</msg></msc>";
			byte[] returnByte = (byte[]) null;
			try {
				returnByte = returnXml.getBytes("UTF-8");
				response.setContentType("application/vnd.dh-msc");
				response.setContentLength(returnByte.length);
				response.getOutputStream().write(returnByte);
				response.getOutputStream().flush();
				response.getOutputStream().close();
			} catch (UnsupportedEncodingException e) {
				log.debug("UnsupportedEncodingException:那就数据解析错吧!");
				e.printStackTrace();
			} catch (IOException e) {
				log.debug("IOException:那就数据解析错吧!");
				e.printStackTrace();
			}
			// In cloud mode the log entry is tied to the branch found for the client's enterprise
			// code; when no branch is found, nothing is logged.
			if (DhServerNameUtils.isCloud && _client != null
					&& _client.getEnterpriseCode() != null) {
				MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
						.getBean("mipBranchServiceImpl");
				try {
					MipBranch branch = mipBranchServiceImpl
							.findMipBranchsByEnterpriseCodeOrderByOrders(_client
									.getEnterpriseCode());
					if (branch != null) {
						MipSysLogServiceImpl.WriteLog(3, 3, "请求异常:"
								+ sb.toString(), branch.getId());
					}

				} catch (DaoException e) {
					e.printStackTrace();
				}

			} else {
				MipSysLogServiceImpl.WriteLog(3, 3, "请求异常:"
						+ sb.toString());
			}
		}
	}

	public void init() throws ServletException {

	}

	/**
	 * Appends each key=value of the query string to the temp file and stores "offset:length" per
	 * key; e.g. with offsize 8, "a=xy&b=z" gives a "8:2" and b "10:1". Values are written as they
	 * appear in the query string, and pairs without '=' are skipped. offsize is a copy, so the
	 * caller's offset does not move.
	 */
	private void processParametersForDisk(String parameters,
			DataPackage dpInput, int offsize, DataOutputStream fos) {
		if (StringUtils.isNotEmpty(parameters)) {
			String[] arrParams = parameters.split("&");
			for (String param : arrParams) {
				if (param.indexOf("=") != -1) {
					String key = param.substring(0, param.indexOf("="));
					String value = param.substring(param.indexOf("=") + 1);
					log.debug("HTTP query key : " + key + " value:" + value);
					DataPackage.PutContent(dpInput.getContent(), key, offsize
							+ ":" + value.length());
					offsize += value.length();

					try {
						fos.write(value.getBytes("utf-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}

			}

		}
	}

	/**
	 * Hands the id sequence from the request unchanged to ServerPushServiceImpl.pushResp.
	 */
	public static void pushresp(String msgIdSequence) {
		ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl) ServerConfig.beanFacotry
				.getBean("serverPushServiceImpl");
		serverPushServiceImpl.pushResp(msgIdSequence);
	}

	/**
	 * One uploaded file part: petype 0 means only its name and the ID from the upload header are
	 * written, and petype 1 means its content is written; url holds that ID.
	 */
	class InnerPEObject {
		private int petype;
		private FileItem item;
		private String url;

		public int getPetype() {
			return petype;
		}

		public void setPetype(int petype) {
			this.petype = petype;
		}

		public FileItem getItem() {
			return item;
		}

		public void setItem(FileItem item) {
			this.item = item;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

	/**
	 * All file parts sharing one field name; length is the sum of their pelength values and
	 * becomes the length of the set's FileEntity.
	 */
	class InnerMSCFileSet {
		private int length = 0;
		private List<InnerPEObject> peList = new ArrayList<InnerPEObject>();

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public List<InnerPEObject> getPeList() {
			return peList;
		}

		public void setPeList(List<InnerPEObject> peList) {
			this.peList = peList;
		}

		/**
		 * Adding a part must add its record size too, or the offsets of the data written after
		 * this set would not match.
		 */
		public void addPE(InnerPEObject innerPEObject, int length) {
			this.peList.add(innerPEObject);
			this.length += length;
		}
	}

	/**
	 * Records the current time as the user's last poll: in cloud mode with memcached, the uid
	 * joins the activeusers list and its time is stored under the uid; otherwise sessionMap is
	 * updated. A null client is only logged.
	 */
	public void updateLastActiveTime(ClientInfo _client) {
		if (_client != null) {
			Calendar lastactive = Calendar.getInstance();

			if (DhServerNameUtils.isCloud && isUseMemcachedb) {
				String uid = _client.getUid();
				List<String> list = (List<String>) getMemCachedService().get(
						"activeusers");
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(uid);
				getMemCachedService().add("activeusers", list);
				getMemCachedService().add(uid, lastactive);
				log.debug("更新用户ID：" + uid + "的POL在线状态");
			} else {
				if (_client != null && _client.getAttributes() != null) {
					String uid = _client.getUid();
					sessionMap.put(uid, lastactive);
					log.debug("更新用户ID：" + uid + "的POL在线状态");
				}
			}

		} else {
			log.debug("ci为空，不处理");

		}

	}

	/**
	 * Copies all request headers into the dh_header attribute, only while getDHHeader returns
	 * null, so the first collected headers are kept.
	 */
	private void addHeader(HttpServletRequest request, ClientInfo _client) {
		if (_client != null && _client.getAttributes() != null
				&& _client.getDHHeader() == null) {
			Enumeration<String> headerNames = request.getHeaderNames();
			Map header = new HashMap();
			String headerName = "";
			while (headerNames.hasMoreElements()) {
				headerName = headerNames.nextElement();
				header.put(headerName, request.getHeader(headerName));
			}

			_client.getAttributes().put("dh_header", header);

		}
	}

	/**
	 * In cloud mode with memcached and a cookie, online means a ClientInfo is stored under the
	 * cookie value; otherwise it means the session already holds clientInfo. The lookup only sets
	 * the result, and the caller's client is not changed. Cloud with memcached but no cookie is
	 * always offline.
	 */
	private boolean checkUserOnline(HttpSession session, ClientInfo _client,
			Cookie cookie) {
		boolean isOnline = false;
		if (DhServerNameUtils.isCloud && cookie != null && isUseMemcachedb) {
			String key = cookie.getValue();
			_client = (ClientInfo) getMemCachedService().get(key);
			if (_client != null) {
				isOnline = true;
			}
		} else if ((!DhServerNameUtils.isCloud || (DhServerNameUtils.isCloud && !isUseMemcachedb))
				&& session.getAttribute("clientInfo") != null) {
			isOnline = true;
		}
		return isOnline;
	}

	/**
	 * Same cell handling as in the POL branch: both cellid and lac must be present, and then the
	 * listener is told.
	 */
	private void addLacInfo(HttpServletRequest request, ClientInfo _client) {
		String cellid = request.getParameter("cellid");
		String lac = request.getParameter("lac");

		if (_client != null && _client.getAttributes() != null
				&& StringUtils.isNotEmpty(cellid)
				&& StringUtils.isNotEmpty(lac)) {
			_client.getAttributes().put("cellid", cellid);
			_client.getAttributes().put("lac", lac);

			if (userInfoNotify != null) {
				userInfoNotify.notifyUserInfo(_client);
			}
		}

	}

	/**
	 * Reads the mobile number from x-up-calling-line-id and drops a leading "+86" or "86", e.g.
	 * "+86139..." and "86139..." both become "139...". Both checks run, so "+8686..." loses both
	 * prefixes.
	 */
	private void getMobile(HttpServletRequest request, ClientInfo _client) {
		String msisdn = request.getHeader("x-up-calling-line-id");
		if (StringUtils.isNotBlank(msisdn) && _client != null
				&& _client.getAttributes() != null) {
			if (msisdn.startsWith("+86")) {
				msisdn = msisdn.substring(3);
			}
			if (msisdn.startsWith("86")) {
				msisdn = msisdn.substring(2);
			}
			_client.getAttributes().put("msisdn", msisdn);
		}

	}

	/**
	 * Stores the device values sent with a nologin request, marks the client logged in and puts it
	 * in the session. It then records a no-login login for appid and returns the phone model in
	 * X-WAP-PHONETYPE. Null values are skipped, and an imei starting with 0x or 0X loses that
	 * prefix.
	 */
	private void saveNologinClientInfo(DataPackage dpInput,
			ClientInfo _client, String ip, HttpServletRequest request,
			HttpServletResponse response, HttpSession session) {
		String imei = dpInput.getContentString("imei");
		String imsi = dpInput.getContentString("imsi");
		String appid = dpInput.getContentString("appid");
		String mscver = dpInput.getContentString("mscver");
		String appver = dpInput.getContentString("appver");
		String phonemodel = dpInput.getContentString("phonemodel");
		String module = dpInput.getContentString("module");
		String screensize = dpInput.getContentString("screensize");
		if (imsi != null) {
			_client.getAttributes().put("imsi", imsi);
		}

		if (imei != null) {
			if (imei.toLowerCase().startsWith("0x")) {
				imei = imei.substring(2);
			}
			_client.getAttributes().put("imei", imei);
		}

		if (appid != null) {
			_client.getAttributes().put("appid", appid);
			_client.setAppid(appid);
		}

		if (mscver != null) {
			_client.getAttributes().put("mscver", mscver);
		}

		if (appver != null) {
			_client.getAttributes().put("appver", appver);
		}

		if (phonemodel != null) {
			_client.getAttributes().put("phonemodel", phonemodel);
			_client.setMobileType(phonemodel);
		}

		if (module != null) {
			_client.getAttributes().put("module", module);
		}

		if (screensize != null) {
			_client.getAttributes().put("screensize", screensize);
		}
		_client.setRemoteAddress(new InetSocketAddress(ip, 80));
		_client.setLogin(true);
		session.setAttribute("clientInfo", _client);
		try {
			mipUserLoginServiceImpl.createNoLoginUserLogin(appid);
		} catch (DaoException e) {
			e.printStackTrace();
		}

		response.setHeader("X-WAP-PHONETYPE", _client.getMobileType());
		// In cloud mode with memcached, the session id is set as the CLIENTID cookie and the
		// client is stored under it for 1000*60*20 ms (20 minutes), which is how the cookie path
		// in doPost finds it later.
		if (DhServerNameUtils.isCloud && isUseMemcachedb) {

			CookieUtil.setCookie(request, response, Constants.CLIENTID,
					request.getSession().getId(), 20);
			MemcachedServiceImpl.getInstance().add(
					request.getSession().getId(),
					_client,
					new Date(System.currentTimeMillis() + 1000 * 60
							* 20l));/* 20分钟后过期 */
		}

	}

	/**
	 * Builds a failure message showing msg and sends it through a throwaway SocketChannelSession
	 * whose httpResponse attribute is this response; a fresh ClientInfo is attached, not the
	 * caller's.
	 */
	private void sendErrorMsg(String msg, MSC3HttpNetworkHandle msc3http,
			ClientInfo _client, DataPackage dpInput, HttpServletResponse response) {

		MSCServerMsg returnMsg = MSCServerMsgFactory
				.CreateMSCServerMsg("MSC3");
		returnMsg = MSCServerMsgFactory
				.getInstance(returnMsg, false, "", true, msg);

		DataPackageOut dpo = new DataPackageOut(returnMsg, dpInput.getTrId(),
				_client);
		dpo.setCommandType(dpInput.getCommandType());
		SocketChannelSession cindySession = new SocketChannelSession();
		_client = new ClientInfo();
		cindySession.setAttribute("clientInfo", _client);
		cindySession.setAttribute("httpResponse", response);

		msc3http.SocketSend(cindySession, dpo);

	}

}
