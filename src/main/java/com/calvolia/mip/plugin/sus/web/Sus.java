/*
 * Serves an upgrade file to a client. The index handler gathers optional request parameters and a
 * beginIndex header, then asks the injected service for a comma-separated match record. It streams
 * the named file from the "sus" folder under the install directory, starting at byte beginIndex.
 * The service must be set through its setter before index runs. No match gives a 404 response and
 * a failure gives a 500.
 */
package com.calvolia.mip.plugin.sus.web;

import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.sus.service.MipMTypeServiceImpl;
import com.calvolia.mip.plugin.sus.ui.MipSusUi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 升级文件下载ACTION
 * </p>
 */
public class Sus extends BaseActionController{
	private MipMTypeServiceImpl mipMTypeServiceImpl;
	
	@Override
	public void index(HttpServletRequest request, HttpServletResponse response) {
		String mscver = "";
		String appid = "";
		String appver = "";
		String phonemodel = "";
		String imei = "";
		String module = "";
		String screensize = "";
		// Defaults to 0, so the whole file is sent when the header is absent.
		int beginIndex=0;
		if(request.getHeader("beginIndex")!=null){
			beginIndex = Integer.parseInt(request.getHeader("beginIndex"));
		}
		// Each absent parameter stays an empty string, so the service never receives null for
		// these values.
		if(request.getParameter("mscver")!=null){
			mscver = request.getParameter("mscver");
		}
		if(request.getParameter("appid")!=null){
			appid = request.getParameter("appid");
		}
		if(request.getParameter("appver")!=null){
			appver = request.getParameter("appver");
		}
		if(request.getParameter("phonemodel")!=null){
			phonemodel = request.getParameter("phonemodel");
		}
		if(request.getParameter("imei")!=null){
			imei = request.getParameter("imei");
		}
		if(request.getParameter("module")!=null){
			module = request.getParameter("module");
		}
		if(request.getParameter("screensize")!=null){
			screensize = request.getParameter("screensize");
		}
		String pc = "";
		if (!StringUtils.isEmpty(phonemodel)) {
			String[] phonemodels = phonemodel.split("\\|");
			pc = phonemodels[0];
		}
			// 返回自定义的服务器信息
			response.setHeader("Vendor", "Digital Heaven");
			String filename = "";
			
			try {
				// An empty result means no match. Otherwise field 2 is the file name and field 3
				// is the update flag, so the record needs at least four fields; for example,
				// "a,b,app.zip,1" selects app.zip.
				filename = mipMTypeServiceImpl.judgmentPromotion(mscver, appid, appver, phonemodel,module,screensize);
				if (filename.equals("")) {
					// 没有找到文件
					try {
						response.sendError(404, MipSusUi.miplib_Sus_1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					String mscfilename = filename;
					String[] newsus = mscfilename.split(",") ;
					String filname = "";
					filname = newsus[2];
					String ynupdata = newsus[3];
					if (!StringUtils.isEmpty(filname)) {
						// 返回自定义的服务器信息
						response.setHeader("Vendor", "Digital Heaven");
					}
					String downurl = ServerConfig.installdir + "/sus" + "/";
					// The name is resolved relative to installdir plus "/sus/".
					File file = new File(downurl,filname);
					DataInputStream input = null;
					try {
						input = new DataInputStream(new FileInputStream(file));// 输入流
						ByteArrayOutputStream output = new ByteArrayOutputStream();// 输出流
						// The whole file is buffered in memory byte by byte, so its size is known
						// before any header is written.
						while (input.available() != 0) {
							output.write(input.readByte());
						}
						input.close();
						// Content-Length is the total size minus beginIndex. For example, a
						// 1000-byte file with beginIndex 100 gives 900, which matches the 900
						// bytes written from offset 100.
						response.setHeader("Content-Length", URLEncoder.encode(output.size() - beginIndex + "", "UTF-8"));
						response.getOutputStream().write(output.toByteArray(), beginIndex, output.size() - beginIndex);
						output.close();
						output.flush();
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
						response.sendError(500, MipSusUi.miplib_Sus_2);
						return;
					} catch (IOException e1) {
						e1.printStackTrace();
						response.sendError(500, MipSusUi.miplib_Sus_2);
						return;
					} finally {
						// Closes the stream on the error paths, where the close inside the try was
						// skipped.
						if (input != null) {
							input.close();
						}
					}
				}

			} catch (Exception e) {
				try {
					response.sendError(500, MipSusUi.miplib_Sus_3);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
		
	}

	public MipMTypeServiceImpl getMipMTypeServiceImpl() {
		return mipMTypeServiceImpl;
	}

	/**
	 * Injection point for the service that index relies on.
	 */
	public void setMipMTypeServiceImpl(MipMTypeServiceImpl mipMTypeServiceImpl) {
		this.mipMTypeServiceImpl = mipMTypeServiceImpl;
	}
	

}
