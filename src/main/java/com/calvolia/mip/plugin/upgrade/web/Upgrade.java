/*
 * Runs an upgrade that UpgradeImportUploadController has already staged, and is exposed for remote
 * calls under the name "Upgrade". checkUpgradeFile first makes the staged update.sh executable
 * through a shell command. It then connects over JMX to a local MBean and asks it to run the
 * script. Success returns "1". Any failure deletes the staging directory, writes a system log
 * entry naming the session user, and returns the exception message.
 */
package com.calvolia.mip.plugin.upgrade.web;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.upgrade.ICommentMBeanManager;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.management.MalformedObjectNameException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.directwebremoting.annotations.RemoteProxy;
import org.springframework.jmx.access.MBeanProxyFactoryBean;
import org.springframework.stereotype.Service;

/**
 * mip系统升级.
 */
@Service
@RemoteProxy(name="Upgrade")
public class Upgrade extends BaseActionController{
	
	/**
	 * 系统自助升级(日志记录).
	 * <p>给升级脚本赋权限</p>
	 * <p>执行自助升级脚本文件</p>
	 * <p>异常时删除/opt/update文件夹并记录日志</p>
	 * @return 异常返回 e.getMessage() || 升级自助升级成功，返回"1"
	 */
	public String checkUpgradeFile(HttpServletRequest request,HttpServletResponse response) {
		String path = ServerConfig.installdir;
		// The staging path is derived from installdir. For example, "/opt/mkey3g/" yields
		// "/opt/update", the directory that the upload controller filled.
		path = path.substring(0, path.indexOf("opt"));
		path = path + "opt/update";
		// The username is used only in the failure log entry.
		String username = (String) request.getSession().getAttribute("username");
		try{
			log.debug("---------->开始执行升级脚本");
			//给升级脚本赋权限
			log.debug("---------->给升级脚本赋权限");
			// The chmod target is a fixed absolute path and is not derived from the path computed
			// above. Its stdout is printed to the console.
			String message = getMessageByCommand("chmod 755 /opt/update/update.sh");
			System.out.println(message);
			log.debug("---------->升级脚本赋权限结束");
			log.debug("---------->执行升级脚本");
			// sendCmdToSystem wraps every failure in a RuntimeException, so the catch below
			// handles JMX errors too.
			sendCmdToSystem();
			return "1";
		}catch (Exception e){
			try{
				// Deleting the staging directory means a new upload must be made before another
				// attempt.
				FileUtils.deleteDirectory(new File(path));
			}catch(IOException e1){
				e1.printStackTrace();
			}
			MipSysLogServiceImpl.WriteLog(1, 1, "系统管理员" + username+"自助升级失败！"+e.getMessage());
			return e.getMessage();
		}
	}
	
	/**  
	 * 执行命令并返回其全部输出.
	 * @param command 命令
	 * @return 命令输出
	 */ 
	public static String getMessageByCommand(String command) throws Exception {
		try {
			// The single-string exec splits the command on whitespace, so no shell features apply.
			// Only stdout is read, and the code does not wait for the process to exit.
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuffer str = new StringBuffer();
			String s = null;
			while ((s = br.readLine()) != null) {
				// Lines are joined without separators. For example, output "a\nb" returns "ab".
				str.append(s);
			}
			return str.toString();
		} catch (IOException e) {
			// The IOException is rethrown as a plain Exception that keeps only its message.
			throw new Exception(e.getMessage());
		}
	}
	
	/** 
	 * 通过JMX（java管理扩展）连接本地管理服务进程，执行升级脚本
	 */ 
	public static void sendCmdToSystem(){
		ICommentMBeanManager ic = null;
		MBeanProxyFactoryBean mfb = new MBeanProxyFactoryBean();
		try{
			// This targets the MBean registered as "mbean:name=testBean" through a JMXMP connector
			// on the local port 9875.
			mfb.setObjectName("mbean:name=testBean");
			mfb.setProxyInterface(ICommentMBeanManager.class);
			mfb.setServiceUrl("service:jmx:jmxmp://127.0.0.1:9875"); // 这里是本地服务器地址
			// With connect-on-startup set, afterPropertiesSet opens the connection immediately, so
			// an unreachable service fails there rather than at the call.
			mfb.setConnectOnStartup(true);

			mfb.afterPropertiesSet();
			ic = (ICommentMBeanManager) mfb.getObject();

			// A single remote call asks the management process to run the upgrade.
			ic.sendCmdToSystem();
		}catch(MalformedObjectNameException e){
			
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}catch(Exception e){

			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);

		}catch (Throwable e){

			e.printStackTrace();
			// Every kind of failure, including Errors, reaches the caller as a RuntimeException
			// that keeps the cause.
			throw new RuntimeException(e.getMessage(), e);

		}finally{

			try{
				// destroy runs on every path so the JMX connection is released. Its own failures
				// are only printed.
				mfb.destroy();
			}catch (Exception e){

				e.printStackTrace();

			}

		}

	}
}
