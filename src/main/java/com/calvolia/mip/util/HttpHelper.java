/*
 * Downloads a URL over HTTP with Commons HttpClient and stores the response body as a file under a
 * target folder, and also offers URL encode and decode helpers. Every downloadContent overload
 * funnels into the eleven-argument version. That version sends a GET or POST with fixed
 * browser-like headers, re-issues a 302 as a fresh GET, and picks a file name from
 * Content-Disposition or the URL. It adds an extension from Content-Type when FiletypeDetector
 * cannot classify the name, then writes through HadoopUtils. A DownloadContent carrying the
 * content type, type code, folder and final file name is returned.
 */
package com.calvolia.mip.util;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.ui.MipUi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.log4j.Logger;

public class HttpHelper {
    /**
     * One shared logger for all static methods; request details, status codes and chosen names are
     * logged at debug level.
     */
    private static Logger log = Logger.getLogger(HttpHelper.class);
    
    /**
     * An unsupported charset name yields an empty string instead of an exception, so callers
     * cannot tell a failed encoding from encoding an empty input.
     */
    public static String encode(String str,String charset){
        try {
            return URLEncoder.encode(str, charset);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    
    // In non-v1 mode only escapes '%25', '%26', '&', '%3d' and '=' instead of full URL encoding
    public static String mscEncode(String str){
        // ServerConfig.serverMode is read on every call and must be non-null; "v1" selects full
        // UTF-8 URL encoding.
        if(ServerConfig.serverMode.equals("v1"))
            return encode(str);
        else{
            // The order matters: existing "%25" and "%26" are escaped before "&" becomes "%26", so
            // they stay distinct. For example "a=b&c%26d" becomes "a%3db%26c%2526d".
            str = str.replace("%25", "%2525");
            str = str.replace("%26", "%2526");
            str = str.replace("&", "%26");
            str = str.replace("%3d", "%253d");
            str = str.replace("=", "%3d");
            return str;
        }
        
    }
    
    public static String encode(String str){
        return encode(str,"utf-8");
    }
    /**
     * Decoding failures from an unknown charset also collapse to an empty string.
     */
    public static String decode(String str,String charset){
        try {
            return URLDecoder.decode(str, charset);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    public static String decode(String str){
        return decode(str,"utf-8");
    }   
    

    /**
     * Convenience overloads fill defaults down the chain: no cookies, referer, state or proxy, and
     * method "GET". Both a null and an empty postData mean no request body, and isCover stays
     * false unless passed.
     */
    public static DownloadContent downloadContent(String url, String tmplocation) throws IOException {
        return downloadContent(url, tmplocation, null, null, null);
    }

	/**
	 * Passing isCover true makes an existing file of the same name be deleted instead of renamed.
	 */
	public static DownloadContent downloadContent(String url, String tmplocation, boolean isCover) throws IOException {
        return downloadContent(url, null, "GET", null, tmplocation, null, null, null ,null,-1,isCover);
    }
    public static DownloadContent downloadContent(String url, String tmplocation, HashMap<String, String> cookie, String referer, HttpState state) throws IOException {
        return downloadContent(url, null, tmplocation, cookie, referer, state);
    }

    public static DownloadContent downloadContent(String url, String charset, String tmplocation, HashMap<String, String> cookie, String referer, HttpState state) throws IOException {
        return downloadContent(url,charset,"GET","",tmplocation,cookie,referer,state,null,-1);
    }
    public static DownloadContent downloadContent(String url, String charset,String method,String postData, String tmplocation, HashMap<String, String> cookie,String referer, HttpState state) throws IOException {
        return downloadContent(url, charset, method, postData, tmplocation, cookie, referer, state,null ,-1);
    }
    public static DownloadContent downloadContent(String url, String charset,String method,String postData, String tmplocation, HashMap<String, String> cookie,String referer, HttpState state,String proxyIp,int proxyPort) throws IOException {
        return downloadContent(url, charset, method, postData, tmplocation, cookie, referer, state, proxyIp, proxyPort, false);
    }
    /**
     * The method argument must be non-null, since it is upper-cased before the POST check. Any
     * value other than POST is sent as GET.
     */
    public static DownloadContent downloadContent(String url, String charset, String method, String postData, String tmplocation, HashMap<String, String> cookie,
            String referer, HttpState state, String proxyIp, int proxyPort, boolean isCover) throws IOException {
        // A null or empty charset falls back to gb2312. It sets the client content charset, the
        // URI encoding and the HTTP element charset.
        if (charset == null || charset.equals(""))
            charset = "gb2312";
        DownloadContent dc = new DownloadContent();
        HttpClient httpClient = new HttpClient();
        httpClient.getParams().setParameter("http.protocol.content-charset", charset);
        // A proxy is used only when proxyIp is non-empty. proxyPort is passed through unchecked,
        // so -1 from the shorter overloads only matters when an IP is given.
        if (proxyIp != null && !proxyIp.equals("")) {
            log.debug("proxy:" + proxyIp + " " + proxyPort);
            httpClient.getHostConfiguration().setProxy(proxyIp, proxyPort);
            // Empty username and password credentials are registered for exactly this proxy host
            // and port scope.
            Credentials defaultcreds = new UsernamePasswordCredentials("", "");
            httpClient.getState().setProxyCredentials(new AuthScope(proxyIp, proxyPort, null), defaultcreds);
        }
        log.debug(MipUi.get("miplib_HttpHelper_1")+url);

        int statusCode = 404;
        log.debug("method:" + method);
        // The POST branch returns on its own, so the GET code below runs only for non-POST
        // methods.
        if (method.toUpperCase().equals("POST")) {
			log.debug(MipUi.get("miplib_HttpHelper_2"));
			PostMethod postHC = new PostMethod();
			postHC.setURI(new URI(url, false, charset));

			postHC.getParams().setHttpElementCharset(charset);
			postHC.setRequestHeader("Accept", "*/*");
			if (referer != null) {
				postHC.setRequestHeader("Referer", referer);
			}
			postHC
					.setRequestHeader("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			postHC.setRequestHeader("Accept-Language", "en-US");
			postHC.setRequestHeader("UA-CPU", "x86");
            postHC.setRequestHeader("Accept-Encoding", "gzip, deflate");
			postHC.setRequestHeader("Connection", "Keep-Alive");
			postHC.setRequestHeader("Pragma", "no-cache");
			postHC.setRequestHeader("Cache-Control", "no-cache");
			// A supplied HttpState replaces the client's whole state, including the proxy
			// credentials set above.
			if (state != null) {
				httpClient.setState(state);
			}
			// Map entries are joined as "key=value" separated by "; ", in HashMap iteration order.
			// For example {a=1, b=2} gives "a=1; b=2" once the trailing separator is cut. An empty
			// map sends an empty Cookie header.
			if (cookie != null) {
				StringBuilder cookieValue = new StringBuilder();
				Iterator<String> it = cookie.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					cookieValue.append(key);
					cookieValue.append("=");
					cookieValue.append(cookie.get(key));
					cookieValue.append("; ");
				}
				String strCookie = cookieValue.toString();
				if (strCookie.endsWith("; ")) {
					strCookie = strCookie.substring(0, strCookie.length() - 2);
				}
				postHC.setRequestHeader("Cookie", strCookie);
			}
			if (postData != null && !postData.equals("")) {
				log.debug(MipUi.get("miplib_HttpHelper_3"));
				// postData names a placeholder file that is created and sent as a multipart part
				ArrayList<Part> arrParts = new ArrayList<Part>();
				// The file under ServerConfig.installdir is overwritten on each POST with fixed
				// content. Its name is also used as both the part name and the part file name.
				File file = new File(ServerConfig.installdir + File.separatorChar + postData);
				OutputStream priOs = FileUtils.openOutputStream(file);
				priOs.write("create by jdoe".getBytes());
				priOs.flush();
				priOs.close();
				FilePart p = new FilePart(postData, file);
				p.setCharSet("utf-8");
				p.setContentType("application/octet_stream");
				arrParts.add(p);
				Part[] parts = new Part[arrParts.size()];
				arrParts.toArray(parts);
				postHC.setRequestEntity(new MultipartRequestEntity(parts, postHC
						.getParams()));
			}
			statusCode = httpClient.executeMethod(postHC);
			log.debug("statusCode ： " + statusCode);
			// Only status 302 is treated as a redirect here; other 3xx codes fall into the non-200
			// error path.
			if (statusCode == 302) {
				Header locationHeader = postHC.getResponseHeader("location");
				String redirectUrl = locationHeader.getValue();

				if (redirectUrl.startsWith("http://")) {

				} else {
					if (!redirectUrl.startsWith("/")) {
						redirectUrl = "/" + redirectUrl;
					}
					URL uri = new URL(url);
					if (uri.getPort() > 0) {
						redirectUrl = "http://" + uri.getHost() + ":"
								+ uri.getPort() + redirectUrl;
					} else {
						redirectUrl = "http://" + uri.getHost() + redirectUrl;
					}
				}

				// The redirect is fetched with the five-argument overload. It therefore runs as a
				// GET with the gb2312 default, no proxy and isCover false, and its result replaces
				// dc.
				dc = downloadContent(redirectUrl, tmplocation, cookie, referer, state);
			} else {
				// For a non-200 response the body is read as gb2312 and logged before throwing.
				// The message differs only on whether Content-Length is exactly "0".
				if (statusCode != 200) {
					InputStreamReader isr = new InputStreamReader(postHC
							.getResponseBodyAsStream(), "gb2312");
					BufferedReader br = new BufferedReader(isr);
					StringBuffer sb = new StringBuffer();
					String tempbf;
					while ((tempbf = br.readLine()) != null) {
						sb.append(tempbf);
					}
					isr.close();
					log.debug(sb.toString());
					if (postHC.getResponseHeader("Content-Length") != null
							&& postHC.getResponseHeader("Content-Length")
									.getValue().equals("0")) {
						throw new IOException(MipUi.get("miplib_HttpHelper_4"));
					} else {
						throw new IOException(MipUi.get("miplib_HttpHelper_5"));
					}
				}

				String ContentType = "";
				if (postHC.getResponseHeader("Content-Type") != null) {
					ContentType = postHC.getResponseHeader("Content-Type")
							.getValue().trim();

				}
				String defaultCharset = "utf-8";
				log.debug("******************************************************* ContentType ： "+ ContentType);
				// The lowercased value is kept for the extension checks below and stored in the
				// result. Everything after "charset=" is taken up to the end of the string, so
				// "text/html; charset=GBK" yields "gbk".
				ContentType = ContentType.toLowerCase();
				if (ContentType.indexOf("charset=") >= 0) {
					defaultCharset = ContentType.substring(ContentType.indexOf("charset=") + 8);
				}
				String filename = null;
				if (postHC.getResponseHeader("Content-Disposition") != null) {
					filename = postHC.getResponseHeader("Content-Disposition").getValue();
					log.debug("******************************************************* filename ： " + filename);
					filename = filename.trim();
					// The name is everything after the first "=". For example 'attachment;
					// filename="a%20b.doc"' gives '"a%20b.doc"', which is percent-decoded with the
					// response charset and unquoted later. Without an "=", the POST branch reuses
					// postData as the name.
					if (filename.indexOf("=") <= 0) {
						filename = postData;
					} else {
						filename = filename.substring(filename.indexOf("=") + 1);
						if (filename.indexOf("%") >= 0) {
							filename = decode(filename, defaultCharset);
						}
					}
				}
				if (filename == null || filename.equals("")) {
					if (url.lastIndexOf("/") >= 0) {
						filename = url.substring(url.lastIndexOf("/") + 1);
						if (filename.indexOf("?") >= 0) {
							filename = filename.substring(0,filename.indexOf("?"));
						}
						// Characters not allowed in Windows file names, plus "&", are stripped
						// from the URL-derived name.
						filename = StringHelper.replace(filename, "?", "");
						filename = StringHelper.replace(filename, "\\", "");
						filename = StringHelper.replace(filename, "/", "");
						filename = StringHelper.replace(filename, ":", "");
						filename = StringHelper.replace(filename, "*", "");
						filename = StringHelper.replace(filename, "\"", "");
						filename = StringHelper.replace(filename, "<", "");
						filename = StringHelper.replace(filename, ">", "");
						filename = StringHelper.replace(filename, "|", "");
						filename = StringHelper.replace(filename, "&", "");
					} else {
						filename = "untitled";
					}
				}
				// Only one leading and one trailing double quote are removed, matching a quoted
				// Content-Disposition value.
				if (filename.startsWith("\"")) {
					filename = filename.substring(1);
				}
				if (filename.endsWith("\"")) {
					filename = filename.substring(0, filename.length() - 1);
				}

				filename = filename.replace("(", "");
				filename = filename.replace(")", "");
				// Applied after quote and parenthesis removal, so a header name like "../x/y.doc"
				// ends up as "y.doc".
				filename = lastPathSegment(filename);
				int filetype = FiletypeDetector.getGneralFileType(filename);
				// The extension and type code are derived from Content-Type only when the name
				// alone is unknown. The checks run in this order and the first match wins: Word,
				// PowerPoint, Excel, any image, HTML, plain text. An unmatched type gets no
				// extension.
				if (filetype == FiletypeDetector.FILETYPE_SFP_UNKNOWN) {
					if (ContentType.indexOf("application/msword") >= 0) {
						filename += ".doc";
						filetype = 1;
					} else if (ContentType.indexOf("application/vnd.ms-powerpoint") >= 0) {
						filename += ".ppt";
						filetype = 2;
					} else if (ContentType.indexOf("application/vnd.ms-excel") >= 0) {
						filename += ".xls";
						filetype = 3;
					} else if (ContentType.indexOf("image/") >= 0) {
						// Image subtypes map to jpg, gif or png by substring, and any other image
						// type also gets ".jpg".
						if (ContentType.indexOf("jpg") >=0 || ContentType.indexOf("jpeg") >=0){
							filename += ".jpg";
						} else if (ContentType.indexOf("gif") >=0) {
							filename += ".gif";
						} else if (ContentType.indexOf("png") >=0) {
							filename += ".png";
						} else {
							filename += ".jpg";
						}
						filetype = 4;
					} else if (ContentType.indexOf("text/html") >= 0) {
						filename += ".htm";
						filetype = 1;
					} else if (ContentType.indexOf("text/plain") >= 0) {
						filename += ".txt";
						filetype = 1;
					} else {
						filetype = FiletypeDetector.FILETYPE_SFP_UNKNOWN;
					}
				}
				InputStream in = postHC.getResponseBodyAsStream();
				File outputFile = new File(tmplocation + File.separatorChar + filename);
				// An existing target is either deleted when isCover is true, or replaced by a
				// bracket-numbered free name from getUncreateFile.
				if(HadoopUtils.exists(outputFile.getAbsolutePath())){
					if (isCover) {
						HadoopUtils.delete(outputFile.getAbsolutePath());
                    } else {
                        filename = getUncreateFile(filename, tmplocation);
					}
				}
				// Rebuilt because getUncreateFile may have changed filename.
				outputFile = new File(tmplocation + File.separatorChar + filename);
				try {
					HadoopUtils.save(in, outputFile.getAbsolutePath());
				} catch (Exception ex) {
					// If saving fails, a new name is built from a second-resolution timestamp, a
					// random int and the extension from the first "." onward, and the same input
					// stream is saved again. The name must contain a "." here, or substring(-1)
					// throws.
					Random r = new Random();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					filename = sdf.format(new Date()) + r.nextInt()
							+ filename.substring(filename.indexOf("."));
					outputFile = new File(tmplocation + File.separatorChar + filename);
					HadoopUtils.save(in, outputFile.getAbsolutePath());
				}
				log.debug("******************************************************* filename ： " + filename);
				dc.setContenttype(ContentType);
				dc.setFiletype(filetype);
				dc.setLocation(tmplocation);
				dc.setFilename(filename);
			}
			// The connection is released only after the body has been saved, since the response
			// stream belongs to the method.
			postHC.releaseConnection();
			return dc;
		}
		// The GET branch repeats the POST flow with three differences: redirect following is
		// enabled on the method, a header name without "=" falls back to the URL, and a
		// gzip-encoded body is unpacked while saving.
		GetMethod getHC = new GetMethod();
		getHC.setURI(new URI(url, false, charset));

		getHC.getParams().setHttpElementCharset(charset);
		getHC.setRequestHeader("Accept", "*/*");
		getHC.setFollowRedirects(true);
		if (referer != null) {
			getHC.setRequestHeader("Referer", referer);
		}
		getHC.setRequestHeader("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
		getHC.setRequestHeader("Accept-Language", "en-US");
		getHC.setRequestHeader("UA-CPU", "x86");
		getHC.setRequestHeader("Accept-Encoding", "gzip, deflate");
		getHC.setRequestHeader("Connection", "Keep-Alive");
		getHC.setRequestHeader("Pragma", "no-cache");
		getHC.setRequestHeader("Cache-Control", "no-cache");
		if (state != null) {
			httpClient.setState(state);
		}
		if (cookie != null) {
			StringBuilder cookieValue = new StringBuilder();
			Iterator<String> it = cookie.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				cookieValue.append(key);
				cookieValue.append("=");
				cookieValue.append(cookie.get(key));
				cookieValue.append("; ");
			}
			String strCookie = cookieValue.toString();
			if (strCookie.endsWith("; ")) {
				strCookie = strCookie.substring(0, strCookie.length() - 2);
			}
			getHC.setRequestHeader("Cookie", strCookie);
		}

		statusCode = httpClient.executeMethod(getHC);
		log.debug("statusCode ： " + statusCode);
		// Relative Location values are resolved against the original host and port the same way as
		// in the POST branch. The recursive call again uses the five-argument overload.
		if (statusCode == 302) {
			Header locationHeader = getHC.getResponseHeader("location");
			String redirectUrl = locationHeader.getValue();

			if (redirectUrl.startsWith("http://")) {

			} else {
				if (!redirectUrl.startsWith("/")) {
					redirectUrl = "/" + redirectUrl;
				}
				URL uri = new URL(url);
				if (uri.getPort() > 0) {
					redirectUrl = "http://" + uri.getHost() + ":"
							+ uri.getPort() + redirectUrl;
				} else {
					redirectUrl = "http://" + uri.getHost() + redirectUrl;
				}
			}

			dc = downloadContent(redirectUrl, tmplocation, cookie, referer, state);
		} else {
			// Here the error body is read as UTF-8 and discarded without logging; only the
			// exception message reflects Content-Length.
			if (statusCode != 200) {
				InputStreamReader isr = new InputStreamReader(getHC
						.getResponseBodyAsStream(), "utf-8");
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String tempbf;
				while ((tempbf = br.readLine()) != null) {
					sb.append(tempbf);
				}
				isr.close();
				if (getHC.getResponseHeader("Content-Length") != null
						&& getHC.getResponseHeader("Content-Length").getValue()
								.equals("0")) {
					throw new IOException(MipUi.get("miplib_HttpHelper_6"));
				} else {
					throw new IOException(MipUi.get("miplib_HttpHelper_7"));
				}
			}

			String ContentType = "";
			if (getHC.getResponseHeader("Content-Type") != null) {
				ContentType = getHC.getResponseHeader("Content-Type").getValue()
						.trim();

			}
			String defaultCharset = "utf-8";
			log.debug("******************************************************* ContentType ： "+ ContentType);
			ContentType = ContentType.toLowerCase();
			if (ContentType.indexOf("charset=") >= 0) {
				defaultCharset = ContentType.substring(ContentType.indexOf("charset=") + 8);
			}

			String filename = null;
			if (getHC.getResponseHeader("Content-Disposition") != null) {
				filename = getHC.getResponseHeader("Content-Disposition").getValue();
				log.debug("******************************************************* filename ： "+ filename);
				filename = filename.trim();
				// Unlike POST, a Content-Disposition without "=" leaves the name null, so the URL
				// segment below is used.
				if (filename.indexOf("=") <= 0) {
					filename = null;
				} else {
					filename = filename.substring(filename.indexOf("=") + 1);
					if (filename.indexOf("%") >= 0) {
						filename = decode(filename, defaultCharset);
					}
				}
			}
			if (filename == null || filename.equals("")) {
				if (url.lastIndexOf("/") >= 0) {
					filename = url.substring(url.lastIndexOf("/") + 1);
					if (filename.indexOf("?") >= 0) {
						filename = filename
								.substring(0, filename.indexOf("?"));
					}
					filename = StringHelper.replace(filename, "?", "");
					filename = StringHelper.replace(filename, "\\", "");
					filename = StringHelper.replace(filename, "/", "");
					filename = StringHelper.replace(filename, ":", "");
					filename = StringHelper.replace(filename, "*", "");
					filename = StringHelper.replace(filename, "\"", "");
					filename = StringHelper.replace(filename, "<", "");
					filename = StringHelper.replace(filename, ">", "");
					filename = StringHelper.replace(filename, "|", "");
					filename = StringHelper.replace(filename, "&", "");
				} else {
					filename = "untitled";
				}
			}
			if (filename.startsWith("\"")) {
				filename = filename.substring(1);
			}
			if (filename.endsWith("\"")) {
				filename = filename.substring(0, filename.length() - 1);
			}
			filename = filename.replace("(", "");
			filename = filename.replace(")", "");
			filename = lastPathSegment(filename);
			int filetype = FiletypeDetector.getGneralFileType(filename);
			if (filetype == FiletypeDetector.FILETYPE_SFP_UNKNOWN) {
				if (ContentType.indexOf("application/msword") >= 0) {
					filename += ".doc";
					filetype = 1;
				} else if (ContentType.indexOf("application/vnd.ms-powerpoint") >= 0) {
					filename += ".ppt";
					filetype = 2;
				} else if (ContentType.indexOf("application/vnd.ms-excel") >= 0) {
					filename += ".xls";
					filetype = 3;
				} else if (ContentType.indexOf("image/") >= 0) {
					if (ContentType.indexOf("jpg") >=0 || ContentType.indexOf("jpeg") >=0){
						filename += ".jpg";
					} else if (ContentType.indexOf("gif") >=0) {
						filename += ".gif";
					} else if (ContentType.indexOf("png") >=0) {
						filename += ".png";
					} else {
						filename += ".jpg";
					}
					filetype = 4;
				} else if (ContentType.indexOf("text/html") >= 0) {
					filename += ".htm";
					filetype = 1;
				} else if (ContentType.indexOf("text/plain") >= 0) {
					filename += ".txt";
					filetype = 1;
				} else {
					filetype = FiletypeDetector.FILETYPE_SFP_UNKNOWN;
				}
			}
			
			// The collision check runs on the name as it stands, before the save and any timestamp
			// rename.
			InputStream in = getHC.getResponseBodyAsStream();
			if(HadoopUtils.exists(tmplocation + File.separatorChar + filename)){
				if (isCover) {
					HadoopUtils.delete(tmplocation + File.separatorChar + filename);
                } else {
                    filename = getUncreateFile(filename, tmplocation);
				}
			}
			log.debug("******************************************************* filename ： " + filename);
			// Only the gzip encoding is unpacked. Any other Content-Encoding is saved exactly as
			// received.
			String acceptEncoding="";
			if (getHC.getResponseHeader("Content-Encoding") != null) {
                acceptEncoding = getHC.getResponseHeader("Content-Encoding").getValue();
            }
			if (acceptEncoding!=null && acceptEncoding.toLowerCase().indexOf("gzip") > -1) {
				log.debug(MipUi.get("miplib_HttpHelper_9"));
                GZIPInputStream gzin = null;
                gzin = new GZIPInputStream(in);
                try {
                    HadoopUtils.save(gzin, tmplocation + File.separatorChar + filename );
                } catch (Exception e) {
                    // The fallback name is built as in the POST branch, and the save retries with
                    // the same GZIP stream.
                    Random r = new Random();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    filename = sdf.format(new Date()) + r.nextInt() + filename.substring(filename.indexOf("."));
                    HadoopUtils.save(gzin, tmplocation + File.separatorChar + filename );
                }
				log.debug(MipUi.get("miplib_HttpHelper_10"));
            } else {
				try {
					HadoopUtils.save(in, tmplocation + File.separatorChar + filename );
				} catch (Exception e) {
					Random r = new Random();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					filename = sdf.format(new Date()) + r.nextInt() + filename.substring(filename.indexOf("."));
					HadoopUtils.save(in, tmplocation + File.separatorChar + filename );
				}
			}


			dc.setContenttype(ContentType);
			dc.setFiletype(filetype);
			dc.setLocation(tmplocation);
			dc.setFilename(filename);
		}
		// Released after any recursive redirect call has returned, so this connection stays open
		// during the follow-up request.
		getHC.releaseConnection();
		return dc;
	}

    // Returns a name like "name[i].ext" that does not yet exist under path
    public static String getUncreateFile(String filename,String path){
        // Null or empty arguments return an empty string without touching storage.
        if(filename==null || filename.equals("") || path==null || path.equals(""))
            return "";
        // The split is at the last ".", so "a.b.doc" keeps "a.b" as the main name and "doc" as the
        // extension. The bare name itself is never checked; numbering always starts at [1].
        if(filename.indexOf(".")>=0){
            String filemainname = filename.substring(0,filename.lastIndexOf("."));
            String fileextname = filename.substring(filename.lastIndexOf(".")+1);
            // The counter counts up from 1 until HadoopUtils reports no such path. For example,
            // with report[1].doc present, "report.doc" returns "report[2].doc".
            int i = 0;
            File oF = null;
            try {
                while(true){
                    i ++;
                    oF = new File(path+File.separatorChar+filemainname+"["+i+"]"+"."+fileextname);
                    // If the existence check throws, the stack trace is printed and the counter
                    // reached so far is returned anyway.
                    if(!HadoopUtils.exists(oF.getAbsolutePath()))
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return filemainname+"["+i+"]"+"."+fileextname;
        }else{
            // A name without an extension gets the bracket suffix at its end, for example "readme"
            // becomes "readme[1]".
            int i = 0;
            File oF = null;
            try {
                while(true){
                    i ++;
                    oF = new File(path+File.separatorChar+filename+"["+i+"]");
                    if(!HadoopUtils.exists(oF.getAbsolutePath()))
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return filename+"["+i+"]";
        }
    }

    // Keeps only the final name component so the file stays directly under its folder
    private static String lastPathSegment(String name) {
        // Both separators are considered, so "..\\a/b.txt" gives "b.txt".
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (idx >= 0) {
            name = name.substring(idx + 1);
        }
        // Empty, "." and ".." would not name a file inside the folder, so they are replaced; for
        // example "dir/" becomes "untitled".
        if (name.equals("") || name.equals(".") || name.equals("..")) {
            name = "untitled";
        }
        return name;
    }
    
}
