/*
 * Handles resumable client file uploads as four steps chosen by the _MSC_ACTION_ value.
 * checkfilestate reports how many bytes the server holds for an item id, and uploadfile stores the
 * sent data and records the new length. Filecomplete checks the finished file against a
 * client-supplied hash, and uploadcomplete checks every file attached to the request. Each step
 * keeps the per-item MipUploadFile record current through the shared service bean. Each replies
 * with a small XML msc document built from one of two templates and sent under the request's
 * transaction id.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipUploadFile;
import com.calvolia.mip.service.impl.MipUploadFileServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCXmlMsg;
import com.calvolia.mip.util.PEObjectHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.cindy.Session;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Base64;

/**
 * 客户端文件上传命令解析类
 */
public class FileUploadCommandNode extends CommandNode{
	
	/**
	 * Looked up once when the class loads, so ServerConfig.beanFacotry must be ready before the
	 * first upload command.
	 */
	private static MipUploadFileServiceImpl mipUploadFileServiceImpl  = (MipUploadFileServiceImpl)ServerConfig.beanFacotry.getBean("mipUploadFileServiceImpl");
	
	/**
	 * 已上传字节数的默认返回
	 */
	private static final String UPLOAD_FILE_RETURN = "<msc type=\"upload\" ><file uploadBytes=\"0\" /></msc>";
	
	/**
	 * 文件上传状态未知
	 */
	private static final String UPLOAD_FILECOMPLETE = "<msc type=\"upload\" ><file uploadState=\"-1\" /></msc>";
	
	public FileUploadCommandNode(DataPackage dp,INetworkHandle handle,Session session){
		super(dp,handle,session);
	}
	
	@Override
	public void execute() {
		String action= dp.getContentString("_MSC_ACTION_");
		String pluginaction = "";
		// Only the text before the first "@" selects the step, so "uploadfile@abc" runs
		// uploadfile; an action matching none of the four names sends no reply.
		if(action.indexOf("@")>-1)
			pluginaction = action.substring(0,action.indexOf("@"));
		else
			pluginaction = action;
		if(pluginaction.equals("checkfilestate"))
			checkfilestate();
		else if(pluginaction.equals("uploadfile"))
			uploadfile();
		else if(pluginaction.equals("Filecomplete"))
			filecomplete();
		else if(pluginaction.equals("uploadcomplete"))
			isallFileComplete();
		
	}
	
	/**
	 * 判断本地文件上传状态
	 * 
	 */
	private void checkfilestate(){
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		String itemid = dp.getContentString("itemid");
		Document doc = null;
		try {
			// The template is parsed again on every call because the reply document is then
			// changed in place.
			doc =DocumentHelper.parseText(UPLOAD_FILE_RETURN);
		} catch (DocumentException e) {
		}
		//默认缓存12小时,可在MSC中指定
		int cachetime = 12;
		try{
			// Any value that reads successfully replaces the default, including 0; if reading
			// throws, 12 is kept.
			cachetime = dp.getContentInt("cachetime");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			MipUploadFile file = mipUploadFileServiceImpl.getByItemid(itemid);
			if(file == null){
				file = new MipUploadFile();
			}
			file.setItemid(itemid);
			file.setUid(ci.getUid());
			file.setCachetime(cachetime);
			// An existing record is reused with its item id, uid and cache time overwritten;
			// uploadBytes in the reply comes from the stored record, telling the client where to
			// resume.
			doc.getRootElement().addAttribute("serverstate","0");
			((Element)doc.selectSingleNode("//file")).attribute("uploadBytes").setValue(file.getUploadbytes());
			mipUploadFileServiceImpl.mergeUploadFile(file);
		} catch (DaoException e) {
			e.printStackTrace();
		}
			
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		MSCXmlMsg msg = new MSCXmlMsg();
		msg.setDoc(doc);
		dpo.setMscObject(msg);
		log.debug("检查服务器上已上传文件状态:\r\n"+doc.asXML());
		handle.SocketSend(session,dpo);
	}
	
	/**
	 * 实现文件的上传
	 */
	private void uploadfile(){
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		String itemid = dp.getContentString("itemid");
		// An item id whose canonical path falls outside the upload directory, such as "../x", or
		// that names the directory itself, ends the call with no reply.
		if(!isInsideDir(new File(ServerConfig.uploadfiledir), new File(ServerConfig.uploadfiledir+itemid))){
			log.warn("文件标识超出上传目录:"+itemid);
			return;
		}
		// The first file produced for the "data" content under the item's path is the one whose
		// size is recorded below.
		File localFile = dp.getContentPE(ServerConfig.uploadfiledir+itemid,"data", true).get(0).getFile();
		Document doc = null;
		try {
			doc =DocumentHelper.parseText(UPLOAD_FILE_RETURN);
		} catch (DocumentException e) {
		}
		//默认缓存12小时,可在MSC中指定
		int cachetime = 12;
		try{
			// Unlike checkfilestate, a cachetime of 0 keeps the default of 12.
			if(dp.getContentInt("cachetime") !=0)
				cachetime = dp.getContentInt("cachetime");
		}catch(Exception e){
			e.printStackTrace();
		}
		String uid = ci.getUid();
		try {
			MipUploadFile file = mipUploadFileServiceImpl.getByItemid(itemid);
			// Item id, cache time and uid are set only on a new record; an existing record keeps
			// its own.
			if(file == null){
				file = new MipUploadFile();
				file.setItemid(itemid);
				file.setCachetime(cachetime);
				file.setUid(uid);
			}
			file.setLastuploadtime(Calendar.getInstance());
			file.setFilepath(localFile.getAbsolutePath());
			file.setFilename(localFile.getName());
			// The stored and reported byte count is the file's whole length on disk, not the size
			// of this request's data.
			file.setUploadbytes(localFile.length()+"");
			mipUploadFileServiceImpl.mergeUploadFile(file);
			((Element)doc.selectSingleNode("//file")).attribute("uploadBytes").setValue(file.getUploadbytes());
		} catch (DaoException e) {
			e.printStackTrace();
		}	
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		MSCXmlMsg msg = new MSCXmlMsg();
		msg.setDoc(doc);
		dpo.setMscObject(msg);
		log.debug("向服务器上传文件:\r\n"+doc.asXML());
		handle.SocketSend(session,dpo);
	}
	
	/**
	 * 通知上传完成
	 */
	private void filecomplete(){
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		String itemid = dp.getContentString("itemid"); //文件唯一识别号
		String hash = dp.getContentString("hash");//文件md5
		Document doc = null;
		try {
			doc =DocumentHelper.parseText(UPLOAD_FILECOMPLETE);
		} catch (DocumentException e) {
		}
		// Stays -1 unless the hash matches, and is written into uploadState as the reply.
		int issuccess = -1; //文件校验是否通过
		MipUploadFile file=null;
		try {
			file = mipUploadFileServiceImpl.getByItemid(itemid);
			if(file != null){
				File f= new File(file.getFilepath());
				String md5=md5File(f);
				// md5File returns Base64, so the client's hash must be the Base64 form of the MD5
				// digest; letter case is ignored.
				if(hash.equalsIgnoreCase(md5)){
					file.setUploadcomplete(true);
					mipUploadFileServiceImpl.mergeUploadFile(file);
					issuccess = 0;
				}
			}
		}  catch (Exception e) {
			// An unreadable or missing stored file ends up here and leaves the state at -1.
			e.printStackTrace();
		}
		// A failed check on an existing record deletes that record, so the upload has to start
		// over.
		if(issuccess<0&&file!=null){
				try {
					mipUploadFileServiceImpl.delete(file);
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
		((Element)doc.selectSingleNode("//file")).attribute("uploadState").setValue(issuccess+"");
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		MSCXmlMsg msg = new MSCXmlMsg();
		msg.setDoc(doc);
		dpo.setMscObject(msg);
		log.debug("完成向服务器上传文件:\r\n"+doc.asXML());
		handle.SocketSend(session,dpo);
	}
	
	/**
	 * 判断文件是否位于指定目录之下
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			// The separator is appended so that a sibling such as "/up2" does not pass as inside
			// "/up", and the directory itself does not count as inside.
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String md5File(File f) throws IOException, NoSuchAlgorithmException {
		BufferedInputStream in = null;
		byte[] md5 = (byte[]) null;

		try {
			in = new BufferedInputStream(new FileInputStream(f));
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] b = new byte[1024];
			int len = 0;
			
			// Reads in 1024-byte blocks until read returns 0 or -1, feeding each block to the
			// digest.
			while ((len = in.read(b)) > 0) {
				md.update(b, 0, len);
			}
			md5 = md.digest();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
		// Base64 of the 16-byte digest gives a 24-character string.
		return Base64.getEncoder().encodeToString(md5);
	}
   
	/**
	 * 判断当前请求中的文件是否都已上传完成
	 * @return
	 */
	public boolean isallFileComplete(){
		
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		ArrayList<PEObject> pelist = new ArrayList<PEObject>();
		HashMap<String, List<Object>> map = dp.getContent();
		Iterator<String> keys = map.keySet().iterator();
		String key = "";
		List<Object> contentlist = null;
		while(keys.hasNext()){
			key = keys.next();
			contentlist = map.get(key);
			// A key counts as a file field only when its first value is a FileEntity; only those
			// keys are turned into PEObjects.
			if((contentlist!=null)&&(contentlist.size()>0)&&(contentlist.get(0) instanceof FileEntity)){
				List<Object> list = dp.getContentPE(ServerConfig.uploadfiledir, key);
				for(Object obj:list){
					if(obj instanceof PEObject)
						pelist.add((PEObject)obj);
				}
			}
		}
		boolean issuccess = false;
		try {
			log.debug("总共上传了"+pelist.size()+"文件");
			issuccess = PEObjectHelper.isFileUploadSeccess(pelist);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		
		Document doc = null;
		try {
			doc =DocumentHelper.parseText(UPLOAD_FILECOMPLETE);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		// Without success the template's uploadState of -1 is sent unchanged.
		if(issuccess)
			((Element)doc.selectSingleNode("//file")).attribute("uploadState").setValue("0");
		
		log.debug("全部完成向服务器上传文件:\r\n"+issuccess);
		log.debug("全部完成向服务器上传文件:\r\n"+doc.asXML());
		MSCXmlMsg msg = new MSCXmlMsg();
		msg.setDoc(doc);
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		dpo.setMscObject(msg);
		handle.SocketSend(session,dpo);
		
		// The outcome is both sent to the client and returned to the caller.
		return issuccess;
	}
}
