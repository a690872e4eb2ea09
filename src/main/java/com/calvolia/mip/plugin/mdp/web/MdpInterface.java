/*
 * Accepts an uploaded mdp.zip for an app, unpacks the allowed mdp subfolders into the app
 * directory and pushes the result to other servers; it also streams single mdp files back to
 * administrators. Upload checks the session's rights for the app, stores the archive, moves any
 * existing mdp folder to a timestamped backup, then calls unZip. unZip extracts only entries
 * accepted by validateDirectry and isInside, then checks mdp/config/mdp-config.xml against an XSD
 * through ValidateXmlWithXsd. After unpacking, Upload syncs the mdp folder by Hadoop, an FTP share
 * or HTTP notifications. Both download handlers resolve the requested path and send the file only
 * when isInside finds it under the expected base directory.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipMapData;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.web.Services;
import com.calvolia.mip.plugin.dg.web.ScheduleInteface;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.XMLConstants;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.xml.sax.InputSource;

public class MdpInterface extends MultiActionController {

	static Logger log = Logger.getLogger(MdpInterface.class);
	/**
	 * Only the first file field whose name ends in "mdpconfig" and whose original filename is
	 * mdp.zip is processed, because the loop breaks after it. A failed app check redirects to the
	 * login page; every other path ends by writing rspMsg with outHtmlMessage.
	 */
	public void Upload(HttpServletRequest request,HttpServletResponse response) {		

		HttpSession session = request.getSession();
		// adminType stays -1 when the session was created by this request, and validateApp is then
		// called with -1.
		int adminType = -1;
		if(!session.isNew())
			adminType=Services.getAdminType(session);
		String enterpriseid = (String) session.getAttribute("enterpriseid");
		String appid = request.getParameter("appid");
		// Only the value "upload" enables the FTP and HTTP sync branches; any other type still
		// stores and unpacks the archive.
		String type = request.getParameter("type");
		if(type == null){
			type = "upload";
		}

		if (!Services.validateApp(appid, enterpriseid, adminType)) {
			try {
				response.sendRedirect(Constants.adminLoginUrl);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		} 
		String rspMsg = "";
		String currentAppPath = "";
		// In cloud mode each app gets installdir/ec/<appid>/, otherwise all apps share installdir;
		// the trailing separator is required because later paths are built by appending names,
		// e.g. currentAppPath + "mdp".
		if(DhServerNameUtils.isCloud){
			currentAppPath = ServerConfig.installdir + File.separatorChar
			+ "ec" + File.separatorChar
			+ appid + File.separatorChar;

		}
		else{
			currentAppPath = ServerConfig.installdir + File.separatorChar;
		}
		
		// Precondition: the request must be multipart. The cast is outside the try, so a plain
		// request throws here before any message is written.
		MultipartHttpServletRequest mpRequest = (MultipartHttpServletRequest) request;
		File file = null;
		InputStream stream = null;
		try {

			Iterator it = mpRequest.getFileNames();
			while (it.hasNext()) {
				String filename = (String) it.next();
				log.debug("MDP UPLOAD FILE , filename: " + filename)	;				
				if (filename.toLowerCase().endsWith("mdpconfig")) {

					CommonsMultipartFile commfile = (CommonsMultipartFile) mpRequest.getFileMap().get(filename);
					String originalFilename = commfile.getOriginalFilename();
					// The two endsWith checks accept original filenames that carry a client-side
					// directory prefix with either slash style.
					if (originalFilename.equalsIgnoreCase("mdp.zip")
							|| originalFilename.toLowerCase().endsWith("/mdp.zip")
							|| originalFilename.toLowerCase().endsWith("\\mdp.zip")) {
						
					} else {
						rspMsg = "<font color=\"red\">上传文件名必须为mdp.zip</font>";
						// rspMsg keeps this error only if no later field is accepted, since an
						// accepted archive overwrites it with unZip's report.
						continue;
					}

					file = new File(currentAppPath);
					// Creates the app directory on the first upload so the FileOutputStream below
					// can open its target.
					if (!file.exists()) file.mkdirs();
					file = null;

					stream = commfile.getInputStream();
					// The archive is written under its original name, replacing an earlier upload
					// of the same name.
					FileOutputStream fs = new FileOutputStream(currentAppPath + originalFilename);
					byte[] buffer = new byte[1024 * 8];
					int bytesum = 0;
					int byteread = 0;
					while ((byteread = stream.read(buffer)) != -1) {
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
						fs.flush();
					}
					fs.close();
					fs = null;
					stream.close();
					stream = null;
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					file = new File(currentAppPath + "mdp");
					if(file.exists()){
						// Moves the current mdp folder to mdp.bak.<yyyyMMddHHmmss>, so the archive
						// is unpacked into a fresh folder and the previous contents remain on
						// disk.
						file.renameTo(new File(currentAppPath + "mdp.bak." + sdf.format(new Date())));
					}
					file = null;
					
					// unZip handles its own IOExceptions and returns an HTML report, so the sync
					// branches below run even when extraction failed.
					rspMsg = MdpInterface.unZip(currentAppPath + originalFilename, currentAppPath);				

					// hadoop同步
					
					if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
						HadoopUtils.localToHadoop(currentAppPath + "mdp",false,true);
						System.out.println("进入Hadoop模式同步...");
					}else if(type.equalsIgnoreCase("upload") && GlobalConfiguration.getConfiguration().getFileShareStyle().equalsIgnoreCase("FTP")){ // FTP同步
						System.out.println("进入FTP模式同步...");
						
						file = new File(currentAppPath + "mdp");				
						// Swaps the first drive letter for the configured FTP disk, e.g.
						// "D:\mip\ec\app1\" with ftpDisk "F" becomes "F:\mip\ec\app1\"; a path
						// without a drive letter is unchanged.
						String ftpPath = currentAppPath.replaceFirst("[a-zA-Z]:", GlobalConfiguration.getConfiguration().getFtpDisk() + ":");
						File fileFtp = new File(ftpPath + "mdp");						
						// The share's previous mdp folder is backed up with the same timestamp
						// pattern before the new folder is copied over.
						if(fileFtp.exists()){
							fileFtp.renameTo(new File(ftpPath + "mdp.bak." + sdf.format(new Date())));
						}
						fileFtp = new File(ftpPath + "mdp");
						if(!fileFtp.getParentFile().exists()){
							fileFtp.getParentFile().mkdirs();
						}	
						FileUtils.copyDirectory(file, fileFtp);
						MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
						// Each non-empty SERVER_IP row names a peer that is asked to pull mdp from
						// ftpPath; this loop does not skip the local server.
						List<MipMapData> listData = mipMapDataServiceImpl.findMipMapDataByMapkey("SERVER_IP");
						if(listData != null && listData.size() > 0){
							for(MipMapData data : listData){
								if(data == null || StringUtils.isEmpty(data.getValue())) continue;
								boolean flag = ScheduleInteface.syncFileToLocalByFtp("mdp", data.getValue(), ftpPath, appid);
								if(flag){
									log.debug("服务器" + data.getValue() + "通知成功!");
								}else{
									log.debug("服务器" + data.getValue() + "通知失败!");
								}				
							}
						}
						
					}else if(type.equalsIgnoreCase("upload") && GlobalConfiguration.getConfiguration().getFileShareStyle().equalsIgnoreCase("HTTP")){  // HTTP同步
						System.out.println("进入HTTP模式同步...");			
						MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
						List<MipMapData> listData = mipMapDataServiceImpl.findMipMapDataByMapkey("SERVER_IP");
						if(listData != null && listData.size() > 0){
							for(MipMapData data : listData){
								// Skips empty rows and the local server, which already holds the
								// unpacked files; peers receive the path of the uploaded zip, not
								// the mdp folder.
								if(data == null || StringUtils.isEmpty(data.getValue()) || data.getValue().equalsIgnoreCase(ServerConfig.SERVER_IP)) continue;
								boolean flag = ScheduleInteface.syncFileToLocalByHttp("mdp", data.getValue(), currentAppPath + originalFilename, appid);
								if(flag){
									log.debug("服务器" + data.getValue() + "通知成功!");
								}else{
									log.debug("服务器" + data.getValue() + "通知失败!");
								}				
							}
						}
					}else{
						System.out.println("没有任何模式,单机版...");
					}			
					break;
				}
			}
		} catch (IOException e) {
			rspMsg = "<font color=\"red\">上传失败：" + e.getMessage() + "</font>";
			e.printStackTrace();
		} catch (Exception e) {
			rspMsg = "<font color=\"red\">上传失败：" + e.getMessage() + "</font>";
			e.printStackTrace();
		} 
		
		outHtmlMessage(rspMsg, response);
	}
	
	/**
	 * The message is inserted into the page without escaping, because callers pass HTML fragments
	 * such as unZip's report.
	 */
	protected void outHtmlMessage(String message, HttpServletResponse response) {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;");
		try {
			response.getWriter().write("<html><title>提示信息</title><body><div id='message' width='100%' align='left'>" + message + "</div></body></html>");
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The message is placed inside a single-quoted JavaScript string, so callers escape request
	 * values such as appid with escapeJavaScript first.
	 */
	protected void alertMessage(String message, HttpServletResponse response) {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;");
		try {
			response.getWriter().write("<html><script>alert('" + message + "');window.close();</script></html>");
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取适配文件
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getMdpTempFile(HttpServletRequest request,HttpServletResponse response) throws Exception {

		// Three checks must all pass, in this order, before any file is read: an admin session, an
		// enterprise or platform admin type, and validateApp for the requested app.
		HttpSession session = request.getSession();
		if (!Services.isAdmin(session)) {
			alertMessage("没有权限查看适配文件", response);
			return;
		}
		
		int adminType = Services.getAdminType(session);
		if (!Services.isEnterpriseAdmin(adminType) && !Services.isPlatformAdmin(adminType)) {
			alertMessage("没有权限查看适配文件", response);
			return;
		}

		String appid = request.getParameter("appid");
		String enterpriseid = (String) session.getAttribute("enterpriseid");
		String filePath = "";	
		String fileName = request.getParameter("filename"); 
		
		if (!Services.validateApp(appid, enterpriseid, adminType)) {
			alertMessage("没有权限查看" + StringEscapeUtils.escapeJavaScript(appid) + "应用的适配文件" , response);
			return;
		} 
		
		// Files are served only from the mdp/temp folder of the app directory, or of installdir
		// outside cloud mode.
		if(DhServerNameUtils.isCloud){
			filePath = ServerConfig.installdir + File.separatorChar
			+ "ec" + File.separatorChar
			+ appid + File.separatorChar + "mdp" + File.separatorChar + "temp" + File.separatorChar;

		}
		else{
			filePath = ServerConfig.installdir + File.separatorChar + "mdp" + File.separatorChar + "temp" + File.separatorChar;
		}
		File file = new File(filePath + fileName);
		// isInside compares canonical paths, e.g. filename "../config/mdp-config.xml" resolves to
		// .../mdp/config/mdp-config.xml, which does not start with the temp prefix, so the user
		// sees "file not found".
		if (file.exists() && isInside(new File(filePath), file)) {
			response.setContentType("application/octet-stream;charset=utf-8");
			// getName keeps only the last path component for the download name.
			response.setHeader("Content-Disposition", "attachment;filename=" + file.getName());
			try {
				FileInputStream fis = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = -1;
				while((len = fis.read(bytes)) > -1) {
					response.getOutputStream().write(bytes, 0, len);
				}
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			alertMessage("文件不存在", response);
		}
	}
	/***
	 * 下载mdp配置文件
	 * **/
	public void DownloadMdpConfig(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Precondition: the path parameter must be present, because the replace call below is made
		// on it without a null check.
		HttpSession session = request.getSession();
		if (!Services.isAdmin(session)) {
			alertMessage("没有权限查看适配文件", response);
			return;
		}
		int adminType = Services.getAdminType(session);
		if (!Services.isEnterpriseAdmin(adminType) && !Services.isPlatformAdmin(adminType)) {
			alertMessage("没有权限查看适配文件", response);
			return;
		}
		String path=request.getParameter("path");
		// Normalizes to forward slashes with a trailing slash, e.g. "\app1\mdp\config\a.xml"
		// becomes "/app1/mdp/config/a.xml/", so the first segment is always enclosed in slashes
		// for the regex.
		path=path.replace("\\", "/");
		if(!path.endsWith("/")) path+="/";
		
		String enterpriseid = (String) session.getAttribute("enterpriseid");
		String filePath = "";	
		String basePath = "";

		if(DhServerNameUtils.isCloud){
			// The pattern's first group is the first segment between slashes, app1 in the example
			// above, and that segment must pass validateApp.
			String appid = SpiderUtil.getContentByRegex(path,"/([^/]+)/",1);
			if (!Services.validateApp(appid, enterpriseid, adminType)) {
				alertMessage("没有权限查看" + StringEscapeUtils.escapeJavaScript(appid) + "应用的适配文件" , response);
				return;
			} 
			// basePath is the validated app's folder while filePath appends the full path
			// including that segment, so the containment check ties the file to the checked app.
			basePath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + appid;
			filePath = ServerConfig.installdir + File.separatorChar
			+ "ec" + File.separatorChar + path;

		}
		else
		{
			// Outside cloud mode everything before the first "mdp/" is dropped, e.g.
			// "x/y/mdp/config/a.xml/" becomes "mdp/config/a.xml/".
			if(path.indexOf("mdp/")>-1){
				path=path.substring(path.indexOf("mdp/"));
			}
			basePath = ServerConfig.installdir + File.separatorChar;
			filePath = ServerConfig.installdir + File.separatorChar	+ path;
		}
		
		File file = new File(filePath);
		if (file.exists() && isInside(new File(basePath), file)) {
			response.setContentType("application/octet-stream;charset=utf-8");
			response.setHeader("Content-Disposition", "attachment;filename=" + file.getName());
			try {
				FileInputStream fis = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = -1;
				while((len = fis.read(bytes)) > -1) {
					response.getOutputStream().write(bytes, 0, len);
				}
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			alertMessage("文件不存在", response);
		}
		
	}

	/**
	 * Chunk size used by unZipFile when copying entry data.
	 */
	static int bufSize = 1024;
	/**
	 * Allowed entry prefixes for validateDirectry, listed with and without a leading slash because
	 * archives may store names in either form.
	 */
	public static final String map = "mdp/template/,mdp/config/,mdp/files/,mdp/dhmi/,mdp/js/,mdp/temp/,mdp/logs/,mdp/ui/,mdp/auto/,/mdp/template/,/mdp/files/,/mdp/dhmi/,/mdp/js/,/mdp/config/,/mdp/temp/,/mdp/logs/,/mdp/ui/,/mdp/auto/";

	public boolean validateMdpConfig(String mdpPath)
	{
		return false;
	}
	
	/**
	 * 解压GBK编码的zip文件
	 * 
	 * @param unZipFileName
	 * @param destFileName
	 */
	@SuppressWarnings("unchecked")
	public static String unZip(String unZipFileName, String destFileName) {
		// msg collects one HTML line per entry; status lines are later prepended, so the summary
		// appears above the entry list.
		String msg = "";
		ZipFile zipFile = null;
		File unzipFile = new File(unZipFileName);
		File destFile;
		// An empty destination falls back to the archive's folder. The mdp-config.xml path below
		// is built by plain concatenation, so the destination must end with a separator, as
		// currentAppPath does.
		if (destFileName == null || destFileName.trim().length() == 0) {
			destFileName = unzipFile.getParent();
		}
		try {
			// Entry names are decoded as GBK, so archives whose names use that charset keep their
			// non-ASCII names.
			zipFile = new ZipFile(unzipFile, "GBK");
			Enumeration entries;
			ZipEntry entry;
			String fileName;
			boolean flag = false;
			entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				fileName = entry.getName();
				// An entry must have a name, an allowed prefix and a canonical target inside the
				// destination; e.g. "mdp/files/../../../x" passes the prefix test but resolves
				// above the destination, so it is ignored.
				if (StringUtils.isNotEmpty(fileName) && validateDirectry(fileName, map)
						&& isInside(new File(destFileName), new File(destFileName + File.separatorChar, fileName))) {
					if (GlobalConfiguration.getConfiguration().isDebug())
						log.debug("解压：" + fileName);
					msg = msg + "<font>解压：" + fileName + "</font><hr />";
					destFile = new File(destFileName + File.separatorChar, entry.getName());
					unZipFile(destFile, zipFile, entry);
					// flag records whether at least one entry was extracted; without one the
					// upload is reported as failed.
					flag = true;
				} else {
					if (GlobalConfiguration.getConfiguration().isDebug())
						log.debug("忽略：" + fileName);
					msg = msg + "<font style='background:yellow'>忽略文件：" + fileName	+ "</font><hr />";
				}
				entry = null;
				fileName = null;
			}
			if (flag) {
				// 检查mdp-config.xml文件
				File file = new File(destFileName + "mdp" + File.separatorChar
						+ "config" + File.separatorChar + "mdp-config.xml");
				if (file.exists() && file.isFile()) {
					//检查xml文件
					HashMap xmlMap = new HashMap();
					xmlMap.put("mdp", "http://mdp.d-heaven.com");
					Document docConfig = XmlHelper.openXmlDocument(new FileInputStream(file),xmlMap);
					if (docConfig != null && docConfig.getRootElement() != null) {
						// A schema failure gives a yellow warning, while an unreadable or missing
						// file gives a red one, but the success line is still prepended in all
						// three cases.
						if(ValidateXmlWithXsd(docConfig)){
							msg = "<font>检查mdp-config.xml正常！</font><hr />" + msg;
						}else{
							msg = "<font style='background:yellow'>检查mdp-config.xml失败，原因：标签格式不规范！</font><hr />" + msg;
						}						
					} else {
						msg = "<font style='background:red'>检查mdp-config.xml失败，原因：文件无法正常打开！</font><hr />" + msg;
					}
				} else {
					msg = "<font style='background:red'>检查mdp-config.xml失败，原因：文件不存在！</font><hr />" + msg;
				}
				msg = "<font>上传成功！</font><hr />" + msg;
			} else {
				msg = "<font style='background:red'>上传失败，原因：不存在mdp目录或目录错误！</font><hr />" + msg;
			}
		} catch (IOException e) {
			e.printStackTrace();
			msg = "<font color=\"red\">上传失败，原因：" + e.getMessage() + "！</font><hr />"	+ msg;
		} finally {
			try {
				assert zipFile != null;
				zipFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
    // 定义要使用的XSD   
    private static Schema loadSchema(String name) {    	
    	// Returns null on any failure, such as a missing XSD file; ValidateXmlWithXsd then throws
    	// on newValidator, catches it and reports the document as invalid.
    	Schema schema = null; 
        try {    
            String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;   
          
            SchemaFactory   factory = SchemaFactory.newInstance(language);
			schema = factory.newSchema(new File(name));		                
        } catch (Exception e) {    
            e.printStackTrace();    
        }   
        return schema;
    }    
 
    
    /**
     * 验证XML文档   
     * @param objXml
     * @return 是否成功
     */
    public static boolean ValidateXmlWithXsd(Document objXml)
    {   	    	          
        // The schema is loaded from WWWROOT/schema/mdp-config.xsd on every call. The document is
        // serialized with asXML as UTF-8 bytes and validated through a SAXSource; any exception,
        // including a validation error, yields false.
        try   
        {   
        	// 验证XML对象      	    
            // 创建用于验证的SAXSource   
            Schema schema = loadSchema(ServerConfig.WWWROOT + File.separatorChar + "schema" + File.separatorChar + "mdp-config.xsd");
            Validator validator = schema.newValidator();    
            InputStream is = new ByteArrayInputStream(objXml.asXML().getBytes("utf-8"));
            
            SAXSource source = new SAXSource(new InputSource(is));   
            validator.validate(source);    
            return true;
        }
        catch (Exception e)   
        {
            e.printStackTrace();        
        }            
        return false;
    }
 
	/**
	 * 
	 * @param dirName
	 *            目录名称
	 * @param arrExp
	 *            逗号分隔的允许目录前缀
	 * @return
	 */
	public static boolean validateDirectry(String dirName, String arrExp) {	
		// An empty prefix list rejects everything. Backslashes become slashes, then one pass turns
		// "//" into "/" ("///" becomes "//"); e.g. "mdp\config\a.xml" becomes "mdp/config/a.xml"
		// and matches "mdp/config/". The bare mdp folder is accepted so its directory entry is
		// created, but a file directly under mdp/ matches no prefix.
		if (StringUtils.isNotEmpty(arrExp)) {
			dirName = dirName.replace("\\", "/");
			dirName = dirName.replace("//", "/");
			if(dirName.equals("mdp/") || dirName.equals("/mdp/")){
				return true;
			}
			String[] exps = arrExp.split(",");
			for (String exp : exps) {
				if (StringUtils.isNotEmpty(dirName) && StringUtils.isNotEmpty(dirName) && dirName.startsWith(exp)) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * 解压zip文件entry项
	 * 
	 * @param destFile
	 * @param zipFile
	 * @param entry
	 * @throws IOException
	 */
	private static boolean isInside(File base, File file) throws IOException {
		// Canonical paths resolve "." and "..", so the test uses the real location; the
		// separator-terminated prefix keeps "/opt/mipx" from counting as inside "/opt/mip", and
		// the base itself also counts as inside.
		String basePath = base.getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Directory entries only create folders. File entries create missing parents first, because an
	 * archive may omit directory entries, and then overwrite any existing file; copying stops when
	 * read returns a count of zero or less.
	 */
	private static void unZipFile(File destFile, ZipFile zipFile, ZipEntry entry) throws IOException {

		if (!entry.isDirectory()) {
			File parent = destFile.getParentFile();
			if (parent != null && (!parent.exists())) {
				parent.mkdirs();
			}

			InputStream inputStream = zipFile.getInputStream(entry);
			FileOutputStream fileOut = new FileOutputStream(destFile);

			byte[] buf = new byte[bufSize];
			int readedBytes;
			while ((readedBytes = inputStream.read(buf)) > 0) {
				fileOut.write(buf, 0, readedBytes);
			}

			fileOut.close();
			inputStream.close();
		} else {
			destFile.mkdirs();
		}

		return;
	}
	
}
