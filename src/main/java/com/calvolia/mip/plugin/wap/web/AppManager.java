/*
 * Handles the upload of a zipped WAP application by an enterprise admin. The request's file part
 * is saved as a zip. The current app and resource folders are then moved or copied to timestamped
 * backups and deleted. Next, unZip extracts each entry into either the apps folder or the app's
 * resource folder, as decided by validateDirectry. unZip also checks the extracted global.xml and
 * removes the app folder if that check fails. appUpload then restores any missing folder from its
 * backup, optionally pushes the folders to HDFS, and writes the HTML report built by error, warn
 * and info through outHtmlMessage.
 */
package com.calvolia.mip.plugin.wap.web;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.mkey.web.Services;
import com.calvolia.mip.plugin.wap.Wap;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.xml.sax.InputSource;

public class AppManager extends MultiActionController{
	static Logger log = Logger.getLogger(AppManager.class);
	/**
	 * Runs the whole upload and normally ends by writing rspMsg as an HTML page. There are two
	 * exceptions: a non-admin session is redirected to the login URL, and an appid that
	 * validateApp rejects causes a return with no body written.
	 */
	public void appUpload(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		int adminType = Services.getAdminType(session);
		if (!Services.isEnterpriseAdmin(session)) {
			try {
				response.sendRedirect(Constants.adminLoginUrl);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
		String rspMsg = "";
		// The session's enterpriseid and adminType together decide whether the requested appid may
		// be managed by this admin.
		String enterpriseid=(String) session.getAttribute("enterpriseid");
		String appid = request.getParameter("appid");
		if(!Services.validateApp(appid, enterpriseid, adminType)){
			log.error("业务系统不存在");
			return;
		}
		String appsPath = Wap.getWapAppsFolder();
		FileUtil.mkdirs(appsPath);
		
		String resPath = Wap.getWapResFolder();
		FileUtil.mkdirs(resPath);
		
		// In cloud mode the zip and backup paths are nested under ec/<appid>/, so each app keeps
		// its own directories; for appid demo the zip goes to <installdir>/ec/demo/demo.zip.
		String zipPath = ServerConfig.installdir+File.separatorChar;  //上传zip目录
		if(DhServerNameUtils.isCloud){
			zipPath=ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+appid+File.separatorChar; //上传zip目录
		}
		FileUtil.mkdirs(zipPath);
		
		String bakPath = ServerConfig.installdir+File.separatorChar+"bak"+File.separatorChar+"wap"+File.separatorChar; //应用备份目录
		if(DhServerNameUtils.isCloud){
			bakPath=ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+appid+File.separatorChar+"bak"+File.separatorChar+"wap"+File.separatorChar; //应用备份目录
		}
		FileUtil.mkdirs(bakPath);
		
		String filedName = "wapAppFile"; //上传附件的字段名
		try
		{
			InputStream stream = null;
			FileOutputStream fs = null;
			MultipartHttpServletRequest mpRequest = (MultipartHttpServletRequest) request;
			//获取multiRequest 中所有的文件字段名
			Iterator it = mpRequest.getFileNames();
			while (it.hasNext())
			{
				String filename = (String) it.next();
				log.debug("WAP UPLOAD FILE , filename: " + filename);
				// Only file fields whose name ends with wapAppFile are handled. The first one that
				// passes the name check is processed and the loop then breaks, so any later
				// matching fields are skipped.
				if (filename.endsWith(filedName)){
					CommonsMultipartFile commfile = (CommonsMultipartFile) mpRequest.getFileMap().get(filename);
					String originalFilename = commfile.getOriginalFilename();
					if(!(originalFilename.equalsIgnoreCase(appid+".zip") || originalFilename.toLowerCase().endsWith("/"+appid+".zip") || originalFilename.toLowerCase().endsWith("\\"+appid+".zip"))){
						rspMsg = error("上传文件名必须为"+appid+".zip");
						continue;
					}
					//new一个inputstream流
					stream = commfile.getInputStream();
					//new一个outputstream流
					fs = new FileOutputStream(zipPath + appid + ".zip");
					//实际数据的大小
					int byteread = 0;
					//输入流的数据的大小
					int bytesum = 0;
					//定义缓冲大小
					int bufferSize = 8 * 1024;
					//定义缓冲区
					byte buffer[] = new byte[bufferSize];
					while ((byteread = stream.read(buffer)) != -1)
					{
						bytesum += byteread;
						//将buffer中读的字节写出来
						fs.write(buffer, 0, byteread);
						fs.flush();
					}
					fs.close();
					fs = null;
					stream.close();
					stream = null;
					
					
					// Both backups share one yyyyMMddHHmmss suffix, so the restore steps below can
					// rebuild the exact backup names for this upload.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					File fileApp = new File(appsPath + appid);//应用文件夹
					String format = sdf.format(new Date());
					File fileApp_bak = new File(bakPath+appid + "_app" +".bak."+ format); //备份目录
					if(fileApp.exists()){
						// A rename is tried first; if it fails, the tree is copied instead. Either
						// way the original folder is deleted next, so extraction starts from an
						// empty folder.
						if(!fileApp.renameTo(fileApp_bak)){ //备份应用文件夹
							FileUtils.copyDirectory(fileApp, fileApp_bak);
						}
					}
					FileUtils.deleteDirectory(fileApp); //删除应用文件夹
		
					File fileRes = new File(resPath + appid);//资源文件夹
					File fileRes_bak = new File(bakPath+appid + "_res" +".bak."+ format); //备份目录
					if(fileRes.exists()){
						if(!fileRes.renameTo(fileRes_bak)){//备份资源文件夹
							FileUtils.copyDirectory(fileRes, fileRes_bak);
						}
					}
					FileUtils.deleteDirectory(fileRes); //删除资源文件夹
					
					//解压
					rspMsg  =  unZip(zipPath + appid + ".zip",appid);
					
					fileApp = new File(appsPath + appid);//应用文件夹
					//如果应用程序不存在，用备份文件覆盖
					if (fileApp == null || !fileApp.exists()){
						fileApp_bak = new File(bakPath+appid + "_app" +".bak."+ format); //备份目录
						if (fileApp_bak != null && fileApp_bak.exists() && fileApp_bak.isDirectory() ){
							fileApp_bak.renameTo(fileApp);
						}
					}
					fileRes = new File(resPath + appid);//资源文件夹
					//如果资源不存在，用备份文件覆盖
					if (fileRes == null || !fileRes.exists()){
						fileRes_bak = new File(bakPath+appid + "_res" +".bak."+ format); //备份目录
						if (fileRes_bak != null && fileRes_bak.exists() && fileRes_bak.isDirectory() ){
							fileRes_bak.renameTo(fileRes);
						}
					}
					
					fileApp = null;
					fileApp_bak = null;
					fileRes = null;
					fileRes_bak = null;
					
					// HDFS upload happens only in cloud mode with Hadoop enabled, and only for
					// folders that exist after the restore step.
					if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
						//上传HDFS
						fileApp = new File(appsPath + appid);//应用文件夹
						if(fileApp!=null&&fileApp.exists()&&fileApp.isDirectory()){
							//把WAP解压后文件夹上传hdfs
							FileUtil.uploadFileToHadoop(appsPath + appid, false, true);
						}
						fileApp = null;
						
						fileRes = new File(resPath + appid);//资源文件夹
						if(fileRes!=null&&fileRes.exists()&&fileRes.isDirectory()){
							//把WAP解压后文件夹上传hdfs
							FileUtil.uploadFileToHadoop(resPath + appid, false, true);
						}
						fileRes = null;
					}
					
					// Stops after the first accepted file field.
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			rspMsg = error("上传失败，原因："+e.getMessage());
		}

		outHtmlMessage(rspMsg, response);
	}
	
	/**
	 * 用于回显出message
	 * @param message    消息
	 * @param response   响应
	 */
	protected void outHtmlMessage(String message, HttpServletResponse response) {

		// The message is inserted as raw HTML, so the font and hr fragments from error, warn and
		// info render as styled, separated lines.
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;");
		try {
			response.getWriter().write("<html><title>提示信息</title><body><div id='message' width='100%' align='left'>" + message + "</div></body></html>");
			response.flushBuffer();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	 * 解压文件
	 * 
	 * @param zipFilePath	压缩文件路径
	 * @param appid			应用id
	 * @return 	解压结果信息
	 */
	private static String unZip(String zipFilePath, String appid)
	{
		// Builds one HTML report. Per-entry lines are appended in archive order, while summary
		// lines are prepended so they appear first.
		String msg = "";
		File unzipFile = new File(zipFilePath);
        if (StringUtils.isEmpty(Wap.getWapAppsFolder()))
		{
			return error("目录不存在:" + Wap.getWapAppsFolder());
		}
        ZipFile zipFile = null;
        try
		{
			// Entry names are decoded with the GBK charset.
			zipFile = new ZipFile(unzipFile,"GBK");
			boolean uploadFlag = false;
			Enumeration entries = zipFile.getEntries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String fileName = entry.getName();
				
				//目录校验：appid开头的为应用文件，res下指定目录的为资源文件
				int fileType = validateDirectry(fileName,appid);
				
				if(fileType==isAppFile)
				{
					// A name with a leading / still resolves under the apps folder, because
					// File(parent, child) treats the child as relative.
					File destFile = new File(Wap.getWapAppsFolder(), fileName);
					// Canonical containment rejects entries that escape <apps>/<appid>; for
					// example, demo/../other/x.jsp is only reported as ignored.
					if (isInsideFolder(new File(Wap.getWapAppsFolder(), appid), destFile))
					{
						if (WapLog.isDebug()) log.debug("解压：" + fileName);
						msg += info("解压：" + fileName);
						unZipFile(destFile, zipFile, entry);
						uploadFlag = true;
					}
					else
					{
						if (WapLog.isDebug()) log.debug("忽略：" + fileName);
						msg += warn("忽略文件：" + fileName);
					}
				}
				else if(fileType==isResFile)
				{
					// Strips the res/ prefix, so res/images/a.png is written to
					// <resFolder><appid>/images/a.png.
					String filePath = fileName;
					if (filePath.startsWith("res/"))
					{
						filePath = filePath.substring("res/".length());
					}
					else if (filePath.startsWith("/res/"))
					{
						filePath = filePath.substring("/res/".length());
					}
					
					File destFile = new File(Wap.getWapResFolder()+appid+File.separatorChar, filePath);
					if (isInsideFolder(new File(Wap.getWapResFolder()+appid), destFile))
					{
						if (WapLog.isDebug()) log.debug("解压：" + fileName);
						msg += info("解压：" + fileName);
						unZipFile(destFile, zipFile, entry);
						uploadFlag = true;
					}
					else
					{
						if (WapLog.isDebug()) log.debug("忽略：" + fileName);
						msg += warn("忽略文件：" + fileName);
					}
				}
				else
				{
					if (WapLog.isDebug()) log.debug("忽略：" + fileName);
					msg += warn("忽略文件：" + fileName);
				}
				entry = null;
				fileName = null;
			}
			
			//校验global.xml
			if(uploadFlag)
			{
				uploadFlag = false;
				// Expects the zip entry <appid>/global.xml, which is extracted to
				// <apps>/<appid>/global.xml.
				File file = new File(Wap.getWapAppsFolder()+appid+File.separatorChar+"global.xml");
				if(!file.exists()||!file.isFile()){
					msg = error("应用上传失败，原因：不存在global.xml！") + msg;
				}else{
					Document docGlobal= XmlHelper.openXmlDocument(new FileInputStream(file));  //根据global文件生成xml文档对象
					if (docGlobal != null && docGlobal.getRootElement() != null) 
					{ 
						String attAppid =docGlobal.getRootElement().attributeValue("appid");
						// The root appid attribute must equal appid exactly, case included. An XSD
						// mismatch only adds a warning, and the upload still counts as successful.
						if (StringUtils.isNotEmpty(attAppid) && appid.equals(attAppid) ){
							if(ValidateXmlWithXsd(docGlobal)){
								msg = info("WAP应用校验正常！") + msg;
							}else{
								msg = warn("检查global.xml失败，原因：格式不符合规范！") + msg;
							}
							msg = info("上传成功！") + msg;
							uploadFlag = true;
						}else{
							msg = error("应用上传失败，原因：global.xml中appid错误！") + msg;
						}
					}else 
					{
						msg = error("应用上传失败，原因：global.xml无法正常打开！") +msg;
					}
				}
				file = null;
				
				//校验未通过则删除应用文件夹
				if(!uploadFlag)
				{
					file = new File(Wap.getWapAppsFolder()+appid);
					if(file!=null&&file.exists()){
						log.debug("上传失败!删除应用文件");
						FileUtils.deleteDirectory(file); //删除应用文件夹
					}
				}
			}
			else
			{
				// Reached when no entry was extracted, meaning none matched the app or res
				// prefixes or all escaped their folder.
				msg = error("上传失败，原因：不存在"+appid+"目录或目录错误！") + msg;
			}
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	msg  = error("上传失败，原因："+e.getMessage()+"！") + msg;
        }finally{
        	try {
				assert zipFile != null;
				zipFile.close();
				zipFile = null;
				FileUtils.forceDelete(unzipFile); //删除上传的zip文件
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return msg;
	}
	/**
	 * Buffer size in bytes used by unZipFile when copying each entry.
	 */
	static int bufSize=1024;
	
	/**
	 * Comma-separated prefixes. Only entries under the images, xml and xslt folders below res
	 * count as resources, with or without a leading slash.
	 */
	private static final String exp = "res/images/,res/xml/,res/xslt/,/res/images/,/res/xml/,/res/xslt/";
	
	/**
	 * Return codes of validateDirectry: 1 for app files, 2 for resource files, -1 for anything
	 * else.
	 */
	private static final int isAppFile = 1;
	
	private static final int isResFile = 2;
	
	private static final int isNotValidate = -1;
	
	/**
	 * Compares canonical paths, which resolves .. segments and links. The trailing separator stops
	 * a sibling such as apps/demo2 from passing as inside apps/demo.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}
	
    /**
     * Directory entries are only created. File entries get their parent folders first and then
     * overwrite any existing file at destFile.
     */
    private static void unZipFile(File destFile, ZipFile zipFile, ZipEntry entry)
    	throws IOException
    {
    	if (!entry.isDirectory())
        {
    		File parent = destFile.getParentFile();
    		if (parent != null && !parent.exists())
            {
                parent.mkdirs();
            }
    		InputStream inputStream = zipFile.getInputStream(entry);
    		FileOutputStream fileOut = new FileOutputStream(destFile);
            int readedBytes;
            byte[] buf = new byte[bufSize];
            while ((readedBytes = inputStream.read(buf)) > 0)
            {
                fileOut.write(buf, 0, readedBytes);
            }
            fileOut.close();
            inputStream.close();
            fileOut = null;
            inputStream = null;
            return ;
        } else
        {
        	destFile.mkdirs();
            return;
        }
    }
    
    /**
     * Serializes the dom4j document to UTF-8 and validates it against
     * <WWWROOT>/schema/msc3/MSC_global.xsd. Any exception returns false, including the
     * NullPointerException raised when loadSchema returned null.
     */
    public static boolean ValidateXmlWithXsd(Document objXml) {

		try {

			Schema schema = loadSchema(ServerConfig.WWWROOT + File.separatorChar + "schema" + File.separatorChar + "msc3" + File.separatorChar + "MSC_global.xsd");		
	        
	        Validator validator = schema.newValidator();
	        InputStream is = new ByteArrayInputStream(objXml.asXML().getBytes("utf-8"));
	        SAXSource source = new SAXSource(new InputSource(is));	        	      	   
	
	        validator.validate(source);
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
    
    /**
     * Returns null if the schema file cannot be read or compiled.
     */
    private static Schema loadSchema(String name) {

		Schema schema = null;
		try {
			String language = "http://www.w3.org/2001/XMLSchema";
			SchemaFactory factory = SchemaFactory.newInstance(language);
			
			schema = factory.newSchema(new File(name));
			return schema;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schema;
	}
	
    /**
     * Red background marks a failure; each fragment ends with an hr, so concatenated messages
     * stack as separate lines.
     */
    private static String error(String msg){
    	return "<font style='background:red'>" + msg + "</font><hr />";
    }
    
	/**
	 * Yellow background marks entries that were ignored or validation warnings.
	 */
	private static String warn(String msg){
		return "<font style='background:yellow'>" + msg + "</font><hr />";
	}
	
    private static String info(String msg){
    	return "<font>" + msg + "</font><hr />";
    }
    
    
    /**校验目录
     * @param dirName	zip中的文件路径
     * @param appid		应用id
     * @return 1 应用文件，2 资源文件，-1 无效
     */
    public static int validateDirectry(String dirName,String appid){
    	int result=isNotValidate;
    	// A null or empty name or appid always yields -1.
    	if(!StringUtils.isNotEmpty(dirName)||!StringUtils.isNotEmpty(appid)){
    		return result;
    	}
    	
    	dirName = dirName.replace("\\", "/").replace("//", "/");
    	if(dirName.startsWith(appid+"/")||dirName.startsWith("/"+appid+"/") ){
    		result=isAppFile;
    		return result;
    	}
    	
    	String[] exps = AppManager.exp.split(",");
	    for (String exp : exps){
	    	if(StringUtils.isNotEmpty(dirName)&&dirName.startsWith(exp)){
	    		result= isResFile;
	    		break;
	    	}
	    }
    	return result;
    }
}
