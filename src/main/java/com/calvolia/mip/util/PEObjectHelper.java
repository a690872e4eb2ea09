/*
 * Turns a list of PEObject entries into File objects and checks whether uploaded entries have
 * finished uploading. isFileUploadSeccess looks up each type-0 entry in the upload-file service.
 * parsePEObject picks a branch from the plugin name after "@" in the url. mobiledisk and mail
 * sources are copied into toSavePath. Workflow and upload-directory entries resolve to paths in
 * place, and other entries pass their own File through. Each resolved path is checked with
 * isWithin against its base directory, and a failed check throws FileNotFoundException.
 */
package com.calvolia.mip.util;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipUploadFile;
import com.calvolia.mip.service.impl.MipUploadFileServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.PEObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class PEObjectHelper {

	/**
	 * Looked up once, when the class is initialised, so ServerConfig.beanFacotry must be populated
	 * before this class is first used.
	 */
	private static MipUploadFileServiceImpl mipUploadFileServiceImpl = (MipUploadFileServiceImpl)ServerConfig.beanFacotry.getBean("mipUploadFileServiceImpl");
	/**
	 * Returns false for a null list. Otherwise it returns true only if every type-0 entry that is
	 * neither a plugin url (contains "@") nor a workflow-send url has an upload record marked
	 * complete. An empty list yields true.
	 */
	public static boolean isFileUploadSeccess(ArrayList<PEObject> peList) throws DaoException{
		
		if(peList==null){
			return false;
		}
		MipUploadFile mipUploadFile=null;
		for(PEObject pe:peList){
			String url=pe.getUrl();
			if(pe.getPetype()==0 ){ 
			   if(url.indexOf("@")>=0){
				   continue;
			   }
			   // Workflow urls are skipped here because parsePEObject reads them from the user's
			   // mipfile directory, not from upload records.
			   if(!StringUtils.isEmpty(Constants.workFlowSendURL) && url.indexOf(Constants.workFlowSendURL)>=0){
					continue;
			   }
			   // The whole url is used as the item id.
			   mipUploadFile=mipUploadFileServiceImpl.getByItemid(url);
			   if((mipUploadFile==null) || (!mipUploadFile.isUploadcomplete())){
				   return false;
			   }
			}
		}
		return true;
	}
	
	
	/**
	 * 解析对象，返回对应的文件列表
	 * @param peList
	 * @param fileExistPath
	 * @param toSavePath
	 * @param ci
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static ArrayList<File> parsePEObject(ArrayList<PEObject> peList, String fileExistPath,String toSavePath,ClientInfo ci) throws FileNotFoundException{
		if(peList == null || peList.size() == 0){
			return new ArrayList<File>();
		}
		ArrayList<File> fileList = new ArrayList<File>();
		for(int i = 0; i < peList.size(); i++){
			PEObject pe = peList.get(i);
			if(pe.getPetype() == 0){
				String url = pe.getUrl();
				// Takes the text after the first "@" up to the first "&". For "x@mail&filename=a"
				// that gives "mail". With no "@", indexOf returns -1, so the search starts at 0
				// and the url itself is the starting text.
				String plugin = url.substring(url.indexOf("@") + 1) ;
				int amp = plugin.indexOf("&");
				plugin = amp >= 0 ? plugin.substring(0, amp) : plugin;
				if(plugin.equals("mobiledisk")){
					String filename = "", path = "",ispublic = "false";//path相对路径
					if(!url.equals("")){
						String[] headers = url.split("&");
						if(headers != null && headers.length > 0){
							for(int j = 0; j < headers.length; j++){
								String[] cmds = headers[j].split("=");
								// Pairs that do not split into exactly two parts are ignored, so a
								// value that contains "=" is dropped.
								if(cmds==null ||cmds.length!=2){
									continue;
								}
								if(cmds[0].equals("filename")){
									filename = HttpHelper.decode(cmds[1]);
								}else if(cmds[0].equals("url")){
									path = HttpHelper.decode(cmds[1]);
								}else if(cmds[0].equals("ipc")){
									ispublic=cmds[1];
								}
							}
						}
					}
					
					String userid = ci.getUid();
					// With ipc=true the file is read from the enterprise's disk area, so the
					// enterpriseId attribute must be present.
					if(ispublic.equals("true")){
						userid = ci.getAttributes().get("enterpriseId").toString();
					}
					String baseDir = ServerConfig.installdir + File.separatorChar +"mobiledisk"+File.separatorChar+userid+File.separatorChar;
					path = baseDir + path;
					
					File file = new File(path);
					
					// Canonical paths reject a url path such as "../x" that would leave the user's
					// disk directory.
					if(!isWithin(baseDir, file) || !file.exists()){
						throw new FileNotFoundException(filename);
					}
					String tmpFile =toSavePath+File.separator+filename;
					File tmp = new File(tmpFile);
					// filename comes from the url and may hold separators, so the target is also
					// confined to toSavePath.
					if(!isWithin(toSavePath+File.separator, tmp)){
						throw new FileNotFoundException(filename);
					}
					
					// An existing target is moved aside to a numbered name from dealFile instead
					// of being overwritten.
					if(tmp.exists()){
						File renameFile = new File(PEObjectHelper.dealFile(tmp, 1));
						tmp.renameTo(renameFile);
					}
					
					// A copy failure is only printed, and tmp is still added to the list below.
					try {
						tmp.createNewFile();
						FileChannel in=new FileInputStream(file).getChannel();
						FileChannel out=new FileOutputStream(tmp).getChannel();
						in.transferTo(0, in.size(),out);
						in.close();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					fileList.add(tmp);
				
				}else if(plugin.equals("mail")){
					System.out.println("邮件============="+url);
					String filename = "", messageId = "";//messageId相对路径
					
					String filePath=null; 
					if(!url.equals("")){
						String[] headers = url.split("&");
						
						//带有filepath参数时该路径相对于安装目录，须位于用户的tmp目录内
						if(url.indexOf("&filepath=") > - 1){
							if(headers != null && headers.length > 0){
								for(int j = 0; j < headers.length; j++){
									// substring(9) drops the nine characters of "filename=", so it
									// assumes the pair starts with that key.
									if(headers[j].indexOf("filename=") >= 0){
										filename = HttpHelper.decode(headers[j].substring(9));
									}
									if(headers[j].indexOf("filepath=") >= 0){
										if(!headers[j].endsWith("/") && !headers[j].endsWith(File.separatorChar + "")){
											headers[j] += File.separatorChar;
										}
										messageId = HttpHelper.decode(headers[j].substring(9));
									}
								}
							}
							// filepath is appended directly to installdir. The check on the next
							// line is what confines the result to tmp/<uid>.
							filePath = ServerConfig.installdir + messageId + filename;
							if(!isWithin(ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+ci.getUid()+File.separatorChar, new File(filePath))){
								throw new FileNotFoundException(filename);
							}
						}else{
							if(headers != null && headers.length > 0){
								for(int j = 0; j < headers.length; j++){
									if(headers[j].indexOf("filename=") >= 0){
										filename = HttpHelper.decode(headers[j].substring(9));
									}
									if(headers[j].indexOf("messageid=") >= 0){
										messageId = HttpHelper.decode(headers[j].substring(10));
									}
								}
							}
							// messageId and filename are joined with no separator between them.
							filePath = fileExistPath+File.separator+messageId  + filename;
							if(!isWithin(fileExistPath+File.separator, new File(filePath))){
								throw new FileNotFoundException(filename);
							}
						}
					}
					
					
					
					File file = new File(filePath);
					
					boolean isExists = false;
					try {
						// A failure while checking existence leaves isExists false, so it is
						// reported as FileNotFoundException.
						isExists = HadoopUtils.exists(filePath);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					if(!isExists){
						throw new FileNotFoundException(filename);
					}
					String tmpFile = toSavePath+File.separator+ filename;
					File tmp = new File(tmpFile);
					if(!isWithin(toSavePath+File.separator, tmp)){
						throw new FileNotFoundException(filename);
					}

					isExists = false;
					try {
						isExists = HadoopUtils.exists(tmpFile);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				
					if(isExists){
						try {
							HadoopUtils.rename(tmpFile, PEObjectHelper.dealFile(tmp, 1));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						HadoopUtils.copy(file.getPath(), tmp.getPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
						
					fileList.add(tmp);
				}else {//从服务器目录直接取。
					
					//工作流发送的文件位于用户的mipfile目录
					if(StringUtils.isNotEmpty(Constants.workFlowSendURL) && url.indexOf(Constants.workFlowSendURL)>-1){ 
						// Takes everything after the first "filename=" to the end of the url. If
						// the key is absent, indexOf gives -1, so the filename starts at index 8.
						int begin=url.indexOf("filename=")+9;
						String filename=url.substring(begin);
						String userid = ci.getUid();
						String baseDir = ServerConfig.installdir + File.separatorChar +"mipfile"+File.separatorChar+userid+File.separatorChar;
						String path = baseDir+filename;
						File tmp = new File(path);
						if(!isWithin(baseDir, tmp)){
							throw new FileNotFoundException(filename);
						}
						fileList.add(tmp);
						// The file is returned without an existence check, and the
						// upload-directory branch is skipped.
						continue;
					}
					// The path is uploadfiledir + url + separator + the entry's own filename, with
					// no existence check.
					String path = ServerConfig.uploadfiledir + url+File.separatorChar+pe.getFilename();
					File tmp = new File(path);
					if(!isWithin(ServerConfig.uploadfiledir, tmp)){
						throw new FileNotFoundException(pe.getFilename());
					}
					fileList.add(tmp);
				}
			}else{
				// Entries that are not type 0 contribute their own File unchanged.
				fileList.add(pe.getFile());
			}
		}
		return fileList;
	}
	
	/**
	 * Both paths are canonicalised, which resolves ".." and links. The separator-terminated prefix
	 * stops "/a/bc" from matching base "/a/b". An IOException gives false, so callers throw
	 * FileNotFoundException.
	 */
	public static boolean isWithin(String base, File file){
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds the absolute path + separator + "(n)" and raises n until HadoopUtils reports no such
	 * path. If "(1)" exists, "(2)" is tried next, with one recursion level per existing name. An
	 * error while checking counts as not existing, so that n is returned.
	 */
	public static String dealFile(File file,int n){
		File tmpFile = new File(file.getAbsoluteFile()+File.separator+"("+n+")");
		boolean isExists = false;
		try {
			isExists = HadoopUtils.exists(tmpFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(isExists){
			return dealFile(file,n+1);
		}else {
			return file.getAbsoluteFile()+File.separator+"("+n+")";
		}
		
	}
}
