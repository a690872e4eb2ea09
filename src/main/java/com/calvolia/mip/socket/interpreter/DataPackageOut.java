/*
 * Serializes one reply in one of three wire forms. The reply is an MSCObject body or a file read
 * through HadoopUtils, plus a string header map. outwap and outwapandmsc3push write straight to an
 * HttpServletResponse and copy the header map into HTTP headers; outwap also serves a single Range
 * request, and outwapandmsc3push can instead emit a binary push frame. outb builds a text command
 * line (verb, transaction id, header value lengths, total length) followed by the header values
 * and the body, which it AES-encrypts for some command types. storeType picks the body source: 0
 * is mscObject, and 1 (any non-zero value in outb) is the file at storePositon, which must exist
 * or IllegalArgumentException is thrown.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.util.TypeUtils;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.mscobject.MSCObject;
import com.calvolia.mip.util.HadoopUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataPackageOut{

	private MSCObject mscObject;
	/**
	 * Transaction id written as the second token of the outb command line.
	 */
	private int trId=1;
	/**
	 * Public and filled by callers. In HTTP output each entry becomes a response header; in outb
	 * each key is listed with its value's UTF-8 byte count, and the values form the start of the
	 * payload.
	 */
	public HashMap<String,String> header = new HashMap<String,String>();
	
	/**
	 * Selects the outb verb; 6, 7 and 8 also encrypt the in-memory body.
	 */
	private int commandType = 0;
	/**
	 * 0 sends mscObject from memory; 1 streams the file at storePositon.
	 */
	private int storeType = 0;
	private String storePositon;

	
	/**
	 * Its attributes supply the aeskey, so outb needs it non-null for command types 6, 7 and 8.
	 */
	private ClientInfo ci=null;
	
	Logger log = Logger.getLogger(DataPackageOut.class);
	public DataPackageOut(int trId){
		this.trId=trId;
	}
	
	public DataPackageOut(int trId,ClientInfo ci){
		this.trId=trId;
		this.ci=ci;
	}
	
	public DataPackageOut(MSCObject mscObject,int trId,ClientInfo ci){
		this.trId=trId;
		this.mscObject=mscObject;
		this.ci=ci;
	}
	public void dispose() {
		
	}
	
	public OutputStream outos() {
		
		return null;
	}

	/**
	 * With ismsc3push false, sends the header map and the whole body as a normal HTTP reply and
	 * closes the stream. With true, writes one binary push frame for mscObject and only flushes,
	 * leaving the stream open.
	 */
	public void outwapandmsc3push(HttpServletResponse response,boolean ismsc3push) throws UnsupportedEncodingException, IOException, 
		IllegalArgumentException {
		String contentType = response.getContentType();
		// A content type already set by the caller is kept; only a blank one gets the default.
		if(StringUtils.isBlank(contentType)) {
			response.setContentType("application/vnd.dh-msc");
		}
		if(!ismsc3push) {
			//header 信息
			if(header!=null) {
				//遍历所有的数据
				Iterator<String> it = header.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String str = header.get(key);
					response.setHeader(key,str);
				}
			}
			if(storeType==0) {
				if(mscObject!=null) {
					byte[] mscObjectOut = mscObject.out();
					response.setContentLength(mscObjectOut.length);
					response.getOutputStream().write(mscObjectOut);
				}
			}else if(storeType==1) {
				if(HadoopUtils.exists(getStorePositon())&&HadoopUtils.isFile(getStorePositon())) {
					DataInputStream in = null;
					try {
						in = HadoopUtils.getInputStream(getStorePositon());
						byte[]  buffer = new byte[16*1024];
						int size=0;
						// 0xffffffff is the int -1 that read returns at end of stream; the file is
						// copied in 16 KiB chunks with no Content-Length set.
						while ((size = in.read(buffer)) != 0xffffffff) {
							response.getOutputStream().write(buffer, 0, size);
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e2){
					}finally{
						
						if (in!=null)
							in.close();
					}
					
				}else{
					//定制返回错误
					throw new IllegalArgumentException("500 - 常见错误，无效的返回值，服务器错误");
				}
			}
			response.getOutputStream().flush();
			if(!ismsc3push) response.getOutputStream().close();
		//推送	
		}else {
			ServletOutputStream sos = response.getOutputStream();
			if(mscObject!=null) {
				byte[] mscObjectOut = mscObject.out();
				// Frame layout: a length field holding 9 plus the body length, a 0x01 byte, the
				// int2byte value of 1, four zero bytes, then the body.
				sos.write(TypeUtils.int2byte((9+mscObjectOut.length)));
				sos.write(new byte[] {(byte) 0x01});
				String pushid = header.get("Resphref");
				if(StringUtils.isEmpty(pushid)||pushid.indexOf("id=")<0) {
					pushid = "0";
				}else {
					pushid = pushid.substring(pushid.indexOf("id=")+"id=".length());
				}
				int ipushid =  Integer.parseInt("1");
				sos.write(TypeUtils.int2byte(ipushid));
				sos.write(new byte[4]);
				sos.write(mscObjectOut);
			}
			sos.flush();
		}
	}
	
	/**
	 * Writes the reply as HTTP, serving either the whole body or the single byte range named by a
	 * Range header, with status 206 and Content-Range.
	 */
	public void outwap(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException, IOException, 
		IllegalArgumentException {
		String contentType = response.getContentType();
		if(StringUtils.isBlank(contentType)) {
			response.setContentType("application/vnd.dh-msc");
		}
		//header 信息
		if(header!=null) {
			//遍历所有的数据
			Iterator<String> it = header.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String str = header.get(key);
				response.setHeader(key,str);
			}
		}

		if(storeType==0) {
			if(mscObject!=null) {
				byte[] mscObjectOut = mscObject.out();
				response.setContentLength(mscObjectOut.length);
				long pos=0,len=-1;
				long maxLength = mscObjectOut.length;
				// Parsing strips "bytes=" and splits on "-". "bytes=100-199" gives pos 100 and len
				// 199. "bytes=500-" yields one part because split drops trailing empty strings, so
				// len stays -1. "bytes=-500" yields an empty first part, and parseLong throws
				// NumberFormatException.
				if(request!=null&&request.getHeader("Range")!=null) {
					//断点续传
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
					response.setHeader("Accept-Ranges", "bytes");
					String range = request.getHeader("Range");
					range = range.replaceAll("bytes=", "");
					String[] arrRange = range.split("-");
					if(arrRange.length>1) {
						pos =Long.parseLong(arrRange[0]);         //数据区间起点 
						len =Long.parseLong(arrRange[1]);         //数据区间终点 
					}else {
						pos =Long.parseLong(arrRange[0]);         //数据区间起点 
					}
					
				}
				
				// A start outside 0..maxLength falls back to the whole body, and an end that is
				// missing or outside pos..maxLength-1 falls back to the last byte.
				if(pos < 0 || pos > maxLength) {
					pos = 0;
				}
				if(len < pos || len >= maxLength) {
					len = maxLength - 1;
				}
				if(request!=null&&request.getHeader("Range")!=null){
					StringBuffer contentRange = new StringBuffer("bytes ");
					contentRange.append(new Long(pos).toString()).append("-").append(new Long(len).toString())
					.append("/").append(new Long(maxLength).toString());
					response.setHeader("Content-Range", contentRange.toString());
					// With a 1000-byte body, "bytes=100-199" copies 100 bytes under Content-Range
					// "bytes 100-199/1000". A start of 1000 passes the check, len becomes 999, and
					// the copy is zero bytes.
					byte[] byteOut = new byte[(int) (len-pos+1)];
					System.arraycopy(mscObjectOut, (int)pos, byteOut, 0, (int) (len-pos+1));
					response.setContentLength(byteOut.length);
					response.getOutputStream().write(byteOut);
					response.getOutputStream().flush();
					// The range path returns after flushing, so it never reaches the close at the
					// end of this branch.
					return;
				}else{
					response.getOutputStream().write(mscObjectOut);
				}
				response.getOutputStream().flush();
			}
			// Also reached when mscObject is null; the response then has headers but no body.
			response.getOutputStream().close();
		}else if(storeType==1) {
			if(HadoopUtils.exists(getStorePositon())&&HadoopUtils.isFile(getStorePositon())) {
				DataInputStream in = null;
				try { 	
					in = HadoopUtils.getInputStream(getStorePositon());
					long pos=0,len=-1;
					// The total size comes from in.available() before any bytes are read.
					long maxLength = in.available();
					
					// Unlike the in-memory branch, request is dereferenced here without a null
					// check, so callers must pass one.
					if(request.getHeader("Range")!= null){	
						response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
						response.setHeader("Accept-Ranges", "bytes");
						String range = request.getHeader("Range");
						range = range.replaceAll("bytes=", "");
						String[] arrRange = range.split("-");
						if(arrRange.length>1) {
							pos =Long.parseLong(arrRange[0]);         //数据区间起点 
							len =Long.parseLong(arrRange[1]);         //数据区间终点 
						}else {
							pos =Long.parseLong(arrRange[0]);         //数据区间起点 
						}
					}
					if(pos < 0 || pos > maxLength) {
						pos = 0;
					}
					if(len < pos || len >= maxLength) {
						len = maxLength - 1;
					}
					if(request.getHeader("Range")!= null){
						StringBuffer contentRange = new StringBuffer("bytes ");
						contentRange.append(new Long(pos).toString()).append("-").append(new Long(len).toString())
						.append("/").append(new Long(maxLength).toString());
						response.setHeader("Content-Range", contentRange.toString());
						// Skipping moves the stream to pos, and the loop stops after len, so it
						// sends exactly len-pos+1 bytes, matching Content-Length.
						in.skip(pos);
					}
					// Without Range this is the whole file, since pos is 0 and len is maxLength-1.
					response.setContentLength((int) (len - pos + 1));
					byte[]  buffer = new byte[16*1024];
					int size=0;
					long left = len - pos + 1;
					// Each read is capped by left so the last chunk never passes len; the loop
					// also stops at end of stream.
					while (left > 0 && (size = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != 0xffffffff) {
						response.getOutputStream().write(buffer, 0, size);
						left -= size;
					}
				} catch (FileNotFoundException e) {
				}catch (IOException e) {
				}finally{
					if (in!=null)
						in.close();
				}
				try{
					response.getOutputStream().flush();
				}catch (Exception e) {
					String eName = e.getClass().getSimpleName();
					// The client disconnect is matched by simple class name, so no container class
					// is referenced. It is logged at debug, while other failures print a stack
					// trace and close the stream.
					if(eName.equalsIgnoreCase("ClientAbortException")) {
						log.debug("数据发送被拒绝,停止数据发送! ");
					}else {
						e.printStackTrace();
						response.getOutputStream().close();
					}
				}
			}else{
				//定制返回错误
				throw new IllegalArgumentException("500 - 常见错误，无效的返回值，服务器错误");
			}
		}
	}
	
	//result byte[]中保存着数据流
	public byte[] outb() throws UnsupportedEncodingException, IOException, 
		IllegalArgumentException {
		// Builds "VERB trId key=len&key=len TOTAL\r\n" followed by the header values and then the
		// body. TOTAL counts every byte meant to follow the line.
		StringBuffer sbCommandLine= new StringBuffer();
		StringBuffer headerSB= new StringBuffer();
		String sHeader="";
		ByteArrayOutputStream contentBos = new ByteArrayOutputStream();
		// Codes outside 1 to 11, including the default 0, add no verb, so the line starts with a
		// space.
		if(commandType==2) {//login
			sbCommandLine.append("USR");
		}else if(commandType==1) {//action
			sbCommandLine.append("XFR");
		}else if(commandType==3) {//逆操作
			sbCommandLine.append("QRY");
		}else if(commandType==5) {//心跳
			sbCommandLine.append("PGP");
		}else if(commandType==4) {//同步直接返回
			sbCommandLine.append("ALT");
		}else if(commandType==6) {//login 加密
			sbCommandLine.append("USRS");
		}else if(commandType==7) {//逆操作 加密
			sbCommandLine.append("QRYS");
		}else if(commandType==8) {//同步直接返回 加密
			sbCommandLine.append("ALTS");
		}else if(commandType==9) {//NOOP
			sbCommandLine.append("NOOP");
		}else if(commandType==10) {//SYNC
			sbCommandLine.append("SYNC");
		}else if(commandType==11) {//SYNCS
			sbCommandLine.append("SYNCS");
		}
		sbCommandLine.append(" ");
		sbCommandLine.append(trId);
		sbCommandLine.append(" ");
		
		//header 信息
		if(header!=null) {
			//遍历所有的数据
			Iterator<String> it = header.keySet().iterator();
			// Keys and values come from the same iteration. HashMap order is unspecified, but the
			// listed lengths still match the order of the values in contentBos. Example: {a=xy}
			// gives "a=2" and writes 2 bytes; a value of one CJK character counts as 3 UTF-8
			// bytes.
			while (it.hasNext()) {
				String key = it.next();
				String str = header.get(key);
				headerSB.append(key);
				headerSB.append("=");
				headerSB.append(str.getBytes("utf-8").length);
				headerSB.append("&");
				contentBos.write(str.getBytes("utf-8"));
			}
		}
		sHeader=headerSB.toString();
		if(sHeader.endsWith("&")) {
			sHeader=sHeader.substring(0, sHeader.length()-1);
		}
		sbCommandLine.append(sHeader);
		// With an empty header map the line already ends "USR 7 ", so no second space is added
		// before the total.
		if(!sbCommandLine.toString().endsWith(" ")) {
			sbCommandLine.append(" ");
		}
		if(storeType == 0) {
			if(mscObject!=null&&mscObject.out()!=null) {
				byte[] mscObjectOut = mscObject.out();
				if(commandType==6||commandType==7||commandType==8) {
					try {
						// The key is read from the client's attributes under "aeskey" and cast to
						// byte[]; ci must have come from a constructor or setCi.
						byte[] aesCihperText = AESCrypto.encrypt((byte[]) ci.getAttributes().get("aeskey"), mscObjectOut);
						contentBos.write(aesCihperText);
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
					} catch (IllegalBlockSizeException e) {
						e.printStackTrace();
					} catch (BadPaddingException e) {
						e.printStackTrace();
					}
				}else {
					contentBos.write(mscObjectOut);
				}
			}
			// a reply without a body (only headers) is its command line and header values, as outwap writes it
			sbCommandLine.append(contentBos.size());
			sbCommandLine.append("\r\n");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(sbCommandLine.toString().getBytes("utf-8"));
			out.write(contentBos.toByteArray());
			return out.toByteArray();
		}else {
			if(HadoopUtils.exists(getStorePositon())&&HadoopUtils.isFile(getStorePositon())) {
				// The returned array holds only the line and the header values. The announced
				// total also counts the file bytes, which this method does not append.
				long oldfilelength = HadoopUtils.getFileLength(getStorePositon());
				if(commandType==6||commandType==7||commandType==8) {
					// encrypted length is padded up to a multiple of 32
					if(oldfilelength%32==0) {
						sbCommandLine.append(contentBos.size()+oldfilelength);
					}else {
						// A 100-byte file gives ((100-4)/32+1)*32 = 128; a 64-byte file stays 64
						// in the branch above.
						long finalfilelength = ((oldfilelength-oldfilelength%32)/32+1)*32;
						sbCommandLine.append(contentBos.size()+finalfilelength);
					}
					
				}else {
					sbCommandLine.append(contentBos.size()+oldfilelength);
				}
				sbCommandLine.append("\r\n");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(sbCommandLine.toString().getBytes("utf-8"));
				out.write(contentBos.toByteArray());
				return out.toByteArray();
			}else{
				//定制返回错误
				throw new IllegalArgumentException("500 - 常见错误，无效的返回值，服务器错误");
			}
		}
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public String getStorePositon() {
		return storePositon;
	}

	/**
	 * Path handed to HadoopUtils for existence, type, length and reading when storeType is not 0.
	 */
	public void setStorePositon(String storePositon) {
		this.storePositon = storePositon;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public MSCObject getMscObject() {
		return mscObject;
	}

	public void setMscObject(MSCObject mscObject) {
		this.mscObject = mscObject;
	}

	public ClientInfo getCi() {
		return ci;
	}

	public void setCi(ClientInfo ci) {
		this.ci = ci;
	}
}
