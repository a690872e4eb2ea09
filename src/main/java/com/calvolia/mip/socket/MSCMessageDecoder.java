/*
 * Frames incoming socket bytes into messages for a Cindy packet decoder, and returns null when
 * more bytes are needed. When the session's ClientInfo waits for a terminator string, a message is
 * everything up to that string. Otherwise a message is a CRLF-ended command line whose last
 * space-separated token gives the length of a body that follows. Bodies over 2048*1024 bytes, or
 * lines containing "dhmscrange=", are streamed to a temp file across calls. The session attributes
 * maxlength, receivedPosition and tmpDiskFile drive that streaming; they are set together and
 * removed together, and the finished file is published as "lastReceivedDataPackage".
 */
package com.calvolia.mip.socket;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.util.HadoopUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import net.sf.cindy.Buffer;
import net.sf.cindy.Packet;
import net.sf.cindy.PacketDecoder;
import net.sf.cindy.Session;
import net.sf.cindy.buffer.ByteArrayBuffer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MSCMessageDecoder implements PacketDecoder{
	public static final Logger log = Logger.getLogger(MSCMessageDecoder.class);
	
	/** CRLF **/
	private final byte[] CRLF = {(byte)13,(byte)10};
	
	
	/**
	 * Holds the length parsed from the latest command line; as an instance field its value stays
	 * on this decoder between calls.
	 */
	private int trap_length = 0;//命令行里表示后续数据长度的字符
	@Override
	public byte[] decode(Session session, Packet packet) throws Exception {
		
		// Precondition: the session must already carry a ClientInfo under "clientInfo", since it
		// is used without a check.
		ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
		
		ByteArrayBuffer buffer = (ByteArrayBuffer)packet.getContent();
		// The whole packet is logged as UTF-8 through a separate read-only view, which is then
		// dropped.
		Buffer buf = buffer.asReadOnlyBuffer();
		byte logb[] = new byte[buf.limit()];
		buf.get(logb);
		log.debug(new String(logb, "utf-8"));
		buf = null;
		if(ci.isSocketNeedWaitFor()){
			// Waiting mode returns every byte up to the limit once the buffer ends with the wait
			// string, and null otherwise so more data is gathered.
			if(buffer.isEndWith(ci.getStringSocketWaitFor())){
				byte returnBytes[] = new byte[buffer.limit()];
				buffer.get(returnBytes);
				return returnBytes;
			}else{
				return null;
			}
		}else{
			if(session.containsAttribute("receivedPosition")){
				int receivedPosition = (Integer)session.getAttribute("receivedPosition");
				int maxlength = (Integer)session.getAttribute("maxlength");
				buffer.position(0);
				// Example: with maxlength 100 and receivedPosition 90, only 10 bytes are taken
				// even if the packet holds 30.
				byte returnBytes[] = new byte[Math.min(buffer.limit(), maxlength-receivedPosition)];//只取本包余下的字节，其后的字节是下一包
				buffer.get(returnBytes);
				receivedPosition = receivedPosition + returnBytes.length;
				session.setAttribute("receivedPosition", receivedPosition);
				
				if(maxlength<=receivedPosition){
					//last packet
					if(receivedPosition-maxlength>0){
						byte writebytes[] = new byte[returnBytes.length-(receivedPosition-maxlength)];
						System.arraycopy(returnBytes, 0, writebytes, 0, writebytes.length);
						
						writeToFile((String)session.getAttribute("tmpDiskFile"),writebytes, 0);
					}
					else{
						writeToFile((String)session.getAttribute("tmpDiskFile"),returnBytes, 0);
					}
					// The package points at the temp file, which holds the command line, its CRLF
					// and the body, because streaming starts from buffer position 0.
					DataPackage dp = new DataPackage();
					dp.setStoreType(1);
					dp.setStorePositon((String)session.getAttribute("tmpDiskFile"));
					
					ci.getAttributes().put("lastReceivedDataPackage", dp);
					//执行完毕，清空相关参数
					session.removeAttribute("maxlength");
					session.removeAttribute("receivedPosition");
					session.removeAttribute("tmpDiskFile");
					return new byte[]{-2,-2,-2,-2};//输出成功标志
				}else{
					writeToFile((String)session.getAttribute("tmpDiskFile"),returnBytes, 0);
					return new byte[]{-1,-1,-1,-1};//自定义标志，表示当前数据包不全缓存并传入下一包数据
				}
				
			}
			
			
			byte returnBytes[] = null;
			// The line runs from buffer's current position up to the first CRLF; it is read
			// through a duplicate so buffer itself stays put until a path is chosen.
			int index = buffer.indexOf(CRLF);
			ByteArrayBuffer duplicate_buffer = (ByteArrayBuffer)buffer.asReadOnlyBuffer();
			duplicate_buffer.position(buffer.position());
			if(index>=0){
				returnBytes = new byte[index-duplicate_buffer.position()];
				duplicate_buffer.get(returnBytes);
				duplicate_buffer.skip(CRLF.length);
				String returnStr = new String(returnBytes,"utf-8");
				String tokens[] = returnStr.split(" ");
				try{
					// A blank or non-numeric last token gives length 0, e.g. "PUT a 512" gives 512
					// and "LIST" gives 0.
					String trapToken = tokens[tokens.length-1].trim();
					if(!StringUtils.isEmpty(trapToken))
					{
						try{
							trap_length = Integer.parseInt(tokens[tokens.length-1].trim());
							
						}catch(java.lang.NumberFormatException formatException){
							trap_length = 0;
						}
					}else{
						trap_length = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				boolean needBreakPoint = false;
				boolean hasRange = false;
				if(returnStr.indexOf("dhmscrange=")>=0)hasRange = true;
				
				if(trap_length<=0){
					//该包数据不含后续数据，直接返回
					duplicate_buffer = null;
					// Only here is buffer itself advanced, past the line and its CRLF, so the next
					// message starts after them.
					buffer.get(returnBytes);
					buffer.skip(CRLF.length);
					return returnBytes;
				}
				
				if(trap_length>2048*1024 || hasRange){
					//截留后续数据包至磁盘
					buffer.position(0);
					returnBytes = new byte[buffer.limit()];
					buffer.get(returnBytes);
					SecureRandom secrandom = SecureRandom.getInstance("SHA1PRNG");
					int randomInt = secrandom.nextInt();
					String fosFileName = null;
					int defaultOffsize = 0;
					if(!needBreakPoint){
						// The temp name is a random int with a .dpb suffix under installdir/tmp.
						fosFileName =ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+randomInt+".dpb";
					}else{
						/*需要断点续传需处理部分代码*/
						if(!StringUtils.isEmpty(ci.getUid())){
							String tmpFileDir = ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar;
							HadoopUtils.FileSearchFilter filter = new TmpFileWithUidFileter(ci.getUid());
							File fs[] = HadoopUtils.listFiles(tmpFileDir,filter, true);
							File olddpoFile = null;
							for(File f : fs){
								DataInputStream fis = null;
								try {
									fis = HadoopUtils.getInputStream(f.getAbsolutePath());
									byte tmpReadBuffer[] = new byte[4096];
									fis.read(tmpReadBuffer);
									DataPackage dpOld = DataPackage.parserDP(tmpReadBuffer, ci);
									DataPackage dpnew = DataPackage.parserDP(returnBytes, ci);
									String dhmscpuhashOld = dpOld.getHeaderString("dhmscpuhash");
									String dhmscpuhash = dpnew.getHeaderString("dhmscpuhash");
									if(!StringUtils.isEmpty(dhmscpuhashOld) && dhmscpuhashOld.equals(dhmscpuhash)){
										olddpoFile = f;
										int commandLineLength = dpOld.getCommandLine().getBytes("utf-8").length+2;
										
										int headerLength = 0;
										for(String key : dpOld.getHeader().keySet()){
											if(dpOld.getHeader().get(key) != null)
												headerLength = headerLength + dpOld.getHeader().get(key).getBytes("utf-8").length;
										}
										defaultOffsize = commandLineLength+headerLength;
										break;
									}
								} catch (IOException e) {
									continue;
								} finally{
									if(fis!=null)
										try {
											fis.close();
										} catch (IOException e) {
									}
								}
							}
							
							if(olddpoFile != null){
								fosFileName = olddpoFile.getAbsolutePath();
							}else{							
								fosFileName = ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+ci.getUid()+randomInt+".dpb";
							}
						}else{
							fosFileName = ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+randomInt+".dpb";
						}
					}
					// maxlength counts the line, its CRLF and the body; e.g. a 20-byte line
					// announcing 3000000 bytes gives 20+2+3000000 = 3000022.
					session.setAttribute("maxlength", index+2+trap_length);
					session.setAttribute("receivedPosition", 0);
					session.setAttribute("tmpDiskFile", fosFileName);
					buffer.position(0);
					// Position 0 plus receivedPosition 0 makes the recursive call take the
					// streaming branch, so the line and any body bytes already present are written
					// first.
					return decode(session, packet);//已到的字节按续传写入磁盘，整包已到即完成
				}else{
					// The full body must follow the CRLF within this buffer; if it does not, null
					// asks for more data. Once it does, line, CRLF and body come back as one
					// array, e.g. index 10 and length 100 give 112 bytes.
					if(duplicate_buffer.position()+trap_length>duplicate_buffer.limit()){
						duplicate_buffer = null;
						return null;
					}else{
						//继续读取后续指定数量的字节
						buffer.position(0);
						returnBytes = new byte[index+2+trap_length];
						buffer.get(returnBytes);
						duplicate_buffer = null;
						return returnBytes;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Accepts names that start with the client uid and end in ".dpb", the pattern used for
	 * uid-based temp files.
	 */
	class TmpFileWithUidFileter implements HadoopUtils.FileSearchFilter{
		private String uid;
		public TmpFileWithUidFileter(String uid) {
			super();
			this.uid = uid;
		}
		public boolean accept(String filePath, String name) {
			if(name.startsWith(uid) && name.endsWith(".dpb")){
				return true;
			}
			return false;
		}
	}
	/**
	 * Appends outBytes to tmpDiskFile, so chunks must arrive in order. Local disk uses an
	 * append-mode stream, while the Hadoop branch rebuilds the file instead.
	 */
	private void writeToFile(String tmpDiskFile,byte[] outBytes, int offsize){
		if(!HadoopUtils.isHadoop){
			File fosFile = new File(tmpDiskFile);
			try {
				FileOutputStream fos = new FileOutputStream(fosFile, true);
				fos.write(outBytes);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				log.warn("MSCMessageDecoder 无法创建临时文件", e);
				// I/O failures are rethrown unchecked, which aborts the decode call that wrote.
				throw new RuntimeException(e);
			} catch (IOException e) {
				log.warn("MSCMessageDecoder 无法写入临时文件", e);
				throw new RuntimeException(e);
			}
		}else{
			try{
				// An existing file is renamed aside with a "tmphdf_" prefix and read in full. The
				// original path is then rewritten with old bytes plus outBytes, and the renamed
				// copy is deleted.
				if(HadoopUtils.exists(tmpDiskFile)){
					File tmpFile = new File(tmpDiskFile);
					String oldDiskFile = new File(tmpFile.getParentFile(), "tmphdf_"+tmpFile.getName()).getPath();
					HadoopUtils.rename(tmpDiskFile, oldDiskFile);
					
					DataInputStream  datain = HadoopUtils.getInputStream(oldDiskFile);
					ByteArrayOutputStream oldout = new ByteArrayOutputStream();
					byte[] readbuf = new byte[4096];
					int readlen;
					while((readlen = datain.read(readbuf)) != -1){
						oldout.write(readbuf, 0, readlen);
					}
					byte[] oldbyte = oldout.toByteArray();
					byte [] finalbyte=new byte[oldbyte.length+outBytes.length];
					System.arraycopy(oldbyte, 0, finalbyte, 0, oldbyte.length);
					System.arraycopy(outBytes, 0, finalbyte, oldbyte.length, outBytes.length);
					
				   DataOutputStream dataout = HadoopUtils.createAndGetOutputStream(tmpDiskFile);
				   log.debug("*****************************support hadoop rename ouyBytes.length="+outBytes.length);
				   dataout.write(finalbyte);
				   dataout.flush();
				   dataout.close();
				   datain.close();
				   HadoopUtils.delete(oldDiskFile);
				   log.debug("delete tmpDiskFile");
				}else{
				
				log.debug(tmpDiskFile);
				DataOutputStream dataout = HadoopUtils.createAndGetOutputStream(tmpDiskFile);
				log.debug("============================support hadoop  not rename ouyBytes.length="+outBytes.length);
				dataout.write(outBytes);
				dataout.flush();
				dataout.close();
				}
			}catch(IOException e){
			    e.printStackTrace(); 
			    throw new RuntimeException(e);
			}
		}
	}
}
