/*
 * Streams one upgrade log file back as a download. The request parameter "id" is used as an index
 * into the updatelogs directory. The directory listing is sorted with the same comparator that
 * GetUpgradeLogs uses, so an index taken from one of its row links points to the same file here.
 * doPost and handleRequest both call doGet, so every entry point behaves the same way.
 */
package com.calvolia.mip.plugin.upgrade.util;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.ui.MipWebMoreUi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class UpgradeLogsShow extends HttpServlet implements Controller {
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String id = req.getParameter("id");
		String path = ServerConfig.installdir;
		// The path is cut at the first "opt" and rebuilt. For example, an installdir of
		// "/opt/mkey3g/" becomes "/" and then "/opt/updatelogs".
		path = path.substring(0, path.indexOf("opt"));
		path = path + "opt/updatelogs";
		File dir = new File(path);
		File[] files = dir.listFiles();
		// The sort must match GetUpgradeLogs, or the zero-based id would select a different file
		// from the one shown in that row.
		Arrays.sort(files, new UpgradeLogsListUtils.FileCompareByLastModified());
		File file = files[Integer.parseInt(id)];
		if(file.exists()){
			InputStream  instream = null;
			byte[] b = new byte[1024*1024];
			int len = 0;  
	        try {
				instream = new FileInputStream(file);
				// reset discards any buffered body and headers before the download headers are
				// set.
				resp.reset();
		        resp.setCharacterEncoding("utf-8");
		        resp.setContentType("application/x-msdownload");
		        // The attachment is always named upgraderesult.log, whatever the stored file is
		        // called.
		        resp.addHeader("Content-disposition", "attachment;filename=\"" + URLEncoder.encode("upgraderesult.log", "utf-8") + "\"");
				// The file is copied in chunks of up to 1 MB, and each chunk is flushed to the
				// client straight away.
				while((len=(instream.read(b)))>0){
					resp.getOutputStream().write(b,0,len);
					resp.getOutputStream().flush();
					resp.flushBuffer();
				}
			    instream.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A file that vanished between listing and opening surfaces as an
				// IllegalArgumentException with the localized message.
				throw new IllegalArgumentException(MipWebMoreUi.mip_user_admin_upgrade_29);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rep)
			throws ServletException, IOException {
		doGet(req, rep);
	}

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		doGet(request,response);
		return null;
	}

}
