/*
 * Saves a successful HTTP response body as a file under a temporary directory and describes it in
 * a DownloadContent. download first settles a file name. It tries the Content-Disposition header,
 * then the last URL path segment, then lets a user-supplied filename from the DataPackage override
 * it, and adds an extension from the content type when the name gives no type. Ordinary responses
 * are stored through HadoopUtils.save. Responses sent with the iweboffice enctype instead have a
 * numeric header parsed and bytes skipped, are written locally, optionally unzipped, and have a
 * leading block conditionally stripped. Name collisions get bracketed counters from
 * getUncreateFile.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.plugin.mdp.util.ZipUtil;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DownloadProviderImpl implements IDownloadProvider{
	private static Logger log = Logger.getLogger(DownloadProviderImpl.class);
	/**
	 * Source of the optional user-chosen "filename" entry that overrides the name derived from the
	 * response.
	 */
	private DataPackage dp;
	/**
	 * Target directory for saved files; created on demand before the first write.
	 */
	private String tmplocation;
	public DownloadProviderImpl(DataPackage dp ,String tmplocation){
		this.dp=dp;
		this.tmplocation=tmplocation;
	}
	/**
	 * Returns null when the response is missing or its status is not 200, so responses built
	 * without a status (-1 or 0) are never saved. It also returns null on any exception in the
	 * iweboffice branch, or on an IOException while saving.
	 */
	public DownloadContent download(IResponse response) {
		
		HttpWebResponse webResponse = (HttpWebResponse)response;
		if(webResponse==null||webResponse.getStatusCode()!=200)return null;
		DownloadContent dc = new DownloadContent();
		log.debug("开始保存文件...");
		// Lowercased so the content-type substring checks further down match regardless of case.
		String contentType = webResponse.getContentType().toLowerCase();
		String contentDisposition = webResponse.getResponseHeader("Content-Disposition");
		String filename = dp.getContentString("filename");
		String realFilename = null; 
		if(StringUtils.isNotEmpty(contentDisposition)){
			realFilename =contentDisposition;
			realFilename = realFilename.trim();
			// Keeps everything after the first "=", e.g. attachment; filename="a.doc" becomes
			// "a.doc" with quotes, which are stripped below.
			if(realFilename.indexOf("=")>-1)realFilename=realFilename.substring(realFilename.indexOf("=")+1);
		}
		if(StringUtils.isEmpty(realFilename)){
			String postUrl = webResponse.getRequestConfig().getUrl();
			if(postUrl.lastIndexOf("/")>=0){
				realFilename = postUrl.substring(postUrl.lastIndexOf("/")+1) ;
			if(realFilename.indexOf("?")>=0)realFilename=realFilename.substring(0,realFilename.indexOf("?"));
			realFilename =StringHelper.replace( realFilename ,"?", "");
			realFilename =StringHelper.replace( realFilename ,"\\", "");
			realFilename =StringHelper.replace( realFilename ,"/", "");
			realFilename =StringHelper.replace( realFilename ,":", "");
			realFilename =StringHelper.replace( realFilename ,"*", "");
			realFilename =StringHelper.replace( realFilename ,"\"", "");
			realFilename =StringHelper.replace( realFilename ,"<", "");
			realFilename =StringHelper.replace( realFilename ,">", "");
			realFilename =StringHelper.replace( realFilename ,"|", "");
			realFilename =StringHelper.replace( realFilename ,"&", "");
			}else realFilename="untitled";
		}
		if(realFilename.startsWith("\""))realFilename=realFilename.substring(1);
		if(realFilename.endsWith("\""))realFilename=realFilename.substring(0,realFilename.length()-1);
		//过滤文件名中的特殊字符
		realFilename=realFilename.replace("(","");
		realFilename=realFilename.replace(")","");
		realFilename=realFilename.replace(" ","");
		realFilename=realFilename.replace("%20","");
		// Runs after spaces and %20 are removed, so a remaining percent sign is escaped, e.g.
		// 50%off becomes 50%25off.
		realFilename=realFilename.replace("%","%25");
		realFilename=realFilename.replace("\"","");
		
		// For iweboffice requests the name is taken from the FILENAME=...& field of the request
		// body, replacing everything derived above.
		if(webResponse.getRequestConfig().getEnctype().equalsIgnoreCase("iweboffice")){
		    realFilename=SpiderUtil.getContentByRegex(webResponse.getRequestConfig().getRequestBody(), "FILENAME=([^&]+)&", 1);
		}
		
		int filetype=FiletypeDetector.FILETYPE_SFP_UNKNOWN;

		if(StringUtils.isNotEmpty(filename)){//优先使用用户指定的文件名
			// The user name wins: ".pdf" alone is appended as an extension; "report" with a
			// derived "a.doc" becomes "report.doc"; a name with a dot, or a derived name without
			// one, is used as given.
			if(filename.startsWith(".")&&filename.indexOf(".")==filename.lastIndexOf("."))realFilename=realFilename+filename;
			else if(!filename.contains("."))
				if(realFilename.indexOf(".")>0){
					realFilename =realFilename.substring(realFilename.lastIndexOf("."));
					realFilename=filename+realFilename;
				}
				else realFilename=filename;
			else realFilename=filename;
			
			filetype=FiletypeDetector.getGneralFileType(realFilename);
			log.debug("reset filename :"+realFilename);
		} else {
			filetype=FiletypeDetector.getGneralFileType(realFilename);
			// Only when the name's extension gives no type, the content type picks an extension
			// and one of the fixed codes; html and plain text share the code used for msword, and
			// unknown image subtypes get .jpg.
			if(filetype==FiletypeDetector.FILETYPE_SFP_UNKNOWN){
				if(contentType.indexOf("application/msword")>=0){
					realFilename=realFilename+".doc";
					filetype=1;
				}
				else if(contentType.indexOf("application/vnd.ms-powerpoint")>=0){
					realFilename=realFilename+".ppt";
					filetype=2;
				}
				else if(contentType.indexOf("application/vnd.ms-excel")>=0){
					realFilename=realFilename+".xls";
					filetype=3;
				}
				else if(contentType.indexOf("image/")>=0)
				{
					if(contentType.indexOf("jpg")>=0||contentType.indexOf("jpeg")>=0)realFilename=realFilename+".jpg";
					else if(contentType.indexOf("gif")>=0)realFilename=realFilename+".gif";
					else if(contentType.indexOf("png")>=0)realFilename=realFilename+".png";
					else realFilename=realFilename+".jpg";
					filetype=4;
				}
				else if(contentType.indexOf("text/html")>=0){
					realFilename=realFilename+".htm";
					filetype=1;
				}
				else if(contentType.indexOf("text/plain")>=0){
					realFilename=realFilename+".txt";
					filetype=1;
				}
				else filetype=FiletypeDetector.FILETYPE_SFP_UNKNOWN;
			}
		}
		
		// Keeps only the part after the last slash or backslash, so the joined path below stays
		// directly inside tmplocation.
		realFilename = baseFileName(realFilename);
		
		InputStream in = webResponse.getContentAsStream();
		File tmpFile = new File(tmplocation);
		if(!tmpFile.exists()){
			tmpFile.mkdirs();
		}
		int skip = 0;
		// This value is used twice: it is added to the byte count skipped from the stream, and it
		// is the size of the leading block checked after writing.
		skip = webResponse.getTransferConfig().getiWebOfficeSkip();
		
		if(webResponse.getRequestConfig().getEnctype().equalsIgnoreCase("iweboffice")){
			FileOutputStream fos = null;
			int size = 0;

			String headString = "";
			try{
				// A single read of up to 64 bytes decoded with the platform charset. If the stream
				// is empty, headString stays "" and control falls through to the HadoopUtils save
				// after this branch.
				byte[] buffer = new byte[64];
				if  ((size=in.read(buffer))!=-1) {
					headString = new String(buffer);
				} 
				if(!headString.equals("")){
					// Three whitespace-separated numbers; group 1 is read as body length and group
					// 2 as error length, with non-numeric groups counting as 0.
					String pattern = "[\\s]+(\\d+)[\\s]+(\\d+)[\\s]+(\\d+)[\\s]+";
					String strBodyLength = SpiderUtil.getContentByRegex(headString,pattern,1);
					String strErrorLength = SpiderUtil.getContentByRegex(headString,pattern,2);
					
					int bodyLenght = 0;
					int errorLength = 0;
					if(org.apache.commons.lang.StringUtils.isNumeric(strBodyLength)){
						bodyLenght = Integer.parseInt(strBodyLength);
					}
					if(org.apache.commons.lang.StringUtils.isNumeric(strErrorLength)){
						errorLength = Integer.parseInt(strErrorLength);
					}
					
					// Example: header " 120 8 3 " with skip 64 discards 120+8+64 = 192 further
					// bytes after the 64 already read.
					int skipLength = bodyLenght+errorLength+skip;				
					long remaining = skipLength;
					// skip may return 0 before end of stream, so one byte is read to force
					// progress, and the loop stops at end of stream.
					while(remaining>0){
						long skipped = in.skip(remaining);
						if(skipped<=0){
							if(in.read()==-1)break;
							skipped=1;
						}
						remaining-=skipped;
					}
					
					File outputFile = new File(tmplocation+File.separatorChar+realFilename);
					// An existing file is never overwritten; a bracketed counter is added to the
					// name instead.
					if(outputFile.exists())
						realFilename=this.getUncreateFile(realFilename,tmplocation);
					outputFile = new File(tmplocation+File.separatorChar+realFilename);
					try{
					fos =new FileOutputStream(outputFile);
					}catch(Exception ex){
						// If the file cannot be opened, the name becomes a yyyyMMddHHmmss
						// timestamp plus a random int plus everything from the first dot of the
						// old name.
						Random r = new Random(); 
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
						realFilename = sdf.format(new Date())+r.nextInt()+realFilename.substring(realFilename.indexOf("."));
						outputFile = new File(tmplocation+File.separatorChar+realFilename);
						fos =new FileOutputStream(outputFile);
					}
						
					buffer = new byte[16384];
					size = 0;
					while  ((size=in.read(buffer))!=-1) {
							fos.write(buffer,0,size);
					}
				    fos.flush();
				    fos.close();
					in.close();	
					
					log.debug("tmplocation:" + tmplocation);
					log.debug("filename:" + realFilename);
					// A non-empty result is treated as the path of the document extracted into
					// tmplocation.
					String unzipFilename = ZipUtil.UnZip(tmplocation,tmplocation+File.separatorChar+realFilename);	
					log.debug("unzipFilename:" + unzipFilename);
					
					//if document is zipped, than continue to cut the document header
					
					if(org.apache.commons.lang.StringUtils.isNotEmpty(unzipFilename)){
							//if document is zipped
							InputStream stream = new FileInputStream(unzipFilename);
							// The saved file is rewritten with the extracted content.
							fos=new FileOutputStream(outputFile);
													
							// Reads the first skip bytes; when they begin with the marker noted
							// below they are dropped, otherwise they are written back unchanged
							// before the rest is copied.
							buffer = new byte[skip];
							stream.read(buffer);
							//"DI"
							byte byteFst=buffer[0];
							byte byteSnd=buffer[1];
							if(byteFst==68 && byteSnd==73){
								log.debug("skip "+skip+" byte");
							}else{
								fos.write(buffer,0,skip);
							}
						
							buffer = new byte[16384];	
							size = 0;
							while  ((size=stream.read(buffer))!=-1) {
								fos.write(buffer,0,size);
							}
							stream.close();
							stream = null;
						    fos.flush();
						    fos.close();
				
							
						} else{								
							InputStream stream=new FileInputStream(outputFile);
							// outputFile was just written, so this always yields a new bracketed
							// name, and the processed copy is written beside the raw one.
							if(outputFile.exists())realFilename=this.getUncreateFile(realFilename,tmplocation);
							fos = new FileOutputStream(tmplocation+File.separatorChar+realFilename);
							buffer = new byte[skip];
							stream.read(buffer);
							byte byteFst=buffer[0];
							byte byteSnd=buffer[1];
							if(byteFst==68 && byteSnd==73){
								log.debug("skip "+skip+" byte");
							}else{
								fos.write(buffer,0,skip);	
							}
						
							buffer = new byte[16384];
						
							size = 0;
							while  ((size=stream.read(buffer))!=-1) {
								fos.write(buffer,0,size);
							}
							stream.close();
							stream = null;
						    fos.flush();
						    fos.close();
						}
					// The returned name is the last one chosen above, i.e. the processed copy when
					// one was written.
					dc.setContenttype(contentType);
					dc.setFiletype(filetype);
					dc.setLocation(tmplocation);
					dc.setFilename(realFilename);
					String filepath = dc.getLocation()+dc.getFilename();
					if (HadoopUtils.isHadoop)
						HadoopUtils.localPathToHadoopPath(filepath);
					return dc;
				}
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	  }

	  try {
		  // Uniqueness is checked through HadoopUtils, then the stream is saved under the possibly
		  // renamed path.
		  if(HadoopUtils.exists(tmplocation+File.separatorChar+realFilename))realFilename=this.getUncreateFile(realFilename,tmplocation);
		  HadoopUtils.save(in, tmplocation+File.separatorChar+realFilename);			} 
	  catch (IOException e) {e.printStackTrace();return null;}
		
		dc.setContenttype(contentType);
		dc.setFiletype(filetype);
		dc.setLocation(tmplocation);
		dc.setFilename(realFilename);
		String filepath = dc.getLocation()+dc.getFilename();
		if (HadoopUtils.isHadoop)
			HadoopUtils.localPathToHadoopPath(filepath);
		return dc;
	}
	/**
	 * Example: "a/b\c.doc" gives "c.doc"; "." or ".." give "untitled"; null stays null.
	 */
	private static String baseFileName(String name){
		if(name==null)return null;
		int idx=Math.max(name.lastIndexOf('/'),name.lastIndexOf('\\'));
		if(idx>=0)name=name.substring(idx+1);
		if(name.equals(".")||name.equals(".."))name="untitled";
		return name;
	}
	/**
	 * Probes counters from 1 upward until no file exists, splitting at the last dot, e.g.
	 * "x.tar.gz" gives "x.tar[1].gz" and "readme" gives "readme[1]". Empty or null arguments
	 * return "".
	 */
	private String getUncreateFile(String filename,String path){
		if(filename==null||filename.equals("")||path==null||path.equals(""))return "";
		if(filename.indexOf(".")>=0){
			String filemainname=filename.substring(0,filename.lastIndexOf("."));
			String fileextname=filename.substring(filename.lastIndexOf(".")+1);
			int i=0;
			File oF=null;
			while(true){
				i++;
				oF=new File(path+File.separatorChar+filemainname+"["+i+"]."+fileextname);
				if(!oF.exists())break;
			}
			return filemainname+"["+i+"]."+fileextname;
		}else{
			int i=0;
			File oF=null;
			while(true){
				i++;
				oF=new File(path+File.separatorChar+filename+"["+i+"]");
				if(!oF.exists())break;
			}
			return filename+"["+i+"]";
		}
	}
}
