/*
 * Serves upgrade packages to clients over HTTP. index passes the request's version, application,
 * device and screen values to judgmentAll, which looks up a matching model entry in update.xml in
 * the sus folder under ServerConfig.installdir. It then streams the named package from that
 * folder, starting at the byte offset in the beginIndex header. Both lookup methods split
 * phonemodel into device fields, quote each value with xpathLiteral and search oldmodels entries
 * before models entries. They return a non-empty result only when the client's versions differ
 * from the entry's, and judgmentFileName reads a per-domain XML file instead of update.xml.
 */
package com.calvolia.mip.plugin.sus.web;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.sus.service.MipMTypeServiceImpl;
import com.calvolia.mip.plugin.sus.ui.MipSusUi;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;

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
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class SUSUpload extends BaseActionController{
	private MipMTypeServiceImpl mipMTypeServiceImpl;
	private static Logger log=Logger.getLogger(SUSUpload.class);

	/**
	 * Answers one download request with one of four outcomes. It sends a 404 with
	 * miplib_SUSUpload_1 when no update applies, and a 500 with miplib_SUSUpload_2 when the named
	 * package file is missing or cannot be read. Any other exception gives a 500 with
	 * miplib_SUSUpload_3; otherwise the package bytes are sent.
	 */
	public void index(HttpServletRequest request,HttpServletResponse response) {
		log.info("下载升级包开始咯...................");
		String mscver="";
		String appid="";
		String appver="";
		String phonemodel="";
		String imei="";
		String module="";
		String screensize="";
		int beginIndex=0;
		// The beginIndex header is a byte offset into the package where the response body starts;
		// without the header the whole file is sent.
		if(request.getHeader("beginIndex")!=null){
			beginIndex=Integer.parseInt(request.getHeader("beginIndex"));
		}
		if(request.getParameter("mscver")!=null)
			mscver=request.getParameter("mscver");
		if(request.getParameter("appid")!=null)
		   appid=request.getParameter("appid");
		if(request.getParameter("appver")!=null)
		   appver=request.getParameter("appver");
		if(request.getParameter("phonemodel")!=null)
		   phonemodel=request.getParameter("phonemodel");
		if(request.getParameter("imei")!=null)
		   imei=request.getParameter("imei");
		if(request.getParameter("module")!=null)
		   module=request.getParameter("module");
		if(request.getParameter("screensize")!=null)
		   screensize= request.getParameter("screensize");
		String pc="";
		if(!StringUtils.isEmpty(phonemodel)){
			String phonemodels[]=phonemodel.split("\\|");
			pc=phonemodels[0];
		}
		
		response.setHeader("Vendor","Sample Vendor");
		String filename="";
		try {
			// An empty result means either that no entry matched or that the client already has
			// the entry's versions.
			filename=judgmentAll(mscver,appid,appver,phonemodel,module,screensize);
			if (!filename.equals("")){
				String mscfilename= filename;
				// judgmentAll returns "dmscver,dappvers,filename", so index 2 is the package name;
				// for "2.1,1.3,app.jar" the file read is app.jar.
				String newsus[]=mscfilename.split(",");
				String filname="";
				filname=newsus[2];
				String downurl=ServerConfig.installdir+"/sus/";
				// The package is resolved against installdir/sus, the same folder that holds
				// update.xml.
				File file = new File(downurl,filname);
				//判断文件是否存在,如果存在,返回文件二进制流,如果不存在返回错误信息并打印提示
				if(file.exists()&&file.isFile()){
					//获取文件二进制流
					DataInputStream input = null;
					try {
						input = new DataInputStream(new FileInputStream(file));
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						while(input.available() != 0) output.write(input.readByte());
						// Length and body both skip the first beginIndex bytes. For a 1000-byte
						// package and beginIndex 400, Content-Length is 600 and bytes 400 to 999
						// are sent. The header value is digits, which URLEncoder leaves unchanged.
						response.setHeader("Content-Length",URLEncoder.encode(output.size()-beginIndex+"","UTF-8"));
						response.getOutputStream().write(output.toByteArray(),beginIndex,output.size()-beginIndex);
						output.close();
						output.flush();
					} catch (FileNotFoundException e) {
						MipSysLogServiceImpl.WriteLog(4, 3, "客户端升级失败，失败原因：资源文件不存在，请联系管理员");
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, MipSusUi.miplib_SUSUpload_2);
						// This IllegalArgumentException is caught by the outer catch below, so it
						// does not leave index.
						throw new IllegalArgumentException(MipSusUi.miplib_SUSUpload_2);
					} catch (IOException e) {
						MipSysLogServiceImpl.WriteLog(4, 3, "客户端升级失败，失败原因：资源文件不存在，请联系管理员");
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, MipSusUi.miplib_SUSUpload_2);
						throw new IllegalArgumentException(MipSusUi.miplib_SUSUpload_2);
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								log.debug(e);
							}
						}
					}
				}else{
					log.info("资源文件不存在,请联系管理员......");
					MipSysLogServiceImpl.WriteLog(4, 3, "客户端升级失败，失败原因：资源文件不存在，请联系管理员");
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, MipSusUi.miplib_SUSUpload_2);
					throw new IllegalArgumentException(MipSusUi.miplib_SUSUpload_2);
				}
			}else{
				try {
					// An empty lookup result ends here with a 404, and an IOException from
					// sendError is dropped.
					response.sendError(HttpServletResponse.SC_NOT_FOUND, MipSusUi.miplib_SUSUpload_1);
				} catch (IOException e) {

				}
			}
			log.debug("下载成功了！下载成功了！");
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, MipSusUi.miplib_SUSUpload_3);
			} catch (IOException e) {
			
				e.printStackTrace();
			}			
		}
	}
	// Builds a quoted XPath string literal for a value, using concat() when it holds both quote kinds
	private static String xpathLiteral(String value){
		// String.valueOf turns null into the text "null", so a null value is matched as the
		// literal 'null'.
		String text=String.valueOf(value);
		if(text.indexOf('\'')<0) return "'"+text+"'";
		if(text.indexOf('"')<0) return "\""+text+"\"";
		StringBuilder sb=new StringBuilder("concat(");
		// Splitting on the apostrophe with limit -1 keeps empty pieces at both ends. For example,
		// 'a"b' becomes concat('',"'",'a"b',"'",''), which keeps the leading and trailing
		// apostrophes.
		String parts[]=text.split("'",-1);
		for(int i=0;i<parts.length;i++){
			if(i>0) sb.append(",\"'\",");
			sb.append("'").append(parts[i]).append("'");
		}
		return sb.append(")").toString();
	}
	/**
	 * Finds the update that applies to a client in update.xml and returns
	 * "dmscver,dappvers,filename". It returns an empty string when the file is missing or
	 * unreadable, when no model entry matches, when the entry has no filename, or when the
	 * client's appver and mscver both equal the entry's. An empty dmscver or dappvers value is
	 * reported as "0".
	 */
	public static String judgmentAll(String mscver,String appid,String appver,String phonemodel,String module,String screensize) throws DocumentException{
		String mmscver = "";
		String aapver = "";
		String aappid = "";
		// Null inputs become empty strings here, so the equals checks below never compare against
		// null.
		if(!StringUtils.isEmpty(mscver)) mmscver = mscver;
		if(!StringUtils.isEmpty(appver)) aapver = appver;
		if(!StringUtils.isEmpty(appid)) aappid = appid;
		String pc="";
		String pcver="";
		String midp="";
		String cldc="";
		String manufacturer="";
		String model="";
		String dm = "";
		// phonemodel has the layout pc|pcver|midp|cldc|manufacturer|model. Fewer fields leave the
		// rest empty, and fields past the sixth are ignored. For "A|1.0|2.0|1.1", manufacturer and
		// model stay empty, so the full-attribute searches below are skipped. String.split drops
		// trailing empty fields, so "A|1.0||" counts as two fields.
		if(!StringUtils.isEmpty(phonemodel)){
			String phonemodels[]=phonemodel.split("\\|");
			if (phonemodels==null) return "";
			if(phonemodels.length==1) pc=phonemodels[0];
			else
			if(phonemodels.length==2){
				pc=phonemodels[0];
				pcver=phonemodels[1];
			}else
			if(phonemodels.length==3){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
			}else
			if(phonemodels.length==4){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
			}else
			if(phonemodels.length==5){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
				manufacturer=phonemodels[4];
			}else
			if(phonemodels.length==6){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
				manufacturer=phonemodels[4];
				model=phonemodels[5];
			}else{
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
				manufacturer=phonemodels[4];
				model=phonemodels[5];
			}
		}
		String downurl=ServerConfig.installdir+"/sus/";
		File file = new File(downurl,"update.xml");
		if (file.exists()&&file.isFile()){
			Document document = null;
			try {
				// A parse failure is only printed; the null document then makes the method return
				// an empty string.
				document = FileUtils.readXmlFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(document == null) return "";
			String newscreensize="";
			// A non-empty screensize must be two values joined by '*'; without '*', reading
			// nsize[1] throws. The swapped form lets either orientation match, so "240*320" also
			// matches an entry stored as "320*240".
			if(!StringUtils.isEmpty(screensize)){
				String nsize[] = screensize.split("\\*");
				String nl=nsize[0];
				String nw=nsize[1];
				newscreensize=nw+"*"+nl;
			}
			Element elem;
			// The full search needs pcver, midp, cldc and model all present, and then also
			// compares manufacturer, appid, mscver and screen size. Otherwise only pc, appid,
			// mscver and screen size are compared.
			if(!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)){
				elem = (Element)document.selectSingleNode("//models//oldmodels//model[@pc = "+xpathLiteral(pc)+"and @pcver = "+xpathLiteral(pcver)+" " +
						"and @midp = "+xpathLiteral(midp)+"and @cldc = "+xpathLiteral(cldc)+" and @manufacturer ="+xpathLiteral(manufacturer)+" and @appid = "+xpathLiteral(aappid)+" " +
						"and @mscver="+xpathLiteral(mscver)+" and @mod = "+xpathLiteral(model)+" " +
						"and (@screensize = "+xpathLiteral(newscreensize)+" or @screensize = "+xpathLiteral(screensize)+")]");
			}else{
				elem = (Element)document.selectSingleNode("//oldmodels//model[@pc = "+xpathLiteral(pc)+" and @appid = "+xpathLiteral(aappid)+" and @mscver="+xpathLiteral(mscver)+" and (@screensize = "+xpathLiteral(newscreensize)+" or @screensize = "+xpathLiteral(screensize)+")]");
			}
			if(elem==null){				
				// When no oldmodels entry matches, models entries are searched with the same
				// attribute sets minus the mscver condition, so they match a client of any mscver.
				if(!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)){
					elem = (Element)document.selectSingleNode("//models//model[@pc = "+xpathLiteral(pc)+"and @pcver = "+xpathLiteral(pcver)+" " +
							"and @midp = "+xpathLiteral(midp)+"and @cldc = "+xpathLiteral(cldc)+" and @manufacturer ="+xpathLiteral(manufacturer)+" " +
							"and @appid = "+xpathLiteral(aappid)+" and @mod = "+xpathLiteral(model)+" and (@screensize = "+xpathLiteral(newscreensize)+" " +
							"or @screensize = "+xpathLiteral(screensize)+")]");
				}else{
					elem = (Element)document.selectSingleNode("//models//model[@pc = "+xpathLiteral(pc)+" and @appid = "+xpathLiteral(aappid)+" and (@screensize = "+xpathLiteral(newscreensize)+" or @screensize = "+xpathLiteral(screensize)+")]");
				}
			}
			String mscfilename="";
			if(elem!=null){
				// attributeValue gives null when the entry has no filename, and the isEmpty check
				// below treats that as empty.
				mscfilename= elem.attributeValue("filename");
				
				String hmscver="0";
				String happver="0";
				int ynup=1;
				String rmod = "";		
				// dmscver and dappvers are read through attribute(...).getValue(), so the matched
				// entry must carry both attributes.
				String dver=elem.attribute("dmscver").getValue();
				if(!StringUtils.isEmpty(dver)){
					dm = dver;
					hmscver=dver;
				}
				
				String da="";
				String dappver=elem.attribute("dappvers").getValue();
				if(!StringUtils.isEmpty(dappver)){
					 da=dappver;
					 happver=dappver;
				}
				// An update is offered when either version differs. A client appver of 1.2 against
				// a dappvers of 1.3 sets ynup to 0 and gives "dmscver,1.3,filename". Equal appver
				// and mscver give an empty result, which index answers with a 404.
				if(!aapver.equals(da) || !mmscver.equals(dm)) ynup=0;	
				
				if (ynup==0){
					if(!StringUtils.isEmpty(mscfilename)){
						rmod = hmscver+","+happver+","+mscfilename;
					}
				}
				log.debug(rmod);
				return rmod;
			}else{
				return "";
			}
		}
		return "";
	}
	public MipMTypeServiceImpl getMipMTypeServiceImpl() {
		return mipMTypeServiceImpl;
	}
	public void setMipMTypeServiceImpl(MipMTypeServiceImpl mipMTypeServiceImpl) {
		this.mipMTypeServiceImpl = mipMTypeServiceImpl;
	}
	/**
	 * Runs the same lookup as judgmentAll, but against the file named by domain in lower case, so
	 * "Sales" reads sales.xml. Its first search covers every oldmodels element, not only those
	 * under models. Its result always starts with "0,0," because the reported versions are never
	 * taken from the entry.
	 */
	public static String judgmentFileName(String mscver,String appid,String appver,String phonemodel,String module,String screensize,String domain) throws DocumentException{
		String mmscver = "";
		String aapver = "";
		String aappid = "";
		if(!StringUtils.isEmpty(mscver)) mmscver = mscver;
		if(!StringUtils.isEmpty(appver)) aapver = appver;
		if(!StringUtils.isEmpty(appid)) aappid = appid;
		String pc="";
		String pcver="";
		String midp="";
		String cldc="";
		String manufacturer="";
		String model="";
		String dm = "";
		if(!StringUtils.isEmpty(phonemodel)){
			String phonemodels[]=phonemodel.split("\\|");
			if (phonemodels==null) return "";
			if(phonemodels.length==1) pc=phonemodels[0];
			else
			if(phonemodels.length==2){
				pc=phonemodels[0];
				pcver=phonemodels[1];
			}else
			if(phonemodels.length==3){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
			}else
			if(phonemodels.length==4){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
			}else
			if(phonemodels.length==5){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
				manufacturer=phonemodels[4];
			}else
			if(phonemodels.length==6){
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
				manufacturer=phonemodels[4];
				model=phonemodels[5];
			}else{
				pc=phonemodels[0];
				pcver=phonemodels[1];
				midp=phonemodels[2];
				cldc=phonemodels[3];
				manufacturer=phonemodels[4];
				model=phonemodels[5];
			}
		}
		String downurl=ServerConfig.installdir+"/sus/";
		// domain must be non-null, since toLowerCase is called on it directly.
		File file = new File(downurl,domain.toLowerCase()+".xml");
		if (file.exists()&&file.isFile()){
			Document document = null;
			try {
				document = FileUtils.readXmlFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(document == null) return "";
			String newscreensize="";
			if(!StringUtils.isEmpty(screensize)){
				String nsize[] = screensize.split("\\*");
				String nl=nsize[0];
				String nw=nsize[1];
				newscreensize=nw+"*"+nl;
			}
			Element elem;
			if(!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)){
				elem = (Element)document.selectSingleNode("//oldmodels//model[@pc = "+xpathLiteral(pc)+"and @pcver = "+xpathLiteral(pcver)+" " +
						"and @midp = "+xpathLiteral(midp)+"and @cldc = "+xpathLiteral(cldc)+" and @manufacturer ="+xpathLiteral(manufacturer)+" and @appid = "+xpathLiteral(aappid)+" " +
						"and @mscver="+xpathLiteral(mscver)+" and @mod = "+xpathLiteral(model)+" " +
						"and (@screensize = "+xpathLiteral(newscreensize)+" or @screensize = "+xpathLiteral(screensize)+")]");
			}else{
				elem = (Element)document.selectSingleNode("//oldmodels//model[@pc = "+xpathLiteral(pc)+" and @appid = "+xpathLiteral(aappid)+" and @mscver="+xpathLiteral(mscver)+" and (@screensize = "+xpathLiteral(newscreensize)+" or @screensize = "+xpathLiteral(screensize)+")]");
			}
			if(elem==null){				
				if(!StringUtils.isEmpty(pcver) && !StringUtils.isEmpty(midp) && !StringUtils.isEmpty(cldc) && !StringUtils.isEmpty(model)){
					elem = (Element)document.selectSingleNode("//models//model[@pc = "+xpathLiteral(pc)+"and @pcver = "+xpathLiteral(pcver)+" " +
							"and @midp = "+xpathLiteral(midp)+"and @cldc = "+xpathLiteral(cldc)+" and @manufacturer ="+xpathLiteral(manufacturer)+" " +
							"and @appid = "+xpathLiteral(aappid)+" and @mod = "+xpathLiteral(model)+" and (@screensize = "+xpathLiteral(newscreensize)+" " +
							"or @screensize = "+xpathLiteral(screensize)+")]");
				}else{
					elem = (Element)document.selectSingleNode("//models//model[@pc = "+xpathLiteral(pc)+" and @appid = "+xpathLiteral(aappid)+" and (@screensize = "+xpathLiteral(newscreensize)+" or @screensize = "+xpathLiteral(screensize)+")]");
				}
			}
			String mscfilename="";
			if(elem!=null){
				mscfilename= elem.attributeValue("filename");
				
				String hmscver="0";
				String happver="0";
				int ynup=1;
				String rmod = "";		
				// dver and dappver feed only the comparison here; hmscver and happver keep "0".
				String dver=elem.attribute("dmscver").getValue();
				if(!StringUtils.isEmpty(dver)){
					dm = dver;
				}
				
				String da="";
				String dappver=elem.attribute("dappvers").getValue();
				if(!StringUtils.isEmpty(dappver)){
					 da=dappver;
				}
				// The same rule as in judgmentAll applies: a non-empty result means the client's
				// appver or mscver differs from the entry's.
				if(!aapver.equals(da) || !mmscver.equals(dm)) ynup=0;	
				
				if (ynup==0){
					if(!StringUtils.isEmpty(mscfilename)){
						rmod = hmscver+","+happver+","+mscfilename;
					}
				}
				return rmod;
			}else{
				return "";
			}
		}
		return "";
	}
}
