/*
 * Scans a directory of PKCS12 keystore files with one password and works with the leaf certificate
 * of the first certificate chain it finds. checkCert compares serial number, subject, issuer and
 * validity dates sent by a client in a DataPackage against that leaf. checkCertExpired reports
 * whether the leaf's end date has passed, and getX509Cert simply returns the leaf. Each scan
 * re-parses the chain through convertCertificates, and subject and issuer matching goes through
 * checkArrays. The getThumbprint overloads hash a certificate's encoding and format it with
 * getHex. The only shared state is the static logger.
 */
package com.calvolia.mip.util;

import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.USRCommandNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bouncycastle.crypto.CryptoException;

public class CertUtils {
	/**
	 * Used only by checkCert; checkArrays and checkCertExpired fetch the USRCommandNode logger
	 * instead.
	 */
	public static Logger log=Logger.getLogger(CertUtils.class);
		/**
		 * Returns true only when a file loads with the password, has a chain, the packet carries a
		 * non-blank validfrom, and all four field checks pass. A failing check returns false at
		 * once without trying further files. A file with no chain, or a packet without validfrom,
		 * moves on to the next file. The files are tried in whatever order listFiles gives.
		 */
		@SuppressWarnings("rawtypes")
		public static boolean checkCert(File dir,DataPackage dp,String password,ClientInfo ci){

			FileInputStream fis=null;
			KeyStore ks =null;
			File[] files =null;
			Certificate[] certs = null;
			Enumeration aliases = null;
			String alias = "";
			File certfile=null;
			// A blank password returns false before the disk is touched.
			if(StringUtils.isBlank(password)){
				return false;
			}
			if (!dir.exists()) {
				return false;
			}
			// listFiles gives null when dir is not a directory, which leads to the final else and
			// false.
			files= dir.listFiles();
			if(files!=null&&files.length>0){
				for(int i=0;i<files.length;i++) {
					certfile = files[i];
					// Subdirectories are skipped; any other file is tried as a keystore.
					if (!certfile.isDirectory()) { 
					try {
						String SNfromclient="";
						
								ks = KeyStore.getInstance("PKCS12");
								fis = new FileInputStream(certfile);
								// A wrong password or a file that is not PKCS12 throws here, so
								// the catches below skip to the next file.
								ks.load(fis, password.toCharArray());							
								fis.close();
								aliases = ks.aliases();
								// Reset so that a chain from an earlier file is never reused.
								certs = null;
								// Takes the first alias with a non-empty chain; an alias holding
								// only a trusted certificate has no chain and yields null.
								while (aliases.hasMoreElements()) {
									alias = (String)aliases.nextElement();
									certs = (Certificate[]) ks.getCertificateChain(alias);
									if (certs != null && certs.length > 0) {
										break;
									}
								}
								if(certs!=null&&certs.length>0){
									// Index 0 of a keystore chain is the entry's own certificate,
									// so every check below uses the leaf.
									X509Certificate[] x509certs=convertCertificates(certs);
									//验证证书
									if(StringUtils.isNotBlank(dp.getContentString("validfrom"))){
										// The serial is compared as a number, so case and leading
										// zeros don't matter: "0A1f" and "a1f" both parse to 2591.
										// A non-hex value throws NumberFormatException, which none
										// of the catches below handle.
										SNfromclient=dp.getContentString("serialNumber");
										// 序列号须为合法的十六进制数
										BigInteger clientSN = new BigInteger(SNfromclient,16);
										//验证证书的序列号
										if(!clientSN.equals(x509certs[0].getSerialNumber())){
											log.debug("证书序列号不正确");
											log.debug("client:"+SNfromclient);
											log.debug("server:"+x509certs[0].getSerialNumber().toString(16));
											return false;
										}
										
										//验证证书的持有人信息
										String clientSubject=dp.getContentString("subject");
										// The client writes escaped bytes as a backslash followed
										// by x and hex digits. Turning each of them into "%" makes
										// them URL escapes that decode as UTF-8, e.g. "CN=\x41bc"
										// becomes "CN=%41bc", then "CN=Abc". URLDecoder also turns
										// "+" into a space.
										String cSubject = URLDecoder.decode(clientSubject.replaceAll("\\\\x", "%"),"utf-8");
										// The phone model stored on the client connection decides
										// how checkArrays splits the client's text.
										if(!checkArrays(cSubject,x509certs[0].getSubjectDN().getName(),(String)ci.getAttributes().get("phonemodel"))){
											log.debug("证书持有人信息不正确");
											log.debug("client:"+cSubject);
											log.debug("server:"+x509certs[0].getSubjectDN().getName());
											return false;
										}
										//验证证书的发行者(数字证书颁发机构)信息
										String clientIssuer=dp.getContentString("issuer");
										// The issuer is decoded the same way as the subject.
										String cIssuer = URLDecoder.decode(clientIssuer.replaceAll("\\\\x", "%"),"utf-8");
										if(!checkArrays(cIssuer,x509certs[0].getIssuerDN().getName(),(String)ci.getAttributes().get("phonemodel"))){
											log.debug("证书发行者信息不正确");
											log.debug("client:"+cIssuer);
											log.debug("server:"+x509certs[0].getIssuerDN().getName());
											return false;
										}
										// Both dates are formatted in the server's default time
										// zone. Only the client's text before its first space is
										// compared, so a client value "yyyy-MM-dd HH:mm:ss"
										// matches on the date alone.
										SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
										String validfrom=sdf.format(x509certs[0].getNotBefore());
										String validto=sdf.format(x509certs[0].getNotAfter());
										//验证证书的起始时间
										log.debug(validfrom);
										log.debug(dp.getContentString("validfrom").substring(0,dp.getContentString("validfrom").indexOf(" ")));
										if(!validfrom.equals(dp.getContentString("validfrom").substring(0,
												dp.getContentString("validfrom").indexOf(" ")))){
											log.debug("证书的有效期起始时间不正确");
											log.debug("client:"+dp.getContentString("validfrom").substring(0,
													dp.getContentString("validfrom").indexOf(" ")));
											log.debug("server:"+validfrom);
											return false;
										}
										//验证证书的结束时间
										if(!validto.equals(dp.getContentString("validto").substring(0,
												dp.getContentString("validto").indexOf(" ")))){
											log.debug("证书的有效期结束时间不正确");
											log.debug("client:"+dp.getContentString("validto").substring(0,
													dp.getContentString("validto").indexOf(" ")));
											log.debug("server:"+validto);
											return false;
										}	
										// Every field matched for this keystore.
										return true;
										}
									
								}
								
				} catch (KeyStoreException e) {
					// Every failure is only printed, and the for loop goes on with the next file.
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (CryptoException e) {
					e.printStackTrace();
				}
			}
		}
			}else{
				// The directory is empty, or dir is not a directory.
				return false;
			}
				// Reached when no file produced both a chain and a packet with validfrom.
				return false;
		}
		/**
		 * 转换<code>Certificate</code>为<code>X509Certificate</code>
		 * @param certIn        传入的<code>Certificate</code>
		 * @return        <code>X509Certificate</code>，转换失败时为null
		 * @throws CryptoException
		 */
		public static X509Certificate convertCertificate(Certificate certIn)
				throws CryptoException {
			// Round-trips through the encoded form so that any provider's Certificate becomes a
			// standard X509Certificate. A parse failure yields null instead of an exception.
			X509Certificate certOut = null;
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ByteArrayInputStream bais = new ByteArrayInputStream(certIn.getEncoded());
				certOut = (X509Certificate) cf.generateCertificate(bais);
			} catch (CertificateException ex) {
				certOut = null;
			}
			return certOut;
		}

		/**
		 * 转换<code>Certificate[]</code>集合为<code>X509Certificate[]</code>集合
		 * @param certsIn        传入的<code>Certificate[]</code>集合
		 * @return        <code>X509Certificate[]</code>集合
		 * @throws CryptoException
		 */
		public static X509Certificate[] convertCertificates(Certificate[] certsIn)
				throws CryptoException {
					// The result has the same length and order as the input; an element that fails
					// to convert is null.
					X509Certificate[] certsOut = new X509Certificate[certsIn.length];
					for (int iCnt = 0; iCnt < certsIn.length; iCnt++) {
						certsOut[iCnt] = convertCertificate(certsIn[iCnt]);
					}
					return certsOut;
				}

		/**
		 * 获取数字证书的数字摘要
		 * @param cert        X509Certificate数字证书
		 * @param thumAlg        生成数字证书的摘要时使用的算法
		 * @return        数字证书摘要
		 */
		public static String getThumbprint(X509Certificate cert, String thumAlg,
				String delimiter) {
			// Returns null for a null certificate or an empty algorithm name, and "" when the
			// algorithm is unknown or encoding fails. SHA-1 gives 20 bytes: 40 hex characters, or
			// 59 with ":" between bytes.
			if (cert == null)
				return null;
			if (thumAlg == null || thumAlg.length() == 0)
				return null;
			String thumbPrint = "";
			try {
				MessageDigest md = MessageDigest.getInstance(thumAlg);
				byte[] rawDigest = md.digest(cert.getEncoded());
				thumbPrint = getHex(rawDigest, delimiter);
			} catch (NoSuchAlgorithmException e) {
				thumbPrint = "";
				e.printStackTrace();
			} catch (CertificateEncodingException e) {
				thumbPrint = "";
				e.printStackTrace();
			}
			return thumbPrint;

		}

		/**
		 * 获取数字证书的数字摘要
		 * @param cert        X509Certificate数字证书
		 * @return        数字证书摘要
		 */
		public static String getThumbprint(X509Certificate cert) {
			// JCA algorithm names are case-insensitive, so "sha1" selects SHA-1.
			return getThumbprint(cert, "sha1", null);
		}

		/**
		 * 获取数字证书的数字摘要
		 * @param cert        X509Certificate数字证书
		 * @return        数字证书摘要
		 */
		public static String getThumbprint(X509Certificate cert, String delimiter) {
			return getThumbprint(cert, "sha1", delimiter);
		}

		/**
		 * 生成十六进制数字的摘要字符串
		 * @param buf        传入的摘要数字的<code>byte[]</code>数组
		 * @param delimiter        使用指定的分隔符
		 * @return        摘要字符串
		 */
		private static String getHex(byte[] buf, String delimiter) {
			// Writes each byte as two uppercase hex digits, with the delimiter only between bytes:
			// {0x0A, 0xFF} with ":" gives "0A:FF".
			String result = "";
			if (buf == null)
				return "";
			String defaultDelimiter = "";
			if (delimiter != null && delimiter.length() > 0)
				defaultDelimiter = delimiter;
			for (int i = 0; i < buf.length; i++) {
				if (i > 0)
					result += defaultDelimiter;
				// Widening keeps the sign, so byte -1 becomes int -1 and toHexString gives
				// "ffffffff". The last two characters are kept, giving "FF". A value of 5 gives
				// "5", which is padded to "05".
				short sValue = (short) buf[i];
				int iValue = 0;
				iValue = iValue + sValue;
				String converted = Integer.toHexString(iValue);
				if (converted.length() > 2)
					converted = converted.substring(converted.length() - 2);
				else if (converted.length() < 2)
					converted = "0" + converted;

				result += converted.toUpperCase();
			}
			return result;
		}
		
		
		/**
		 * Compares only attribute values and ignores their names and order. It returns true when
		 * every client value occurs among the server values; extra server values are allowed.
		 * Example: client "CN=Alice,O=Org" against server "CN=Alice, OU=Dev, O=Org" gives values
		 * {Alice, Org}, both found, so the result is true.
		 */
		public static boolean checkArrays(String clientString,String serverString,String phonemodel) {
			Logger loger = Logger.getLogger(USRCommandNode.class);
			String tempString="";
			String[] clientItems = null;
			
			// The model is matched by case-insensitive prefix. Those models send "/"-separated
			// text with a leading separator, e.g. "/C=CN/O=Org", so the first character is dropped
			// before splitting.
			if(phonemodel.toLowerCase().startsWith("iphone")||phonemodel.toLowerCase().startsWith("s6")){
				loger.debug("iphone os or nokia");
				// 以"/"分隔的格式，首字符跳过
				tempString = clientString.substring(1);
				clientItems = tempString.split("/"); 				
				
			} else {
				loger.debug("other os");
				clientItems = clientString.split(",");
			}
           
            if (clientItems!=null&&clientItems.length > 0)
            {
            	// The server DN is always split on commas. Leading spaces stay on the attribute
            	// names, not on the values.
            	String[] serverItems = serverString.split(",");
            	
            	String[] clientValues  = new String[clientItems.length];
            	String[] serverValues  = new String[serverItems.length];
                for (int i = 0; i < clientItems.length; i++)
                {               	
                	// Takes the text between the first and second "=", so a value that itself
                	// contains "=" is cut short there.
                	clientValues[i] = clientItems[i].split("=")[1];
                }
                for (int i = 0; i < serverItems.length; i++)
                {                    
                	serverValues[i] = serverItems[i].split("=")[1];                   
                }
                
                
                //Make sure all values from the first arrays are in the second
               for (int j = 0; j < clientValues.length; j++)
                {
                    boolean flag = false;
                    for (int k = 0; k < serverValues.length; k++)
                    {
                        if (clientValues[j].equals(serverValues[k]) )
                        {
                            flag = true;
                            break;
                        }
                    }
                    if (flag == false)
                    {
                         return false;
                    }
                } 
               return true;
              
            }
            else
            {
                return false;
            }
		}
		
		/**
		 * 对证书的有效期进行验证
		 * @param dir        证书所在目录
		 * @param password        证书密码
		 * @return        "1"为有效，"-1"为已过期，否则为错误信息
		 */
		public static String checkCertExpired(File dir,String password){
			// The result comes from the first file that loads with the password; later files are
			// never examined. Only the end date is checked, not the start date.
			Logger log = Logger.getLogger(USRCommandNode.class);
			FileInputStream fis = null;
			File[] files = null;
			KeyStore ks = null;
			Certificate[] certs = null;
			Enumeration aliases = null;
			X509Certificate x509cert[] = null;
			File certfile=null;
			if (StringUtils.isBlank(password)) {
				log.debug("证书密码为空");
				return  "证书密码为空";
			}
			if (!dir.exists()) {
				log.debug("证书不存在");
				return  "证书不存在";
			}
			files = dir.listFiles();
			if(files!=null&&files.length>0){
				for(int i=0;i<files.length;i++) {
					certfile = files[i];
					if (!certfile.isDirectory()) {
						try {
								ks = KeyStore.getInstance("PKCS12");
					
							fis = new FileInputStream(certfile);
							// The finally block closes the stream even when a wrong password makes
							// load throw.
							try {
								ks.load(fis, password.toCharArray());
							} finally {
								fis.close();
							}
							aliases = ks.aliases();
							String alias = "";
							// Cleared so that the chain search starts fresh for each file.
							certs = null;
							while (aliases.hasMoreElements()) {
								alias = (String) aliases.nextElement();
								certs = (Certificate[]) ks.getCertificateChain(alias);
								if (certs != null && certs.length > 0) {
									break;
								}
							}
							
							x509cert = convertCertificates(certs);
							// 获取当前服务器时间节点，验证是否在有效期内
							Date validto = x509cert[0].getNotAfter();
							
							Calendar now = Calendar.getInstance();
							Calendar cal = Calendar.getInstance();
							cal.setTime(validto);
							log.debug(now.toString());
							log.debug(cal.toString());
							// Strictly before the end date gives "1". The exact end instant or any
							// later time gives "-1".
							if (now.before(cal)) {			
								return "1";
							} else {
								return  "-1";
							}
						} catch (CryptoException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (CertificateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (KeyStoreException e) {
							e.printStackTrace();
						}
					}
				}

			}else{
				return  "证书不存在";
			}
			// Every file failed to load, so the same message as for a missing directory comes
			// back.
			return  "证书不存在";
		}
		/**
		 * Repeats the same scan as checkCertExpired, but isFile also skips special entries. It
		 * returns the leaf of the first keystore that loads, or null when the folder is missing or
		 * empty, is not a directory, or no file loads.
		 */
		public static X509Certificate getX509Cert(String folder,String password){
			Enumeration aliases = null;
			KeyStore keystory=null;
			Certificate[] certs = null;
			File certfile=null;
			File file = new File(folder);
			if (!file.exists()) {
				return null;
			}
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						certfile = files[i];
						try {
							keystory = KeyStore.getInstance("PKCS12");
							InputStream in = new FileInputStream(certfile);
							try {
								keystory.load(in, password.toCharArray());
							} finally {
								in.close();
							}
							aliases = keystory.aliases();
							String alias = "";
							certs = null;
							while (aliases.hasMoreElements()) {
								alias = (String) aliases.nextElement();
								certs = (Certificate[]) keystory
										.getCertificateChain(alias);
								if (certs != null && certs.length > 0) {
									break;
								}
							}

								X509Certificate[] cert = convertCertificates(certs);
								return cert[0];

						} catch (CryptoException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (CertificateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (KeyStoreException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				return null;
			}
			return null;
		}
	

}
