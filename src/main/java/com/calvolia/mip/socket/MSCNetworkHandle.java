/*
 * Manages MSC client socket sessions, keeping one session per uid in the loader's session map. A
 * newer login for the same uid sends the older session a go-to-login message, waits ten seconds
 * and then closes it. Each received byte array is handed to a pool thread, which parses it into a
 * DataPackage and runs an MscCommandNode, answering failures with an error message. Every
 * SocketSend overload ends in the byte-range variant, which stamps lastActivity, logs the data and
 * sends it under a lock on the session. On close the user is marked offline and its temp folders
 * are cleared, and isUserOnLine applies a two-minute activity window.
 */
package com.calvolia.mip.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.SystemUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.EmaLicenseLogServiceImpl;
import com.calvolia.mip.service.impl.MemcachedServiceImpl;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.MscCommandNode;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipSfpUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.web.MSC3HttpInteface;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.sf.cindy.Session;
import net.sf.cindy.SessionHandler;
import net.sf.cindy.SessionHandlerAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MSCNetworkHandle extends SessionHandlerAdapter implements INetworkHandle {
	protected static Logger log = Logger.getLogger(MSCNetworkHandle.class);
	/**
	 * Shared loader that owns the uid-to-session map and the user service used when a session
	 * closes.
	 */
	private final MipMainSocketServerLoader mipServerLoader;

	@Override
	public void addSession(String uid, Session p_session) {
		// An unknown uid is simply stored; a known uid has its existing session replaced by the
		// branch below.
		if (!this.getMipServerLoader().getSessions().containsKey(uid)) {
			this.getMipServerLoader().getSessions().put(uid, p_session);
		} else {
			// 清理旧的 session
			Session oldsession = this.getMipServerLoader().getSessions().get(uid);
			// The same session registering again (channel reuse) leaves the map untouched, and
			// nothing is sent or closed.
			if (p_session.equals(oldsession)) {
				log.debug("SOCKET 通道复用 不断开!");
				return;
			}
			if (oldsession != null) {
				//发送被踢出提示命令
				DataPackage dp = new DataPackage();
				// The kick-out notice uses the trId of a fresh DataPackage and command type 4. Its
				// output format follows the old client's outputType attribute, defaulting to MSC.
				dp.setCommandType(4);
				ClientInfo ci = (ClientInfo) oldsession.getAttribute("clientInfo");
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci); //MIP常规xml数据输出
				dpo.setCommandType(dp.getCommandType());
				String outputType = Constants.OUTPUT_TYPE_MSC;
				if(ci.getAttributes().get("outputType")!=null){
					outputType=ci.getAttributes().get("outputType").toString();
				}
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				// Tells the old client to go back to login and marks the action as failed, with
				// the message shown to the user.
				returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipSfpUi.miplib_MSCNetworkHandle_1);

				dpo.header.put("Content-Type", "application/vnd.dh-msc");
				dpo.setMscObject(returnMsg);
				// Delivery depends on the old session's handler: HTTP handlers push the notice and
				// socket handlers write it directly. A session with any other handler gets no
				// notice but is still closed.
				SessionHandler handler = oldsession.getSessionHandler();
				if (handler instanceof MSC3HttpNetworkHandle) {
					MSC3HttpNetworkHandle msc3handle = (MSC3HttpNetworkHandle) handler;
					msc3handle.pushSend(oldsession, dpo);
				} else if (handler instanceof MSCNetworkHandle) {
					SocketSend(oldsession, dpo);
				}
				// The ten-second sleep blocks the calling thread before the close, giving the
				// notice time to reach the old client. The new session is stored only after this.
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 关闭连接
				oldsession.close();
			}
			this.getMipServerLoader().getSessions().remove(uid);
			this.getMipServerLoader().getSessions().put(uid, p_session);
		}
	}

	@Override
	public void removeSession(String uid, Session p_session) {
		if (this.getMipServerLoader().getSessions().containsKey(uid)) {
			// 清理旧的 session
			Session pointerSession = this.getMipServerLoader().getSessions().get(uid);
			// Reference comparison: only the session currently mapped to the uid is removed. A
			// closing session that was already replaced by a newer login therefore does not evict
			// its successor.
			if (pointerSession == p_session) {
				this.getMipServerLoader().getSessions().remove(uid);
			}
		}
	}

	public MSCNetworkHandle(MipMainSocketServerLoader mipServerLoader) {
		this.mipServerLoader = mipServerLoader;
	}

	public MipMainSocketServerLoader getMipServerLoader() {
		return mipServerLoader;
	}

	public void sessionClosed(Session session) {
		logInfo(session, "MSC disconnected.");
		ClientInfo _clientInfo = (ClientInfo) session.getAttribute("clientInfo");
		if (_clientInfo != null) {
			// A null or empty uid means the client never logged in, so there is no map entry, temp
			// folder or user record to touch.
			if (_clientInfo.getUid() != null && _clientInfo.getUid().length() > 0) {
				removeSession(_clientInfo.getUid(), session);
				clearTempFolder(_clientInfo.getUid());
			}
			if (_clientInfo != null) {
				String uid = _clientInfo.getUid();
				if (uid != null && uid.length() > 0) {
					try {
						// DAO and argument errors from the lookup or update are only logged as
						// warnings, and the ClientInfo is still reset below.
						MipSysuser user = this.getMipServerLoader().getMipSysuserServiceImpl().findMipSysuserByID(uid);
						user.setIsonline(false);
						this.getMipServerLoader().getMipSysuserServiceImpl().updateMipSysuserDirect(user);
						// The logout time is recorded only when not running in MKEY mode; its DAO
						// errors are printed and ignored.
						if (!DhServerNameUtils.isMKEY) {
							// 记录用户退出时间
							EmaLicenseLogServiceImpl emaLicenseLogServiceImpl = (EmaLicenseLogServiceImpl) ServerConfig.beanFacotry.getBean("emaLicenseLogServiceImpl");
							try {
								emaLicenseLogServiceImpl.updateLogoutTime(user.getId(), user.getUsername());
							} catch (DaoException e) {
								e.printStackTrace();
							}
						}

					} catch (IllegalArgumentException e) {
						log.warn("", e);
					} catch (DaoException e) {
						log.warn("", e);
					}
				}

				_clientInfo.setLogin(false);
				_clientInfo.dispose();
			}
		}
	}

	@Override
	public void sessionStarted(Session session) throws Exception {
		// The greeting is sent before the ClientInfo attribute exists, so logInfo fails silently
		// and the greeting is not logged.
		SocketSend(session, "Digital Heaven MSC/MIP Enterprise Proxy v1.0 ready OK.", true);

		ClientInfo ci = new ClientInfo();
		ci.setRemoteAddress(session.getRemoteAddress());
		ci.setLogin(false);
		// Each new socket client starts logged out with login type MIP. The other methods read
		// this ClientInfo through the session's clientInfo attribute.
		ci.setLoginType("MIP");

		session.setAttribute("clientInfo", ci);
		logInfo(session, "connected.");
	}

	public void sessionTimeout(Session session) throws Exception {
	}

	@Override
	public void exceptionCaught(Session session, Throwable cause) {
	}

	@Override
	public void objectReceived(Session session, Object obj) throws Exception {
		// Parsing and command execution run on the shared pool so the network callback returns at
		// once. The received object is cast to a byte array.
		NetworkObjectReceivedExecutorThread norThread = new NetworkObjectReceivedExecutorThread((byte[]) obj, session, this);
		MipMainSocketServerLoader.mipServerPool.execute(norThread);
	}

	/**
	 * Static and synchronized on the class. The text gets an optional CRLF terminator and is sent
	 * as UTF-8, which every Java runtime supports, so the empty catch is not reached.
	 */
	public static synchronized void SocketSend(Session session, String pText, boolean isChr13) {
		if (isChr13) {
			pText = pText + "\r\n";
		}

		try {
			MSCNetworkHandle.SocketSend(session, pText.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 发送带长度前缀的xml数据
	 * @param session
	 * @param prefix
	 * @param xml
	 */
	public void SocketSend(Session session, String prefix, String xml) {
		if (xml == null || prefix == null) {
			return;
		}
		byte[] bytes;
		try {
			bytes = xml.getBytes("utf-8");
			// The frame header is the prefix, a space, the UTF-8 byte length of the body and CRLF.
			// For example, prefix "XML" with body "<a/>" sends "XML 4\r\n<a/>".
			byte[] prefix_byte = (prefix + " " + bytes.length + "\r\n").getBytes("utf-8");
			byte[] sendbytes = new byte[bytes.length + prefix_byte.length];
			System.arraycopy(prefix_byte, 0, sendbytes, 0, prefix_byte.length);
			System.arraycopy(bytes, 0, sendbytes, prefix_byte.length, bytes.length);
			try {
				logInfo(session, new String(sendbytes, "utf-8").trim());
			} catch (UnsupportedEncodingException e) {

			}
			MSCNetworkHandle.SocketSend(session, sendbytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null map sends only the prefix line, if there is one. Otherwise each entry adds
	 * "key=byteLength&" to a header line, and its UTF-8 value bytes are appended to one buffer in
	 * HashMap iteration order.
	 */
	public void SocketSend(Session session, String Prefix, HashMap<String, String> map) {
		if (map == null) {
			if (Prefix != null) {
				SocketSend(session, Prefix, true);
			}
			return;
		}
		String Command = "";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Set<String> keys = map.keySet();
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			//执行命令
			Command += key + "=";
			//执行返回的参数
			String value = map.get(key);
			byte[] valueBytes = null;
			try {
				// A null value throws here, is caught, and is sent as length 0.
				valueBytes = value.getBytes("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				valueBytes = new byte[0];
			}
			Command += valueBytes.length + "&";
			try {
				bos.write(valueBytes);
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Command != null) {
			if (Command.endsWith("&")) {
				Command.substring(0, Command.length() - 2);
			}

			byte[] successor = bos.toByteArray();
			if (successor == null) {
				if (Prefix != null) {
					Command = Prefix + Command;
				}
				SocketSend(session, Command, true);
			} else {
				if (Prefix != null) {
					Command = Prefix + Command;
				}
				// The header line ends with the total payload length, and the concatenated values
				// follow as raw bytes. For example, prefix "P " with map {a:"xy"} sends "P a=2&
				// 2\r\n" and then "xy".
				Command += " " + successor.length;
				SocketSend(session, Command, true);
				SocketSend(session, successor);
			}
		}

	}

	/**
	 * Store type 0 sends the in-memory output of the package. Other store types send the header
	 * bytes and then stream the file at the store position, but only if that file exists;
	 * otherwise nothing is sent.
	 */
	public synchronized void SocketSend(Session session, DataPackageOut dpo) {
		//新建一个输入流对象
		DataInputStream in = null;
		if (dpo.getStoreType() == 0) {
			byte[] pBytes;
			try {
				pBytes = dpo.outb();
				SocketSend(session, pBytes, 0, pBytes.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			boolean isFile = false;
			try {
				// An IOException while checking the stored path counts as no file, so nothing is
				// sent for this package.
				isFile = HadoopUtils.exists(dpo.getStorePositon()) && HadoopUtils.isFile(dpo.getStorePositon());
			} catch (IOException e) {
			}
			if (isFile) {
				try {
					byte[] pBytes = dpo.outb();
					SocketSend(session, pBytes, 0, pBytes.length);
					// Command type 7 streams the file in 8 KB chunks, each encrypted on its own
					// with the client's aeskey attribute, so the client must decrypt chunk by
					// chunk. Other command types stream raw 16 KB chunks.
					if (dpo.getCommandType() == 7) {
						//读取下载的文件
						in = HadoopUtils.getInputStream(dpo.getStorePositon());
						byte[] buffer = new byte[8 * 1024];
						byte[] aeskeybyte = (byte[]) (dpo.getCi().getAttributes().get("aeskey"));
						//读取下载文件内容到缓冲区中
						int size = 0;
						//发送文件内容给客户端
						while ((size = in.read(buffer)) != -1) {
							//采用 aes 加密
							byte[] aesCihperText = AESCrypto.encrypt(aeskeybyte, Arrays.copyOf(buffer, size));
							SocketSend(session, aesCihperText, 0, aesCihperText.length);
						}
					} else {

						//读取下载的文件
						in = HadoopUtils.getInputStream(dpo.getStorePositon());
						byte[] buffer = new byte[16 * 1024];
						//读取下载文件内容到缓冲区中
						int size = 0;
						//发送文件内容给客户端
						while ((size = in.read(buffer)) != -1) {
							// Only size bytes of the buffer are sent, because the last read may
							// fill it only partly.
							SocketSend(session, buffer, 0, size);
						}
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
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
				} finally {
					//关闭输入流
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				dpo.dispose();// 释放资源
			}
		}

		dpo.dispose();
	}

	public static void SocketSend(Session session, byte[] pBytes) {
		MSCNetworkHandle.SocketSend(session, pBytes, 0, pBytes.length);
	}

	public static void SocketSend(Session session, byte[] pBytes, int offset, int length) {

		// Each send stamps the session's lastActivity with the current time, on top of the stamp
		// the receive path sets.
		session.setAttribute("lastActivity", Calendar.getInstance());

		// The range is copied, so the sent array does not depend on the caller's buffer, which the
		// streaming loops reuse on every read.
		byte[] pSendBytes = new byte[length];
		System.arraycopy(pBytes, offset, pSendBytes, 0, length);

		try {
			MSCNetworkHandle.logInfo(session, new String(pSendBytes, "utf-8").trim());
		} catch (UnsupportedEncodingException e) {

		}
		// Locking on the session keeps concurrent writers from interleaving sends on the same
		// session.
		synchronized (session) {
			session.send(pSendBytes);
		}
	}

	/**
	 * Any failure, including a session with no ClientInfo yet, is swallowed so that logging never
	 * breaks a send.
	 */
	public static void logInfo(Session session, String pText) {
		try {
			ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");

			log.debug(ci.getLoginType() + " [" + session.getRemoteAddress() + "] [" + ci.getUsername() + "] " + pText);
		} catch (Throwable ex) {

		}
	}

	public static void clearTempFolder(String uid) {
		if (StringUtils.isNotBlank(uid)) {
			// Clears two per-user folders: tmp/uid under the install directory and tmp/uid under
			// the web root.
			String strPath = ServerConfig.installdir + File.separatorChar + "tmp" + File.separatorChar + uid + File.separatorChar;

			String viewlocal = new StringBuffer(ServerConfig.WWWROOT).append(File.separatorChar).append("tmp").append(File.separatorChar).append(uid).toString();
			MSCNetworkHandle.clearTempFolder(new File(strPath));
			MSCNetworkHandle.clearTempFolder(new File(viewlocal));
		}
	}

	@Deprecated
	public static void clearTempFolder(File file) {
		// Deletion of the absolute path is delegated to HadoopUtils. On Windows the external
		// MipService_DeleteCOM command is also started, without waiting for it to finish.
		HadoopUtils.clearLocalAndHadoopAndDpsFiles(file.getAbsolutePath());
		if (SystemUtils.isWindowsSystem()) {
			String[] cmd = new String[] { "MipService_DeleteCOM", file.getAbsolutePath() };
			try {
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {

			}
		}
	}

	private class NetworkObjectReceivedExecutorThread extends Thread {
		private byte[] receivedBytes;
		private Session session;
		private MSCNetworkHandle handle;

		public NetworkObjectReceivedExecutorThread(byte[] receivedBytes, Session session, MSCNetworkHandle handle) {
			super("NetworkObjectReceivedExecutorThread");
			this.receivedBytes = receivedBytes;
			this.session = session;
			this.handle = handle;
		}

		@Override
		public void run() {
			ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
			byte[] receieved = receivedBytes;
			// While the ClientInfo reports that the socket must wait, incoming bytes are dropped
			// without being processed.
			if (!ci.isSocketNeedWaitFor()) {
				DataPackage dpb = null;
				session.setAttribute("lastActivity", Calendar.getInstance());
				// A packet of exactly four -1 bytes only refreshes lastActivity and is otherwise
				// ignored.
				if (receivedBytes.length == 4 && receieved[0] == -1 && receieved[1] == -1 && receieved[2] == -1 && receieved[3] == -1) {// 特殊处理4个-1
					return;
				}
				// Four -2 bytes complete a package whose header was parsed earlier and stored as
				// lastReceivedDataPackage. Its body is parsed now and the attribute is removed.
				if (receivedBytes.length == 4 && receieved[0] == -2 && receieved[1] == -2 && receieved[2] == -2 && receieved[3] == -2) {// 前面客户端是被阻塞的,现在传过来的是最后一包缓冲区字节数据
					dpb = (DataPackage) ci.getAttributes().get("lastReceivedDataPackage");
					dpb.parserBodyToEntity(ci);
					ci.getAttributes().remove("lastReceivedDataPackage");
				} else {// 解析数据包
					dpb = DataPackage.parserDP(receieved, ci);
				}
				// 正常业务指令数据
				try {
					// Any error while running the command is answered with a failed message
					// carrying the exception text. The reply reuses the request's trId and command
					// type so the client can match it.
					MscCommandNode commandNode = new MscCommandNode(dpb, this.handle, session);
					commandNode.execute();
				} catch (Throwable ex) {
					log.warn("MSC数据出现错误", ex);
					String outputType = Constants.OUTPUT_TYPE_MSC;
					if (ci.getAttributes().get("outputType") != null) {
						outputType = ci.getAttributes().get("outputType").toString();
					}
					MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
					returnMsg.set_isactionsucces(false);
					returnMsg.set_next_action("");
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(ex.getMessage());
					DataPackageOut dpo = new DataPackageOut(returnMsg, dpb.getTrId(), ci); //MIP常规xml数据输出
					dpo.setCommandType(dpb.getCommandType());
					MSCNetworkHandle.this.SocketSend(session, dpo);
				}
				if (dpb != null) {
					dpb.dispose();
				}
			}
		}
	}

	@Override
	public void pushSend(Session session, DataPackageOut dpo) {
		SocketSend(session, dpo);

	}

	// 判断用户是否在线
	public static boolean isUserOnLine(String uid) {
		MemcachedServiceImpl msi = null;
		Calendar lastactive = null;
		// Cloud deployments with memcached enabled read the last activity from memcached; all
		// others read it from the HTTP interface's static sessionMap.
		if (DhServerNameUtils.isCloud && MSC3HttpInteface.isUseMemcachedb) {
			msi = MSC3HttpInteface.getMemCachedService();
			lastactive = (Calendar) msi.get(uid);
		} else {
			if (MSC3HttpInteface.sessionMap.containsKey(uid)) {

				log.debug("包含：" + uid);
				lastactive = MSC3HttpInteface.sessionMap.get(uid);
			} else {
				log.debug("不包含：" + uid);
			}
		}
		// The uid counts as online only if its last activity is within the last two minutes, and a
		// stale entry is deleted from the store that was read. For example, activity at 10:00
		// checked at 10:03 returns false and removes the entry, while a check at 10:01 returns
		// true.
		if (lastactive != null) {
			Calendar now = Calendar.getInstance();
			now.add(Calendar.MINUTE, -2);
			if (now.after(lastactive)) {
				if (DhServerNameUtils.isCloud && MSC3HttpInteface.isUseMemcachedb) {
					msi.delete(uid);
				} else {
					MSC3HttpInteface.sessionMap.remove(uid);
				}
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
