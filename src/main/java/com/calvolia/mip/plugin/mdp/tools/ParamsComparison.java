/*
 * Compares two pasted HTTP capture logs, one labelled ie and one labelled mdp, and answers with an
 * HTML page that shows them side by side with differences highlighted. ParamComparison reads both
 * texts from the request. SplitStringByFlow cuts each text into one chunk per GET or POST request
 * line, Filter drops requests for static resources, and Comparison pairs the chunks by request
 * path. Rendering goes through the two Write overloads, which append matching fragments to the
 * ieContent and mdpContent buffers, and HandleParams turns query strings and bodies into tagged
 * key/value lists. The buffers are instance state: ParamComparison clears them, Comparison creates
 * them, and the page is written from them only after Comparison returns.
 */
package com.calvolia.mip.plugin.mdp.tools;

import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.web.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * The methods share state through the three fields rather than through return values. The split
 * and filter steps leave their lists in arrVector, and every rendering method appends to ieContent
 * and mdpContent, so one instance can carry only one comparison at a time.
 */
public class ParamsComparison extends BaseAction {

	/**
	 * Scratch list for SplitStringByFlow and Filter. Each of them points it at a new Vector before
	 * filling it, so a list returned by an earlier call is not touched by a later one.
	 */
	private Vector<String> arrVector = null; 
	/**
	 * HTML for the left column. It is null between requests and before Comparison runs, and both
	 * Write overloads append to it.
	 */
	private StringBuffer ieContent = null;
	/**
	 * HTML for the right column. It is appended in step with ieContent, so that every row on the
	 * left has a row on the right, and it carries the bg_red, bg_orange and bg_gray markers.
	 */
	private StringBuffer mdpContent = null;
	
	/**
	 * 去除字符串结尾的换行
	 * @param content 要操作的字符串
	 * @return 返回操作后的字符串
	 */
	private String trimLast(String content)
	{
		// Returns null, not an empty string, for null or empty input, so callers must guard.
		// ParamComparison calls it only after rejecting empty parameters.
		if(content==null || "".equals(content))
			return null;
		
		// Loops until no break remains, so mixed runs are removed in full. "a\r\n\n\r\n" loses
		// "\r\n", then "\n", then "\r\n", and becomes "a".
		while(content.endsWith("\r\n") || content.endsWith("\n"))
		{
			// CRLF is tested before a bare LF. Cutting only the LF of a CRLF would leave a
			// trailing CR that neither loop test matches, and the loop would stop early.
			if(content.endsWith("\r\n"))
				content = content.substring(0, content.lastIndexOf("\r\n"));
			else if(content.endsWith("\n"))
				content = content.substring(0, content.lastIndexOf("\n"));
		}
		
		// Only LF and CRLF endings are removed; a lone trailing CR, spaces or tabs stay in place.
		return content;
	}
	
	/**
	 * 去除字符串开头的换行
	 * @param content 要操作的字符串
	 * @return 返回操作后的字符串
	 */
	private String trimFirst(String content)
	{
		// Mirrors trimLast for the start of the string: null for null or empty input, otherwise
		// every leading CRLF or LF is removed, in any mix.
		if(content==null || "".equals(content))
			return null;
		
		while(content.startsWith("\r\n") || content.startsWith("\n"))
		{
			// indexOf is always 0 here because the string was just tested to start with that
			// break, so the cut drops exactly two characters, or one for a bare LF.
			if(content.startsWith("\r\n"))
				content = content.substring(content.indexOf("\r\n") + 2);
			else if(content.startsWith("\n"))
				content = content.substring(content.indexOf("\n") + 1);
		}
		
		return content;
	}
	
	/* 
	 * 对比ie和mdp的请求日志并输出结果页面
	 * */
	public void ParamComparison(HttpServletRequest request,
			HttpServletResponse response) {
		// Clears the buffers left by any earlier call on this instance. The paired branch below
		// checks them for null to tell whether Comparison produced output.
		ieContent = null;
		mdpContent = null;
		
		// Both pasted logs are required. A missing or empty parameter ends the request with a page
		// whose script shows an alert and steps back in the browser history.
		if(request.getParameter("ieLogs")==null || request.getParameter("mdpLogs")==null || "".equals(request.getParameter("ieLogs")) || "".equals(request.getParameter("mdpLogs")))
		{
			System.out.println("ie或mdp参数为空.");
			
			// Every error path writes a minimal page of this shape. An IOException from the writer
			// is swallowed because there is no other channel left for reporting it.
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out;
			try {
				out = response.getWriter();
				out.print("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\">alert('ie或mdp参数为空.');history.back();</script></head></html>");
				out.close();
			} catch (IOException e) {
			}
			
			// Returns so that nothing more is written after the error page.
			return;
		}
		
		String ieLogs = "";
		String mdpLogs = "";
		
		ieLogs = request.getParameter("ieLogs");
		mdpLogs = request.getParameter("mdpLogs").toString();
		
		// Trailing breaks are trimmed before splitting because SplitStringByFlow appends its own
		// blank line and sentinel request. Any leftover breaks would otherwise stay inside the
		// last chunk.
		ieLogs = trimLast(ieLogs);
		mdpLogs = trimLast(mdpLogs);
		
		Vector<String> arrIeLogs = null;
		Vector<String> arrMdpLogs = null;
		
		try
		{
			// Each successful call points arrVector at a new Vector and returns it, so arrIeLogs
			// keeps its own list after the mdp call reuses the field.
			arrIeLogs = SplitStringByFlow(ieLogs); 
			arrMdpLogs = SplitStringByFlow(mdpLogs);
		}
		catch(Exception e)
		{
			// Each stage reports its own error number, so a failure in splitting, filtering or
			// comparing can be told apart from the alert alone.
			System.out.println("错误号码:0109527");
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out;
			try {
				out = response.getWriter();
				out.print("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\">alert('对比出现错误,请确认粘贴的数据是否正确! 错误号:0109527');history.back();</script></head></html>");
				out.close();
			} catch (IOException e1) {
			}
			e.printStackTrace();
		}
		
		try{
			// Filter runs only on non-empty lists. It returns null when every request was a static
			// resource, and the next test treats that like a log that could not be split.
			if(arrIeLogs!=null && arrIeLogs.size()>0)
				arrIeLogs = Filter(arrIeLogs);
			if(arrMdpLogs!=null && arrMdpLogs.size()>0)
				arrMdpLogs = Filter(arrMdpLogs);
		}catch(Exception e){
			System.out.println("错误号码:0109528");
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out;
			try {
				out = response.getWriter();
				out.print("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\">alert('对比出现错误,请确认粘贴的数据是否正确! 错误号:0109528');history.back();</script></head></html>");
				out.close();
			} catch (IOException e1) {
			}
			e.printStackTrace();
		}
		
		// If either side yields no usable request, that side falls back to a one-element list
		// holding its whole trimmed text. Comparison then still has something to set against the
		// other side.
		if(arrIeLogs==null || arrIeLogs.size()<=0 || arrMdpLogs==null || arrMdpLogs.size()<=0){
			//如果Mdp And Ie 有一方请求为空 以另一方为标准 比较
			if(arrIeLogs==null || arrIeLogs.size()<=0){
				arrIeLogs = new Vector<String>();
				arrIeLogs.add(ieLogs!=null?ieLogs:"");
			}
			
			if(arrMdpLogs==null|| arrMdpLogs.size()<=0){
				arrMdpLogs = new Vector<String>();
				arrMdpLogs.add(mdpLogs!=null?mdpLogs:"");
			}
			
			try
			{
				// When a fallback element holds no GET or POST line, Comparison hands it with its
				// counterpart at the same index to the two-argument Write and stops after that one
				// pair.
				Comparison(arrIeLogs, arrMdpLogs);
			}
			catch(Exception e)
			{
				System.out.println("错误号码:0109529");
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter out;
				try {
					out = response.getWriter();
					out.print("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\">alert('对比出现错误,请确认粘贴的数据是否正确! 错误号:0109529.');history.back();</script></head></html>");
					out.close();
				} catch (IOException e1) {
				}
				e.printStackTrace();
			}
			
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out;
			try {
				out = response.getWriter();
				// The page header links tools.css and adds a back button to compare.jsp. The two
				// column fragments follow inside the main div.
				out.println("<html><head><title>MKey</title><link href=\"css/tools.css\" type=\"text/css\" rel=\"stylesheet\" /><style type=\"text/css\">.msg{color:red;}.msg span{margin-right:30px;padding:3px;}</style></head>");
				out.println("<body>");
				out.println("<div id=\"page\"><div id=\"main\"><div id=\"header\"><input class=\"button_2\" name=\"\" onclick=\"location.href='compare.jsp';\" type=\"button\" value=\"返 回\" /></div>");
				// The left fragment and the right fragment are written one after the other. Their
				// left and right div classes are opened by Comparison.
				out.println(ieContent.toString() + mdpContent.toString());
				// The legend maps bg_red to content present in ie but not in mdp, bg_orange to
				// content present in mdp but not in ie, and bg_gray to values that differ. These
				// are the three marker classes that every Write branch uses.
				out.println("</div><!-- end main --></div><!-- page end--><div class=\"msg\"><span class=\"bg_red witle\">ie中存在,但是mdp中不存在</span><span class=\"bg_orange witle\">ie中不存在,但是mdp中存在</span><span  class=\"bg_gray witle\">ie和mdp中该段内容的值不同</span></div><!-- 提示信息 end --></body></html>");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			//分别对比请求
			try
			{
				Comparison(arrIeLogs, arrMdpLogs);
			}
			catch(Exception e)
			{
				System.out.println("错误号码:0109529");
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter out;
				try {
					out = response.getWriter();
					out.print("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\">alert('对比出现错误,请确认粘贴的数据是否正确! 错误号:0109529.');history.back();</script></head></html>");
					out.close();
				} catch (IOException e1) {
				}
				e.printStackTrace();
			}
			
			// The buffers are non-null only if Comparison got as far as creating them. Otherwise a
			// generic retry alert is sent instead of an empty page.
			if(ieContent!=null && mdpContent!=null)
			{
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter out;
				try {
					out = response.getWriter();
					out.println("<html><head><title>MKey</title><link href=\"css/tools.css\" type=\"text/css\" rel=\"stylesheet\" /><style type=\"text/css\">.msg{color:red;}.msg span{margin-right:30px;padding:3px;}</style></head>");
					out.println("<body>");
					out.println("<div id=\"page\"><div id=\"main\"><div id=\"header\"><input class=\"button_2\" name=\"\" onclick=\"location.href='compare.jsp';\" type=\"button\" value=\"返 回\" /></div>");
					out.println(ieContent.toString() + mdpContent.toString());
					out.println("</div><!-- end main --></div><!-- page end--><div class=\"msg\"><span class=\"bg_red witle\">ie中存在,但是mdp中不存在</span><span class=\"bg_orange witle\">ie中不存在,但是mdp中存在</span><span  class=\"bg_gray witle\">ie和mdp中该段内容的值不同</span></div><!-- 提示信息 end --></body></html>");
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter out;
				try {
					out = response.getWriter();
					out.print("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /><script type=\"text/javascript\">alert('对比失败,请重试!');history.back();</script></head></html>");
					out.close();
				} catch (IOException e1) {
				}
			}
		}
		
		arrIeLogs = null;
		arrMdpLogs = null;
	}
	
	/**
	 * Replaces the first occurrence as literal text. String.replaceFirst would read the old text
	 * as a regex, and request lines carry metacharacters such as '?', '.' and '+'. Returns the
	 * source unchanged when the old text is null or empty or the new text is null.
	 */
	private String replaceFirst(String source, String strOld, String strNew)
	{
		if(source==null)
			return null;
		
		if(strOld==null || "".equals(strOld) || strNew==null)
			return source;
		
		// For example, source "xGET /a x GET /a" with old "GET /a" and new "Y" gives "xY x GET
		// /a"; only the first hit changes.
		if(source.indexOf(strOld)>-1)
			return source.substring(0, source.indexOf(strOld)) + strNew + source.substring(source.indexOf(strOld) + strOld.length());
		else
			return source;
			
	}
	
	/* 
	 * 将请求数据包按照方法转换成Vector
	 * */
	private Vector<String> SplitStringByFlow(String strLogs) throws Exception {
		
		// Cuts a pasted log into one string per request. Each string starts at a GET or POST line
		// and runs up to the next one. Null means one of three cases: empty input, a first line
		// that is not GET or POST with an HTTP/1.0 or HTTP/1.1 version, or no request found.
		if (strLogs == null || "".equals(strLogs)) {
			return null;
		} else {
			// The appended blank line and sentinel request give the last real request a following
			// request line to end at. No chunk is ever emitted for the sentinel itself, because
			// the copy loop stops one short of the last match.
			strLogs = strLogs + "\r\n\r\nGET http://www.sample-host.example HTTP/1.1\r\n";
			
			// Only the first line is vetted. It must begin with get or post in any case and, after
			// upper-casing, end with HTTP/1.1 or HTTP/1.0. indexOf is sure to find a CRLF because
			// the appended tail contains one.
			if ((strLogs.toLowerCase().startsWith("get ") || strLogs.toLowerCase().startsWith("post ")) && (strLogs.substring(0, strLogs.indexOf("\r\n")).toUpperCase().endsWith("HTTP/1.1") || strLogs.substring(0, strLogs.indexOf("\r\n")).toUpperCase().endsWith("HTTP/1.0"))) {
				Pattern patternFlow = null;
				Matcher matcher = null;
				Vector<String> tempVector = new Vector<String>();
				// Matches get or post, one whitespace character, then everything up to the CR of a
				// CRLF, ignoring case. The pattern has no line anchor, so a match may begin inside
				// a line as long as that line holds get or post followed by whitespace.
				patternFlow = Pattern.compile("(get|post)[\\s][^\r]+\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));
				matcher = patternFlow.matcher(strLogs);
				
				// t numbers the matches from 1, and that number ends up inside the request line of
				// every chunk.
				int t = 0;
				String tmpLogs = strLogs;
				String strChar = "";
				while (matcher.find()) {
					t++;
					
					// strChar is the first character of the URL, the one right after the first
					// space of the matched line.
					strChar = matcher.group(0).substring(matcher.group(0).indexOf(" ") + 1, matcher.group(0).indexOf(" ") + 2);
					
					// The tagged copy inserts ___wzc_t_wzc___ after that first URL character. "GET
					// /a.jsp HTTP/1.1" as match 2 becomes "GET /___wzc_2_wzc___a.jsp HTTP/1.1",
					// which makes every request line unique even when the same URL is requested
					// twice.
					tempVector.add(matcher.group(0).substring(0, matcher.group(0).indexOf(" ") + 1) + strChar + "___wzc_" + t + "_wzc___" + matcher.group(0).substring(matcher.group(0).indexOf(" ") + 2));
					
					// The tagged text replaces the first untagged copy in tmpLogs. Earlier
					// identical lines already carry a tag and no longer contain the untagged text,
					// so the replacement lands on the current request.
					tmpLogs = replaceFirst(tmpLogs, matcher.group(0), matcher.group(0).substring(0, matcher.group(0).indexOf(" ") + 1) + strChar + "___wzc_" + t + "_wzc___" + matcher.group(0).substring(matcher.group(0).indexOf(" ") + 2));
				
				}
				
				patternFlow = null;
				matcher = null;
				
				arrVector = null;
				arrVector = new Vector<String>();
				
				// Each chunk runs from tag i to tag i+1 in tmpLogs, and because every tagged line
				// is unique, indexOf finds exactly that request. The last entry in tempVector is
				// the sentinel, so n real requests yield n chunks.
				for(int i = 0; i < tempVector.size() - 1; i ++)
				{
					arrVector.add(tmpLogs.substring(tmpLogs.indexOf(tempVector.get(i)), tmpLogs.indexOf(tempVector.get(i + 1))));
					// Cutting away the text before the current start keeps later indexOf searches
					// from scanning requests already taken. The next start is still found because
					// tmpLogs now begins at request i.
					tmpLogs = tmpLogs.substring(tmpLogs.indexOf(tempVector.get(i)));
				}
				
				tempVector = null;
				tmpLogs = null;
				strChar = null;

				if (arrVector.size() > 0)
					return arrVector;
				else
					return null;
				
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Ampersands are replaced first so that the entities produced by the later replacements are
	 * not escaped a second time. A null input passes through as null.
	 */
	private String escapeHtml(String text)
	{
		if(text==null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Keeps the chunks whose request line names no static resource. arrVector is replaced by a
	 * fresh Vector before any check, so the list passed in by the caller is not modified.
	 */
	private Vector<String> Filter(Vector<String> arrLogs) throws Exception{

		arrVector = null;
		arrVector = new Vector<String>();
		
		if(arrLogs==null || arrLogs.size()<=0)
			return null;
		
		String temp = "";
		for(int i=0;i<arrLogs.size();i++)
		{
			// The first line is located on a copy with every LF widened to CRLF, so it is found
			// whether the chunk uses CRLF or bare LF. With CRLF input the cut keeps the trailing
			// CR, which the extension tests ignore.
			temp = arrLogs.get(i).substring(0, arrLogs.get(i).replace("\n", "\r\n").indexOf("\r\n"));
			
			// The tests run on the lower-cased request line, which includes the host and the query
			// string, so an extension anywhere in it drops the request. ".js" drops it unless
			// ".jsp" is also present: "/a.js" goes, "/a.jsp" stays and "/a.json" goes.
			if(temp!=null && !"".equals(temp)
					&& !temp.toLowerCase().contains(".swf") 
					&& !temp.toLowerCase().contains(".css") 
					&& !temp.toLowerCase().contains(".ico") 
					&& !temp.toLowerCase().contains(".tif") 
					&& !temp.toLowerCase().contains(".bmp")
					&& !temp.toLowerCase().contains(".gif")
					&& !temp.toLowerCase().contains(".jpeg")
					&& !temp.toLowerCase().contains(".png")
					&& !temp.toLowerCase().contains(".jpg")
					&& (!temp.toLowerCase().contains(".js") || temp.toLowerCase().contains(".jsp")))
			{
				arrVector.add(arrLogs.get(i));
			}
		}
		
		temp = null;
		
		// Null instead of an empty list tells ParamComparison to fall back to the raw text for
		// this side.
		if(arrVector == null || arrVector.size() <= 0)
			return null;
		else
			return arrVector;
	}
	
	/* 
	 * 将两个客户端的请求分别进行对比,汇总结果写入ieContent和mdpContent
	 * */
	private String[] Comparison(Vector<String> arrIeLogs,
			Vector<String> arrMdpLogs) throws Exception {
		// Pairs ie requests with mdp requests of the same path and renders them. Paired requests
		// go through the two-argument Write and the rest through the three-argument Write. The
		// buffers are created only when both lists are non-empty, and the method always returns
		// null.
		if(arrIeLogs!=null && arrMdpLogs!=null && arrIeLogs.size()>0 && arrMdpLogs.size()>0)
		{
			ieContent = new StringBuffer();
			mdpContent = new StringBuffer();
			
			// Opens the left and right columns. The appends after the loop, or those on the
			// early-return paths, close them again.
			ieContent.append(" <div class=\"left\">");
			mdpContent.append(" <div class=\"right\">");
			
			String strIeTemp = "";
			String strMdpTemp = "";
			String ieUrl = "";
			String mdpUrl = "";
			boolean match = false;
			// count collects matched mdp indexes as ",j," tokens. Wrapping each index in commas
			// means index 1 is not found inside ",11,".
			String count = "";
			for(int i=0;i<arrIeLogs.size();i++)
			{
				match = false;
				strIeTemp = arrIeLogs.get(i);
				if(strIeTemp!=null)
				{
					// Forces every chunk to end in exactly one blank line; the two-argument Write
					// relies on that to find where blocks stop.
					strIeTemp = trimLast(strIeTemp) + "\r\n\r\n";
					
					Pattern patternIE = null;
					Matcher matcherIE = null;

					patternIE = Pattern.compile("(get|post)[\\s][^\r]+\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
					matcherIE = patternIE.matcher(strIeTemp);//ie 日志  
					
					// A chunk without a request line happens for the raw fallback text from
					// ParamComparison. It is paired with the mdp chunk at the same index, which
					// must exist, both columns are closed, and the whole comparison ends here.
					if(!matcherIE.find())
					{
						strMdpTemp = arrMdpLogs.get(i);
						strMdpTemp = trimLast(strMdpTemp) + "\r\n\r\n";
						
						Write(strIeTemp, strMdpTemp);
						
						ieContent.append("</div>");
						mdpContent.append("</div>");
						
						return null;
					}
					
					//找到 url 
					ieUrl = strIeTemp.substring(strIeTemp.indexOf(" "), strIeTemp.indexOf("\r\n"));
					// ieUrl runs from the first space to the end of the request line, so it keeps
					// a leading space and the SplitStringByFlow tag. Cutting 9 characters drops "
					// HTTP/1.1" or " HTTP/1.0". The query is then cut at '?' or, if there is none,
					// at the first '&'. "GET /___wzc_3_wzc___a.jsp?x=1 HTTP/1.1" gives "
					// /___wzc_3_wzc___a.jsp".
					if(ieUrl!=null && !"".equals(ieUrl))
					{
						//去掉http/1.1
						ieUrl = ieUrl.substring(0, ieUrl.length() - 9);
						
						//去掉后面的参数字符串
						if(ieUrl.contains("?"))
							ieUrl = ieUrl.substring(0, ieUrl.indexOf("?"));
						else if(!ieUrl.contains("?") && ieUrl.contains("&"))
							ieUrl = ieUrl.substring(0, ieUrl.indexOf("&"));
						
						// Scans the mdp chunks for one whose path equals ieUrl. Both paths still
						// hold their tag, so a pair forms only when the path and the tag number,
						// which is the request's position in its unfiltered log, both agree.
						for(int j=0;j<arrMdpLogs.size();j++)
						{
							mdpUrl = "";
							strMdpTemp = arrMdpLogs.get(j);
							strMdpTemp = (trimLast(strMdpTemp) + "\r\n\r\n");
							
							Pattern patternMDP = null;
							Matcher matcherMDP = null;
							
							patternMDP = Pattern.compile("(get|post)[\\s][^\r]+\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
							matcherMDP = patternMDP.matcher(strMdpTemp);//mdp 日志
							
							// An mdp chunk without a request line ends the comparison in the same
							// way as on the ie side.
							if(!matcherMDP.find())
							{
								Write(strIeTemp, strMdpTemp);
								
								ieContent.append("</div>");
								mdpContent.append("</div>");
								
								return null;
							}
							
							//找到 url 
							mdpUrl = strMdpTemp.substring(arrMdpLogs.get(j).indexOf(" "), strMdpTemp.indexOf("\r\n"));
							// mdpUrl is derived exactly like ieUrl. Its start index is taken from
							// the untrimmed list entry, which is the same position because
							// trimLast only changes the end.
							if(mdpUrl!=null && !"".equals(mdpUrl))
							{
								//去掉http/1.1
								mdpUrl = mdpUrl.substring(0, mdpUrl.length() - 9);
								
								//去掉后面的参数字符串
								if(mdpUrl.contains("?"))
									mdpUrl = mdpUrl.substring(0, mdpUrl.indexOf("?"));	
								else if(!mdpUrl.contains("?") && mdpUrl.contains("&"))
									mdpUrl = mdpUrl.substring(0, mdpUrl.indexOf("&"));
								
								if(ieUrl.equals(mdpUrl))
								{
									match = true;
									// The matched index j is recorded so that the final loop does
									// not list that mdp request again as mdp-only.
									count += "," + String.valueOf(j) + ","; 
									//输出
									ieContent.append("<div style=\"height:10px;\"></div>");
									ieContent.append("<div id=\"left_bottom\">");
									// The number boxes show 1-based positions in the filtered
									// lists, so the two sides of one pair may show different
									// numbers.
									ieContent.append("<div id=\"left_2\">" + (i + 1) + "</div>");
									
									mdpContent.append("<div style=\"height:10px;\"></div>");
									mdpContent.append("<div id=\"right_bottom\">");
									mdpContent.append("<div id=\"right_2\">" + (j + 1) + "</div>");
									
									ieContent.append("<div style=\"word-break:break-all;\">");
									mdpContent.append("<div style=\"word-break:break-all;\">");

									// Both chunks still carry their tags here; the two-argument
									// Write strips them from the URL it prints.
									Write(strIeTemp, strMdpTemp);
									
									ieContent.append("</div>");
									ieContent.append("</div>");
									
									mdpContent.append("</div>");
									mdpContent.append("</div>");
									
									break;
								}
							}
						}
						
						// An ie request with no partner is rendered alone, with its 1-based index
						// on the left and 0 on the right.
						if(!match)
						{
							//输出
							Write(strIeTemp, "ie", i + 1);
						}
					}
				}
			}
			
			String tmp = "";
			// Every mdp chunk whose index is not in count is rendered as mdp-only, with its
			// position on the right and 0 on the left.
			for(int i=0;i<arrMdpLogs.size();i++)
			{
				tmp = "," + String.valueOf(i) + ","; 
				if(!count.contains(tmp))
				{
					//输出
					Write(arrMdpLogs.get(i).replaceAll("___wzc_(\\d+)_wzc___",""), "mdp", i + 1);
				}
			}
			
			strIeTemp = null;
			strMdpTemp = null;
			ieUrl = null;
			mdpUrl = null;
			count = null;
			tmp = null;
		}
		
			// Closes the left and right column divs opened at the start.
			ieContent.append("</div>");
			mdpContent.append("</div>");
		
		return null;
	}
	
	/**
	 * Renders one ie/mdp pair section by section: request line, request headers, cookies, URL and
	 * body parameters, then response status and headers. Appends to both buffers in step, marking
	 * the mdp side against the ie side with bg_gray for differing values, bg_red for ie-only items
	 * and bg_orange for mdp-only items. Does nothing when either text is null or empty.
	 */
	private void Write(String ieLogs,String mdpLogs)
	{
		if(ieLogs!=null && mdpLogs!=null && !"".equals(ieLogs) && !"".equals(mdpLogs))
		{
			// Normalises line breaks. CRLF is first narrowed to LF and every LF is then widened to
			// CRLF, so mixed input ends up with CRLF throughout, which every later indexOf and
			// split assumes.
			ieLogs = ieLogs.replace("\r\n", "\n").replace("\n", "\r\n");
			mdpLogs = mdpLogs.replace("\r\n", "\n").replace("\n", "\r\n");
			
			//iE中请求连接上的参数
			String ieQueryString = "";
			//MDP中请求连接上的参数
			String mdpQueryString = "";
			
			// ir holds a byte-length difference and is reused for each padded row below.
			int ir = 0;

			String logs_ie = "";
			String logs_mdp = "";
			String temp1 = "";
			String temp2 = "";
			// ie and mdp hold padding strings, 'x' characters ('+' for cookies), written in white
			// font after the shorter value so that the two columns keep similar widths.
			StringBuffer ie = new StringBuffer();
			StringBuffer mdp = new StringBuffer();
			
			Pattern patternIE = null;
			Matcher matcherIE = null;
			
			Pattern patternMDP = null;
			Matcher matcherMDP = null;

			patternIE = Pattern.compile("(get|post)[\\s][^\r]+\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
			patternMDP = Pattern.compile("(get|post)[\\s][^\r]+\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
			
			matcherIE = patternIE.matcher(ieLogs);
			matcherMDP = patternMDP.matcher(mdpLogs);
			boolean iemetcher = false;
			boolean mdpmetcher = false;
			// Each side is checked for a request line anywhere in its text. The four combinations
			// decide how the request line is rendered and where the header block comes from.
			if(matcherIE.find())
				iemetcher = true;
			if(matcherMDP.find())
				mdpmetcher = true;
			
			// Both sides have request lines, so the method, URL and version are compared one by
			// one.
			if(iemetcher && mdpmetcher)
			{
				logs_ie = ieLogs.substring(0,ieLogs.indexOf("\r\n"));
				logs_mdp = mdpLogs.substring(0,mdpLogs.indexOf("\r\n"));
				
				// temp1 and temp2 are the methods, the text before the first space of each request
				// line.
				temp1 = logs_ie.substring(0, logs_ie.indexOf(" "));
				temp2 = logs_mdp.substring(0, logs_mdp.indexOf(" "));
				
				ieContent.append("<h2>" + escapeHtml(temp1) + " ");
				if(temp1.equals(temp2))
					mdpContent.append("<h2>" + escapeHtml(temp2) + " ");
				else
					mdpContent.append("<h2><span class=\"bg_gray witle\">" + escapeHtml(temp2) + "</span> ");
				
				logs_ie = logs_ie.substring(logs_ie.indexOf(" ") + 1);
				logs_mdp = logs_mdp.substring(logs_mdp.indexOf(" ") + 1);
				
				// After the method, dropping the last 9 characters removes " HTTP/1.1". The tag
				// from SplitStringByFlow is then removed so that the printed URLs carry no ___wzc_
				// marker.
				temp1 = logs_ie.substring(0, logs_ie.length() - 9);
				temp2 = logs_mdp.substring(0, logs_mdp.length() - 9);
				
				temp1 = temp1.replaceAll("___wzc_(\\d+)_wzc___","");
				temp2 = temp2.replaceAll("___wzc_(\\d+)_wzc___","");
				
				// ir is the difference in byte length under the platform default charset. A
				// 20-byte ie URL against a 15-byte mdp URL gives ir = 5 and five 'x' characters on
				// the mdp side.
				ir = temp1.getBytes().length - temp2.getBytes().length;
				//空格的数量,用白色填充
				ie.append("");
				mdp.append("");
				if(ir>0)
				{
					for(int i=0;i<ir;i++)
						mdp.append("x");
				}
				else if(ir<0)
				{
					for(int i=0;i>ir;i--)
						ie.append("x");
				}
				
				// Padding on the ie side is always emitted in white font. On the mdp side it is
				// plain when the URLs are equal, in which case ir is 0 and the padding is empty.
				ieContent.append(escapeHtml(temp1) + "<font color=\"#FFFFFF\">" + ie.toString() + "</font> ");
				if(temp1.equals(temp2))
					mdpContent.append(escapeHtml(temp2) + mdp.toString() + " ");
				else
					mdpContent.append("<span class=\"bg_gray witle\">" + escapeHtml(temp2) + "</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font>");
				
				// The query string is whatever follows the first '?' or, if there is none, the
				// first '&'. It stays empty for a URL with neither.
				if(temp1.contains("?"))
					ieQueryString = temp1.substring(temp1.indexOf("?") + 1);
				else if(!temp1.contains("?") && temp1.contains("&"))
					ieQueryString = temp1.substring(temp1.indexOf("&") + 1);
				
				if(temp2.contains("?"))
					mdpQueryString = temp2.substring(temp2.indexOf("?") + 1);
				else if(!temp2.contains("?") && temp2.contains("&"))
					mdpQueryString = temp2.substring(temp2.indexOf("&") + 1);
				
				// The version is the text after the last space of the request line, such as
				// "HTTP/1.1".
				logs_ie = logs_ie.substring(logs_ie.lastIndexOf(" ") + 1);
				logs_mdp = logs_mdp.substring(logs_mdp.lastIndexOf(" ") + 1);
				
				ieContent.append(escapeHtml(logs_ie) + "</h2>");
				if(logs_ie.equals(logs_mdp))
					mdpContent.append(escapeHtml(logs_mdp) + "</h2>");
				else
					mdpContent.append("<span class=\"bg_gray witle\">" + escapeHtml(logs_mdp) + "</span></h2>");
				
				// The request header block starts after the request line and ends at the first
				// blank line, or runs to the end of the text if there is none.
				String t = ieLogs.substring(ieLogs.indexOf("\r\n") + 2);
				if(t!=null && !"".equals(t) && t.contains("\r\n\r\n"))
					logs_ie = t.substring(0, t.indexOf("\r\n\r\n"));			
				else
					logs_ie = t!=null?t:"";
				
				t = mdpLogs.substring(mdpLogs.indexOf("\r\n") + 2);
				if(t!=null && !"".equals(t) && t.contains("\r\n\r\n"))
					logs_mdp = t.substring(0, t.indexOf("\r\n\r\n"));			
				else
					logs_mdp = t!=null?t:"";
			}
			else if(iemetcher)
			{
				// Only ie has a request line. It is printed in full on the left and as a bg_red
				// row on the right, and the whole mdp text goes on to the header stage.
				logs_ie = ieLogs.substring(0,ieLogs.indexOf("\r\n"));
				logs_ie = logs_ie.replaceAll("___wzc_(\\d+)_wzc___","");
				ieContent.append("<h2>" + escapeHtml(logs_ie) + " </h2>");
				//MDP中不存在
				mdpContent.append("<h2><span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(logs_ie) +"</font></span></h2> ");
				
				// The query string is taken from the part of the request line before "HTTP/1.",
				// which that line must contain.
				String t1 = logs_ie.substring(0, logs_ie.indexOf("HTTP/1."));
				//Ie中的参数列表
				if(t1.contains("?"))
					ieQueryString = t1.substring(t1.indexOf("?") + 1);
				else if(!t1.contains("?") && t1.contains("&"))
					ieQueryString = t1.substring(t1.indexOf("&") + 1);
				String t = ieLogs.substring(ieLogs.indexOf("\r\n") + 2);
				if(t!=null && !"".equals(t) && t.contains("\r\n\r\n"))
					logs_ie = t.substring(0, t.indexOf("\r\n\r\n"));			
				else
					logs_ie = t!=null?t:"";
				// With no mdp request line, the whole mdp text goes to the header stage. The
				// first-line check there decides whether that text is shown.
				logs_mdp = mdpLogs;
			}
			else if(mdpmetcher)
			{
				// Mirror of the ie-only case: the mdp request line is shown in bg_orange on the
				// right and in the witle class on the left.
				logs_mdp = mdpLogs.substring(0,mdpLogs.indexOf("\r\n"));
				logs_mdp = logs_mdp.replaceAll("___wzc_(\\d+)_wzc___","");
				ieContent.append("<h2><span class=\"witle\"> " + escapeHtml(logs_mdp) + "</span></h2> ");
				//IE中不存在
				mdpContent.append("<h2><span class=\"bg_orange witle\">" + escapeHtml(logs_mdp) + "</span></h2>");
				
				String t1 = logs_mdp.substring(0, logs_mdp.indexOf("HTTP/1."));
				//mdp中参数列表
				if(t1.contains("?"))
					mdpQueryString = t1.substring(t1.indexOf("?") + 1);
				else if(!t1.contains("?") && t1.contains("&"))
					mdpQueryString = t1.substring(t1.indexOf("&") + 1);
				String t = mdpLogs.substring(mdpLogs.indexOf("\r\n") + 2);
				if(t!=null && !"".equals(t) && t.contains("\r\n\r\n"))
					logs_mdp = t.substring(0, t.indexOf("\r\n\r\n"));			
				else
					logs_mdp = t!=null?t:"";
				logs_ie = ieLogs;
			}
			else
			{
				//空匹配不处理
				ieContent.append("<h2>空匹配</h2>");
				// Neither side has a request line, so both texts go on unchanged.
				mdpContent.append("<h2>空匹配</h2>");
				logs_ie = ieLogs;
				logs_mdp = mdpLogs;
			}
			
			// A CRLF is appended so that the last header line also ends in CRLF and is matched by
			// the line pattern below.
			logs_ie += "\r\n";
			logs_mdp += "\r\n";
			
			patternIE = null;
			matcherIE = null;
			
			patternMDP = null;
			matcherMDP = null;
			
			// Captures the first non-empty run of characters before a CRLF, which is the first
			// line of each header block.
			patternIE = Pattern.compile("([^\r]+)\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
			patternMDP = Pattern.compile("([^\r]+)\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));
			
			matcherIE = patternIE.matcher(logs_ie);
			matcherMDP = patternMDP.matcher(logs_mdp);
			
			String bodyIe = "";
			String bodyMdp = "";
			String temp_ie_k = "";
			String temp_mdp_k = "";
			String temp_ie_v = "";
			String temp_mdp_v = "";
			String count = "";
			boolean flag = false;
			
			ieContent.append("<div class=\"content\">");
			ieContent.append("<h3>请求头信息</h3>");
			mdpContent.append("<div class=\"content\">");
			mdpContent.append("<h3>请求头信息</h3>");
			
			String[] arrTemp1 = null;
			String[] arrTemp2 = null;
			String tmp = "";
			String strMatcherIe = "";
			String strMatcherMdp = "";
			
			iemetcher = false;
			mdpmetcher = false;
			
			if(matcherIE.find())
			{
				strMatcherIe = matcherIE.group(1);
				iemetcher = true;
			}
			if(matcherMDP.find()){
				strMatcherMdp = matcherMDP.group(1);
				mdpmetcher = true;
			}
			
			if(strMatcherIe==null)
				strMatcherIe = "";
			if(strMatcherMdp==null)
				strMatcherMdp = "";
			
			// The header blocks are compared only when each one begins with its first matched
			// line, so it does not start with a blank line, and that line looks like "Name:
			// value". The single-side branches below render one block alone, and if neither block
			// qualifies a placeholder is shown.
			if(iemetcher && mdpmetcher && logs_ie.startsWith(strMatcherIe) && logs_mdp.startsWith(strMatcherMdp) && strMatcherIe.contains(": ") && strMatcherMdp.contains(": "))
			{
				// When a whole log came through rather than a header block, everything after the
				// first blank line is split off, and only the header lines take part in the
				// comparison.
				if(logs_ie.contains("\r\n\r\n"))
				{
					bodyIe = logs_ie.substring(logs_ie.indexOf("\r\n\r\n") + "\r\n\r\n".length());
					logs_ie = logs_ie.substring(0, logs_ie.indexOf("\r\n\r\n"));
				}
				
				if(logs_mdp.contains("\r\n\r\n"))
				{
					bodyMdp = logs_mdp.substring(logs_mdp.indexOf("\r\n\r\n")+4);
					logs_mdp = logs_mdp.substring(0, logs_mdp.indexOf("\r\n\r\n"));
				}
				
				arrTemp1 = logs_ie.split("\r\n");
				arrTemp2 = logs_mdp.split("\r\n");
				
				// Each ie header is paired with an mdp header of the same name, compared
				// case-sensitively, and the values are compared and padded. Lines without ": " are
				// shown on the left and in bg_red on the right.
				for(int i=0;i<arrTemp1.length;i++)
				{
					flag = false;
					if(arrTemp1[i].indexOf(": ")>-1)
					{
						temp_ie_k = arrTemp1[i].substring(0,arrTemp1[i].indexOf(": "));
						temp_ie_v = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
						
						if(temp_ie_k!=null && !"".equals(temp_ie_k))
						{
							if(temp_ie_v==null)
								temp_ie_v = "";
							
							// Cookie headers are skipped here because the Cookies section compares
							// them cookie by cookie.
							if(temp_ie_k.toLowerCase().equals("cookie"))
								continue;
							
							ieContent.append(escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v));
							
							for(int j=0;j<arrTemp2.length;j++)
							{
								if(arrTemp2[j].indexOf(": ")>-1)
								{
									temp_mdp_k = arrTemp2[j].substring(0, arrTemp2[j].indexOf(": "));
									if(temp_mdp_k!=null && !"".equals(temp_mdp_k))
									{
										// j is recorded in count so that the mdp-only pass after
										// this loop skips it.
										if(temp_ie_k.equals(temp_mdp_k) && !count.equals("," + String.valueOf(j) + ","))
										{
											count += "," + String.valueOf(j) + ",";
											
											flag = true;
											
											temp_mdp_v = arrTemp2[j].substring(arrTemp2[j].indexOf(": ") + 2);
											if(temp_mdp_v==null)
												temp_mdp_v = "";
											
											// Same padding rule as for the URL: ir > 0 pads the
											// mdp value with ir 'x' characters, and ir < 0 pads
											// the ie value with -ir characters.
											ir = temp_ie_v.getBytes().length - temp_mdp_v.getBytes().length;
											ie = new StringBuffer();
											mdp = new StringBuffer();
											ie.append("");
											mdp.append("");
											if(ir>0)
											{
												for(int x=0;x<ir;x++)
													mdp.append("x");
											}
											else if(ir<0)
											{
												for(int x=0;x>ir;x--)
													ie.append("x");
											}
											
											if(temp_ie_v.equals(temp_mdp_v))
												mdpContent.append(escapeHtml(temp_mdp_k) + " : " + escapeHtml(temp_mdp_v) + mdp.toString() + "<br />");
											else
												mdpContent.append("<span class=\"bg_gray witle\">" + escapeHtml(temp_mdp_k) + " : " + escapeHtml(temp_mdp_v) + "</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font><br />");
											
											break;
										}
									}
								}
								else
								{
									// mdp lines without ": " are echoed on the right as the scan
									// meets them.
									mdpContent.append(escapeHtml(arrTemp2[j]) + "<br />");
								}
							}
							
							// No mdp header has this name, so the ie header is shown in bg_red on
							// the right to mark it as missing from mdp.
							if(!flag)
								mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) +"</font></span><br />");
						}
						ieContent.append("<font color=\"#FFFFFF\">" + ie.toString() + "</font><br />");
					}
					else
					{
						ieContent.append(escapeHtml(arrTemp1[i]) + "<br />");
						mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(arrTemp1[i]) +"</font></span><br />");
					}
				}
				
				// Second pass: every mdp header whose index was not recorded is mdp-only. Apart
				// from Cookie headers, it is shown in bg_orange on the right and with the same
				// text in witle on the left.
				for(int i=0;i<arrTemp2.length;i++)
				{
					tmp = "," + String.valueOf(i) + ",";
					if(!count.contains(tmp))
					{
						if(arrTemp2[i].indexOf(": ")>-1)
						{
							temp_mdp_k = arrTemp2[i].substring(0,arrTemp2[i].indexOf(": "));
							temp_mdp_v = arrTemp2[i].substring(arrTemp2[i].indexOf(": ") + 2);
							
							if(!temp_mdp_k.toLowerCase().equals("cookie"))
							{
								ieContent.append("<span class=\"witle\"> " + escapeHtml(temp_mdp_k) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
								mdpContent.append("<span class=\"bg_orange witle\"> " + escapeHtml(temp_mdp_k) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
							}
						}
						else
						{
							ieContent.append("<span class=\"witle\"> " + escapeHtml(arrTemp2[i]) + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\"> " + escapeHtml(arrTemp2[i]) + "</span><br />");
						}
					}
				}
			}
			else if(iemetcher && strMatcherIe.contains(": ") && logs_ie.startsWith(strMatcherIe))
			{
				// Only the ie header block qualifies. Every header except Cookie is listed on the
				// left and as a bg_red row on the right.
				if(logs_ie.contains("\r\n\r\n"))
				{
					logs_ie = logs_ie.substring(0, logs_ie.indexOf("\r\n\r\n"));
					bodyIe = logs_ie.substring(logs_ie.indexOf("\r\n\r\n")+4);
				}
					
				arrTemp1 = logs_ie.split("\r\n");
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					if(arrTemp1[i].indexOf(": ")>-1)
					{
						temp_ie_k = arrTemp1[i].substring(0,arrTemp1[i].indexOf(": "));
						temp_ie_v = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
						
						if(temp_ie_k!=null && !"".equals(temp_ie_k))
						{
							if(temp_ie_v==null)
								temp_ie_v = "";
							
							if(!temp_ie_k.toLowerCase().equals("cookie")){
								ieContent.append(escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) + "<br />");
								mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) +"</font></span><br />");
							}
						}
					}
					else
					{
						ieContent.append(escapeHtml(arrTemp1[i]) + "<br />");
						mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(arrTemp1[i]) +"</font></span><br />");
					}
				}
			}
			else if(mdpmetcher && strMatcherMdp.contains(": ") && logs_mdp.startsWith(strMatcherMdp))
			{
				// Only the mdp header block qualifies. Every header except Cookie is listed in
				// bg_orange on the right and in witle on the left.
				if(logs_mdp.contains("\r\n\r\n"))
				{
					logs_mdp = logs_mdp.substring(0, logs_mdp.indexOf("\r\n\r\n"));
					bodyMdp = logs_mdp.substring(logs_mdp.indexOf("\r\n\r\n")+4);
				}
					
				arrTemp2 = logs_mdp.split("\r\n");
				
				for(int i=0;i<arrTemp2.length;i++)
				{
					if(arrTemp2[i].indexOf(": ")>-1)
					{
						temp_mdp_k = arrTemp2[i].substring(0,arrTemp2[i].indexOf(": "));
						temp_mdp_v = arrTemp2[i].substring(arrTemp2[i].indexOf(": ") + 2);
						
						if(temp_mdp_k!=null && !"".equals(temp_mdp_k))
						{
							if(temp_mdp_v==null)
								temp_mdp_v = "";
							
							if(!temp_mdp_k.toLowerCase().equals("cookie")){
								ieContent.append("<span class=\"witle\">" + escapeHtml(temp_mdp_k) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
								mdpContent.append("<span class=\"bg_orange witle\">" + escapeHtml(temp_mdp_k) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
							}
						}
					}
					else
					{
						ieContent.append("<span class=\"witle\"> " + escapeHtml(arrTemp2[i]) + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\"> " + escapeHtml(arrTemp2[i]) + "</span><br />");
					}
				}
			}
			else
			{
				// Neither block starts with a header line, so only a placeholder is shown.
				ieContent.append("空匹配<br />");
				mdpContent.append("空匹配<br />");
			}
			
			ieContent.append("</div>");
			mdpContent.append("</div>");
			
			ieContent.append("<div class=\"content\">");
			ieContent.append("<h3>Cookies</h3>");
			mdpContent.append("<div class=\"content\">");
			mdpContent.append("<h3>Cookies</h3>");
			
			// Entered when either full text holds "cookie: " in any case. The extraction below
			// looks for the exact text "\r\nCookie: ", so a header written in other case leaves
			// that side's cookie list empty.
			if(ieLogs.toLowerCase().contains("cookie: ") || mdpLogs.toLowerCase().contains("cookie: "))
			{
				String cookies_ie = "";
				String cookies_mdp = "";
				count = "";
				
				if(ieLogs.indexOf("\r\nCookie: ")>-1)
				{
					// Adding 10 skips "\r\nCookie: ", which is 2 + 6 + 2 characters. The value
					// then runs up to the next CRLF.
					cookies_ie = ieLogs.substring(ieLogs.indexOf("\r\nCookie: ") + 10);
					cookies_ie = cookies_ie.substring(0, cookies_ie.indexOf("\r\n"));
				}
				else
				{
					cookies_ie = "";
				}
				
				if(mdpLogs.indexOf("\r\nCookie: ")>-1)
				{
					cookies_mdp = mdpLogs.substring(mdpLogs.indexOf("\r\nCookie: ") + 10);
					cookies_mdp = cookies_mdp.substring(0, cookies_mdp.indexOf("\r\n"));				
				}
				else
				{
					cookies_mdp = "";
				}
				
				// Cookies are split on ';' without trimming, so every cookie after the first keeps
				// its leading space: "a=1; b=2" gives the keys "a" and " b". Both sides are split
				// the same way, so the names still pair up.
				String[] cookies_ie_v = cookies_ie.split(";");
				String[] cookies_mdp_v = cookies_mdp.split(";");
				
				String ie_key = "";
				String mdp_key = "";
				String ie_value = "";
				String mdp_value = "";
				
				flag = false;
				
				for(int i=0;i<cookies_ie_v.length;i++)
				{
					flag = false;
					// Pieces without '=' are ignored. The key is the text before the first '=', so
					// a value may itself contain '='.
					if(cookies_ie_v[i].indexOf("=")>=0)
					{
						ie_key = cookies_ie_v[i].substring(0, cookies_ie_v[i].indexOf("="));
						ie_value = cookies_ie_v[i].substring(cookies_ie_v[i].indexOf("=") + 1);
						
						ieContent.append("<span style=\"word-break:break-all\">Cookie ：" + escapeHtml(ie_key) + " = " + escapeHtml(ie_value) + ";</span>");
						
						for(int j=0;j<cookies_mdp_v.length;j++)
						{
							if(cookies_mdp_v[j].indexOf("=")>=0)
							{
								mdp_key = cookies_mdp_v[j].substring(0, cookies_mdp_v[j].indexOf("="));
								mdp_value = cookies_mdp_v[j].substring(cookies_mdp_v[j].indexOf("=") + 1);
								
								if(ie_key!=null && !ie_key.equals("") && ie_key.equals(mdp_key) && !count.equals("," + String.valueOf(j) + ","))
								{
									count += "," + String.valueOf(j) + ",";
									flag = true;
									
									// Cookie padding uses '+' where the other sections use 'x'.
									ir = ie_value.getBytes().length - mdp_value.getBytes().length;
									ie = new StringBuffer();
									mdp = new StringBuffer();
									ie.append("");
									mdp.append("");
									if(ir>0)
									{
										for(int x=0;x<ir;x++)
											mdp.append("+");
									}
									else if(ir<0)
									{
										for(int x=0;x>ir;x--)
											ie.append("+");
									}
									
									// Values are compared exactly. Equal values are shown plain,
									// and differing ones in bg_gray followed by white padding.
									if(ie_value.equals(mdp_value))
										mdpContent.append("<span style=\"word-break:break-all\">Cookie ：" + escapeHtml(mdp_key) + " = " + escapeHtml(mdp_value) + ";</span><br />");
									else
										mdpContent.append("<span class=\"bg_gray witle\" style=\"word-break:break-all\">Cookie ：" + escapeHtml(mdp_key) + " = " + escapeHtml(mdp_value) + ";</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font><br />");
									
									break;
								}
							}
						}
						
						// An ie cookie with no mdp cookie of the same name goes on the right in
						// bg_red.
						if(!flag)
						{
							mdpContent.append("<span class=\"bg_red witle\" style=\"word-break:break-all\"><font style=\"color:red\">Cookie ：" + escapeHtml(ie_key) + " = " + escapeHtml(ie_value) + ";</font></span><br />");
						}
						
						ieContent.append("<font color=\"#FFFFFF\">" + ie.toString() + "</font><br />");
					}
				}
				
				tmp = "";
				// mdp cookies not recorded in count are shown as mdp-only.
				for(int i=0;i<cookies_mdp_v.length;i++)
				{
					tmp = "," + String.valueOf(i) + ",";
					if(!count.contains(tmp))
					{
						if(cookies_mdp_v[i].indexOf("=")>=0)
						{
							mdp_key = cookies_mdp_v[i].substring(0, cookies_mdp_v[i].indexOf("="));
							mdp_value = cookies_mdp_v[i].substring(cookies_mdp_v[i].indexOf("=") + 1);
							
							ieContent.append("<span class=\"witle\">Cookie ：" + escapeHtml(mdp_key) + " = " + escapeHtml(mdp_value) + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\">Cookie ：" + escapeHtml(mdp_key) + " = " + escapeHtml(mdp_value) + "</span><br />");
							}
					}
				}
			}
			
			ieContent.append("</div>");
			mdpContent.append("</div>");
			
			//参数
			ieContent.append("<div class=\"content\"><h3>参数</h3>");
			mdpContent.append("<div class=\"content\"><h3>参数</h3>");
			
			ieContent.append("<font style=\"color:blue\">地址中的参数:</font><br />");
			mdpContent.append("<font style=\"color:blue\">地址中的参数:</font><br />");
			
			// HandleParams returns "type:payload". The type prefix is cut at the first ':' just
			// below, so only the payload is split into pairs.
			if(ieQueryString!=null && !"".equals(ieQueryString))
			{
				ieQueryString = HandleParams(ieQueryString);
			}
			
			if(mdpQueryString!=null && !"".equals(mdpQueryString))
			{
				mdpQueryString = HandleParams(mdpQueryString);
			}
			
			if(ieQueryString!=null && !"".equals(ieQueryString))
			{
				ieQueryString = ieQueryString.substring(ieQueryString.indexOf(":") + 1);
			}
			
			if(mdpQueryString!=null && !"".equals(mdpQueryString))
			{
				mdpQueryString = mdpQueryString.substring(mdpQueryString.indexOf(":") + 1);
			}
			
			if(ieQueryString!=null && !"".equals(ieQueryString))
			{
				String[] qs_ie = null;
				String[] qs_mdp = null;
				
				String ie_k = "";
				String ie_v = "";
				String mdp_k = "";
				String mdp_v = "";
				
				boolean ff = false;
				
				count = "";
				
				// Pairs are separated by ___ad___, and a key is separated from its value by
				// ___dy___. A piece without ___dy___, such as a single "a=1" that comes back from
				// HandleParams as a plain string, is split at its first '=' instead and must
				// contain one.
				qs_ie = ieQueryString.split("___ad___");
				// Splitting an empty mdp string is harmless; the loops below read qs_mdp only when
				// mdpQueryString is non-empty.
				qs_mdp = mdpQueryString.split("___ad___");
				
				for(int i=0;i<qs_ie.length;i++)
				{
					ff = false;
					
					if(qs_ie[i].indexOf("___dy___")>-1)
					{
						ie_k = qs_ie[i].substring(0, qs_ie[i].indexOf("___dy___"));
						// 8 is the length of ___dy___, so the value starts right after the marker.
						ie_v = qs_ie[i].substring(qs_ie[i].indexOf("___dy___") + 8);
					}
					else
					{
						ie_k = qs_ie[i].substring(0, qs_ie[i].indexOf("="));
						ie_v = qs_ie[i].substring(qs_ie[i].indexOf("=") + 1);
					}
					
					// Keys carry the ~~~wzc~1~wzc~~~ prefix added by HandleParams. It takes part
					// in matching, since both sides have it, and is removed only for display.
					ieContent.append(ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + ie_v);
					
					if(mdpQueryString!=null && !"".equals(mdpQueryString))
					{
						for(int j=0;j<qs_mdp.length;j++)
						{
							if(qs_mdp[j].indexOf("___dy___")>-1)
							{
								mdp_k = qs_mdp[j].substring(0, qs_mdp[j].indexOf("___dy___"));
								mdp_v = qs_mdp[j].substring(qs_mdp[j].indexOf("___dy___") + 8);
							}
							else
							{
								mdp_k = qs_mdp[j].substring(0, qs_mdp[j].indexOf("="));
								mdp_v = qs_mdp[j].substring(qs_mdp[j].indexOf("=") + 1);
							}
							
							// Keys are compared with their prefix and case-sensitively. The first
							// equal key wins, and its index is recorded in count.
							if(ie_k!=null && !"".equals(ie_k) && ie_k.equals(mdp_k) && !count.equals("," + String.valueOf(j) + ","))
							{
								count += "," + String.valueOf(j) + ",";
								ff = true;
								
								// Same padding rule as for headers, applied here to parameter
								// values.
								ir = ie_v.getBytes().length - mdp_v.getBytes().length;
								ie = new StringBuffer();
								mdp = new StringBuffer();
								ie.append("");
								mdp.append("");
								if(ir>0)
								{
									for(int x=0;x<ir;x++)
										mdp.append("x");
								}
								else if(ir<0)
								{
									for(int x=0;x>ir;x--)
										ie.append("x");
								}
								
								if(ie_v.equals(mdp_v))
									mdpContent.append(mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + mdp_v + "<br />");
								else
									mdpContent.append("<span class=\"bg_gray witle\">" + mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + mdp_v + "</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font><br />");

								break;
							}
						}
						
						// An ie parameter with no mdp counterpart is shown in bg_red on the right.
						if(!ff)
						{
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + ie_v +"</font></span><br />");
						}
					}
					else
					{
						mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + ie_v +"</font></span><br />");
					}
					
					ieContent.append("<font color=\"#FFFFFF\">" + ie.toString() + "</font><br />");
				}
				
				tmp = "";
				
				// mdp parameters left out of count are shown as mdp-only.
				if(mdpQueryString!=null && !"".equals(mdpQueryString))
				{
					for(int i=0;i<qs_mdp.length;i++)
					{
						tmp = "," + String.valueOf(i) + ",";
						if(!count.contains(tmp))
						{
							if(qs_mdp[i].indexOf("___dy___")>-1)
							{
								mdp_k = qs_mdp[i].substring(0, qs_mdp[i].indexOf("___dy___"));
								mdp_v = qs_mdp[i].substring(qs_mdp[i].indexOf("___dy___") + 8);
							}
							else
							{
								mdp_k = qs_mdp[i].substring(0, qs_mdp[i].indexOf("="));
								mdp_v = qs_mdp[i].substring(qs_mdp[i].indexOf("=") + 1);
							}
							
							ieContent.append("<span class=\"witle\"> " + mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + mdp_v + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\"> " + mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + mdp_v + "</span><br />");
						}
					}
				}
			}
			else
			{
				// With no ie query string, every mdp parameter is mdp-only.
				String[] qs_mdp = null;
				
				String mdp_k = "";
				String mdp_v = "";
				
				qs_mdp = mdpQueryString.split("___ad___");
				
				if(mdpQueryString!=null && !"".equals(mdpQueryString))
				{
					for(int i=0;i<qs_mdp.length;i++)
					{
						if(qs_mdp[i].indexOf("___dy___")>-1)
						{
							mdp_k = qs_mdp[i].substring(0, qs_mdp[i].indexOf("___dy___"));
							mdp_v = qs_mdp[i].substring(qs_mdp[i].indexOf("___dy___") + 8);
						}
						else
						{
							mdp_k = qs_mdp[i].substring(0, qs_mdp[i].indexOf("="));
							mdp_v = qs_mdp[i].substring(qs_mdp[i].indexOf("=") + 1);
						}
							
						ieContent.append("<span class=\"witle\"> " + mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + mdp_v + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\"> " + mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + mdp_v + "</span><br />");
					}
				}
			}
			
			ieContent.append("<br /><font style=\"color:blue\">body中的参数:</font><br />");
			mdpContent.append("<br /><font style=\"color:blue\">body中的参数:</font><br />");
			
			// The body is found by locating the header block text inside the full log and taking
			// what follows it. If the block cannot be found, the whole log is used.
			if(ieLogs.indexOf(logs_ie)>-1)
			{
				logs_ie = ieLogs.substring(ieLogs.indexOf(logs_ie) + logs_ie.length());
			}
			else
			{
				logs_ie = ieLogs;
			}
			
			if(mdpLogs.indexOf(logs_mdp)>-1)
			{
				logs_mdp = mdpLogs.substring(mdpLogs.indexOf(logs_mdp) + logs_mdp.length());
			}
			else
			{
				logs_mdp = mdpLogs;
			}
			
			// Leading breaks left after the header block are removed so that the body starts at
			// its first character.
			if(logs_ie!=null && !"".equals(logs_ie))
				logs_ie = trimFirst(logs_ie);
			if(logs_mdp!=null && !"".equals(logs_mdp))
				logs_mdp = trimFirst(logs_mdp);
			
			String a = "";
			String b = "";
			
			// When the ie remainder contains a blank line, body and response are separated by
			// searching each full log for a status line after a blank line. Otherwise the else
			// branch below shows only the mdp body.
			if(logs_ie.contains("\r\n\r\n"))
			{
				patternIE = null;
				matcherIE = null;
				
				patternMDP = null;
				matcherMDP = null;
				
				// Looks for a blank line followed by an HTTP/1.0 or HTTP/1.1 status line. The '.'
				// is unescaped, so any character is accepted in that position.
				patternIE = Pattern.compile("\r\n\r\nHTTP/1.(0|1) ([^\r]+)\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
				patternMDP = Pattern.compile("\r\n\r\nHTTP/1.(0|1) ([^\r]+)\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));
				
				matcherIE = patternIE.matcher(ieLogs);
				matcherMDP = patternMDP.matcher(mdpLogs);
				
				iemetcher = false;
				mdpmetcher = false;
				strMatcherIe = "";
				strMatcherMdp = "";
				
				if(matcherIE.find())
				{
					iemetcher = true;
				}
				
				if(matcherMDP.find()){
					mdpmetcher = true;
				}
				
				logs_mdp = "".equals(logs_mdp) ? "" : trimLast(logs_mdp);
				logs_ie = trimLast(logs_ie);
				
				// When a response is present, the body is the text before the last blank line:
				// "a=1\r\n\r\nHTTP/1.1 200 OK\r\nServer: x" leaves "a=1". A remainder whose first
				// blank line is at index 0 or missing counts as having no body.
				if(logs_ie.indexOf("\r\n\r\n")>-1 && iemetcher)
					logs_ie = logs_ie.substring(0,logs_ie.lastIndexOf("\r\n\r\n"));
				else if(logs_ie.indexOf("\r\n\r\n")<=0 && iemetcher)
					logs_ie = "";
				
				if(logs_mdp.indexOf("\r\n\r\n")>-1 && mdpmetcher)
					logs_mdp = logs_mdp.substring(0,logs_mdp.lastIndexOf("\r\n\r\n"));
				else if(logs_mdp.indexOf("\r\n\r\n")<=0 && mdpmetcher)
					logs_mdp = "";
				
				// HandleParams classifies each body as xml, form-data, dwr, www-form or string and
				// returns it as "type:payload".
				logs_ie = HandleParams(logs_ie);
				logs_mdp = HandleParams(logs_mdp);
				
				if(logs_ie!=null && !"".equals(logs_ie))
				{
					if(logs_mdp!=null && !"".equals(logs_mdp))
					{
						//start 1:form-data 2:www-form 3:string
						a = logs_ie.substring(0,logs_ie.indexOf(":"));
						// a and b are the type names before the first ':', such as "www-form"; the
						// payloads follow that colon.
						b = logs_mdp.substring(0,logs_mdp.indexOf(":"));
						
						logs_ie = logs_ie.substring(logs_ie.indexOf(":") + 1);
						logs_mdp = logs_mdp.substring(logs_mdp.indexOf(":") + 1);
						
						// Both bodies are key/value kinds, so parameters are paired by key as for
						// the query string.
						if((a.equals("dwr") || a.equals("www-form") || a.equals("form-data")) && (b.equals("dwr") || b.equals("www-form") || b.equals("form-data")))
						{
							String[] arr_ie = null;
							String[] arr_mdp = null;
							arr_ie = logs_ie.split("___ad___");
							arr_mdp = logs_mdp.split("___ad___");
							
							String v_ie = "";
							String v_mdp = "";
							boolean flag_param = false;
							count = "";
							
							ieContent.append(a + "方式提交参数<br />");
							if(a.equals(b))
								mdpContent.append(b + "方式提交参数<br />");
							else
								mdpContent.append("<span class=\"bg_gray witle\">" + b + "方式提交参数</span><br />");
							
							for(int i=0;i<arr_ie.length;i++)
							{
								flag_param = false;
								
								logs_ie = arr_ie[i].substring(0, arr_ie[i].indexOf("___dy___"));
								v_ie = arr_ie[i].substring(arr_ie[i].indexOf("___dy___") + 8);
								
								ieContent.append(logs_ie.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_ie);
								
								for(int j=0;j<arr_mdp.length;j++)
								{
									logs_mdp = arr_mdp[j].substring(0, arr_mdp[j].indexOf("___dy___"));
									v_mdp = arr_mdp[j].substring(arr_mdp[j].indexOf("___dy___") + 8);
									
									if(logs_ie!=null && !"".equals(logs_ie) && logs_ie.equals(logs_mdp) && !count.equals("," + String.valueOf(j) + ","))
									{
										count += "," + String.valueOf(j) + ",";
										flag_param = true;
										
										ir = v_ie.getBytes().length - v_mdp.getBytes().length;
										ie = new StringBuffer();
										mdp = new StringBuffer();
										ie.append("");
										mdp.append("");
										if(ir>0)
										{
											for(int x=0;x<ir;x++)
												mdp.append("x");
										}
										else if(ir<0)
										{
											for(int x=0;x>ir;x--)
												ie.append("x");
										}
										
										if(v_ie.equals(v_mdp))
											mdpContent.append(logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "<br />");
										else
											mdpContent.append("<span class=\"bg_gray witle\">" + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font><br />");
									
										// A matched mdp entry is overwritten with an empty key and
										// an empty value, so it cannot pair with a later ie
										// parameter of the same key.
										arr_mdp[j] = "___ad______dy___";
										
										break;
									}
								}
								
								if(!flag_param)
								{
									mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ logs_ie.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_ie +"</font></span><br />");
								}
								
								ieContent.append("<font color=\"#FFFFFF\">" + ie.toString() + "</font><br />");
							}
		
							tmp = "";
							// count still lists the matched indexes, so only unmatched mdp entries
							// are shown here.
							for(int i=0;i<arr_mdp.length;i++)
							{
								tmp = "," + String.valueOf(i) + ",";
								if(!count.contains(tmp))
								{
									logs_mdp = arr_mdp[i].substring(0, arr_mdp[i].indexOf("___dy___"));
									v_mdp = arr_mdp[i].substring(arr_mdp[i].indexOf("___dy___") + 8);
									
									ieContent.append("<span class=\"witle\"> " + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><br />");
									mdpContent.append("<span class=\"bg_orange witle\"> " + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><br />");
								}
							}
						}
						else if((a.equals("dwr") || a.equals("www-form") || a.equals("form-data")) && (b.equals("string") || b.equals("xml")))
						{
							//如果ie为form-data提供的方式，则每个参数一个、form-data中如果有文件部分 打印需注意！
							
							ieContent.append(a + "方式提交参数<br />");
							if(a.equals(b))
								mdpContent.append(b + "方式提交参数<br />");
							else
								mdpContent.append("<span class=\"bg_gray witle\">" + b + "方式提交参数</span><br />");
							
							// ie has key/value pairs but mdp has a string or xml body. Every ie
							// pair is shown as missing on the right. The mdp body is shown once,
							// rebuilt with '=' and '&', passed through HttpHelper.decode and
							// escaped for <, > and ".
							String[] arr_ie = null;
							arr_ie = logs_ie.split("___ad___");
							
							String v_ie = "";
							
							count = "";
							
							for(int i=0;i<arr_ie.length;i++)
							{
								logs_ie = arr_ie[i].substring(0, arr_ie[i].indexOf("___dy___"));
								v_ie = arr_ie[i].substring(arr_ie[i].indexOf("___dy___") + 8);
								
								ieContent.append(logs_ie.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_ie + "<br />");
								
								mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ logs_ie.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_ie +"</font></span><br />");
							}
							
							logs_mdp = logs_mdp.replace("___dy___","=");
							logs_mdp = logs_mdp.replace("___ad___","&");
							logs_mdp = HttpHelper.decode(logs_mdp);
							logs_mdp = logs_mdp.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
							
							ieContent.append("<span class=\"witle\"> " + logs_mdp + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\"> " + logs_mdp + "</span><br />");
						}
						else
						{
							// Any other combination of kinds is compared as whole texts. The
							// markers are turned back into '&' and '=', both texts go through
							// HttpHelper.decode and are escaped, and then the texts are compared
							// once and padded by byte length.
							ieContent.append(a + "方式提交参数<br />");
							if(a.equals(b))
								mdpContent.append(b + "方式提交参数<br />");
							else
								mdpContent.append("<span class=\"bg_gray witle\">" + b + "方式提交参数</span><br />");
							
							logs_ie = logs_ie.replace("___ad___","&");
							logs_ie = logs_ie.replace("___dy___","=");
							
							logs_mdp = logs_mdp.replace("___dy___","=");
							logs_mdp = logs_mdp.replace("___ad___","&");
							
							logs_ie = HttpHelper.decode(logs_ie);
							logs_ie = logs_ie.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
							
							logs_mdp = HttpHelper.decode(logs_mdp);
							logs_mdp = logs_mdp.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
							
							// ir is measured on the decoded and escaped texts, so entities such as
							// &lt; count toward the width.
							ir = logs_ie.getBytes().length - logs_mdp.getBytes().length;
							
							ie = new StringBuffer();
							mdp = new StringBuffer();
							ie.append("");
							mdp.append("");
							if(ir>0)
							{
								for(int x=0;x<ir;x++)
									mdp.append("x");
							}
							else if(ir<0)
							{
								for(int x=0;x>ir;x--)
									ie.append("x");
							}
							
							ieContent.append(logs_ie + "<font color=\"#FFFFFF\">" + ie.toString() + "</font><br />");
							if(logs_ie.equals(logs_mdp))
								mdpContent.append(logs_mdp + "<br />");
							else
								mdpContent.append("<span class=\"bg_gray witle\">" + logs_mdp.replaceAll("~~~wzc~(\\d+)~wzc~~~","") + "</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font><br />");
						}
					}
					else
					{
						// Only ie has a body. It is listed on the left and repeated in bg_red on
						// the right, type line included.
						a = logs_ie.substring(0, logs_ie.indexOf(":"));
						logs_ie = logs_ie.substring(logs_ie.indexOf(":") + 1);
						
						if(a.equals("dwr") || a.equals("www-form") || a.equals("form-data"))
						{
							String[] arr_ie = null;
							arr_ie = logs_ie.split("___ad___");
							
							String v_ie = "";
							
							ieContent.append(a + "方式提交参数<br />");
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ a +"方式提交参数</font></span><br />");
							
							for(int i=0;i<arr_ie.length;i++)
							{
								logs_ie = arr_ie[i].substring(0, arr_ie[i].indexOf("___dy___"));
								v_ie = arr_ie[i].substring(arr_ie[i].indexOf("___dy___") + 8);
								
								ieContent.append(logs_ie.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_ie + "<br />");
								
								mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ logs_ie.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_ie +"</font></span><br />");
							}
						}
						else
						{
							ieContent.append(a + "方式提交参数<br />");
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ a +"方式提交参数</font></span><br />");
							
							logs_ie = logs_ie.replace("___ad___","&");
							logs_ie = logs_ie.replace("___dy___","=");
							logs_ie = HttpHelper.decode(logs_ie);
							logs_ie = logs_ie.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
							ieContent.append(logs_ie + "<br />");
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ logs_ie +"</font></span><br />");
						}
					}
					//end 1:form-data 2:www-form 3:string
				}
				else if(logs_mdp!=null && !"".equals(logs_mdp))
				{
					// Only mdp has a body. It is shown in bg_orange on the right and in witle on
					// the left.
					b = logs_mdp.substring(0,logs_mdp.indexOf(":"));
					logs_mdp = logs_mdp.substring(logs_mdp.indexOf(":") + 1);
					
					if(b.equals("dwr") || b.equals("www-form") || b.equals("form-data"))
					{
						String[] arr_mdp = null;
						arr_mdp = logs_mdp.split("___ad___");
						
						String v_mdp = "";
						
						ieContent.append("<span class=\"witle\">"+ b +"方式提交参数</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">"+ b +"方式提交参数</span><br />");
						
						for(int j=0;j<arr_mdp.length;j++)
						{
							logs_mdp = arr_mdp[j].substring(0, arr_mdp[j].indexOf("___dy___"));
							v_mdp = arr_mdp[j].substring(arr_mdp[j].indexOf("___dy___") + 8);
							
							ieContent.append("<span class=\"witle\">" + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\">" + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><br />");
						}
					}
					else
					{
						ieContent.append("<span class=\"witle\">"+ b +"方式提交参数</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">"+ b +"方式提交参数</span><br />");
						
						logs_ie = logs_ie.replace("___ad___","&");
						logs_ie = logs_ie.replace("___dy___","=");
						
						logs_mdp = logs_mdp.replace("___dy___","=");
						logs_mdp = logs_mdp.replace("___ad___","&");
						logs_ie = HttpHelper.decode(logs_ie);
						logs_ie = logs_ie.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
						
						logs_mdp = HttpHelper.decode(logs_mdp);
						logs_mdp = logs_mdp.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
						
						ieContent.append("<span class=\"witle\">" + logs_mdp + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">" + logs_mdp + "</span><br />");
					}
				}
				else
				{
					//空匹配不处理
					ieContent.append(" ");
					mdpContent.append(" ");
				}
			}
			else
			{
				// The ie remainder has no blank line. The mdp body is taken as everything after
				// mdp's first blank line, response text included, and is shown as mdp-only.
				logs_mdp = mdpLogs.substring(mdpLogs.indexOf("\r\n\r\n")+4);
				logs_mdp = trimLast(logs_mdp);
				
				logs_mdp = HandleParams(logs_mdp);
				
				if(logs_mdp!=null && !"".equals(logs_mdp))
				{
					b = logs_mdp.substring(0,logs_mdp.indexOf(":"));
					logs_mdp = logs_mdp.substring(logs_mdp.indexOf(":") + 1);
					
					if(b.equals("dwr") || b.equals("www-form") || b.equals("form-data"))
					{
						String[] arr_mdp = null;
						arr_mdp = logs_mdp.split("___ad___");
						
						String v_mdp = "";
						
						ieContent.append("<span class=\"witle\">"+ b +"方式提交参数</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">"+ b +"方式提交参数</span><br />");
						
						for(int j=0;j<arr_mdp.length;j++)
						{
							logs_mdp = arr_mdp[j].substring(0, arr_mdp[j].indexOf("___dy___"));
							v_mdp = arr_mdp[j].substring(arr_mdp[j].indexOf("___dy___") + 8);
							
							ieContent.append("<span class=\"witle\">" + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\">" + logs_mdp.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + v_mdp + "</span><br />");
						}
					}
					else
					{
						ieContent.append("<span class=\"witle\">"+ b +"方式提交参数</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">"+ b +"方式提交参数</span><br />");
						
						logs_ie = logs_ie.replace("___ad___","&");
						logs_ie = logs_ie.replace("___dy___","=");
						
						logs_mdp = logs_mdp.replace("___dy___","=");
						logs_mdp = logs_mdp.replace("___ad___","&");
						
						logs_ie = HttpHelper.decode(logs_ie);
						logs_ie = logs_ie.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
						
						logs_mdp = HttpHelper.decode(logs_mdp);
						logs_mdp = logs_mdp.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
						
						ieContent.append("<span class=\"witle\">" + logs_mdp + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">" + logs_mdp + "</span><br />");
					}
				}
			}
			
			ieContent.append("</div>");
			mdpContent.append("</div>");
			
			patternIE = null;
			matcherIE = null;
			
			patternMDP = null;
			matcherMDP = null;
			
			// A status line after a blank line marks where each response begins. The whole match,
			// with its leading blank line, is kept so that it can be located again.
			patternIE = Pattern.compile("\r\n\r\nHTTP/1.(0|1) ([^\r]+)\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));  
			patternMDP = Pattern.compile("\r\n\r\nHTTP/1.(0|1) ([^\r]+)\r\n", (Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE));
			
			matcherIE = patternIE.matcher(ieLogs);
			matcherMDP = patternMDP.matcher(mdpLogs);
			
			iemetcher = false;
			mdpmetcher = false;
			strMatcherIe = "";
			strMatcherMdp = "";
			
			if(matcherIE.find())
			{
				iemetcher = true;
				// group() is the whole match including the leading blank line; indexOf later finds
				// its start in the log.
				strMatcherIe = matcherIE.group();
			}
			
			if(matcherMDP.find()){
				mdpmetcher = true;
				strMatcherMdp = matcherMDP.group();
			}
			
			ieContent.append("<div class=\"content\"><h3>响应头信息</h3>");
			mdpContent.append("<div class=\"content\"><h3>响应头信息</h3>");
			
			String ie_header = "";
			String mdp_header = "";
			String ie_tmp = "";
			String mdp_tmp = "";
			
			if(iemetcher && mdpmetcher)
			{
				// Adding 4 skips the leading "\r\n\r\n" of the match, so the text starts at the
				// status line.
				logs_ie = ieLogs.substring(ieLogs.indexOf(strMatcherIe) + "\r\n\r\n".length());
				logs_mdp = mdpLogs.substring(mdpLogs.indexOf(strMatcherMdp) + "\r\n\r\n".length());
				
				if(logs_ie==null)
					logs_ie = "";
				if(logs_mdp==null)
					logs_mdp = "";
				
				// The status line is split at its first and last spaces into version, middle and
				// last word. "HTTP/1.1 404 Not Found" gives "HTTP/1.1", "404 Not" and "Found".
				ie_header = escapeHtml(logs_ie.substring(0, logs_ie.indexOf("\r\n")));
				ie_tmp = ie_header.substring(0, ie_header.indexOf(" "));
				ieContent.append(ie_tmp + " ");
				
				mdp_header = escapeHtml(logs_mdp.substring(0, logs_mdp.indexOf("\r\n")));
				mdp_tmp = mdp_header.substring(0, mdp_header.indexOf(" "));
				if(ie_tmp.equals(mdp_tmp))
					mdpContent.append(mdp_tmp + " ");
				else
					mdpContent.append("<span class=\"bg_gray witle\">" + mdp_tmp + "</span> ");
				
				ie_tmp = ie_header.substring(ie_header.indexOf(" ") + 1, ie_header.lastIndexOf(" "));
				mdp_tmp = mdp_header.substring(mdp_header.indexOf(" ") + 1, mdp_header.lastIndexOf(" "));
				ieContent.append(ie_tmp + " ");
				
				if(ie_tmp.equals(mdp_tmp))
					mdpContent.append(mdp_tmp + " ");
				else
					mdpContent.append("<span class=\"bg_gray witle\">" + mdp_tmp + "</span> ");
				
				ie_tmp = ie_header.substring(ie_header.lastIndexOf(" ") + 1);
				mdp_tmp = mdp_header.substring(mdp_header.lastIndexOf(" ") + 1);
				ieContent.append(ie_tmp + "<br />");
				
				if(ie_tmp.equals(mdp_tmp))
					mdpContent.append(mdp_tmp + "<br />");
				else
					mdpContent.append("<span class=\"bg_gray witle\">" + mdp_tmp + "</span><br />");
				
				if(logs_ie.indexOf("\r\n")>-1)
					logs_ie = logs_ie.substring(logs_ie.indexOf("\r\n") + 2);
				
				if(logs_mdp.indexOf("\r\n")>-1)
					logs_mdp = logs_mdp.substring(logs_mdp.indexOf("\r\n") + 2);
				
				arrTemp1 = null;
				arrTemp2 = null;
				
				// Everything after the status line is split into lines. Each line must contain ":
				// ", or the substring calls below throw and ParamComparison reports error 0109529.
				arrTemp1 = logs_ie.split("\r\n");
				arrTemp2 = logs_mdp.split("\r\n");
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					// Both sides get the same prefix, so key equality is unchanged; the prefix is
					// removed again before printing.
					arrTemp1[i] = "~~~wzc~1~wzc~~~" + arrTemp1[i];
				}
				
				for(int i=0;i<arrTemp2.length;i++)
				{
					arrTemp2[i] = "~~~wzc~1~wzc~~~" + arrTemp2[i];
				}
				
				temp_ie_k = "";
				temp_ie_v = "";
				temp_mdp_v = "";
				temp_mdp_k = "";
				count = "";
				flag = false;
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					flag = false;
					
					temp_ie_k = arrTemp1[i].substring(0,arrTemp1[i].indexOf(": "));
					temp_ie_v = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
					
					if(temp_ie_k!=null && !"".equals(temp_ie_k))
					{
						if(temp_ie_v==null)
							temp_ie_v = "";

						ieContent.append(escapeHtml(temp_ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_ie_v));
						
						for(int j=0;j<arrTemp2.length;j++)
						{
							temp_mdp_k = arrTemp2[j].substring(0, arrTemp2[j].indexOf(": "));
							if(temp_mdp_k!=null && !"".equals(temp_mdp_k))
							{
								if(temp_ie_k.equals(temp_mdp_k) && !count.equals("," + String.valueOf(j) + ","))
								{
									count += "," + String.valueOf(j) + ",";
									flag = true;
									
									temp_mdp_v = arrTemp2[j].substring(arrTemp2[j].indexOf(": ") + 2);
									if(temp_mdp_v==null)
										temp_mdp_v = "";
									
									ir = temp_ie_v.getBytes().length - temp_mdp_v.getBytes().length;
									ie = new StringBuffer();
									mdp = new StringBuffer();
									ie.append("");
									mdp.append("");
									if(ir>0)
									{
										for(int x=0;x<ir;x++)
											mdp.append("x");
									}
									else if(ir<0)
									{
										for(int x=0;x>ir;x--)
											ie.append("x");
									}
									
									if(temp_ie_v.equals(temp_mdp_v))
										mdpContent.append(escapeHtml(temp_mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_mdp_v) + "<br />");
									else
										mdpContent.append("<span class=\"bg_gray witle\">" + escapeHtml(temp_mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_mdp_v) + "</span><font color=\"#FFFFFF\">" + mdp.toString() + "</font><br />");
									
									// A matched mdp line is overwritten with a key that no
									// prefixed ie key can equal, so it cannot pair again.
									arrTemp2[j] = "TEST: TEST";
									
									break;
								}
							}
						}
						
						// An ie response header with no mdp counterpart goes on the right in
						// bg_red.
						if(!flag)
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(temp_ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_ie_v) +"</font></span><br />");
					}
					ieContent.append("<font color=\"#FFFFFF\">" + ie.toString() + "</font><br />");
				}
			
				tmp = "";
				for(int i=0;i<arrTemp2.length;i++)
				{
					tmp = "," + String.valueOf(i) + ",";
					// mdp response headers never matched are shown as mdp-only.
					if(!count.contains(tmp))
					{
						temp_mdp_k = arrTemp2[i].substring(0, arrTemp2[i].indexOf(": "));
						temp_mdp_v = arrTemp2[i].substring(arrTemp2[i].indexOf(": ") + 2);
						ieContent.append("<span class=\"witle\"> " + escapeHtml(temp_mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\"> " + escapeHtml(temp_mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
					}
				}
			}
			else if(iemetcher)
			{
				// Only ie has a response. Its status line and headers appear on the left and in
				// bg_red on the right.
				logs_ie = ieLogs.substring(ieLogs.indexOf(strMatcherIe) + "\r\n\r\n".length());
				
				if(logs_ie==null)
					logs_ie = "";
				
				ie_header = escapeHtml(logs_ie.substring(0, logs_ie.indexOf("\r\n")));
				
				ie_tmp = ie_header.substring(0, ie_header.indexOf(" "));
				ieContent.append(ie_tmp + " ");
				
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_tmp +" </font></span>");
				
				ie_tmp = ie_header.substring(ie_header.indexOf(" ") + 1, ie_header.lastIndexOf(" "));
				ieContent.append(ie_tmp + " ");
				
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_tmp +" </font></span> ");
				
				ie_tmp = ie_header.substring(ie_header.lastIndexOf(" ") + 1);
				ieContent.append(ie_tmp + "<br />");
				
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_tmp +" </font></span><br />");
				
				if(logs_ie.indexOf("\r\n")>-1)
					logs_ie = logs_ie.substring(logs_ie.indexOf("\r\n") + 2);
				
				arrTemp1 = null;
				arrTemp1 = logs_ie.split("\r\n");
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					arrTemp1[i] = "~~~wzc~1~wzc~~~" + arrTemp1[i];
				}
				
				temp_ie_k = "";
				temp_ie_v = "";
				count = "";
				flag = false;
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					flag = false;
					
					temp_ie_k = arrTemp1[i].substring(0,arrTemp1[i].indexOf(": "));
					temp_ie_v = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
					
					if(temp_ie_k!=null && !"".equals(temp_ie_k))
					{
						if(temp_ie_v==null)
							temp_ie_v = "";

						ieContent.append(escapeHtml(temp_ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_ie_v) + "<br />");
						mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(temp_ie_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_ie_v) +"</font></span><br />");
					}
				}
			}
			else if(mdpmetcher)
			{
				// Only mdp has a response. It is shown in bg_orange on the right and in witle on
				// the left.
				logs_mdp = mdpLogs.substring(mdpLogs.indexOf(strMatcherMdp) + "\r\n\r\n".length());
				
				if(logs_mdp==null)
					logs_mdp = "";
				
				mdp_header = escapeHtml(logs_mdp.substring(0, logs_mdp.indexOf("\r\n")));
				
				mdp_tmp = mdp_header.substring(0, mdp_header.indexOf(" "));
				ieContent.append("<span class=\"witle\">" + mdp_tmp + " </span>");
				mdpContent.append("<span class=\"bg_orange witle\">" + mdp_tmp + "</span> ");
				
				mdp_tmp = mdp_header.substring(mdp_header.indexOf(" ") + 1, mdp_header.lastIndexOf(" "));
				ieContent.append("<span class=\"witle\">" + mdp_tmp + " </span>");
				mdpContent.append("<span class=\"bg_orange witle\">" + mdp_tmp + "</span> ");
				
				mdp_tmp = mdp_header.substring(mdp_header.lastIndexOf(" ") + 1);
				ieContent.append("<span class=\"witle\">" + mdp_tmp + "</span><br />");
				mdpContent.append("<span class=\"bg_orange witle\">" + mdp_tmp + "</span><br />");
				
				if(logs_mdp.indexOf("\r\n")>-1)
					logs_mdp = logs_mdp.substring(logs_mdp.indexOf("\r\n") + 2);
				
				arrTemp2 = null;
				
				arrTemp2 = logs_mdp.split("\r\n");
				
				for(int i=0;i<arrTemp2.length;i++)
				{
					arrTemp2[i] = "~~~wzc~1~wzc~~~" + arrTemp2[i];
				}
				
				temp_mdp_v = "";
				temp_mdp_k = "";
				count = "";
				flag = false;
				
				for(int i=0;i<arrTemp2.length;i++)
				{
					temp_mdp_k = arrTemp2[i].substring(0, arrTemp2[i].indexOf(": "));
					temp_mdp_v = arrTemp2[i].substring(arrTemp2[i].indexOf(": ") + 2);
					ieContent.append("<span class=\"witle\"> " + escapeHtml(temp_mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
					mdpContent.append("<span class=\"bg_orange witle\"> " + escapeHtml(temp_mdp_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","")) + " : " + escapeHtml(temp_mdp_v) + "</span><br />");
				}
			}
			else
			{
				// Neither log has a response after a blank line.
				ieContent.append( "空匹配");
				mdpContent.append( "空匹配");
			}
			
			ieContent.append("</div>");
			mdpContent.append("</div>");
		}
	}
	
	//执行非ie和mdp,单个显示
	private void Write(String logs,String type,int count) throws Exception	{
		
		// Renders one unpaired request. Type "ie" fills the left column and repeats every item on
		// the right in bg_red; type "mdp" fills the right column in bg_orange and the left in
		// witle. count is the 1-based index shown in the number box, and the other box shows 0.
		// Any other type only logs a message, and null or empty logs are ignored.
		if(logs!=null && !"".equals(logs))
		{
			String temp1 = "";
			String queryString = "";
			
			if(type!=null && type.toLowerCase().equals("ie"))
			{
				ieContent.append("<div style=\"height:10px;\"></div>");
				ieContent.append("<div id=\"left_bottom\">");
				ieContent.append("<div id=\"left_2\">" + count + "</div>");
				ieContent.append("<div style=\"word-break:break-all;\">");
				
				mdpContent.append("<div style=\"height:10px;\"></div>");
				mdpContent.append("<div id=\"right_bottom\">");
				mdpContent.append("<div id=\"right_2\">0</div>");
				mdpContent.append("<div style=\"word-break:break-all;\">");
				
				String logs_ie = "";
				// logs must use CRLF: the request line ends at the first CRLF and the header block
				// at the first blank line. No normalisation of line breaks happens in this method.
				logs_ie = logs.substring(0,logs.indexOf("\r\n"));
				temp1 = logs_ie.substring(0, logs_ie.indexOf(" "));
				
				ieContent.append("<h2>" + escapeHtml(temp1) + " ");
				mdpContent.append("<h2><span class=\"bg_red witle\"><font style=\"color:red\">" + escapeHtml(temp1) + "</font></span> ");
				
				logs_ie = logs_ie.substring(logs_ie.indexOf(" ") + 1);
				
				// Drops " HTTP/1.1" (9 characters) and then the ___wzc_ tag, as in the paired
				// rendering.
				temp1 = logs_ie.substring(0, logs_ie.length() - 9);
				temp1 = temp1.replaceAll("___wzc_(\\d+)_wzc___","");
				
				ieContent.append(escapeHtml(temp1) + " ");
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">" + escapeHtml(temp1) + "</font></span> ");
				
				if(temp1.contains("?"))
					queryString = temp1.substring(temp1.indexOf("?") + 1);
				else if(!temp1.contains("?") && temp1.contains("&"))
					queryString = temp1.substring(temp1.indexOf("&") + 1);
				
				logs_ie = logs_ie.substring(logs_ie.lastIndexOf(" ") + 1);
				
				ieContent.append(escapeHtml(logs_ie) + "</h2>");
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">" + escapeHtml(logs_ie) + "</font></span></h2>");
				
				// Request headers run from the second line to the first blank line. Every line
				// with ": " except Cookie is listed.
				logs_ie = logs.substring(logs.indexOf("\r\n") + 2,logs.indexOf("\r\n\r\n"));
				
				String[] arrTemp1 = logs_ie.split("\r\n");
				
				ieContent.append("<div class=\"content\">");
				ieContent.append("<h3>请求头信息</h3>");
				mdpContent.append("<div class=\"content\">");
				mdpContent.append("<h3>请求头信息</h3>");
				
				String temp_ie_k = "";
				String temp_ie_v = "";
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					if(arrTemp1[i].indexOf(": ")>=0)
					{
						temp_ie_k = arrTemp1[i].substring(0,arrTemp1[i].indexOf(": "));
						temp_ie_v = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
						
						if(!temp_ie_k.toLowerCase().equals("cookie"))
						{
							ieContent.append(escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) + "<br />");
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) +"</font></span><br />");
						}
					}
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("<div class=\"content\">");
				ieContent.append("<h3>Cookies</h3>");
				mdpContent.append("<div class=\"content\">");
				mdpContent.append("<h3>Cookies</h3>");
				
				// Cookies are looked up only in the request header block and case-insensitively,
				// with 10 skipping "\r\ncookie: ". The CRLF appended to the block makes sure the
				// cookie value has an end.
				String reqHeaders = logs.substring(0, logs.indexOf("\r\n\r\n")) + "\r\n";
				if(reqHeaders.toLowerCase().contains("\r\ncookie: "))
				{
					logs_ie = reqHeaders.substring(reqHeaders.toLowerCase().indexOf("\r\ncookie: ") + 10);
					logs_ie = logs_ie.substring(0, logs_ie.indexOf("\r\n"));
					
					String[] cookies = logs_ie.split(";");
					String ie_key = "";
					String ie_value = "";
					
					for(int i=0;i<cookies.length;i++)
					{
						if(cookies[i].indexOf("=")>=0)
						{
							ie_key = cookies[i].substring(0, cookies[i].indexOf("="));
							ie_value = cookies[i].substring(cookies[i].indexOf("=") + 1);
							
							ieContent.append("Cookie ：" + escapeHtml(ie_key) + " = " + escapeHtml(ie_value) + ";<br />");
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">Cookie ：" + escapeHtml(ie_key) + " = " + escapeHtml(ie_value) + ";</font></span><br />");
						}
					}
					
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				ieContent.append("<div class=\"content\"><h3>参数</h3>");
				mdpContent.append("<div class=\"content\"><h3>参数</h3>");
				
				ieContent.append("<font style=\"color:blue\">QueryString:</font><br />");
				mdpContent.append("<font style=\"color:blue\">QueryString:</font><br />");
				
				// Same type-prefix handling as in the paired rendering; only one side's pairs are
				// printed.
				if(queryString!=null && !"".equals(queryString))
					queryString = HandleParams(queryString);
				
				if(queryString!=null && !"".equals(queryString))
				{
					queryString = queryString.substring(queryString.indexOf(":") + 1);
				}
				
				if(queryString!=null && !"".equals(queryString))
				{
					String[] qs_ie = queryString.split("___ad___");
					
					String qs_k = "";
					String qs_v = "";
					
					for(int i=0;i<qs_ie.length;i++)
					{
						if(qs_ie[i].indexOf("___dy___")>-1)
						{
							qs_k = qs_ie[i].substring(0, qs_ie[i].indexOf("___dy___"));
							qs_v = qs_ie[i].substring(qs_ie[i].indexOf("___dy___") + 8);
						}
						else
						{
							qs_k = qs_ie[i].substring(0, qs_ie[i].indexOf("="));
							qs_v = qs_ie[i].substring(qs_ie[i].indexOf("=") + 1);
						}
						
						ieContent.append(qs_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + qs_v + "<br />");
						mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ qs_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + qs_v +"</font></span><br />");
					}
				}
				
				ieContent.append("<br /><font style=\"color:blue\">Params:</font><br />");
				mdpContent.append("<br /><font style=\"color:blue\">Params:</font><br />");
				
				// The body is whatever follows the first blank line. A trailing blank line is
				// dropped, and if a blank line still remains, the body is the text before the last
				// one. Without such a second blank line no body parameters are shown.
				logs_ie = logs.substring(logs.indexOf("\r\n\r\n") + 4);
				
				if(logs_ie.endsWith("\r\n\r\n"))
					logs_ie = logs_ie.substring(0,logs_ie.lastIndexOf("\r\n\r\n"));
				
				if(logs_ie.contains("\r\n\r\n"))
				{
					logs_ie = logs_ie.substring(0,logs_ie.lastIndexOf("\r\n\r\n"));
					
					logs_ie = HandleParams(logs_ie);
					
					if(logs_ie!=null && !"".equals(logs_ie))
					{
						String b = "";
						
						b = logs_ie.substring(0,logs_ie.indexOf(":"));
						logs_ie = logs_ie.substring(logs_ie.indexOf(":") + 1);
						
						ieContent.append(b + "方式提交参数<br />");
						mdpContent.append("<span class=\"bg_red witle\">"+ b +"方式提交参数</span><br />");
						
						if(b.equals("form-data") || b.equals("www-form") || b.equals("dwr"))
						{
							arrTemp1 = logs_ie.split("___ad___");
							
							for(int i=0;i<arrTemp1.length;i++)
							{
								if(arrTemp1[i].contains("___dy___"))
								{
									// Key is the text before ___dy___ without its prefix, and
									// value is the text after the marker.
									ieContent.append(arrTemp1[i].substring(0, arrTemp1[i].indexOf("___dy___")).replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + arrTemp1[i].substring(arrTemp1[i].indexOf("___dy___") + 8) + "<br />");
									mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ arrTemp1[i].substring(0, arrTemp1[i].indexOf("___dy___")).replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + arrTemp1[i].substring(arrTemp1[i].indexOf("___dy___") + 8) +"</font></span><br />");
								}
								else
								{
									ieContent.append(arrTemp1[i] + "<br />");
									mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ arrTemp1[i] +"</font></span><br />");
								}
							}						
						}
						else
						{
							// Non key/value bodies go through HttpHelper.decode and are escaped
							// for <, > and " before display.
							logs_ie = HttpHelper.decode(logs_ie);
							logs_ie = logs_ie.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
							ieContent.append(logs_ie + "<br />");
							mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ logs_ie +"</font></span><br />");
						}
					}
					else
					{
						ieContent.append("<br />");
						mdpContent.append("<br />");
					}
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("<div class=\"content\"><h3>响应头信息</h3>");
				mdpContent.append("<div class=\"content\"><h3>响应头信息</h3>");
				
				// When logs ends in a blank line, that blank line is cut off first; the response
				// then starts after the last remaining blank line.
				if(logs.endsWith("\r\n\r\n"))
					logs_ie = logs.substring(0, logs.lastIndexOf("\r\n\r\n"));
				
				logs_ie = logs_ie.substring(logs_ie.lastIndexOf("\r\n\r\n")+4);
				
				String ie_header = "";
				ie_header = escapeHtml(logs_ie.substring(0, logs_ie.indexOf("\r\n")));
				
				String ie_tmp = "";
				ie_tmp = ie_header.substring(0, ie_header.indexOf(" "));
				ieContent.append(ie_tmp + " ");
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_tmp +"</font></span> ");
				
				// Same three-part status line split as in the paired rendering.
				ie_tmp = ie_header.substring(ie_header.indexOf(" ") + 1, ie_header.lastIndexOf(" "));
				ieContent.append(ie_tmp + " ");
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_tmp +"</font></span> ");
				
				ie_tmp = ie_header.substring(ie_header.lastIndexOf(" ") + 1);
				ieContent.append(ie_tmp + "<br />");
				mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ ie_tmp +"</font></span><br />");
				
				logs_ie = logs_ie.substring(logs_ie.indexOf("\r\n")+2);
				
				arrTemp1 = logs_ie.split("\r\n");
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					// Each response line must contain ": ", or substring throws and the caller's
					// error page is shown.
					ie_header = arrTemp1[i].substring(0, arrTemp1[i].indexOf(": "));
					ie_tmp = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
					
					ieContent.append(escapeHtml(ie_header) + " : " + escapeHtml(ie_tmp) + "<br />");
					mdpContent.append("<span class=\"bg_red witle\"><font style=\"color:red\">"+ escapeHtml(ie_header) + " : " + escapeHtml(ie_tmp) +"</font></span><br />");
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				// The last two closing tags end the word-break div and the left_bottom box opened
				// at the start.
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
			}
			else if(type!=null && type.toLowerCase().equals("mdp"))
			{
				ieContent.append("<div style=\"height:10px;\"></div>");
				ieContent.append("<div id=\"left_bottom\">");
				// The left box shows 0 because this request has no ie partner.
				ieContent.append("<div id=\"left_2\">0</div>");
				ieContent.append("<div style=\"word-break:break-all;\">");
				
				mdpContent.append("<div style=\"height:10px;\"></div>");
				mdpContent.append("<div id=\"right_bottom\">");
				mdpContent.append("<div id=\"right_2\">" + count + "</div>");
				mdpContent.append("<div style=\"word-break:break-all;\">");
				
				String logs_mdp = "";
				logs_mdp = logs.substring(0,logs.indexOf("\r\n"));
				temp1 = logs_mdp.substring(0, logs_mdp.indexOf(" "));
				
				ieContent.append("<h2><span class=\"witle\">" + escapeHtml(temp1) + "</span> ");
				mdpContent.append("<h2><span class=\"bg_orange witle\">" + escapeHtml(temp1) + "</span> ");
				
				logs_mdp = logs_mdp.substring(logs_mdp.indexOf(" ") + 1);
				
				temp1 = logs_mdp.substring(0, logs_mdp.length() - 9);
				temp1 = temp1.replaceAll("___wzc_(\\d+)_wzc___","");
				
				ieContent.append("<span class=\"witle\">" + escapeHtml(temp1) + "</span> ");
				mdpContent.append("<span class=\"bg_orange witle\">" + escapeHtml(temp1) + "</span> ");
				
				if(temp1.contains("?"))
					queryString = temp1.substring(temp1.indexOf("?") + 1);
				else if(!temp1.contains("?") && temp1.contains("&"))
					queryString = temp1.substring(temp1.indexOf("&") + 1);
				
				logs_mdp = logs_mdp.substring(logs_mdp.lastIndexOf(" ") + 1);
				
				ieContent.append("<span class=\"witle\">" + escapeHtml(logs_mdp) + "</span></h2>");
				mdpContent.append("<span class=\"bg_orange witle\">" + escapeHtml(logs_mdp) + "</span></h2>");
				
				logs_mdp = logs.substring(logs.indexOf("\r\n") + 2, logs.indexOf("\r\n\r\n"));
				
				String[] arrTemp1 = logs_mdp.split("\r\n");
				
				ieContent.append("<div class=\"content\">");
				ieContent.append("<h3>请求头信息</h3>");
				mdpContent.append("<div class=\"content\">");
				mdpContent.append("<h3>请求头信息</h3>");
				
				String temp_ie_k = "";
				String temp_ie_v = "";
				
				// Every mdp request header line must contain ": ", because this loop splits each
				// line without first checking for it.
				for(int i=0;i<arrTemp1.length;i++)
				{
					temp_ie_k = arrTemp1[i].substring(0,arrTemp1[i].indexOf(": "));
					temp_ie_v = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
					
					// Here any header whose name contains "cookie" is skipped, not only Cookie
					// itself.
					if(!temp_ie_k.toLowerCase().contains("cookie"))
					{
						ieContent.append("<span class=\"witle\">" + escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">" + escapeHtml(temp_ie_k) + " : " + escapeHtml(temp_ie_v) + "</span><br />");
					}
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("<div class=\"content\">");
				ieContent.append("<h3>Cookies</h3>");
				mdpContent.append("<div class=\"content\">");
				mdpContent.append("<h3>Cookies</h3>");
				
				String reqHeaders = logs.substring(0, logs.indexOf("\r\n\r\n")) + "\r\n";
				if(reqHeaders.toLowerCase().contains("\r\ncookie: "))
				{
					logs_mdp = reqHeaders.substring(reqHeaders.toLowerCase().indexOf("\r\ncookie: ") + 10);
					logs_mdp = logs_mdp.substring(0, logs_mdp.indexOf("\r\n"));
					
					String[] cookies = logs_mdp.split(";");
					String ie_key = "";
					String ie_value = "";
					
					for(int i=0;i<cookies.length;i++)
					{
						if(cookies[i].indexOf("=")>=0)
						{
							ie_key = cookies[i].substring(0, cookies[i].indexOf("="));
							ie_value = cookies[i].substring(cookies[i].indexOf("=") + 1);
							
							ieContent.append("<span class=\"witle\">Cookie ：" + escapeHtml(ie_key) + " = " + escapeHtml(ie_value) + ";</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\">Cookie ：" + escapeHtml(ie_key) + " = " + escapeHtml(ie_value) + ";</span><br />");
						}
					}
					
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("<div class=\"content\"><h3>参数</h3>");
				mdpContent.append("<div class=\"content\"><h3>参数</h3>");
				
				ieContent.append("<font style=\"color:blue\">QueryString:</font><br />");
				mdpContent.append("<font style=\"color:blue\">QueryString:</font><br />");
				
				if(queryString!=null && !"".equals(queryString))
					queryString = HandleParams(queryString);
				
				if(queryString!=null && !"".equals(queryString))
				{
					queryString = queryString.substring(queryString.indexOf(":") + 1);
				}
				
				if(queryString!=null && !"".equals(queryString))
				{
					String[] qs_mdp = queryString.split("___ad___");
					
					String qs_k = "";
					String qs_v = "";
					
					for(int i=0;i<qs_mdp.length;i++)
					{
						if(qs_mdp[i].indexOf("___dy___")>-1)
						{
							qs_k = qs_mdp[i].substring(0, qs_mdp[i].indexOf("___dy___"));
							qs_v = qs_mdp[i].substring(qs_mdp[i].indexOf("___dy___") + 8);
						}
						else
						{
							qs_k = qs_mdp[i].substring(0, qs_mdp[i].indexOf("="));
							qs_v = qs_mdp[i].substring(qs_mdp[i].indexOf("=") + 1);
						}
						
						ieContent.append("<span class=\"witle\">" + qs_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + qs_v + "</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">"+ qs_k.replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + qs_v +"</span><br />");
					}
				}
				
				ieContent.append("<br /><font style=\"color:blue\">Params:</font><br />");
				mdpContent.append("<br /><font style=\"color:blue\">Params:</font><br />");
				
				logs_mdp = logs.substring(logs.indexOf("\r\n\r\n") + 4);
				
				if(logs_mdp.endsWith("\r\n\r\n"))
					logs_mdp = logs_mdp.substring(0,logs_mdp.lastIndexOf("\r\n\r\n"));
				
				if(logs_mdp.contains("\r\n\r\n"))
				{
					logs_mdp = logs_mdp.substring(0,logs_mdp.lastIndexOf("\r\n\r\n"));
					
					logs_mdp = HandleParams(logs_mdp);
					
					if(logs_mdp!=null && !"".equals(logs_mdp))
					{
						String b = "";
						
						b = logs_mdp.substring(0,logs_mdp.indexOf(":"));
						logs_mdp = logs_mdp.substring(logs_mdp.indexOf(":") + 1);
						
						ieContent.append("<span class=\"witle\">"+ b +"方式提交参数</span><br />");
						mdpContent.append("<span class=\"bg_orange witle\">"+ b +"方式提交参数</span><br />");
						
						if(b.equals("form-data") || b.equals("www-form") || b.equals("dwr"))
						{
							arrTemp1 = logs_mdp.split("___ad___");
							
							for(int i=0;i<arrTemp1.length;i++)
							{
								if(arrTemp1[i].contains("___dy___"))
								{
									ieContent.append("<span class=\"witle\">" + arrTemp1[i].substring(0, arrTemp1[i].indexOf("___dy___")).replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + arrTemp1[i].substring(arrTemp1[i].indexOf("___dy___") + 8) +"</span><br />");
									mdpContent.append("<span class=\"bg_orange witle\">"+ arrTemp1[i].substring(0, arrTemp1[i].indexOf("___dy___")).replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + " = " + arrTemp1[i].substring(arrTemp1[i].indexOf("___dy___") + 8) +"</span><br />");
								}
								else
								{
									// Pieces without ___dy___ go through HttpHelper.decode and are
									// escaped before display.
									arrTemp1[i] = HttpHelper.decode(arrTemp1[i]);
									arrTemp1[i] = arrTemp1[i].replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
									ieContent.append("<span class=\"witle\">" + arrTemp1[i].replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + "</span><br />");
									mdpContent.append("<span class=\"bg_orange witle\">" + arrTemp1[i].replaceFirst("~~~wzc~(\\d+)~wzc~~~","") + "</span><br />");
								}
							}
						}
						else
						{
							// Non key/value bodies are printed exactly as HandleParams returned
							// them.
							ieContent.append("<span class=\"witle\">" + logs_mdp + "</span><br />");
							mdpContent.append("<span class=\"bg_orange witle\">" + logs_mdp + "</span><br />");
						}
					}
					else
					{
						ieContent.append("<br />");
						mdpContent.append("<br />");
					}
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("<div class=\"content\"><h3>响应头信息</h3>");
				mdpContent.append("<div class=\"content\"><h3>响应头信息</h3>");
				
				if(logs.endsWith("\r\n\r\n"))
					logs_mdp = logs.substring(0, logs.lastIndexOf("\r\n\r\n"));
				
				logs_mdp = logs_mdp.substring(logs_mdp.lastIndexOf("\r\n\r\n")+4);
				
				String ie_header = "";
				ie_header = escapeHtml(logs_mdp.substring(0, logs_mdp.indexOf("\r\n")));
				
				String ie_tmp = "";
				ie_tmp = ie_header.substring(0, ie_header.indexOf(" "));
				ieContent.append("<span class=\"witle\">" + ie_tmp + "</span> ");
				mdpContent.append("<span class=\"bg_orange witle\">" + ie_tmp + "</span> ");
				
				ie_tmp = ie_header.substring(ie_header.indexOf(" ") + 1, ie_header.lastIndexOf(" "));
				ieContent.append("<span class=\"witle\">" + ie_tmp + "</span> ");
				mdpContent.append("<span class=\"bg_orange witle\">" + ie_tmp + "</span> ");
				
				ie_tmp = ie_header.substring(ie_header.lastIndexOf(" ") + 1);
				ieContent.append("<span class=\"witle\">" + ie_tmp + "</span><br />");
				mdpContent.append("<span class=\"bg_orange witle\">" + ie_tmp + "</span><br />");
				
				logs_mdp = logs_mdp.substring(logs_mdp.indexOf("\r\n")+2);
				
				arrTemp1 = logs_mdp.split("\r\n");
				
				for(int i=0;i<arrTemp1.length;i++)
				{
					ie_header = arrTemp1[i].substring(0, arrTemp1[i].indexOf(": "));
					ie_tmp = arrTemp1[i].substring(arrTemp1[i].indexOf(": ") + 2);
					
					ieContent.append("<span class=\"witle\">" + escapeHtml(ie_header) + " : " + escapeHtml(ie_tmp) + "</span><br />");
					mdpContent.append("<span class=\"bg_orange witle\">" + escapeHtml(ie_header) + " : " + escapeHtml(ie_tmp) + "</span><br />");
				}
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				ieContent.append("</div>");
				mdpContent.append("</div>");
				
				// Closes the right_bottom and left_bottom boxes opened at the start of this
				// branch.
				ieContent.append("</div>");
				mdpContent.append("</div>");
			}
			else
			{
				System.out.println("Command Error!");
			}
		}
		else
		{
			System.out.println("Logs can not null");
		}
	}
	
	/**
	 * Classifies a query string or body and returns "type:payload", where type is xml, form-data,
	 * dwr, www-form or string. Key/value kinds come back as entries joined by ___ad___, each entry
	 * written as ~~~wzc~1~wzc~~~key___dy___value, with < and > escaped and whitespace turned into
	 * HTML. Entries come out in reverse input order. Returns "" for null or empty input.
	 */
	private String HandleParams(String param)
	{
		String strReturn = "";	
		if(param!=null && !"".equals(param))
		{
			strReturn = param;			
			//xml
			Document tmpDoc = null;
			try
			{
				// Text that dom4j parses as a document is treated as xml. External general and
				// parameter entities and external DTD loading are switched off, and a parse
				// failure moves on to the other kinds.
				SAXReader reader = new SAXReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				tmpDoc = reader.read(new StringReader(strReturn));
			}
			catch(DocumentException ex)
			{
				//do nothing
			}
			catch(SAXException ex)
			{
				//do nothing
			}
			
			if(tmpDoc!=null){
				// The xml payload is the raw text passed through HttpHelper.encode; it is not
				// split into pairs.
				return "xml:" + HttpHelper.encode(param);
			}
			else if(strReturn.startsWith("--------------------") && strReturn.indexOf("Content-Disposition: form-data;")>-1)
			{
				//返回为 form-data:参数
				strReturn = strReturn.replace("\r\n", "\n");
				
				// Parts are split on runs of at least 21 dashes followed by 10 to 14 more
				// characters. With CRLF narrowed to LF, each part then starts with
				// "\nContent-Disposition: form-data; ".
				String[] arrParams = strReturn.split("--------------------(-){1,}(.{10,14})");
				
				strReturn = "";
				String tmp = "";
				if(arrParams!=null && arrParams.length>0)
				{
					// Parts are walked from last to first, so entries come out in reverse order.
					// Empty pieces, and pieces that are not form-data parts, are skipped.
					for(int i=arrParams.length-1;i>=0;i--)
					{
						if(arrParams[i].equals(""))
							continue;
						if(arrParams[i].startsWith("\nContent-Disposition: form-data; "))
						{
							arrParams[i] = arrParams[i].replace("\nContent-Disposition: form-data; ","");
							
							if(arrParams[i].indexOf("\nContent-Type: ")>-1 && arrParams[i].indexOf("filename=\"")>-1)
							{
								// The replacement keeps only name and filename, and the
								// Content-Type line matched by (.*), which stops at LF, is
								// dropped. Once newlines are removed, whatever follows the last
								// ___ad___ is the file content.
								arrParams[i] = arrParams[i].replaceFirst("name=\"([^\"]+)\"; filename=\"([^\"]*)\"\n(.*)","$1___dy___$2___ad___");
								arrParams[i] = arrParams[i].replace("\n","");
								if(arrParams[i].indexOf("___ad___")>-1)
								{
									tmp = arrParams[i].substring(arrParams[i].lastIndexOf("___ad___") + 8);
									arrParams[i] = arrParams[i].substring(0, arrParams[i].lastIndexOf("___ad___"));
								}
								
								// Only whether file content is present is reported, as one of two
								// markers; the content itself is not shown.
								if(tmp!=null && !"".equals(tmp))
									arrParams[i] += "\n[有附件内容]" + "___ad___";
								else
									arrParams[i] += "\n[无附件内容]" + "___ad___";
								
								strReturn +="~~~wzc~1~wzc~~~" + arrParams[i];
							}
							else
							{
								// Plain fields become k___dy___value___ad___ from name="k", a
								// blank line and the first value line. Further value lines stay
								// after the marker.
								arrParams[i] = arrParams[i].replaceFirst("name=\"([^\"]*)\"\n\n(.*)","$1___dy___$2___ad___");
								if(arrParams[i].endsWith("\n"))
									strReturn +="~~~wzc~1~wzc~~~" + arrParams[i].substring(0,arrParams[i].lastIndexOf("\n"));
								else
									strReturn +="~~~wzc~1~wzc~~~" + arrParams[i];
							}
						}
					}
				}
				
				strReturn = strReturn.replace("<", "&lt;").replace(">", "&gt;");
				// Tabs become four &nbsp;, spaces become one &nbsp; and line breaks become <br />.
				// The markers contain none of these characters, so they survive.
				strReturn = strReturn.replace("\r\n", "\n").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace(" ", "&nbsp;").replace("\n", "<br />");
				
				return "form-data:" + strReturn;			
			}
			else if(strReturn.contains("callCount=") && strReturn.contains("httpSessionId=") && strReturn.contains("scriptSessionId=") && strReturn.contains("c0-scriptName=") && strReturn.contains("c0-methodName=") && strReturn.endsWith("\n"))
			{
				//返回为 dwr:参数
				strReturn = strReturn.replace("\r\n", "\n");
				// DWR bodies are recognised by five field names and a final line break. The final
				// break is removed and the body is split into lines.
				if(strReturn.endsWith("\n"))
					strReturn = strReturn.substring(0,strReturn.lastIndexOf("\n"));
				
				String[] arr_param = null;
				arr_param = strReturn.split("\n");
				
				if(arr_param!=null && arr_param.length>0)
				{
					String rr = "";
					// Walking backwards lets a line without '=' be glued to the previous line with
					// '&' before that line is read, so it ends up inside the previous value. A
					// first line without '=' gets the key (空). The lines "a=1", "x", "b=2" give
					// b=2 first, then a with value "1&x".
					for(int i=arr_param.length - 1;i>=0;i--)
					{
						if(arr_param[i].contains("="))
						{
							rr += "~~~wzc~1~wzc~~~" + arr_param[i].substring(0, arr_param[i].indexOf("=")) + "___dy___" + arr_param[i].substring(arr_param[i].indexOf("=") + 1) + "___ad___";
						}
						else if(i>0)
						{
							arr_param[i - 1] += "&" + arr_param[i];
						}
						else if(i==0)
						{
							rr += "~~~wzc~1~wzc~~~" + "(空)___dy___" + arr_param[i] + "___ad___";
						}
					}
					// The trailing separator is removed; split would drop the resulting empty
					// piece anyway.
					if(rr.endsWith("___ad___"))
						rr = rr.substring(0, rr.lastIndexOf("___ad___"));
					
					
					rr = rr.replace("<", "&lt;").replace(">", "&gt;");
					rr = rr.replace("\r\n", "\n").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace(" ", "&nbsp;").replace("\n", "<br />");
					
					return "dwr:" + rr;
				}
				else
				{
					// Reached only when splitting by lines produced no pieces; it falls back to
					// splitting on '&' with the same rules.
					arr_param = strReturn.split("&");
					
					if(arr_param!=null && arr_param.length>1)
					{
						String rr = "";
						for(int i=arr_param.length - 1;i>=0;i--)
						{
							if(arr_param[i].contains("="))
							{
								rr += "~~~wzc~1~wzc~~~" + arr_param[i].substring(0, arr_param[i].indexOf("=")) + "___dy___" + arr_param[i].substring(arr_param[i].indexOf("=") + 1) + "___ad___";
							}
							else if(i>0)
							{
								arr_param[i - 1] += "&" + arr_param[i];
							}
							else if(i==0)
							{
								rr += "~~~wzc~1~wzc~~~" + "(空)___dy___" + arr_param[i] + "___ad___";
							}
						}
						if(rr.endsWith("___ad___"))
							rr = rr.substring(0, rr.lastIndexOf("___ad___"));
						
						rr = rr.replace("<", "&lt;").replace(">", "&gt;");
						rr = rr.replace("\r\n", "\n").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace(" ", "&nbsp;").replace("\n", "<br />");
						
						return "www-form:" + rr;
					}
					else
					{
						param = param.replace("<", "&lt;").replace(">", "&gt;");
						param = param.replace("\r\n", "\n").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace(" ", "&nbsp;").replace("\n", "<br />");
						
						return "string:" + param;
					}
				}
			}
			else
			{
				// Anything else with at least one '&' is treated as www-form. "a=1&b=2" becomes
				// "www-form:~~~wzc~1~wzc~~~b___dy___2___ad___~~~wzc~1~wzc~~~a___dy___1".
				String[] arr_param = strReturn.split("&");
				
				if(arr_param!=null && arr_param.length>1)
				{
					String rr = "";
					for(int i=arr_param.length - 1;i>=0;i--)
					{
						if(arr_param[i].contains("="))
						{
							rr += "~~~wzc~1~wzc~~~" + arr_param[i].substring(0, arr_param[i].indexOf("=")) + "___dy___" + arr_param[i].substring(arr_param[i].indexOf("=") + 1) + "___ad___";
						}
						else if(i>0)
						{
							arr_param[i - 1] += "&" + arr_param[i];
						}
						else if(i==0)
						{
							rr += "~~~wzc~1~wzc~~~" + "(空)___dy___" + arr_param[i] + "___ad___";
						}
					}
					if(rr.endsWith("___ad___"))
						rr = rr.substring(0, rr.lastIndexOf("___ad___"));
					
					rr = rr.replace("<", "&lt;").replace(">", "&gt;");
					rr = rr.replace("\r\n", "\n").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace(" ", "&nbsp;").replace("\n", "<br />");
					
					return "www-form:" + rr;
				}
				else
				{
					// A single piece, such as "a=1" or free text, is returned whole as a string;
					// callers that split it fall back to '='.
					param = param.replace("<", "&lt;").replace(">", "&gt;");
					param = param.replace("\r\n", "\n").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace(" ", "&nbsp;").replace("\n", "<br />");
					
					return "string:" + param;
				}
			}
		}
		else
		{
			return "";
		}
	}
}
