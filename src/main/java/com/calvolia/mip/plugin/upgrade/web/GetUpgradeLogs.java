/*
 * Writes an HTML table of upgrade log files found in the updatelogs directory under the install
 * prefix. Rows are listed in comparator order and capped at ten. Each row shows a one-based
 * number, the file's last-modified time, and a link to upgradeLogsShow.do that carries the
 * zero-based index. UpgradeLogsShow sorts with the same comparator to resolve that index back to a
 * file. When the directory is missing or empty, only a single message is written instead of the
 * table.
 */
package com.calvolia.mip.plugin.upgrade.web;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.upgrade.util.UpgradeLogsListUtils;
import com.calvolia.mip.ui.MipWebMoreUi;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class GetUpgradeLogs extends HttpServlet implements Controller{
	
	protected void doGet(HttpServletRequest req, HttpServletResponse rep) throws ServletException,
		IOException {
		String path = ServerConfig.installdir;
		// Same derivation as the other upgrade classes. For example, "/opt/mkey3g/" becomes
		// "/opt/updatelogs".
		path = path.substring(0, path.indexOf("opt"));
		path = path + "opt/updatelogs";
		File dir = new File(path);
		File[] files = dir.listFiles();
		PrintWriter pw = rep.getWriter();
		// dir.exists() is tested first, so a missing directory short-circuits before files.length
		// is read. For a missing directory, listFiles gives null.
		if(!dir.exists() || files.length == 0){
			pw.println(MipWebMoreUi.mip_user_admin_upgrade_24);
		}else{
			// This ordering defines which file each index means. UpgradeLogsShow repeats it, so
			// the two must stay in step.
			Arrays.sort(files, new UpgradeLogsListUtils.FileCompareByLastModified());
			// Last-modified times are shown in the server's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			pw.println("<table width='80%' align='center'>");
			pw.println("<tr  align='center'>");
			pw.println("<th width='30%' align='center'>");
			pw.println(MipWebMoreUi.mip_user_admin_upgrade_25);
			pw.println("</th>");
			pw.println("<th width='30%' align='center'>");
			pw.println(MipWebMoreUi.mip_user_admin_upgrade_26);
			pw.println("</th>");
			pw.println("<th width='40%' align='center'>");
			pw.println(MipWebMoreUi.mip_user_admin_upgrade_27);
			pw.println("</th>");
			pw.println("</tr><br/>");
			pw.println("<tr><td colspan='3'><hr></tr>");
			// At most ten rows are written. For example, 14 files produce rows for indices 0 to 9,
			// and the other four files are never linked.
			if(files.length <= 10){
				for(int i=0;i<files.length;i++){
					pw.println("<tr align='center'>");
					pw.println("<td width='30%'  align='center' >");
					// The displayed number is i+1, but the link carries i. UpgradeLogsShow indexes
					// its sorted array from zero.
					pw.println(i+1+"");
					pw.println("</td>");
					pw.println("<td width='30%' align='center'>");
					pw.println(sdf.format(new Date(files[i].lastModified())));
					pw.println("</td>");
					pw.println("<td width='40%' align='center'>");
					// The link is relative, one level above the page that embeds this table.
					pw.println("<a href='../upgradeLogsShow.do?id="+i+"'><U>"+MipWebMoreUi.mip_user_admin_upgrade_28+"</U></a>");
					pw.println("</td>");
					pw.println("</tr>");
				}
			}else{
				for(int i=0;i<10;i++){
					pw.println("<tr align='center'>");
					pw.println("<td width='30%'  align='center' >");
					pw.println(i+1+"");
					pw.println("</td>");
					pw.println("<td width='30%' align='center'>");
					pw.println(sdf.format(new Date(files[i].lastModified())));
					pw.println("</td>");
					pw.println("<td width='40%' align='center'>");
					pw.println("<a href='../upgradeLogsShow.do?id="+i+"'><U>"+MipWebMoreUi.mip_user_admin_upgrade_28+"</U></a>");
					pw.println("</td>");
					pw.println("</tr>");
				}
			}
			pw.println("</table>");
		}
		// The writer is flushed in both branches, so the message or the table reaches the client.
		pw.flush();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rep)
			throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(req, rep);
	}

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		doGet(request, response);
		// The response has already been written, so null tells Spring MVC that there is no view to
		// render.
		return null;
	}

}
