/*
 * Turns each log record it is handed into an XML message and posts it over HTTP. On every call,
 * execute reloads the endpoint URL and the message header fields from service.properties on the
 * classpath. It then builds an ecity document with those headers and a single svccont/node entry
 * filled from the record, and posts it with a 10 s connect timeout and a 30 s read timeout. I/O
 * failures during the post are logged at info level and not rethrown to the caller.
 */
package com.calvolia.mip.plugin.portalifs.impl;

import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.util.LogListener;
import com.calvolia.mip.web.InitiaServlet;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UserLogsSyncImpl implements LogListener{
	private static Logger logger = Logger.getLogger(UserLogsSyncImpl.class);
	
	public void execute(MdpLogs mdpLogs) {		
		/**
		 *  	<ecity>
		 *  		<msgname></msgname>
		 *  		<msgversion></msgversion>
		 *  		<transactionid></transactionid>
		 *  		<msgsender></msgsender>
		 *  		<svccont>
		 *  			<node>
		 *  				<timestamp></timestamp>
		 *  				<nodeid></nodeid>
		 *  				<loglevel></loglevel>
		 *  				<errortype></errortype>
		 *  				<errordesc></errordesc>
		 *  			</node>
		 *  		</svccont>
		 *  	</ecity>
		 */
		Document doc = DocumentHelper.createDocument();
		// Fourteen digits, year through second, with no separators; used only for the node
		// timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        InputStream conf = null;
        conf = InitiaServlet.class.getClassLoader().getResourceAsStream("service.properties");

        Properties properties = new Properties();
        String url = "";
        String nodeIdStr = "";
        String msgNameStr = "";
        String msgVersionStr = "";
        String msgSenderStr = "";
        String transactionIdStr = "";

        // If loading fails, every field keeps its empty-string default; a key absent from the file
        // leaves that field null instead.
        try {
            properties.load(conf);
            url = properties.getProperty("serviceaddress");
            nodeIdStr = 	properties.getProperty("nodeid");
            msgNameStr = 	properties.getProperty("msgname");
            msgVersionStr = properties.getProperty("msgversion");
            msgSenderStr = 	properties.getProperty("msgsender");
            transactionIdStr = properties.getProperty("transactionid");
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	if (conf != null) {
        		try {
        			conf.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }

		Element ecity = doc.addElement("ecity");
		Element msgname=ecity.addElement("msgname");{
			msgname.setText(msgNameStr);
		}
		Element msgversion=ecity.addElement("msgversion");{
			msgversion.setText(msgVersionStr);
		}
		Element transactionid=ecity.addElement("transactionid");{
			transactionid.setText(transactionIdStr);
		}
		Element msgsender=ecity.addElement("msgsender");{
			msgsender.setText(msgSenderStr);
		}
		Element svccont=ecity.addElement("svccont");{
			Element node=svccont.addElement("node");{
				Element timestamp=node.addElement("timestamp");{
					// The timestamp comes from the record's own time, not from the time of
					// sending.
					timestamp.setText(sdf.format(mdpLogs.getVdatetime().getTime()));
				}
				Element nodeid=node.addElement("nodeid");{
					nodeid.setText(nodeIdStr);
				}
				Element loglevel=node.addElement("loglevel");{
					// The mapping is inverted: issuc 0 gives loglevel "1", and any other value,
					// such as 1 or -1, gives "0".
					if(mdpLogs.getIssuc() == 0){
						loglevel.setText("1");
					}else{
						loglevel.setText("0");
					}
				}
				Element ErrorType=node.addElement("errortype");{
					// The error type is fixed at "1" for every record, whatever its level.
					ErrorType.setText("1");
				}
				Element ErrorDesc=node.addElement("errordesc");{
					ErrorDesc.setText(mdpLogs.getNote());
				}
			}
		}
		
		PostMethod postMethod = null;
		try {	
			logger.debug("-------------------------");
			logger.debug(url);
			logger.debug(doc.asXML());
			logger.debug("-------------------------");
			// A new client is built per call, so the timeouts below apply only to this one request
			// and nothing is pooled between calls.
			HttpClient httpClient = new HttpClient();
			HttpConnectionManagerParams managerParams = httpClient.getHttpConnectionManager().getParams(); 
			// 设置连接超时时间(单位毫秒)
			managerParams.setConnectionTimeout(10000); 
			// 设置读数据超时时间(单位毫秒)
			managerParams.setSoTimeout(30000);
			 
			postMethod = new PostMethod(url);
			RequestEntity entity = new StringRequestEntity(doc.asXML(), "text/xml", "utf-8");
			postMethod.setRequestEntity(entity);
			
			// The status code is only printed; a non-2xx response is not treated as a failure and
			// raises nothing.
			int statusCode = httpClient.executeMethod(postMethod);
			System.out.println(statusCode + "");

		} catch (IOException e) {
			// The message speaks of a timeout, but any IOException from building or sending the
			// request lands here.
			logger.info("告警日志上报接口连接超时:" + e.getMessage());
		} finally {
			// postMethod stays null if an exception occurs before it is constructed, hence the
			// check before releasing the connection.
			if (postMethod != null) {
				postMethod.releaseConnection();
			}
		}	
	}
}
