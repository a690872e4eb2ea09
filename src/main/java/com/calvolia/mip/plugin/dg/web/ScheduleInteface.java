/*
 * Copies sync content between servers over HTTP, on both the receiving and the sending side. The
 * syncFile handler takes a source path, appid and type from a request, checks that the path lies
 * under the install directory on the FTP disk, and copies it into the local mdp or wap folder. It
 * answers "1" or "0". syncFileToLocalByFtp posts a path to another server's /dg/schedule.do and
 * treats a "1" body as success. syncFileToLocalByHttp instead uploads the file itself as multipart
 * to the remote mdp or wap upload endpoint.
 */
package com.calvolia.mip.plugin.dg.web;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.bs.MyFilePart;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.PEObjectHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.lang.StringUtils;

public class ScheduleInteface extends BaseActionController {
    /**
     * Appended by prepareUrl, so a bare host becomes a URL that reaches this controller on the
     * remote server.
     */
    public static final String ACTIONCOMMAND = "/dg/schedule.do";
    public static final String ENCODING = "utf-8";
    /**
     * Used as both connection and socket-read timeout, which commons-httpclient takes in
     * milliseconds, so a slow peer fails after one second.
     */
    public static final int TIMEOUT = 1000;

    public void getSohuWap(HttpServletRequest request,HttpServletResponse response){
        
    } 
    
    
    public void syncFile(HttpServletRequest request,HttpServletResponse response){
        try {
            String ftpPath = request.getParameter("path");
            String appid = request.getParameter("appid");
            String type = request.getParameter("type");
            if( StringUtils.isNotEmpty(ftpPath) ){
            	String localPath = StringUtils.EMPTY; 
        		File fileFtp = new File(ftpPath);
        		// The install directory's drive letter is swapped for the configured FTP disk,
        		// e.g. "C:\mip" with disk D becomes "D:\mip". If the source path is not within
        		// that tree, "0" is written and nothing is copied.
        		if(!PEObjectHelper.isWithin(ServerConfig.installdir.replaceFirst("[a-zA-Z]:", GlobalConfiguration.getConfiguration().getFtpDisk() + ":"), fileFtp)){
        			response.getOutputStream().write("0".getBytes());
        			response.getOutputStream().flush();
        			response.getOutputStream().close();
        			return;
        		}
            	// type is compared case-insensitively. Any value other than mdp or wap leaves
            	// localPath empty.
            	if(type.equalsIgnoreCase("mdp")){
            		if(DhServerNameUtils.isCloud){
            			File ecDir = new File(new StringBuilder(String.valueOf(ServerConfig.installdir)).append(File.separatorChar).append("ec").toString());
            			// In cloud mode each appid has its own folder under install/ec, so the
            			// appid must resolve to a direct child of that folder before it is used in
            			// the target path.
            			if(!isDirectChild(ecDir, String.valueOf(appid))){
            				response.getOutputStream().write("0".getBytes());
            				response.getOutputStream().flush();
            				response.getOutputStream().close();
            				return;
            			}
            			// Target becomes install/ec/<appid>/mdp. Outside cloud mode all mdp
            			// content shares install/mdp.
            			localPath = new StringBuilder(String.valueOf(ServerConfig.installdir)).append(File.separatorChar).append("ec").append(File.separatorChar).append(appid).append(File.separatorChar).append("mdp").toString();
            		}else{
            			localPath = new StringBuilder(String.valueOf(ServerConfig.installdir)).append(File.separatorChar).append("mdp").toString();
            		}
            	}else if(type.equalsIgnoreCase("wap")){
            		localPath = new StringBuilder(String.valueOf(ServerConfig.installdir)).append(File.separatorChar).append("wap").toString();
            	}
            	
            	File fileLocal = new File(localPath);
            	if( fileFtp != null && fileFtp.exists() ){
            		// A regular file sitting at the target path is removed first, so the copy
            		// lands in a directory of that name.
            		if( fileLocal != null && fileLocal.exists() && fileLocal.isFile() ){
	                   fileLocal.delete();
	                }
            		fileLocal = new File(localPath);
            		FileUtils.copyDirectory(fileFtp, fileLocal);
            		System.out.println(new StringBuilder("同步Mdp配置文件:").append(fileFtp.getAbsolutePath()).toString());
            	}
            }
            
            // "1" is also written when path is empty or the source does not exist. Callers
            // therefore see success in those cases even though no copy ran.
            response.getOutputStream().write("1".getBytes());
            response.getOutputStream().flush();
            response.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 请求对方服务器从指定路径同步文件
     * @param type       同步类型(mdp或wap)
     * @param serverIP   对方服务器地址
     * @param configPath 路径
     * @param appid      应用id
     * @return 同步成功的话，返回true, 不成功的话，返回false
     */
    public static boolean syncFileToLocalByFtp(String type, String serverIP, String configPath, String appid){
        // The true flag makes the manager close the connection after each request, so no pooled
        // connection outlives this call.
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
        client.getParams().setContentCharset(ENCODING);
        String strUrl = prepareUrl(serverIP);
        System.out.println(new StringBuilder("URL: ").append(strUrl).toString());
        System.out.println(new StringBuilder("configPath: ").append(configPath).toString());
        System.out.println(new StringBuilder("appid: ").append(appid).toString());

        PostMethod httpMethod = new PostMethod(strUrl);
        httpMethod.getParams().setHttpElementCharset(ENCODING);
        httpMethod.getParams().setContentCharset(ENCODING);
        
        // The action field names the syncFile handler above, together with the path, appid and
        // type parameters it reads.
        NameValuePair[] nvp = { new NameValuePair("action", "syncFile"), new NameValuePair("path", configPath), new NameValuePair("appid", appid),new NameValuePair("type", type) };
        httpMethod.setRequestBody(nvp);
        
        client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);  
        client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);  
        try {  
            int state = client.executeMethod(httpMethod);
            System.out.println(new StringBuilder("对方返回的state:").append(state).toString());
            String returnResult = httpMethod.getResponseBodyAsString();
            //表示核心主控已经同步成功
            if(StringUtils.isNotEmpty(returnResult)){
                // Only a body of exactly "1" counts as success. "0", any other text, an exception
                // or an unreachable peer all fall through to false.
                if(returnResult.equals("1")){
                    return true;
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace(); 
        }  
        return false;
    }
    
    public static void main(String[] args) {
    	syncFileToLocalByHttp("wap", "192.168.0.158:8080", "C:\\Users\\user01\\Desktop\\DB\\apps\\dhRFJ0.zip", "dhRFJ0");
	}
    
    /**
     * 通过HTTP上传文件同步到对方服务器
     * @param type       同步类型(mdp或wap)
     * @param serverIP   对方服务器地址
     * @param configPath 路径
     * @param appid      应用id
     * @return 请求发送成功的话，返回true, 否则返回false
     */
    public static boolean syncFileToLocalByHttp(String type, String serverIP, String configPath, String appid){
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
        client.getParams().setContentCharset(ENCODING);
       
        
        if(StringUtils.isNotEmpty(serverIP)){
            // startsWith("http") also matches "https", so an explicit scheme is kept.
            if(!serverIP.startsWith("http")){
            	serverIP = new StringBuilder("http://").append(serverIP).toString();
            }
            // The upload endpoint depends on type and is appended only if it is not already there.
            // Any other type keeps the URL without a suffix.
            if(type.equalsIgnoreCase("mdp")){
            	if(!serverIP.endsWith("/mdp.do"))
                	serverIP = new StringBuilder(serverIP).append("/mdp.do").toString();
            }else if(type.equalsIgnoreCase("wap")){
            	if(!serverIP.endsWith("/wap/appManager.do"))
            		serverIP = new StringBuilder(serverIP).append("/wap/appManager.do").toString();
            }
        }
        System.out.println(new StringBuilder("URL: ").append(serverIP).toString());
        System.out.println(new StringBuilder("configPath: ").append(configPath).toString());
        System.out.println(new StringBuilder("appid: ").append(appid).toString());

        PostMethod httpMethod = new PostMethod(serverIP);
        httpMethod.getParams().setHttpElementCharset(ENCODING);
        httpMethod.getParams().setContentCharset(ENCODING);
        
        String action;
        String fieldName;
        // Any type other than mdp, including unknown values, uses the wap action and file field
        // name.
        if(type.equalsIgnoreCase("mdp")){
        	action = "Upload";
        	fieldName = "mdpconfig";
        }else{
        	action="appUpload";
        	fieldName ="wapAppFile";
        }
        
        //设置表单参数
        File fileConfig = new File(configPath);
        try {
            // The type field is fixed to "sync", and the file part carries only the file's base
            // name, not the local directory.
            Part[] parts = {new StringPart("action", action, ENCODING),
                            new StringPart("appid", appid, ENCODING),
                            new StringPart("type", "sync", ENCODING),
                            new MyFilePart(fieldName, fileConfig.getName(), fileConfig, ENCODING)
                            }; 
            MultipartRequestEntity entity = new MultipartRequestEntity(parts, httpMethod.getParams());
            // The header is taken from the entity so that it carries the multipart boundary that
            // separates the parts in the body.
            httpMethod.setRequestHeader("Content-Type", entity.getContentType());
            httpMethod.setRequestEntity(entity);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        
        client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);  
        client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);  
        try {  
            int state = client.executeMethod(httpMethod);
            System.out.println(new StringBuilder("对方返回的state:").append(state).toString());
            String returnResult = httpMethod.getResponseBodyAsString();
            System.out.println(new StringBuilder("对方返回的内容::::").append(returnResult).toString());
            
            // true is returned as soon as the request completes, whatever the status code or body.
            // The reply is only printed.
            return true;
        }catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace(); 
        }  
        return false;
    }
    
    /**
     * Both sides are canonicalized, which resolves ".." and separators in name. Example: base
     * install/ec with "a1" gives parent install/ec, so true; "a/b" or "../x" give a different
     * parent, so false.
     */
    private static boolean isDirectChild(File base, String name) throws IOException {
        File child = new File(base, name).getCanonicalFile();
        return base.getCanonicalFile().equals(child.getParentFile());
    }
    
    public static String prepareUrl(String url) {
        String strURL = url;
        if(StringUtils.isNotEmpty(strURL)){
            if(!strURL.startsWith("http")){
                        strURL = new StringBuilder("http://").append(strURL).toString();
            }
            if(!strURL.endsWith(ACTIONCOMMAND)){
                strURL = new StringBuilder(strURL).append(ACTIONCOMMAND).toString();
            }
        }
        return strURL;
    }
   
}
