/*
 * Serves client self-updates from installdir/update/<mobile type>. liveupdate_getlist stores the
 * client's mobile type in ClientInfo, defaulting to "Default", and returns that type's update.xml.
 * liveupdate_downloadfile then reads the stored type to locate the requested file and streams it,
 * optionally resuming from a byte offset. Errors come back as server messages that tell the client
 * to close. A successful download writes straight to the socket and returns an
 * MSCEscapeBinaryObject marker so that execute sends nothing more.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCEscapeBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.socket.interpreter.mscobject.MSCXmlMsg;
import com.calvolia.mip.ui.MipWebMoreUi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import net.sf.cindy.Session;

import org.dom4j.Document;

public class LiveUpdateCommandNode extends CommandNode {

	public LiveUpdateCommandNode(DataPackage dp, INetworkHandle handle, Session session) {
		super(dp, handle, session);
	}
	
	@Override
	public void execute(){
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		String action = dp.getContentString("action");
		// A missing action sends nothing; matching ignores case and surrounding spaces.
		if (action == null)return;

		action = action.toLowerCase().trim();

		MSCObject returnObj = null;
		if (action.equals("liveupdate_getlist")) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);	
			dpo.setCommandType(dp.getCommandType());
			returnObj = updateGetFileList(dp, handle, session);	
			dpo.setMscObject(returnObj);	
			handle.SocketSend(session, dpo);
		} else if (action.equals("liveupdate_downloadfile")) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);	
			dpo.setCommandType(dp.getCommandType());
			returnObj = updateDownloadFile(dp, handle, session);	
			// The marker means the file bytes are already on the socket, so no further package may
			// follow.
			if (!(returnObj instanceof MSCEscapeBinaryObject)) {	
				dpo.setMscObject(returnObj);			
				handle.SocketSend(session, dpo);
			}
		}		
	}

	public MSCObject updateGetFileList(DataPackage dp, INetworkHandle handle,
			Session session) {
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		String mobile_type = dp.getContentString("mobiletype");

		if (mobile_type == null || mobile_type.trim().length() <= 0) {
			mobile_type = "Default";
		}
		// The mobile type stays on ClientInfo and updateDownloadFile builds its path from it, so
		// getlist has to run earlier in the session.
		ci.setMobileType(mobile_type);

		File file = new File(ServerConfig.installdir + "/update/"
				+ ci.getMobileType() + "/update.xml");
		MSCObject result = null;
		try {
			// A path resolving outside installdir/update is reported the same way as a missing
			// update.xml.
			if (!isInsideDir(new File(ServerConfig.installdir + "/update"), file)) {
				throw new FileNotFoundException(file.getPath());
			}
			FileInputStream fs = new FileInputStream(file);

			Document doc = XmlHelper.openXmlDocument(fs);
			result = new MSCXmlMsg();
			MSCXmlMsg msg = (MSCXmlMsg) result;
			msg.setDoc(doc);

		} catch (FileNotFoundException e) {
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_next_action(returnMsg.ACTION_CLOSEME);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipWebMoreUi.mipadd_LiveUpdateCommandNode_1);
			return returnMsg;
		}

		return result;
	}

	private MSCObject updateDownloadFile(DataPackage dp, INetworkHandle handle,
			Session session) {
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		String strfile = dp.getContentString("file");
		String bytes_exists = dp.getContentString("range");
		long long_bytes_exists = 0;
		
		if (bytes_exists != null && bytes_exists.trim().length() > 0) {
			try {
				// A range that does not parse is logged and treated as 0, which means a full
				// download.
				long_bytes_exists = Long.parseLong(bytes_exists);
			} catch (Exception e) {
				log.warn("", e);
			}
		}

		File file = null;
		String path = ServerConfig.installdir + "/update/"
				+ ci.getMobileType() + "/";
		file = new File(path + strfile);

		// A missing file, a directory, a range larger than the file, or a name resolving outside
		// the type's folder or the update root all get the same failure message.
		if (!file.exists() || !file.isFile()
				|| long_bytes_exists > file.length()
				|| !isInsideDir(new File(path), file)
				|| !isInsideDir(new File(ServerConfig.installdir + "/update"), file)) {
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_next_action(returnMsg.ACTION_CLOSEME);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipWebMoreUi.mipadd_LiveUpdateCommandNode_2);
			return returnMsg;
		}
		
		try {
			FileInputStream fis = new FileInputStream(file);

			byte[] bytes = new byte[3072];
			int reads = fis.read(bytes);
			
			// Locking the session stops other senders that also synchronize on it from
			// interleaving with the header and the chunks.
			synchronized(session){				
				DecimalFormat df = new DecimalFormat();
				df.setGroupingUsed(false);
				df.setMinimumFractionDigits(0);
				// The header announces only the bytes still to send: a 10000-byte file with range
				// 5000 gives 5000, written without grouping separators.
				String file_size = df.format(file.length()-long_bytes_exists);				
				
				MSCNetworkHandle.SocketSend(session, "QRY " + dp.getTrId()+ " " + file_size,true);
				
				long trans_already = 0;				
				while (reads != -1) {
					
					// Serves only full downloads after their first chunk; that first chunk takes
					// the else branch because trans_already is still 0.
					if((long_bytes_exists == 0) && (trans_already > long_bytes_exists)){
						if(reads<bytes.length){
							if(reads>0){
								byte[] trans_bytes = new byte[reads];
								System.arraycopy(bytes, 0, trans_bytes, 0, reads);
								MSCNetworkHandle.SocketSend(session, trans_bytes);
							}
						}else
							MSCNetworkHandle.SocketSend(session, bytes);
						
					}else if((trans_already + reads) > long_bytes_exists){
						// Counts the bytes of this chunk the client already has. With range 5000
						// and 3072-byte reads, chunk one is skipped whole. Chunk two skips
						// 5000-3072 = 1928 bytes and sends 1144 from offset 1928. From chunk three
						// the value is negative, so whole chunks go out.
						long long_no_need_trans =  long_bytes_exists - trans_already;
						if(long_no_need_trans <= 0)
						{
							if(reads !=0)
							{
								byte[] trans_bytes = new byte[reads];
								System.arraycopy(bytes, 0, trans_bytes, 0, reads);
								MSCNetworkHandle.SocketSend(session, trans_bytes);	
							}
						}else
						{
							int int_need_trans =(int)(reads - long_no_need_trans);
							if(int_need_trans > 0)
							{
								byte[] trans_bytes = new byte[int_need_trans];
								System.arraycopy(bytes, (int)long_no_need_trans, trans_bytes, 0, int_need_trans);
								MSCNetworkHandle.SocketSend(session, trans_bytes);	
							}
						}
						
					}
					bytes = new byte[3072];
					// trans_already counts bytes read from the file, not bytes sent, because it is
					// compared against the resume offset.
					trans_already += reads;
					reads = fis.read(bytes);
				}
			}
				
			fis.close();
		} catch (Exception e) {
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_next_action(returnMsg.ACTION_CLOSEME);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipWebMoreUi.mipadd_LiveUpdateCommandNode_3);
			return returnMsg;
		}            	
		
		return new MSCEscapeBinaryObject();
	}

	/**
	 * 判断文件是否位于指定目录之下,防止请求的文件名跳出更新目录
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
