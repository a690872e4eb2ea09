/*
 * Stores a pasted certificate response as mdp.rsp in the sign folder under the install directory,
 * then calls CharUtil.start() and sends its result back as UTF-8 text. Any earlier mdp.rsp is
 * deleted first, so the file only ever holds the latest submission.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.CharUtil;

@SuppressWarnings("serial")
public class Sign extends BaseActionController {

	
	public void DownloadCSR(HttpServletRequest request, HttpServletResponse response){
	}
 
	
	public void ActiveMDP(HttpServletRequest request, HttpServletResponse response){
		File rspFile = new File(ServerConfig.installdir+File.separatorChar+ServerConfig.SIGN_FOLDER+File.separatorChar+"mdp.rsp");
		if(rspFile.exists()){
			rspFile.delete();
		} 
		String req = "";
		if(request.getParameter("content")!=null){
			req = request.getParameter("content").trim();
		}
		// Form decoding turns '+' from the Base64 body into spaces, so every space becomes '+'
		// again ("ab cd" gives "ab+cd"). The next two lines restore the real spaces in the PEM
		// header and footer.
		req = req.replace(" ", "+");
		req = req.replace("-----BEGIN+CERTIFICATE+RESPONSE-----", "-----BEGIN CERTIFICATE RESPONSE-----");
		req = req.replace("-----END+CERTIFICATE+RESPONSE-----", "-----END CERTIFICATE RESPONSE-----");
		// This failure text is sent unless the write succeeds and start() returns.
		String returnValue = "操作失败";
		OutputStream priOs;
		try {
			priOs = FileUtils.openOutputStream(rspFile);
			priOs.write(req.getBytes());
			priOs.flush();
			priOs.close();
			try {
	            // Waits three seconds after the file is closed before start() runs; an interrupt
	            // is printed and the wait ends early.
	            Thread.sleep(3000);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
			returnValue = CharUtil.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=utf-8");
		try {
			PrintWriter out = response.getWriter();
			out.println(returnValue);
		} catch (IOException e) { 
			
		}
	}

	 
}
