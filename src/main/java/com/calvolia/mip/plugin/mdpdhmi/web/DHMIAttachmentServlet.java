/*
 * Streams a stored upload back to the client as a download. doGet builds the path from the upload
 * root, a fixed dhmiupload folder, the uid parameter and the filename parameter. It resolves that
 * path through HadoopUtils when isHadoop is set, or through the local file system otherwise. The
 * content type comes from the path's ending, and the bytes are copied to the response in 1 KB
 * chunks. doPost reuses the same logic.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * DHMIAttachmentServlet 供DHMI下载附件使用
 * 
 * Servlet implementation class for Servlet: DHMIAttachmentServlet
 *  
 */
public class DHMIAttachmentServlet extends HttpServlet {
	private static final long serialVersionUID = -5458481355428890809L;

	protected static Logger log = Logger.getLogger(DHMIPushServlet.class);
	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public DHMIAttachmentServlet() {
		super();
	}   	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#destroy()
	 */
	public void destroy() {
		super.destroy();
	}  	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String fileName = request.getParameter("filename");
		// 防止通过参数访问上传目录以外的文件
		if ((fileName != null && fileName.contains("..")) || (request.getParameter("uid") != null && request.getParameter("uid").contains(".."))) {
			log.debug(LocaleUtils.mdp_Resources_152);
			return;
		}
		// For uid u1 and filename a.doc on a Unix host this gives <upload
		// path>/dhmiupload/u1/a.doc; a missing parameter is concatenated as the text null.
		String filepath = Constant.getMdpUploadPath() + File.separatorChar + "dhmiupload" + File.separatorChar + request.getParameter("uid") + File.separatorChar + fileName;
		
		File file = null;
		if (HadoopUtils.isHadoop) {
			file = HadoopUtils.getFile(filepath);
		} else {
			file = new File(filepath);
		}
		
		// A missing file ends the request with no body and no explicit status, only a debug log
		// entry.
		if (!file.exists()) {
			log.debug(LocaleUtils.mdp_Resources_152);
			return;
		}
				
		response.setCharacterEncoding("utf-8");
		// Matching uses the lowercased path ending without a dot, and the first matching branch
		// wins; anything unmatched is sent as octet-stream.
		if (filepath.toLowerCase().endsWith("doc")) {
			response.setContentType("application/msword;charset=utf-8");
		} else if (filepath.toLowerCase().endsWith("ppt")) {
			response.setContentType("application/vnd.ms-powerpoint;charset=utf-8");
		} else if (filepath.toLowerCase().endsWith("xls")) {
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
		} else if (filepath.toLowerCase().endsWith("jpg")) {
			response.setContentType("image/jpeg");
			
		} else if (filepath.toLowerCase().endsWith("gif")) {
			response.setContentType("image/gif");
			
		} else if (filepath.toLowerCase().endsWith("png")) {
			response.setContentType("image/png");
			
		} else if (filepath.toLowerCase().endsWith("bmp")) {
			response.setContentType("image/bmp;charset=utf-8");
			
		} else if (filepath.toLowerCase().endsWith("htm") || 
				filepath.toLowerCase().endsWith("html") || 
				filepath.toLowerCase().endsWith("shtml") || 
				filepath.toLowerCase().endsWith("xhtml")) {
			response.setContentType("text/html;charset=utf-8");
			
		} else if (filepath.toLowerCase().endsWith("txt")) {
			response.setContentType("text/plain;charset=utf-8");
			
		} else {
			response.setContentType("application/octet-stream;charset=utf-8");
		}
		// The attachment disposition asks the browser to save rather than display, even for the
		// image and text types set above; the file name passes through HttpHelper.encode first.
		response.setHeader("Content-Disposition","attachment;filename=" + HttpHelper.encode(file.getName()));
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len = -1;
			// read returns -1 only at end of stream, so every chunk is copied and only the len
			// bytes actually read are written.
			while((len=fis.read(bytes)) > -1){
				response.getOutputStream().write(bytes,0,len);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}  	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(request,response);
	}   	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#init()
	 */
	public void init() throws ServletException {

	}
}
