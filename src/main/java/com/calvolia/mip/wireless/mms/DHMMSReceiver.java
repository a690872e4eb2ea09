/*
 * Runs an MM7 receiver that listens for messages from the MMSC and hands each one to the
 * communication filter chain. startReceiceMms builds an MM7Config from the listen IP in
 * ip.properties and the given MMSConfig, stores that config, and starts listening only when it is
 * enabled. The callbacks for delivered messages, delivery reports and read replies each dispatch
 * the request on a new thread. They then answer at once with status 1000 and the request's
 * transaction ID, so the answer never waits for the filter chain.
 */
package com.calvolia.mip.wireless.mms;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7DeliverReq;
import com.cmcc.mm7.vasp.message.MM7DeliverRes;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportReq;
import com.cmcc.mm7.vasp.message.MM7DeliveryReportRes;
import com.cmcc.mm7.vasp.message.MM7ReadReplyReq;
import com.cmcc.mm7.vasp.message.MM7ReadReplyRes;
import com.cmcc.mm7.vasp.message.MM7VASPRes;
import com.cmcc.mm7.vasp.service.MM7Receiver;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.config.wireless.MMSConfig;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.ui.MipUi;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 彩信接收器
 * 
 */
public class DHMMSReceiver extends MM7Receiver {
	/**
	 * Set by startReceiceMms and read by the callbacks to decide whether to dispatch, so a
	 * receiver started any other way, such as by startReceiveTest, dispatches nothing.
	 */
	public MMSConfig mmsConfig = null;
	public static Logger log = Logger.getLogger(DHMMSReceiver.class);
	public void startReceiceMms(MMSConfig mmsConfig) {

			MM7Config mm7Config = new MM7Config();
		
		Properties p = new Properties();
        InputStream in = null;
        try{
        	    in =new BufferedInputStream(MipMainSocketServerLoader.class.getClassLoader().getResourceAsStream("ip.properties")); 
            p.load(in);
            in.close();
          
        }catch (FileNotFoundException ex) {
           
        }catch (IOException ex) {
          
        }
        String serverIp = p.getProperty("ip"); 
        
		if (mmsConfig != null) {
			// The config is kept before the enable check, so getMmsConfig returns it even when the
			// receiver was not started.
			this.mmsConfig = mmsConfig;
			if(mmsConfig.isEnable()){
			mm7Config.setUserName(mmsConfig.getUsername());
			mm7Config.setPassword(mmsConfig.getPassword());
			mm7Config.setMMSCURL(mmsConfig.getMmscUrl());

			mm7Config.setMMSCIP(new ArrayList<String>());
			mm7Config.addMMSCIP(mmsConfig.getMmscIp());

			mm7Config.setTimeOut(mmsConfig.getTimeout());

			mm7Config.setReSendCount(mmsConfig.getReSendCount());
			mm7Config.setListenIP(serverIp);
			// A blank listen port falls back to 55604; a non-numeric one makes parseInt throw
			// NumberFormatException, which this method does not catch.
			if(StringUtils.isNotBlank(mmsConfig.getListenport())){
				int port = Integer.parseInt(mmsConfig.getListenport());
				mm7Config.setListenPort(port);
				log.debug("MMS Server listen on "+serverIp+":"+port);
			} else{
				mm7Config.setListenPort(55604);
				log.debug("MMS Server listen on "+serverIp+":"+55604);
			}
			mm7Config.setMmscId("910000");
			mm7Config.setConnConfigName(ServerConfig.installdir
					+ "/mms/conf/ConnConfig.xml");
			setConfig(mm7Config);
			start();
			}else{
				log.warn("MMS Config is disable!");
			}
		}else{
			log.warn("no config for MMS!");
		}

	}

	public static void startReceiveTest() {
		MM7Config mm7Config = new MM7Config();
		// 基本参数设置
		mm7Config.setAuthenticationMode(0);
		mm7Config.setUserName("admin");
		mm7Config.setPassword("your_password");
		mm7Config.setMaxMsgSize(100000);
		// 日志路径
		mm7Config.setLogPath("E:/opt/calvolia/mmslog");
		mm7Config.setLogLevel(6);
		mm7Config.setCharSet("GB2312");

		// MMSC的URL路径
		mm7Config.setMMSCURL("/VAS/");

		// MMSC地址，可设置多个
		mm7Config.setMMSCIP(new ArrayList<String>());
		mm7Config.addMMSCIP("192.168.0.100:55603");
		mm7Config.setUseSSL(false);

		// 监听地址
		mm7Config.setListenIP("192.168.0.113");
		// 监听端口
		mm7Config.setListenPort(55604);
		mm7Config.setBackLog(50);
		// 超时时间
		mm7Config.setTimeOut(90000);
		// 重发次数
		mm7Config.setReSendCount(3);
		// 日志参数设置
		mm7Config.setLogNum(100);
		mm7Config.setLogInterval(120);
		mm7Config.setLogSize(1000);
		mm7Config.setMmscId("910000");
		mm7Config.setConnConfigName("/ConnConfig.xml");

		// 开始服务，并设置处理类
		DHMMSReceiver receiver = new DHMMSReceiver();
		receiver.setConfig(mm7Config);
		receiver.start();

		System.out.println(MipUi.get("miplib_DHMMSReceiver_1"));
		// The empty loop never ends, which keeps this thread and the process running while the
		// receiver listens.
		while (true) {
			// 保持进程运行
		}

	}

   
	public MM7VASPRes doDeliver(MM7DeliverReq request) {

		if (StringUtils.isEmpty(request.getSubject())) {
			log.debug("receive a MO MMS,subject is empty!");
		} else {
			log.debug("receive a MO MMS,subject:" + request.getSubject());
		}
		// Only an enabled config leads to dispatch; otherwise the message is just logged and still
		// acknowledged.
		if(this.mmsConfig!=null&&this.mmsConfig.isEnable()){
			final MM7DeliverReq tmpRequest=request;
			
			// A new thread per message lets the MM7 response go back at once; tmpRequest is a
			// final local so the anonymous thread can capture it.
			new Thread(){
				public   void run(){
					
					// Appending an empty string turns the config's operator value into a string
					// before it reaches the filter chain with code 10.
					CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(10, null, mmsConfig.getOperators()+"", tmpRequest);
				}
				
			
		}.start();
		}
			
		MM7DeliverRes mm7DeliverRes = new MM7DeliverRes();
		mm7DeliverRes.setTransactionID(request.getTransactionID());
		mm7DeliverRes.setStatusCode(1000);
		return mm7DeliverRes;
	}

	@Override
	public MM7VASPRes doDeliveryReport(MM7DeliveryReportReq mm7DeliveryReportReq) {
		log.debug("receive a deliverReport,messageId:"+mm7DeliveryReportReq.getMessageID());
		if(this.mmsConfig!=null&&this.mmsConfig.isEnable()){
			final MM7DeliveryReportReq tmpRequest=mm7DeliveryReportReq;
			new Thread(){
				public   void run(){
					// Delivery reports go to the same chain with code 11, with an empty string
					// where doDeliver passes the operator.
					CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(11, null, "", tmpRequest);
				}
			}.start();
		}

		MM7DeliveryReportRes res = new MM7DeliveryReportRes();
		res.setTransactionID(mm7DeliveryReportReq.getTransactionID());
		res.setStatusCode(1000);
		return res;
	}
	@Override
	public MM7VASPRes doReadReply(final MM7ReadReplyReq mm7ReadReplyReq) {
		
		// 彩信阅读报告
		log.debug("receive a readReply,mesageId:"+mm7ReadReplyReq.getMessageID());
		
		if(this.mmsConfig!=null&&this.mmsConfig.isEnable()){
			final MM7ReadReplyReq tmpRequest=mm7ReadReplyReq;
			
			new Thread(){
				public   void run(){
					// Read replies use code 12; the parameter is already final, so tmpRequest is
					// only a second name for it.
					CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(12, null, "", tmpRequest);
				}
				
			
		}.start();
		}
	
       
		MM7ReadReplyRes res = new MM7ReadReplyRes();
		res.setTransactionID(mm7ReadReplyReq.getTransactionID());
		res.setStatusCode(1000);
		return res;
	}

	public MMSConfig getMmsConfig() {
		return mmsConfig;
	}

}
