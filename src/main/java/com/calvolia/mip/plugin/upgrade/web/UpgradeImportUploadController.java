/*
 * Takes an uploaded update.zip and stages it under opt/update in the install prefix. onSubmit
 * works through a fixed sequence: a Linux check; clearing and recreating the staging directory; a
 * check that a process matching "jmx" is running; saving the upload; extracting it; layout checks;
 * a strict version comparison between installed and staged release.properties; extracting
 * shell.zip; and checking the script set. On success the client is redirected to
 * importsuccess.jsp, where Upgrade.checkUpgradeFile can later run the staged script. Any exception
 * deletes the staging directory, writes a system log entry, and returns to the import view with
 * the message in the "error" attribute.
 */
package com.calvolia.mip.plugin.upgrade.web;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;
import com.calvolia.mip.ui.MipWebMoreUi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.springframework.validation.BindException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * 系统自助升级
 */
public class UpgradeImportUploadController extends SimpleFormController{
	/**
	 * The logger is named after the runtime class, so subclasses log under their own name.
	 */
	public Logger log = Logger.getLogger(this.getClass());
	
	/**  
	 * 保存文件
	 * @param stream 输入流
	 * @param path 保存路径
	 * @param filename 文件名
	 */ 
	public void saveFileFormInputStream(InputStream stream,String path,String filename) throws IOException{
		// onSubmit passes a path that already ends in "/", giving names like
		// "/opt/update//update.zip". Linux treats the doubled slash as a single one.
		FileOutputStream fos = new FileOutputStream(path + "/" + filename);
		byte[] buffer = new byte[1024*1024];
		int bytesum = 0;
		int byteread = 0;
		//读取上传内容
		while((byteread=stream.read(buffer)) != -1){
			bytesum += byteread;
			fos.write(buffer,0,byteread);
			// Each buffer of up to 1 MB is flushed as soon as it is written.
			fos.flush();
		}
		fos.close();
		// The caller's input stream is closed here as well as the output file.
		stream.close();
	}
	
	/**
	 * 导入zip文件（日志记录）
	 * <p>仅支持linux系统</p>
	 * <p>/opt/update文件夹存在则删除，重新创建该文件夹</p>
	 * <p>检测管理服务进程是否启动，没有启动则不能进行自助升级，启动才能进行自助升级</p>
	 * <p>检查上传文件是否存在	,存在：继续；不存在：异常（删除/opt/update文件夹，结束自助升级）</p>
	 * <p>上传文件文件名是否是update.zip，是：继续；不是：异常（删除/opt/update文件夹，结束自助升级）</p>
	 * <p>上传文件</p>
	 * <p>上传文件大小</p>
	 * <p>解压升级文件</p>
	 * <p>检测上传文件如内容规范</p>
	 * <p>检查版本新旧</p>
	 * <p>解压脚本文件</p>
	 * <p>检测脚本文件内容规范</p>
	 * <p>跳转界面</p>
	 */
	@SuppressWarnings("resource")
	public ModelAndView onSubmit(HttpServletRequest request,HttpServletResponse response,Object command,BindException errors){
		log.debug("------------>获得文件上传路径");
		String path = ServerConfig.installdir;
		String username = (String) request.getSession().getAttribute("username");
		try{		
			String os = System.getProperty("os.name").toLowerCase();
			// os.name is lower-cased, so for example "Linux" passes, while any name without
			// "linux" aborts the upload.
			if(os.indexOf("linux") < 0){
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_16);
			}	
			path = path.substring(0, path.indexOf("opt"));
			path = path + "opt/update";
			File f = new File(path + "/");
			//判断是否已执行过自助升级
			if(f.exists()){
				removeDirectory(f);
			}	
			if(!f.exists()){
				f.mkdirs();
			}
			//判断管理服务进程是否启动
			String result = getResultByCommand(new String[]{    
                    "/bin/sh",    
                    "-c",    
                    "ps aux | grep jmx | grep -v 'grep' | wc -l"}); 
			// The first output line of the pipeline is a count of ps lines containing "jmx".
			// Exactly "0" means that no such process is running.
			if("0".equals(result)){
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_17);
			}
			log.debug("------------>获得上传文件");
			// The form-backing command object is expected to be a FileUploadBean.
			FileUploadBean bean = (FileUploadBean)command;
			//获得上传文件
			MultipartFile file = bean.getFile();
			//获得文件名（上传的文件的名称和原文件名称相同）
			if(file == null){
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_18);
			}
			String filename = file.getOriginalFilename();
			// The comparison is exact and case-sensitive, so "Update.zip" or a name with a path
			// prefix is rejected.
			if(!"update.zip".equals(filename)){
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_19);
			}
			log.debug("------------>开始上传文件");
			saveFileFormInputStream(file.getInputStream(), path + "/", filename);
			log.debug("------------>文件上传结束");
			//检查上传文件大小
			if(file.getSize() <= 0){
				removeDirectory(path);
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_18);
			}
			log.debug("---------->开始解压升级文件");
			// The archive is extracted into the same directory that holds it, so update.zip
			// remains beside its extracted entries.
			unzip(path +"/"+ "update.zip", path);
			log.debug("---------->解压升级文件成功");
			log.debug("---------->开始检测升级文件的合法性");
			// After extraction, the directory must hold exactly update.zip, wwwroot and shell.zip.
			checkZip(path);
			log.debug("---------->升级文件合法");
			log.debug("---------->检查升级版本");
			// The installed and staged version lines both come from release.properties at fixed
			// absolute paths. Only the first matching line of each is kept.
			String oldStr = getResultByCommand(new String[]{    
                    "/bin/sh",    
                    "-c",    
                    "cat /opt/mkey3g/wwwroot/WEB-INF/classes/release.properties |grep version | grep -v '#version'"});
			String newStr = getResultByCommand(new String[]{    
                    "/bin/sh",    
                    "-c",    
                    "cat /opt/update/wwwroot/WEB-INF/classes/release.properties |grep version | grep -v '#version'"});
			log.debug("-----"+oldStr);
			log.debug("-----"+newStr);
			// Only the last six characters are parsed. For example, a line ending in "000123"
			// gives 123. A shorter or missing line throws here, which leads to the catch block.
			oldStr = oldStr.substring(oldStr.length()-6,oldStr.length());
			newStr = newStr.substring(newStr.length()-6,newStr.length());
			
			int oldInt = Integer.parseInt(oldStr);
			int newInt = Integer.parseInt(newStr);
			// The staged version must be strictly greater. An equal version is rejected just like
			// an older one.
			if(newInt <= oldInt){
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_20);
			}
			log.debug("---------->升级版本是最新版本");
			log.debug("---------->解压脚本文件");
			// Extracting shell.zip adds the scripts beside the earlier entries, bringing the count
			// to 6, or 7 with the SQL file.
			unzip(path +"/"+ "shell.zip",path);
			log.debug("---------->脚本文件解压成功");
			log.debug("---------->开始检测升级脚本的合法性");
			checkUpdateShell(path);
			log.debug("---------->升级脚本合法");
			try {
				// Success is signalled by a script redirect written directly to the response, and
				// the method returns null so no view is rendered.
				PrintWriter out = response.getWriter();
				out.println("<script type='text/javascript'>");
				out.println("window.location.href='../upgrade/importsuccess.jsp';");
				out.println("</script>");
				out.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			} 
		}catch(Exception ex){
			ex.printStackTrace();
			// Any failure, including one during validation, removes the whole staging directory.
			removeDirectory(path);
			MipSysLogServiceImpl.WriteLog(1, 1, "系统管理员" + username+"自助升级失败！");
			// Double quotes in the message are backslash-escaped. For example, a"b becomes a\"b.
			request.setAttribute("error", ex.getMessage().replace("\"", "\\\""));
			try{
				return new ModelAndView("upgrade/upgrade_import");
			}catch (Exception e){
				return null;
			}
		}
		return null;
	}
	/**  
	 * 解压文件
	 * @param zipFileName 解压的文件名称
	 * @param outputDirectory 保存路径
	 */ 
	@SuppressWarnings("unchecked")
	public static void unzip(String zipFileName, String outputDirectory) throws Exception {
		try {
			ZipFile zipFile = new ZipFile(zipFileName);
			// This is Ant's ZipFile, whose getEntries returns the raw Enumeration that the
			// unchecked suppression covers.
			Enumeration<ZipEntry> e = zipFile.getEntries();
			ZipEntry zipEntry = null;
			while (e.hasMoreElements()) {
				zipEntry = e.nextElement();
				String name = zipEntry.getName();
				// Every entry is resolved through entryFile before anything is written, so an
				// entry that resolves outside outputDirectory aborts the extraction.
				File f = entryFile(outputDirectory, name);
				if(zipEntry.isDirectory()){
					// Directory entries end in "/". For example, "wwwroot/" is trimmed to
					// "wwwroot" before the directory is created.
					name = name.substring(0,name.length()-1);
					mkDirs(outputDirectory + File.separator + name);
					continue;
				}else{
					// Parent folders are created for file entries. For example,
					// "wwwroot/WEB-INF/web.xml" makes outputDirectory/wwwroot/WEB-INF.
					if(name.indexOf("/") != -1){
						name = name.substring(0,name.lastIndexOf("/"));
						mkDirs(outputDirectory + File.separator + name);	
					}
				}
				InputStream in = zipFile.getInputStream(zipEntry);
				FileOutputStream out = new FileOutputStream(f);
				byte[] by = new byte[1024];
				int c;
				while ((c = in.read(by)) != -1) {
					out.write(by, 0, c);
				}
				out.close();
				in.close();
			}
			zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Every extraction failure reaches the caller as the same localized message. The
			// original exception is only printed.
			throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_21);
		}
	}
	
	/**  
	 * 获得压缩条目在保存路径下对应的文件
	 * @param outputDirectory 保存路径
	 * @param name 压缩条目名称
	 * @return 保存路径下的文件
	 */ 
	private static File entryFile(String outputDirectory, String name) throws IOException{
		// Canonical paths resolve ".." and symbolic links. For example, entry "../x" under
		// /opt/update resolves to /opt/x and fails the test below.
		File base = new File(outputDirectory).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		String targetPath = target.getPath();
		// A separator is appended before the prefix test, so "/opt/update2/f" is not accepted as
		// lying under "/opt/update".
		if(!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)){
			throw new IOException("zip entry is outside the output directory: " + name);
		}
		return target;
	}
	
	/**  
	 * 创建文件夹
	 * @param dir 文件夹路径
	 */ 
	private static void mkDirs(String dir) throws Exception{
		// A null or empty path is ignored rather than treated as an error.
		if(dir== null || dir.equals("")){
			return;
		}
		File f1 = new File(dir);
		if(!f1.exists()){
			f1.mkdirs();
		}
	}
	
	/**  
	 * 检查升级文件解压后的内容
	 * @param directory 升级文件夹
	 */ 
	public static void checkZip(String directory) throws Exception{
		File f = new File(directory);
		if(!f.exists()){
			// A missing directory is created empty, which then fails the count check below.
			f.mkdirs();
		}
		File[] files = f.listFiles();
		// Exactly three entries are allowed, and each must be one of the names checked next.
		if(files.length != 3){
			throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_22);
		}
		for(int i=0;i<files.length;i++){
			String name = files[i].getName();			
			// Only wwwroot and shell.zip have their type checked. update.zip is accepted by name
			// alone.
			if((!name.equals("update.zip")) && (!name.equals("wwwroot")) && (!name.equals("shell.zip"))){
				throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_22);
			}
			if(name.equals("wwwroot")){
				if(!files[i].isDirectory()){
					throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_22);
				}
			}
			if(name.equals("shell.zip")){
				if(!files[i].isFile()){
					throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_22);
				}
			}
		}
	}
	/**  
	 * 检查脚本文件
	 * @param directory 升级文件夹
	 */ 
	public static void checkUpdateShell(String directory) throws Exception{
		File f = new File(directory);
		if(!f.exists()){
			f.mkdirs();
		}
		File[] files = f.listFiles();
		// The 6-entry case adds update.sh, check.sh and rollback.sh to the earlier three. The
		// 7-entry case also requires mkey3gdbupdate.sql.
		if(files.length != 6 && files.length != 7){
			throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_22);
		}
		if(files.length == 6){
			for(int i=0;i<files.length;i++){
				String name = files[i].getName();
				// Any unexpected name fails. With six entries, the SQL file counts as unexpected.
				if((!"update.zip".equals(name)) && (!"wwwroot".equals(name)) && (!"shell.zip".equals(name)) && (!"update.sh".equals(name)) && (!"check.sh".equals(name)) && (!"rollback.sh".equals(name))){
					throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
				}
				if("update.sh".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
				if("check.sh".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
				if("rollback.sh".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
			}
			return;
		}else if(files.length == 7){
			for(int i=0;i<files.length;i++){
				String name = files[i].getName();
				// With seven entries, the extra entry may be mkey3gdbupdate.sql. Each script and
				// the SQL file must be a regular file.
				if((!"update.zip".equals(name)) && (!"wwwroot".equals(name)) && (!"shell.zip".equals(name)) && (!"update.sh".equals(name)) && (!"check.sh".equals(name)) && (!"rollback.sh".equals(name)) && (!"mkey3gdbupdate.sql".equals(name))){
					throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
				}
				if("update.sh".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
				if("check.sh".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
				if("rollback.sh".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
				if("mkey3gdbupdate.sql".equals(name)){
					if(!files[i].isFile()){
						throw new Exception(MipWebMoreUi.mip_user_admin_upgrade_23);
					}
				}
			}
			return;
		}
	}
	
	/**  
	 * 删除文件夹
	 * @param file 文件或文件夹
	 */ 
	public static void removeDirectory(File file){
		// Deletion is depth-first, so each directory is emptied before its own delete. Failed
		// deletes are not reported.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			if(files != null && files.length != 0){
				for(int i=0;i<files.length;i++){
					removeDirectory(files[i]);
					files[i].delete();
				}
			}
		}
		file.delete();
	}
	
	/**  
	 * 删除文件夹
	 * @param directory 文件夹路径
	 */ 
	public static void removeDirectory(String directory){
		// This overload takes a path string and delegates to the File version.
		File file = new File(directory);
		removeDirectory(file);
	}
	
	/**  
	 * 执行linux系统command，返回输出的第一行
	 * @param commands 命令
	 * @return 输出的第一行
	 */ 
	public static String getResultByCommand(String[] commands)
			throws Exception {
		try {
			// The array form runs /bin/sh -c, so pipes in the command work.
			Process p = Runtime.getRuntime().exec(commands);
			BufferedReader br = new BufferedReader(new InputStreamReader(p
					.getInputStream()));

			String s = null;

			// Only the first stdout line is returned, or null when the command prints nothing.
			s = br.readLine();
			br.close();
			return s;
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		}
	}
}
