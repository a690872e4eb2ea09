/*
 * Builds downloadable log reports and sends them as attachments. exportMdpLogsStatisticsToXls
 * takes filter values and counts from the request, plus an enterprise id from the session. It
 * writes them as an HTML page, an XML document or an Excel sheet into a temporary file under the
 * MDP upload path. exportXls pulls a page of log records through MdpLogsAction.getLogsA and writes
 * one Excel row per record into a file under the install directory's tmp folder. Both methods
 * style cells with getCellFormat, then read their file back from disk and stream it to the client,
 * or send a script alert page when the file is absent.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.dao.CriteriaPage;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.ui.MipWebUi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MdpWebAction extends BaseActionController {

	public static void main(String[] args){
		
		MdpWebAction mwa = new MdpWebAction();
		mwa.exportMdpLogsStatisticsToXls(null,null);
	}
	/**
	 * Returns the parsed value, or defaultValue when parsing throws for any reason, such as null,
	 * an empty string, non-digits or a number beyond int range; for example parseInt("12",0) gives
	 * 12 and parseInt("abc",0) gives 0.
	 */
	public static int parseInt(String value,int defaultValue){
		
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
		}
		
		return defaultValue;
	}
	/**
	 * Writes a one-sheet report of the search conditions and the success and failure counts the
	 * caller already computed, then streams it. The counts come in as request parameters and are
	 * not recalculated here. The format is chosen by the outputType parameter.
	 */
	public void exportMdpLogsStatisticsToXls(HttpServletRequest request ,HttpServletResponse response){
		
		HttpSession session = request.getSession();
		String enterpriseCode = "";
		// The enterprise comes from the session rather than the request, so the report shows the
		// enterprise the user has selected; without it, enterpriseCode stays an empty string.
		String enterpriseid = (String)session.getAttribute("enterpriseid");
		if(StringUtils.isNotEmpty(enterpriseid)){
			MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
			MipBranch branch = mipBranchServiceImpl.getMipBranchManager().getByPk(enterpriseid);
			// If no branch matches the id, the empty code is kept and the report shows a blank
			// enterprise.
			if(branch != null)enterpriseCode = branch.getEnterprisecode();
		}
		String outputType = request.getParameter("outputType");
		
		// Any value other than xml or html, compared without case, falls back to xls, including a
		// missing value; for example "XML" becomes "xml" and "pdf" becomes "xls". The lower-case
		// result also becomes the file extension.
		if(StringUtils.isEmpty(outputType))outputType="xls";
		if(outputType.equalsIgnoreCase("xml")){
			outputType = "xml";
		}else if(outputType.equalsIgnoreCase("html")){
			outputType = "html";
		}else{
			outputType = "xls";
		}
		
		String appid = request.getParameter("appid");
		String appName = "";
		MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
		if(StringUtils.isNotEmpty(appid)){
			MipClientApp mca = null;
			// A lookup failure is only printed, so appName stays empty and the export still goes
			// ahead.
			try {
				mca = mipClientAppServiceImpl.getMipClientAppByAppid(appid);
			} catch (DaoException e) {
				e.printStackTrace();
			}
			
			if(mca!=null){
				appName = mca.getAppname();
			}
		}
		mipClientAppServiceImpl = null;
		
		String opreatUser = request.getParameter("opreatUser");
		String requestUrl = request.getParameter("requestUrl");
		String responseStatus = request.getParameter("responseStatus");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		
		String allCount = request.getParameter("allCount");
		String sucCount = request.getParameter("sucCount");
		String sucScale = request.getParameter("sucScale");
		
		// Missing or non-numeric counts become 0 through parseInt, which in turn leaves fail at 0
		// and skips the scale calculation.
		int all=parseInt(allCount,0);
		int suc=parseInt(sucCount,0);
		int fail=0;
		
		// The scale is computed only when the caller sent none and both counts are positive; for
		// example all=10, suc=7 with no sucScale calls getPageSuccessdScale(10, 7). When suc is 0
		// the parameter value, possibly null, is used as it is.
		if(StringUtils.isEmpty(sucScale)
				&&(all>0
						&&suc>0
						)){
			sucScale = MdpLogsUtil.getPageSuccessdScale(all, suc);
		}
		
		// fail is only derived when all is positive, suc is not negative and all is at least suc.
		// For example, all=10 and suc=7 give fail=3, and all=5 and suc=0 give fail=5.
		if(all>0
						&&suc>=0
						&&all>=suc){
			fail=all-suc;
		}
		
		// The directory is created before any branch writes to it. The millisecond timestamp in
		// the name keeps each request's file separate, for example LOG_STATISTICS_<millis>.html.
		String path = Constant.getMdpUploadPath() + File.separatorChar;
		FileUtil.mkdirs(path);
		String fileName = "LOG_STATISTICS_"+System.currentTimeMillis()+"."+outputType;
		System.out.println("临时文件:"+path+fileName);
		
		if(outputType.equalsIgnoreCase("html")){
			// The page holds two tables, the conditions and then the results. Every value taken
			// from the request or a lookup is passed through escapeHtml before being placed in a
			// cell; the counts are ints and are written directly.
			String html = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>\r\n" +
					"<html xmlns='http://www.w3.org/1999/xhtml' >\r\n" +
					"<head><title>日志统计</title></head>\r\n" +
					"<body>\r\n" +
					"<div width='100%'>\r\n" +
					" <table border='1'>\r\n" +
					"<thead><th colspan='2'>统计条件</th></thead>\r\n" +
					"<tbody>\r\n";
			html += "<tr>\r\n<td>所选企业简称</td>\r\n<td>"+StringEscapeUtils.escapeHtml(enterpriseCode)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>所选业务系统</td>\r\n<td>"+StringEscapeUtils.escapeHtml(appName)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>操作用户</td>\r\n<td>"+StringEscapeUtils.escapeHtml(opreatUser)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>操作地址</td>\r\n<td>"+StringEscapeUtils.escapeHtml(requestUrl)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>响应状态</td>\r\n<td>"+StringEscapeUtils.escapeHtml(responseStatus)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>起始时间</td>\r\n<td>"+StringEscapeUtils.escapeHtml(startTime)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>结束时间</td>\r\n<td>"+StringEscapeUtils.escapeHtml(endTime)+"</td>\r\n</tr>\r\n";
			html +="</tbody></table>\r\n";
			html +="<table border='1'>\r\n" +
					"<thead><th colspan='2'>统计结果</th></thead>\r\n" +
					"<tbody>\r\n";
			
			html += "<tr>\r\n<td>总结果数</td>\r\n<td>"+String.valueOf(all)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>成功数</td>\r\n<td>"+String.valueOf(suc)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>失败数</td>\r\n<td>"+String.valueOf(fail)+"</td>\r\n</tr>\r\n";
			html += "<tr>\r\n<td>成功率</td>\r\n<td>"+StringEscapeUtils.escapeHtml(sucScale)+"</td>\r\n</tr>\r\n";
			html += "</tbody>\r\n" +
					"</table>\r\n" +
					"</div>\r\n" +
					"</body>\r\n" +
					"</html>";//html的内容
			
			ByteArrayInputStream bis = null;
			FileOutputStream fos = null;
			try {
				// The page text is encoded as UTF-8 bytes and copied into the temporary file,
				// which the download step below reads back.
				bis = new ByteArrayInputStream(html.getBytes("utf-8"));
				fos = new FileOutputStream(path+fileName);
				IOUtils.copy(bis, fos);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(outputType.equalsIgnoreCase("xml")){

			// The XML has a Statistics root with Conditions and Result children. Each leaf element
			// carries its display label in a title attribute and the value as element text, so the
			// element names stay stable while the labels stay readable.
			Document docOut = DocumentHelper.createDocument(DocumentHelper.createElement("Statistics"));//设置根节点
			Element elemRoot = docOut.getRootElement();
			elemRoot.addAttribute("title", "日志统计");
			
			Element elemConditions = elemRoot.addElement("Conditions");
			elemConditions.addAttribute("title", "统计条件");
			
			elemConditions.addElement("enterpriseName").addAttribute("title", "所选企业简称").setText(enterpriseCode);
			elemConditions.addElement("appName").addAttribute("title", "所选业务系统").setText(appName);
			elemConditions.addElement("opreatUser").addAttribute("title", "操作用户").setText(opreatUser);
			elemConditions.addElement("requestUrl").addAttribute("title", "操作地址").setText(requestUrl);
			elemConditions.addElement("responseStatus").addAttribute("title", "响应状态").setText(responseStatus);
			elemConditions.addElement("startTime").addAttribute("title", "起始时间").setText(startTime);
			elemConditions.addElement("endTime").addAttribute("title", "结束时间").setText(endTime);
			
			Element elemResult = elemRoot.addElement("Result");
			elemResult.addAttribute("title", "统计结果");
			elemResult.addElement("all").addAttribute("title", "总结果数").setText(String.valueOf(all));
			elemResult.addElement("suc").addAttribute("title", "成功数").setText(String.valueOf(suc));
			elemResult.addElement("fail").addAttribute("title", "失败数").setText(String.valueOf(fail));
			elemResult.addElement("scale").addAttribute("title", "成功率").setText(sucScale);
			
			ByteArrayInputStream bis = null;
			FileOutputStream fos = null;
			try {
				// asXML serializes the whole tree to a string, which is then written as UTF-8
				// bytes, the same way as the HTML branch.
				bis = new ByteArrayInputStream(docOut.asXML().getBytes("utf-8"));
				fos = new FileOutputStream(path+fileName);
				IOUtils.copy(bis, fos);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}else{

			WritableWorkbook wwb;
			try {
				// Layout on the sheet: column 0 holds the section titles, column 1 the labels and
				// column 2 the values. Condition rows run from 2 to 8 under a title on row 1, and
				// result rows run from 11 to 14 under a title on row 10. jxl Label takes the
				// column first, then the row.
				wwb = Workbook.createWorkbook(new File(path+fileName));		
				WritableSheet ws = wwb.createSheet("日志统计", 0);	
				
				//设置列宽
				ws.setColumnView(0, 10);
				// Widths are given in characters; the value column (2) is widest because it holds
				// URLs and time strings.
				ws.setColumnView(1, 20);
				ws.setColumnView(2, 50);
				ws.setColumnView(3, 20);
				ws.setColumnView(4, 50);
				
				Label labelTotal =  null;
				Label labelA =  null;
				Label labelB =  null;
				Label labelC =  null;
				Label labelD =  null;
				Label labelE =  null;
				Label labelF =  null;
				Label labelG =  null;
				
				//条件
				labelTotal =  new Label(0,1,"统计条件",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				// Section titles and labels use the ice-blue background; value cells pass null to
				// getCellFormat and keep the default background.
				ws.addCell(labelTotal);
				
				labelA =  new Label(1,2,"所选企业名称",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelB =  new Label(1,3,"所选业务系统",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelC =  new Label(1,4,"操作用户",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelD =  new Label(1,5,"操作地址",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelE =  new Label(1,6,"响应状态",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelF =  new Label(1,7,"起始时间",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelG =  new Label(1,8,"结束时间",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				
				ws.addCell(labelA);ws.addCell(labelB);ws.addCell(labelC);ws.addCell(labelD);ws.addCell(labelE);ws.addCell(labelF);ws.addCell(labelG);
				
				// Each value goes on the same row as its label in column 1, so the two stay paired
				// when rows are added or moved.
				labelA =  new Label(2,2,enterpriseCode,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelB =  new Label(2,3,appName,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelC =  new Label(2,4,opreatUser,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelD =  new Label(2,5,requestUrl,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelE =  new Label(2,6,responseStatus,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelF =  new Label(2,7,startTime,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelG =  new Label(2,8,endTime,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				
				ws.addCell(labelA);ws.addCell(labelB);ws.addCell(labelC);ws.addCell(labelD);ws.addCell(labelE);ws.addCell(labelF);ws.addCell(labelG);
				
				//结果
				labelTotal =  new Label(0,10,"统计结果",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				ws.addCell(labelTotal);
				
				labelA =  new Label(1,11,"总结果数",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelB =  new Label(1,12,"成功数",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelC =  new Label(1,13,"失败数",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				labelD =  new Label(1,14,"成功率",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
				
				ws.addCell(labelA);ws.addCell(labelB);ws.addCell(labelC);ws.addCell(labelD);
				
				// Counts are written as text labels, not numeric cells, so the spreadsheet treats
				// them as strings.
				labelA =  new Label(2,11,String.valueOf(all),getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelB =  new Label(2,12,String.valueOf(suc),getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelC =  new Label(2,13,String.valueOf(fail),getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				labelD =  new Label(2,14,sucScale,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
				
				ws.addCell(labelA);ws.addCell(labelB);ws.addCell(labelC);ws.addCell(labelD);
				
				// jxl puts nothing on disk until write is called, and close must follow it to
				// finish the file; the download step needs both.
				wwb.write();	
				wwb.close();
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
		}
		// The same download step runs for all three formats. It uses only the file on disk, so a
		// branch that failed before creating the file ends in the missing-file alert below.
		File f = new File(path+fileName);
		if(f!=null&&f.exists()&&f.isFile()){
			InputStream inStream = null;
			// The file is copied in chunks of up to 1 MB; read returns -1 at end of file, which
			// ends the loop.
			byte[] buffer=new byte[1024*1024];
			int len = 0;
			
			try {
				inStream = new FileInputStream(f);
				// reset clears any headers or buffered output set earlier, so the download headers
				// and file bytes are the only things sent.
				response.reset();
				response.setCharacterEncoding("utf-8");
				response.setContentType("application/x-download");
				// The file name is URL-encoded for the header; names built here are plain ASCII,
				// so they pass through unchanged.
				response.addHeader("Content-Disposition", "attachment;filename=\""+URLEncoder.encode(fileName,"utf-8")+"\"");
				while((len=inStream.read(buffer))>0){
					System.out.println(buffer);
					response.getOutputStream().write(buffer,0,len);
					// Flushing after each chunk sends the data to the client as it is read,
					// instead of holding the whole file in the response buffer.
					response.flushBuffer();
				}
				inStream.close();
				return;
				
			} catch (Exception e) {
				// A file that vanished between the existence check and opening gets its own alert
				// text; any other failure prints the stack trace and falls through to a generic
				// alert.
				if(e instanceof java.io.FileNotFoundException){
					
					response.setCharacterEncoding("UTF-8");
					response.setContentType("text/html; charset=utf-8");	  		
					try {
						PrintWriter out = response.getWriter();
						out.println("<script>");
						out.println("alert('" + MipWebUi.mipweb_PersonalUser_21 + "');window.close();");
						out.println("</script>");
						return;						
					} catch (IOException ex) {
						return;
					}					
				}
				e.printStackTrace();
		  		response.setCharacterEncoding("UTF-8");
		  		response.setContentType("text/html; charset=utf-8");
		  		
		  		try {
					PrintWriter out =response.getWriter();
					out.println("<script>");
					out.println("alert('"+System.err+"');window.close();");
					out.println("</script>");
					return;
				} catch (IOException ex1) {
					
				}
				
			}
		}else{
			// When no file exists, a small HTML page shows an alert and closes the window, so the
			// popup opened for the download does not stay blank.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html; charset=utf-8");
			try {
				PrintWriter out =response.getWriter();
				out.println("<script>");
				out.println("alert('"+MipWebUi.mipweb_PersonalUser_22+"');window.close();");
				out.println("</script>");
				return;
			} catch (IOException ex1) {
				
				return;
			}
		}
		
	}
	
	/**
	 * Exports one page of log records as an Excel sheet named by the current time. Only exportType
	 * "logs" (the default when the parameter is missing) writes a file. For any other type nothing
	 * is written, so the check below normally finds no file and sends the missing-file alert.
	 */
	public void exportXls(HttpServletRequest request,HttpServletResponse response){

		String type = request.getParameter("exportType");
		if(StringUtils.isEmpty(type))type="logs";
		String path = ServerConfig.installdir + File.separatorChar + "tmp" + File.separatorChar;
		String fileName = System.currentTimeMillis() + ".xls";
		if(type.equalsIgnoreCase("logs")){
			MdpLogsAction logsAction = new MdpLogsAction();
			HttpSession session = request.getSession();
			try {
				// The paging and search parameters are passed straight to getLogsA together with
				// the session. statuCode, issuc and searchType go through Integer.parseInt, so a
				// missing or non-numeric value throws NumberFormatException. That exception is
				// caught below, no file is written, and the client gets the missing-file alert.
				CriteriaPage logs = logsAction.getLogsA(request.getParameter("enterpriseid_search"), request.getParameter("type"),
						request.getParameter("strPageId"), request.getParameter("strPageSize"), request.getParameter("responseUrl"), 
						request.getParameter("searchUser"), request.getParameter("startTime"), request.getParameter("endTime"),
						request.getParameter("appid"), Integer.parseInt(request.getParameter("statuCode")),Integer.parseInt(request.getParameter("issuc")), 
						Integer.parseInt(request.getParameter("searchType")),request.getParameter("isHandle"),session);
				
				// A null or empty result page creates no workbook, which likewise ends in the
				// missing-file alert rather than an empty sheet.
				if(logs!=null&&logs.getSize()>0){
					WritableWorkbook wwb = Workbook.createWorkbook(new File(path+fileName));		
					WritableSheet ws = wwb.createSheet("总计", 0);	
					
					//设置列宽
					ws.setColumnView(0, 10);
					ws.setColumnView(1, 10);
					ws.setColumnView(2, 10);
					ws.setColumnView(3, 15);
					ws.setColumnView(4, 50);
					ws.setColumnView(5, 15);
					ws.setColumnView(6, 10);
					ws.setColumnView(7, 25);
					ws.setColumnView(8, 50);
					
					// These offsets shift the whole table: the header sits on row beginrow, and
					// record i goes on row i+1+beginrow. With both at 0, the first record lands on
					// row 1 directly under the header.
					int beginrow = 0;
					int begingclo = 0;
					
					Label labelA =  new Label(0+begingclo,0+beginrow,"处理状态",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelB =  new Label(1+begingclo,0+beginrow,"企业简称",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelC =  new Label(2+begingclo,0+beginrow,"业务系统",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelD =  new Label(3+begingclo,0+beginrow,"用户",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelE =  new Label(4+begingclo,0+beginrow,"请求地址",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelF =  new Label(5+begingclo,0+beginrow,"请求方式",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelG =  new Label(6+begingclo,0+beginrow,"状态码",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelH =  new Label(7+begingclo,0+beginrow,"请求时间",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					Label labelI =  new Label(8+begingclo,0+beginrow,"描述",getCellFormat(BorderLineStyle.THIN, Colour.BLACK, Colour.ICE_BLUE));
					
					ws.addCell(labelA);ws.addCell(labelB);ws.addCell(labelC);ws.addCell(labelD);ws.addCell(labelE);ws.addCell(labelF);ws.addCell(labelG);ws.addCell(labelH);ws.addCell(labelI);
					
					// The result list is untyped, and each element is cast to MdpLogs; an element
					// of another type would throw ClassCastException, which none of the catch
					// clauses here handles.
					List listLogs = (List)logs.getResult();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					for(int i=0;i <listLogs.size();i++){
						MdpLogs log = (MdpLogs)listLogs.get(i);
						String handle = "未处理";
						// Only the ISHANDLE_TRUE value counts as handled; every other value is
						// shown as unhandled.
						if(log.getIshandle()==MdpLogs.ISHANDLE_TRUE){
							handle = "已处理";
						}
						
						String enterpriseCode = "";
						// The enterprise column prefers the code stored on the log, falls back to
						// a branch lookup by enterprise id, and otherwise stays empty. A lookup
						// failure is printed and leaves the cell empty.
						if(StringUtils.isNotEmpty(log.getEnterprisecode())){
							enterpriseCode = log.getEnterprisecode();
						}else if(StringUtils.isNotEmpty(log.getEnterpriseid())){
							
							MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
							
							try {
								MipBranch mipBranch = mipBranchServiceImpl.findMipBranchsByEnterpriseId(log.getEnterpriseid());
								
								if(mipBranch!=null){
									enterpriseCode = mipBranch.getEnterprisecode();
								}
							} catch (DaoException e) {
								e.printStackTrace();
							}
						}
						
						String appid = "";
						// This column holds the raw app id from the log, not the app name that the
						// statistics export resolves.
						if(StringUtils.isNotEmpty(log.getAppid())){
							appid = log.getAppid();
						}						
						
						String userName = "";
						// The user column prefers the stored user name and otherwise looks the
						// user up by id; if neither gives a name, the cell is empty.
						if(StringUtils.isNotEmpty(log.getUsername())){
							userName = log.getUsername();
						}else{
							if(StringUtils.isNotEmpty(log.getUserid())){
								MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
								MipSysuser mipSysuser = mipSysuserServiceImpl.findUserById(log.getUserid());
								if(mipSysuser!=null){
									userName = mipSysuser.getUsername();
								}
							}
						}
						
						String url = "";
						if(StringUtils.isNotEmpty(log.getUrl())){
							url = log.getUrl();
						}
						
						String method = "GET";
						// Method code 1 is shown as POST; every other code, including 0, is shown
						// as GET.
						if(log.getMethod()==1){
							method="POST";
						}
						
						String statusCode = String.valueOf(log.getStatusCode());
						
						// Times are written as text in yyyy-MM-dd HH:mm:ss form, one formatter
						// being reused across all rows of this request.
						String vDatetime = sdf.format(log.getVdatetime().getTime());
						
						String note = log.getNote();
						
						// Every data cell uses the bordered format without a background, so only
						// the header row is shaded.
						labelA =  new Label(0+begingclo,i+1+beginrow,handle,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelB =  new Label(1+begingclo,i+1+beginrow,enterpriseCode,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelC =  new Label(2+begingclo,i+1+beginrow,appid,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelD =  new Label(3+begingclo,i+1+beginrow,userName,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelE =  new Label(4+begingclo,i+1+beginrow,url,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelF =  new Label(5+begingclo,i+1+beginrow,method,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelG =  new Label(6+begingclo,i+1+beginrow,statusCode,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelH =  new Label(7+begingclo,i+1+beginrow,vDatetime,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						labelI =  new Label(8+begingclo,i+1+beginrow,note,getCellFormat(BorderLineStyle.THIN, Colour.BLACK, null));
						
						ws.addCell(labelA);ws.addCell(labelB);ws.addCell(labelC);ws.addCell(labelD);ws.addCell(labelE);ws.addCell(labelF);ws.addCell(labelG);ws.addCell(labelH);ws.addCell(labelI);
						
					}
					// The workbook is written and closed only after every row is added; if an
					// exception is thrown part way, the catch clauses below skip this step.
					wwb.write();	
					wwb.close();
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
		}
		// From here on, the download and alert handling works the same way as in the statistics
		// export.
		File f = new File(path+fileName);
		if(f!=null&&f.exists()&&f.isFile()){
			InputStream inStream = null;
			byte[] buffer=new byte[1024*1024];
			int len = 0;
			
			try {
				inStream = new FileInputStream(f);
				response.reset();
				response.setCharacterEncoding("utf-8");
				response.setContentType("application/x-download");
				response.addHeader("Content-Disposition", "attachment;filename=\""+URLEncoder.encode(fileName,"utf-8")+"\"");
				while((len=inStream.read(buffer))>0){
					System.out.println(buffer);
					response.getOutputStream().write(buffer,0,len);
					response.flushBuffer();
				}
				inStream.close();
				return;
				
			} catch (Exception e) {
				if(e instanceof java.io.FileNotFoundException){
					
					response.setCharacterEncoding("UTF-8");
					response.setContentType("text/html; charset=utf-8");	  		
					try {
						PrintWriter out = response.getWriter();
						out.println("<script>");
						out.println("alert('" + MipWebUi.mipweb_PersonalUser_21 + "');window.close();");
						out.println("</script>");
						return;						
					} catch (IOException ex) {
						return;
					}					
				}
				e.printStackTrace();
		  		response.setCharacterEncoding("UTF-8");
		  		response.setContentType("text/html; charset=utf-8");
		  		
		  		try {
					PrintWriter out =response.getWriter();
					out.println("<script>");
					out.println("alert('"+System.err+"');window.close();");
					out.println("</script>");
					return;
				} catch (IOException ex1) {
					return;
				}
				
			}
		}else{
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html; charset=utf-8");
			try {
				PrintWriter out =response.getWriter();
				out.println("<script>");
				out.println("alert('"+MipWebUi.mipweb_PersonalUser_22+"');window.close();");
				out.println("</script>");
				return;
			} catch (IOException ex1) {
				
				return;
			}
		}
	}
	
	/**
	 * Builds a new format on each call. It centers text horizontally and vertically and applies
	 * the given border style and colour on all four sides. A background is set only when bgColor
	 * is non-null, which is how headings (ice blue) and value cells (default) are told apart. The
	 * jxl setters can throw WriteException, which callers handle.
	 */
	public static WritableCellFormat getCellFormat(BorderLineStyle style,Colour borderColor,Colour bgColor) throws WriteException{
		WritableCellFormat alignStyle = new WritableCellFormat();
		alignStyle.setAlignment(Alignment.CENTRE);			//水平对齐
		alignStyle.setVerticalAlignment(VerticalAlignment.CENTRE);	//垂直对齐
		
		alignStyle.setBorder(Border.TOP, style, borderColor);
		alignStyle.setBorder(Border.LEFT, style, borderColor);
		alignStyle.setBorder(Border.RIGHT, style, borderColor);
		alignStyle.setBorder(Border.BOTTOM, style, borderColor);
		
		if(bgColor != null)alignStyle.setBackground(bgColor);
		return alignStyle;
		
	}
}
