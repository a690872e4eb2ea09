/*
 * Handles a client's QRY command on a socket session. execute() first screens the request for
 * upload delegation, a missing action, the service being switched off and a deleted user. It then
 * writes a visit-log row, requires a logged-in client, and routes the action to a plugin
 * CommandNode chosen by the text after '@' or to a built-in handler. Most built-in handlers serve
 * files from the caller's folder installdir/tmp/<uid>, checked with isInUserTmp, and pass previews
 * to DPSCommandNode or stream downloads through DataPackageOut. Every reply reuses the request's
 * transaction id and command type. The ClientInfo under the session attribute "clientInfo" is
 * shared state that getLocation and the remote viewers write into.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipVisitLog;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.protocol.dps.config.DpsConfig;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipVisitLogServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.InterfaceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;

/**
 * Command node for QRY packets; dp, handle and session come from CommandNode and are passed
 * unchanged to every node this class delegates to.
 */
public class QRYCommandNode extends CommandNode {

	public QRYCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}

	/**
	 * Runs the checks in a fixed order, and each one that fails sends exactly one reply and
	 * returns. The visit log is written before the login check, so anonymous requests are logged
	 * too. A Content-Type other than absent or "msc" gets no reply at all.
	 */
	public void execute() {

		ClientInfo ci = (ClientInfo) session
				.getAttribute("clientInfo");
		String msc_action = dp.getContentString("_MSC_ACTION_");
		// The three upload actions go to FileUploadCommandNode before any action, service or login
		// check, so those packets need no "action" field.
		if (StringUtils.isNotBlank(msc_action)
				&& (msc_action.equals("checkfilestate")
						|| msc_action.equals("uploadfile") || msc_action
							.equals("Filecomplete"))) {
			FileUploadCommandNode fucommand = new FileUploadCommandNode(dp,
					handle, session);
			fucommand.execute();
			return;
		}

		// Looked up once here and used only in the visit-log step below.
		MipVisitLogServiceImpl mipVisitLogServiceImpl = (MipVisitLogServiceImpl) ServerConfig.beanFacotry
				.getBean("mipVisitLogServiceImpl");
		// Without an "action" field the client is told to log in again. Every later step relies on
		// action being non-empty.
		if (StringUtils.isEmpty(dp.getContentString("action"))) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_1"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}

		// Constants.serviceStatus is a global switch. When it is false every QRY gets a failure
		// message with an empty next action, so the client is not sent to login.
		if (!Constants.serviceStatus) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_next_action("");
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_2"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		String userid = ci.getUid();
		// Users present in Constants.SYS_DEL_USER are sent back to login, unless
		// DhServerNameUtils.isMKEY is set, in which case this check is skipped.
		if (!DhServerNameUtils.isMKEY&&Constants.SYS_DEL_USER.containsKey(userid)) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_3"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysuserServiceImpl");
		// ms may be null when no user record matches the uid. The steps below then log the visit
		// without app, branch, enterprise or user ids.
		MipSysuser ms = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
		MipVisitLog entity = new MipVisitLog();
		Calendar cal = Calendar.getInstance();
		entity.setVisit_time(cal);
		entity.setVisit_url(dp.getContentString("action"));
		entity.setModulename("wap");
		// The app id stored in the log is the one from the MipClientApp record of the user's
		// enterprise, not the raw client value. If no record matches, or the lookup throws, the
		// log row has no app id.
		if (ms != null && ci != null && ci.getAppid() != null
				&& ci.getAppid() != "") {
			String appid = ci.getAppid().toString();
			MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry
					.getBean("mipClientAppServiceImpl");
			try {
				MipClientApp mca = mipClientAppServiceImpl.findMipClientAppBy(
						ms.getEnterpriseid(), appid);
				if (mca != null) {
					entity.setAppid(mca.getAppid());
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}

		// Both branches create the log row. Only a logged-in client with a user record gets
		// branch, enterprise and user ids attached. A DaoException here is only logged, and the
		// request carries on.
		try {
			if (!ci.isLogin()) {
				mipVisitLogServiceImpl.createMipVisitLog(entity);
			} else {
				if (ms != null) {
					entity.setBranchid(ms.getBranchid());
					entity.setEnterpriseid(ms.getEnterpriseid());
					entity.setUserid(ci.getUid());
				}
				mipVisitLogServiceImpl.createMipVisitLog(entity);
			}
		} catch (DaoException e) {
			log.warn("", e);
		}

		// Clients that are not logged in may only run actions starting with "liveupdate". Anything
		// else gets a go-login reply.
		if (!ci.isLogin()) {
			String action = dp.getContentString("action");
			if (!StringUtils.isEmpty(action)
					&& action.startsWith("liveupdate")) {
				LiveUpdateCommandNode liveUpdateCommandNode = new LiveUpdateCommandNode(
						dp, handle, session);
				liveUpdateCommandNode.execute();
				return;
			}
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_4"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}

		String attachmenttype = dp
				.getHeaderString("Content-Type");

		// Content-Type is a header, while action is a content field. Only the msc path, or a
		// missing header, is dispatched below.
		if (attachmenttype == null || attachmenttype.equals("msc")) { // 用msc协议传输的内容
			String action = dp.getContentString("action");
			// 对qry命令action参数的签名检查
			if (!StringUtils.isA1phac(action)) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg("该服务器签名信息不匹配，请联系管理员");
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}

			if (StringUtils.isEmpty(action)) {
				action = dp.getContentString("cmd");
			}
			// A null or empty action is answered with message key 5 and a go-login request.
			if (action == null || action.length() == 0) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory
						.CreateMSCServerMsg(outputType);
				returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_5"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			// Plugin routing needs '@' after at least one character and at least one character
			// after it. For example, "list@mipfile" qualifies, while "@x" and "list@" fall through
			// to the built-in actions.
			if (action.indexOf("@") > 0
					&& action.length() > (action.indexOf("@") + 1)) {
				// Everything after the first '@' is the plugin key, so "a@b@c" looks up "b@c".
				String pluginprefix = action.substring(action.indexOf("@") + 1);
				// The prefix "mipfile" is an alias that resolves to the plugin registered as
				// "minioa".
				if (pluginprefix != null
						&& "mipfile".equals(pluginprefix)) {
					pluginprefix = "minioa";
				}
				// ServerConfig.MipPluginSocketDispatch maps a plugin key to a CommandNode
				// subclass. A missing key is only logged at debug level, and the client gets no
				// reply.
				if (ServerConfig.MipPluginSocketDispatch
						.containsKey(pluginprefix)) {
					Class<CommandNode> cn = ServerConfig.MipPluginSocketDispatch
							.get(pluginprefix);
					try {
						// The plugin class must have a public constructor with exactly the
						// parameters (DataPackage, INetworkHandle, Session), the same ones this
						// node was built with.
						Constructor constructor = cn
								.getConstructor(new Class[] {
										DataPackage.class,
										INetworkHandle.class, Session.class });

						CommandNode gw = (CommandNode) constructor
								.newInstance(new Object[] { this.dp,
										this.handle, this.session });
						// execute() is called directly, outside reflection. Anything it throws is
						// caught by the Exception or Throwable handler and only printed, with no
						// reply.
						gw.execute();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						DataPackageOut dpo = new DataPackageOut(dp.getTrId(),
								ci);
						dpo.setCommandType(dp.getCommandType());
						MSCServerMsg returnMsg = MSCServerMsgFactory
								.CreateMSCServerMsg(outputType);
						returnMsg.set_isactionsucces(false);
						returnMsg.set_show_msg(true);
						returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_6"));
						dpo.setMscObject(returnMsg);
						handle.SocketSend(session, dpo);
						return;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						DataPackageOut dpo = new DataPackageOut(dp.getTrId(),
								ci);
						dpo.setCommandType(dp.getCommandType());
						MSCServerMsg returnMsg = MSCServerMsgFactory
								.CreateMSCServerMsg(outputType);
						returnMsg.set_isactionsucces(false);
						returnMsg.set_show_msg(true);
						returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_7"));
						dpo.setMscObject(returnMsg);
						handle.SocketSend(session, dpo);
						return;
					} catch (InstantiationException e) {
						e.printStackTrace();
						DataPackageOut dpo = new DataPackageOut(dp.getTrId(),
								ci);
						dpo.setCommandType(dp.getCommandType());
						MSCServerMsg returnMsg = MSCServerMsgFactory
								.CreateMSCServerMsg(outputType);
						returnMsg.set_isactionsucces(false);
						returnMsg.set_show_msg(true);
						returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_8"));
						dpo.setMscObject(returnMsg);
						handle.SocketSend(session, dpo);
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						DataPackageOut dpo = new DataPackageOut(dp.getTrId(),
								ci);
						dpo.setCommandType(dp.getCommandType());
						MSCServerMsg returnMsg = MSCServerMsgFactory
								.CreateMSCServerMsg(outputType);
						returnMsg.set_isactionsucces(false);
						returnMsg.set_show_msg(true);
						returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_9"));
						dpo.setMscObject(returnMsg);
						handle.SocketSend(session, dpo);
						return;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						DataPackageOut dpo = new DataPackageOut(dp.getTrId(),
								ci);
						dpo.setCommandType(dp.getCommandType());
						log.debug(e);
						MSCServerMsg returnMsg = MSCServerMsgFactory
								.CreateMSCServerMsg(outputType);
						returnMsg.set_isactionsucces(false);
						returnMsg.set_show_msg(true);
						returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_10"));
						dpo.setMscObject(returnMsg);
						handle.SocketSend(session, dpo);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}

				} else {
					log.debug(new StringBuilder("竟然没有").append(pluginprefix)
							.toString());
				}
			} else {
				// Built-in actions are tested in this order. equals branches need an exact match,
				// startsWith branches match any suffix, "bindphone" matches by endsWith, and
				// "updateLocation" ignores case. An unmatched action gets no reply.
				if (action.equals("viewimage")) { // 查看图片
					viewimage();
				} else if (action.equals("viewppm")) { // 查看文档内容
					viewppm();
				} else if (action.equals("viewfile")) {
					viewfile();
				} else if (action.equals("viewfileremote")) {
					viewfileremote();
				} else if (action.equals("viewimageremote")) {
					viewimageremote();
				} else if (action.startsWith("contact")) {
					ContactCommandNode contactCommand = new ContactCommandNode(
							dp, handle, session);
					contactCommand.execute();
				} else if (action.startsWith("workmodel")) {
					WorkModelCommandNode workmodelCommand = new WorkModelCommandNode(
							dp, handle, session);
					workmodelCommand.execute();
				} else if (action.equals("pushresp")) {
					pushresp();
				} else if (action.startsWith("searchcontact")) {
					SearchContactCommandNode s = new SearchContactCommandNode(
							dp, handle, session);
					s.execute();
				} else if (action.startsWith("querypuuploadrange")) {
					querypuuploadrange(ci);

				} else if (action.startsWith("updatepassword")) {
					UpdatePWCommandNode s = new UpdatePWCommandNode(dp, handle,
							session);
					s.execute();
				} else if (action.startsWith("mipcontact")) {
					ContactCommandNode contactCommand = new ContactCommandNode(
							dp, handle, session);
					contactCommand.execute();
				} else if (action.startsWith("binduser")) {
					BindUserCommandNode binduserCommand = new BindUserCommandNode(
							dp, handle, session);
					binduserCommand.execute();
				} else if (action.startsWith("open")) {
					// For "open", the url must resolve inside the caller's tmp folder. Otherwise
					// nothing is sent back.
					DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
					if (isInUserTmp(ci, dp.getContentString("url"))) {
						sfp.viewLocalSFP(new File(dp.getContentString("url")));
					}
				}else if(action.endsWith("bindphone")){
					BindPhoneCommandNode bp = new BindPhoneCommandNode(dp, handle, session);
					bp.execute();
				}else if(action.equalsIgnoreCase("updateLocation")){
					// getLocation only stores data and notifies plugins. It sends nothing back to
					// the client.
					getLocation(ci);
				}
			}
			// Every msc-path request ends here, whether a handler replied or not.
			return;
		}
	}
	
	/**
	 * Copies the six location fields from the packet into the client's attribute map, replacing
	 * earlier values. It then calls respGps on every registered plugin with that ClientInfo, so
	 * the plugins read the location from the attributes.
	 */
	private void getLocation(ClientInfo ci){
		String cellid = dp.getContentString("cellid");
		String lac = dp.getContentString("lac");
		String longitude = dp.getContentString("longitude");
		String latitude = dp.getContentString("latitude");
		String altitude = dp.getContentString("altitude");
		String speed = dp.getContentString("speed");
		ci.getAttributes().put("cellid", cellid);
		ci.getAttributes().put("lac", lac);
		ci.getAttributes().put("longitude", longitude);
		ci.getAttributes().put("latitude", latitude);
		ci.getAttributes().put("altitude", altitude);
		ci.getAttributes().put("speed", speed);
		Map<String,IPlugin> iplugins = InterfaceUtils.getAllIPlugins();
		Set<String> keys = iplugins.keySet();
		Iterator<String> its = keys.iterator();
		String pluginid = "";
		IPlugin plugin = null;
		while(its.hasNext()){
			pluginid = its.next();
			plugin = InterfaceUtils.getIPlugins(pluginid);
			// Each plugin is called in its own try, so one failing plugin does not stop the rest
			// from being notified.
			try{
				plugin.respGps(ci);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when path resolves inside installdir/tmp/<uid> for this client. See isInDir for
	 * how containment is decided.
	 */
	private boolean isInUserTmp(ClientInfo ci, String path) {
		return isInDir(new File(new StringBuilder().append(ServerConfig.installdir)
				.append(File.separator).append("tmp").append(File.separator)
				.append(ci.getUid()).toString()), path);
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 * The separator appended to dir means the folder itself is not counted as inside it, and a
	 * sibling like tmp/123x is rejected for dir tmp/123. A null path or an IOException during
	 * canonicalisation yields false.
	 */
	private boolean isInDir(File dir, String path) {
		if (path == null) {
			return false;
		}
		try {
			return new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Answers a resume query for a partial upload with the header dhmscrange="<offset>-". The
	 * offset is the byte count of body data already stored in the matching .dpb temp file, or 0
	 * when none is found.
	 */
	private void querypuuploadrange(ClientInfo ci) {
		String dhmscpuhash = dp.getHeaderString("dhmscpuhash");
		// With no dhmscpuhash header there is nothing to match, so the client is told to start
		// from byte 0.
		if (StringUtils.isEmpty(dhmscpuhash)) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			dpo.header.put("Content-Type",
					"application/octet-stream-partial");
			dpo.header.put("dhmscrange", "0-");
			handle.SocketSend(session, dpo);
			return;
		}
		String tmpFileDir = new StringBuilder(
				String.valueOf(ServerConfig.installdir)).append(
				File.separatorChar).append("tmp").append(File.separatorChar)
				.toString();
		File oweninfdir = new File(tmpFileDir);
		// Only this user's temp files are scanned. The filter is a plain prefix test, so the hash
		// comparison below is what picks the file.
		FilenameFilter filter = new TmpFileWithUidFileter(ci.getUid());
		File f;
		String puRange = "";
		FileInputStream fis = null;
		try {
			for (File f2 : oweninfdir.listFiles(filter)) {
				f = f2;
				fis = FileUtils.openInputStream(f);
				// Only the first 4096 bytes are read. The stored command line and headers must fit
				// in that buffer for parserDP to recover dhmscpuhash.
				byte[] tmpReadBuffer = new byte[4096];
				fis.read(tmpReadBuffer);
				fis.close();
				DataPackage dpOld = DataPackage
						.parserDP(tmpReadBuffer, ci);
				String dhmscpuhashOld = dpOld.getHeaderString("dhmscpuhash");
				if (!StringUtils.isEmpty(dhmscpuhashOld)&&dhmscpuhashOld.equals(dhmscpuhash)) { //如果在临时文件夹内找到对应hash值的文件
					// Header size is the UTF-8 length of the command line plus 2, plus the UTF-8
					// length of each non-null header value. Keys are not counted.
					int commandLineLength =dpOld.getCommandLine().getBytes("utf-8").length+2;
					int headerLength = 0;
					for(String key:dpOld.getHeader().keySet()){
						if(dpOld.getHeader().get(key)!=null){
							headerLength+=dpOld.getHeader().get(key).getBytes("utf-8").length;
						}
					}
					// For example, a 10000-byte file with a 30-byte command line (32 with the +2)
					// and header values totalling 68 bytes gives range 9900, sent as "9900-".
					long range = (f.length()-commandLineLength-headerLength);
					puRange = range + "-";
					
					fis.close();
					break;
				}
				fis.close();
			}
		} catch (IOException e) {
		}
		// Also reached when an IOException stops the scan. The reply then carries whatever offset
		// was found before the failure, or "0-".
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		dpo.header
				.put("Content-Type", "application/octet-stream-partial");
		if (StringUtils.isEmpty(puRange)) {
			dpo.header.put("dhmscrange", "0-");
		} else {
			dpo.header.put("dhmscrange", puRange);
		}
		handle.SocketSend(session, dpo);
	}

	/**
	 * FilenameFilter accepting names that start with the given uid and end in ".dpb", the temp
	 * files written for that user's uploads.
	 */
	class TmpFileWithUidFileter implements FilenameFilter {
		private String uid;

		public TmpFileWithUidFileter(String uid) {
			this.uid = uid;
		}

		public boolean accept(File dir, String name) {
			if (name.startsWith(uid) && name.endsWith(".dpb")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Marks the message with the given id as read and stamps its completion time with the current
	 * time. Missing ids, unknown messages and DAO errors are ignored, and no reply is sent.
	 */
	public void pushresp() {
		String id = dp.getContentString("id");
		if (!StringUtils.isEmpty(id)) {
			MipMsgServiceImpl mipMsgServiceImpl = (MipMsgServiceImpl) ServerConfig.beanFacotry
					.getBean("mipMsgServiceImpl");
			try {
				MipMsg msg = mipMsgServiceImpl.GetInstance(id);
				if (msg != null) {
					msg.setCompletetime(Calendar.getInstance());
					msg.setIsread(true);
					mipMsgServiceImpl.Update(msg);
				}

			} catch (IllegalArgumentException e) {
			} catch (DaoException e) {
			}
		}
	}

	/**
	 * Fetches a remote url into installdir/tmp/<uid>/d/, then previews, downloads or opens the
	 * fetched file depending on the "do" field. Fetch failures reply with the exception message,
	 * and later IO failures reply with message key 11.
	 */
	public void viewfileremote() {
		ClientInfo ci = (ClientInfo) session
				.getAttribute("clientInfo");
		String url = dp.getContentString("url");
		String nextdo = dp.getContentString("do");
		String trueFileName = dp.getContentString("truefilename");
		String remoteFileName = "";
		// The display name comes from the text after "filename=" (9 characters). For example,
		// ".../get?filename=a.doc" gives "a.doc". Without it, the stored file's name is used.
		if (url.indexOf("filename=") > -1) {
			remoteFileName = url.substring(url.indexOf("filename=") + 9);
		}

		String tmpPath = new StringBuilder(
				String.valueOf(ServerConfig.installdir)).append(
				File.separatorChar).append("tmp").append(File.separatorChar)
				.append(ci.getUid()).append(File.separatorChar).append("d")
				.append(File.separatorChar).toString();
		File tmpFile = new File(tmpPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		// The "downloadurl" map in the client's attributes is created on first use and shared with
		// viewimageremote. It records each fetched url against the local file name, and a later
		// fetch of the same url overwrites the entry.
		HashMap<String, String> downloadurl = null;
		if (!ci.getAttributes().containsKey("downloadurl")) {
			downloadurl = new HashMap<String, String>();
			ci.getAttributes().put("downloadurl", downloadurl);
		} else {
			downloadurl = (HashMap) ci.getAttributes().get("downloadurl");
		}
		String location = "";
		String filename = "";

		try {
			DownloadContent dc = HttpHelper.downloadContent(url, "utf-8",
					"GET", "", tmpPath, null, null, null,
					null, -1);
			downloadurl.put(url, dc.getFilename());
			location = dc.getLocation();
			filename = dc.getFilename();
		} catch (IOException e1) {
			e1.printStackTrace();
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(e1.getMessage());
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		File storeFile = new File(new StringBuilder().append(location).append(
				filename).toString());

		try {
			// If HadoopUtils reports no file at the stored path, the method returns without
			// replying.
			if (!HadoopUtils.exists(storeFile.getAbsolutePath())) {
				return;
			}
			if (StringUtils.isEmpty(nextdo)) {
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				String trueName = remoteFileName.equals("") ? storeFile
						.getName() : remoteFileName;
				// Names may carry a "丨$" marker, and the preview title is the text after its two
				// characters. For example, "17丨$Report.doc" gives the title "Report.doc".
				String title = trueName.indexOf("丨$") != -1 ? trueName
						.substring(trueName.indexOf("丨$") + 2) : trueName;
				sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(),
						trueName, title, 200,
						FiletypeDetector.getGneralFileType(filename));
			} else if (nextdo.equals("download")) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				dpo.header.put("Content-Type",
						"application/octet-stream");
				// Store type 1 with setStorePositon makes the reply body come from the file at
				// location+filename. The Content-Disposition name is URL-encoded in UTF-8 and
				// prefers the client's truefilename.
				dpo.setStoreType(1);
				if (!StringUtils.isEmpty(trueFileName)) {
					dpo.header
							.put(
									"Content-Disposition",
									new StringBuilder()
											.append(
													"Attachment;filename=")
											.append(
													HttpHelper.encode(
															trueFileName,
															"utf-8"))
											.toString());
				} else {
					dpo.header
							.put(
									"Content-Disposition",
									new StringBuilder()
											.append(
													"Attachment;filename=")
											.append(
													HttpHelper.encode(filename,
															"utf-8"))
											.toString());
				}
				dpo.setStorePositon(new StringBuilder().append(location)
						.append(filename).toString());
				handle.SocketSend(session, dpo);
			} else if (nextdo.equals("open")) {
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewLocalSFP(storeFile);
			} else {
				// Any other "do" value is answered with message key 5.
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory
						.CreateMSCServerMsg(outputType);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_5"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
			}
		} catch (IOException e) {
			e.printStackTrace();
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_11"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
	}

	/**
	 * Fetches a remote image into installdir/tmp/<uid>/, without the "d" subfolder used by
	 * viewfileremote. It always previews through viewSFP with the same 200 and type code 4 as
	 * viewimage, whatever the file is.
	 */
	public void viewimageremote() {
		ClientInfo ci = (ClientInfo) session
				.getAttribute("clientInfo");
		String url = dp.getContentString("url");

		String tmpPath = new StringBuilder(
				String.valueOf(ServerConfig.installdir)).append(
				File.separatorChar).append("tmp").append(File.separatorChar)
				.append(ci.getUid()).append(File.separatorChar).toString();
		File tmpFile = new File(tmpPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		HashMap<String, String> downloadurl = null;
		if (!ci.getAttributes().containsKey("downloadurl")) {
			downloadurl = new HashMap<String, String>();
			ci.getAttributes().put("downloadurl", downloadurl);
		} else {
			downloadurl = (HashMap) ci.getAttributes().get("downloadurl");
		}
		String location = "";
		String filename = "";

		try {
			// Uses the two-argument downloadContent. Failures here reply with message key 11, not
			// the exception text.
			DownloadContent dc = HttpHelper.downloadContent(url, tmpPath);
			downloadurl.put(url, dc.getFilename());
			location = dc.getLocation();
			filename = dc.getFilename();
		} catch (IOException e1) {
			e1.printStackTrace();
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_11"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);

			return;

		}

		File storeFile = new File(new StringBuilder().append(location).append(
				filename).toString());

		DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
		String trueName = storeFile.getName();
		String title = trueName.indexOf("丨$") != -1 ? trueName.substring(trueName
				.indexOf("丨$") + 2) : trueName;
		sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), trueName,
				title, 200, 4);
	}

	/**
	 * Previews a local image. url is either an absolute path, when dh_abs_path is true, or a name
	 * under installdir/tmp/<uid>. In both cases it must pass isInUserTmp, or the method returns
	 * with no reply.
	 */
	public void viewimage() {
		ClientInfo ci = (ClientInfo) session
				.getAttribute("clientInfo");
		String url = dp.getContentString("url");
		String filename = url;
		String storePath = null;
		if (dp.getContentBoolean("dh_abs_path")) {
			storePath = url;
		} else {
			storePath = new StringBuilder().append(ServerConfig.installdir)
					.append(File.separator).append("tmp").append(
							File.separator).append(ci.getUid()).append(
							File.separator).append(filename).toString();
		}

		if (!isInUserTmp(ci, storePath)) {
			return;
		}
		File storeFile = new File(storePath);

		DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
		String trueName = storeFile.getName();
		String title = trueName.indexOf("丨$") != -1 ? trueName.substring(trueName
				.indexOf("丨$") + 2) : trueName;
		sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), trueName,
				title, 200, 4);
	}

	/**
	 * Shows one page of a presentation. With no pdfpath, url is resolved under the caller's tmp
	 * folder. The request goes ahead if the checked path (url, or pdfpath when given) lies in that
	 * folder, or if pdfpath lies under DpsConfig's dps folder. Otherwise it returns silently.
	 */
	public void viewppm() {
		ClientInfo ci = (ClientInfo) session
				.getAttribute("clientInfo");
		String url = dp.getContentString("url");
		String pdfpath = dp.getContentString("pdfpath");
		if (StringUtils.isEmpty(pdfpath)) {
			url = new StringBuilder().append(ServerConfig.installdir).append(
					File.separator).append("tmp").append(File.separator)
					.append(ci.getUid()).append(File.separator).append(url)
					.toString();
		}

		// A presentation's pages come from the PDF that the preview made of it under installdir/dps.
		if (!isInUserTmp(ci, StringUtils.isEmpty(pdfpath) ? url : pdfpath)
				&& !isInDir(new File(DpsConfig.getInstalldir(), "dps"), pdfpath)) {
			return;
		}
		// The page number is passed to DPSCommandNode.viewppm as received.
		int page = this.dp.getContentInt("page");

		DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
		sfp.viewppm(pdfpath, url, page);
	}

	/**
	 * Serves a local file chosen by "filepath", or by "url" under installdir/tmp/<uid> when
	 * filepath is empty. The path must pass isInUserTmp, and then "do" selects a preview (empty),
	 * a download, or opening the file. Any other value gets message key 5.
	 */
	public void viewfile() {
		ClientInfo ci = (ClientInfo) session
				.getAttribute("clientInfo");
		String nextdo = dp.getContentString("do");
		String url = dp.getContentString("url");
		String storePath = dp.getContentString("filepath");
		if (StringUtils.isEmpty(storePath)) {
			storePath = new StringBuilder().append(ServerConfig.installdir)
					.append(File.separator).append("tmp")
					.append(File.separator).append(ci.getUid()).append(
							File.separator).append(url).toString();
		}
		if (!isInUserTmp(ci, storePath)) {
			return;
		}
		File storeFile = new File(storePath);
		if (StringUtils.isEmpty(nextdo)) {
			DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
			String trueName = storeFile.getName();
			String title = trueName.indexOf("丨$") != -1 ? trueName
					.substring(trueName.indexOf("丨$") + 2) : trueName;
			sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), trueName,
					title, 200, FiletypeDetector
							.getGneralFileType(storeFile.getName()));
		} else if (nextdo.equals("download")) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			dpo.header.put("Content-Type", "application/octet-stream");
			dpo.setStoreType(1);
			// Here the download name is the stored file's own name and is not URL-encoded, unlike
			// in viewfileremote. The body is streamed from storePath.
			dpo.header.put("Content-Disposition", new StringBuilder()
					.append("Attachment;filename=").append(
							storeFile.getName()).toString());
			dpo.setStorePositon(storePath);
			handle.SocketSend(session, dpo);
		} else if (nextdo.equals("open")) {
			DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
			sfp.viewLocalSFP(storeFile);
		} else {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory
					.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_QRYCommandNode_5"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		}
	}

}
