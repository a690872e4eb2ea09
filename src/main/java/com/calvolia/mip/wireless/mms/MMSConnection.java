/*
 * Sends a sample MMS over MM7 with fixed settings, driven from a JUnit test. loadMmsConfig fills
 * the mm7Config field. sendMixedMMS and sendInRelated each build a submit request with fixed IDs,
 * subject and recipients and attach a GIF read from a file plus a text part. Each sends it through
 * an MM7Sender built from that field and prints the reply's status code, status text and MM7
 * version. loadMmsConfig must run before either send method, as test does, because mm7Config
 * starts out null.
 */
package com.calvolia.mip.wireless.mms;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.service.MM7Sender;

import java.util.ArrayList;

import org.junit.Test;

public class MMSConnection {
    /**
     * Shared by both send methods; null until loadMmsConfig runs.
     */
    MM7Config mm7Config=null;
    public void loadMmsConfig()
    {
        // Each call replaces the config with a new object, so settings made on the previous one
        // are lost.
        mm7Config = new MM7Config();
        // 基本参数设置
        mm7Config.setAuthenticationMode(0);
        mm7Config.setUserName("admin");
        mm7Config.setPassword("your_password");
        mm7Config.setMaxMsgSize(100000);
        // 日志路径
        mm7Config.setLogPath("/opt/calvolia/mmslog");
        mm7Config.setLogLevel(6);
        mm7Config.setCharSet("GB2312");
        // MMSC的URL路径
        mm7Config.setMMSCURL("/VAS/");
        // MMSC地址，可设置多个
        mm7Config.setMMSCIP(new ArrayList<String>());
        mm7Config.addMMSCIP("192.168.0.100:55603");
        mm7Config.setUseSSL(false);
        // 监听地址
        mm7Config.setListenIP("127.0.0.1");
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
        mm7Config.setConnConfigName("/root/mms/MM7Provider/conf/ConnConfig.xml");
        
    }
    public void sendMixedMMS() {
        // The request ends up with two recipients: one added here and one added further down,
        // after the sender address.
        MM7SubmitReq submit = new MM7SubmitReq();
        // 交易ID
        submit.setTransactionID("1000001");
        // 收件人列表
        submit.addTo("13800000001");
        // VASID
        submit.setVASID("010010001");
        // VASPID
        submit.setVASPID("010010001");
        // 业务代码
        submit.setServiceCode("010010001");
        // 发件人地址
        submit.setSenderAddress("0100100010001");
        submit.addTo("13800000002");
        // 信息类别：可选值为：Personal---个人; Informational---信息; Advertisement---广告;
        // Auto---自动
        submit.setMessageClass("Personal");
        // 不需要彩信状态报告
        submit.setDeliveryReport(false);
        // 优先级：可选值为Low---低，Normal---正常，High---高，Urgent---紧急
        submit.setPriority((byte) 2);
        // 彩信主题
        submit.setSubject("HelloTest");
        MMContent content = new MMContent();
        // The mixed body gets its parts in the order they are added: the GIF first, then the text.
        content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);
        // The GIF is read from a fixed absolute path on the host running this code.
        MMContent sub = MMContent.createFromFile("/root/1.gif");
        sub.setContentID("1.gif");
        sub.setContentType(MMConstants.ContentType.GIF);
        content.addSubContent(sub);
        // The sub variable is reused for the text part once the GIF part has been added.
        sub = MMContent.createFromString("This is a Test!");
        sub.setContentID("2.txt");
        sub.setContentType(MMConstants.ContentType.TEXT);
        content.addSubContent(sub);
        submit.setContent(content);
        MM7Sender mm7Sender;
        try {
            mm7Sender = new MM7Sender(mm7Config);
            // Any exception from building the sender or sending is caught and only printed, so the
            // method returns normally on failure.
            MM7RSRes res = mm7Sender.send(submit);
            System.out.println("============================");
            System.out.println("res.statuscode=" + res.getStatusCode()
                    + ";" + "res.statusText=" + res.getStatusText() +
                    "version:" + res.getMM7Version());
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendInRelated() {
        MM7SubmitReq submit = new MM7SubmitReq();
        // 交易ID
        submit.setTransactionID("1000001");
        // 收件人列表
        submit.addTo("13800000001");
        // VASID
        submit.setVASID("010010001");
        // VASPID
        submit.setVASPID("010010001");
        // 业务代码
        submit.setServiceCode("010010001");
        // 发件人地址
        submit.setSenderAddress("0100100010001");

        // 信息类别：可选值为：Personal---个人; Informational---信息; Advertisement---广告;
        // Auto---自动
        submit.setMessageClass("Personal");
        // 不需要彩信状态报告
        submit.setDeliveryReport(false);
        // 优先级：可选值为Low---低，Normal---正常，High---高，Urgent---紧急
        submit.setPriority((byte) 2);
        // 彩信主题
        submit.setSubject("HelloTest");
        MMContent content = new MMContent();
        // Same fields and parts as sendMixedMMS, except a single recipient and a multipart/related
        // content type.
        content.setContentType(MMConstants.ContentType.MULTIPART_RELATED);

        // The SMIL layout has a 352 by 144 root with Image and Text regions, each 176 by 144 at
        // the top left corner, and an empty par body.
        String smil = "<smil><head><layout><root-layout width='352' height='144'/><region id='Image' width='176' height='144' left='0' top='0'/><region id='Text' width='176' height='144' left='0' top='0'/></layout></head><body><par></par></body></smil>";
        MMContent.createFromString(smil);

        MMContent sub = MMContent.createFromFile("/root/1.gif");
        sub.setContentID("1.gif");
        sub.setContentType(MMConstants.ContentType.GIF);
        content.addSubContent(sub);
        sub = MMContent.createFromString("This is a Test!");
        sub.setContentID("2.txt");
        sub.setContentType(MMConstants.ContentType.TEXT);
        content.addSubContent(sub);
        submit.setContent(content);
        MM7Sender mm7Sender;
        try {
            mm7Sender = new MM7Sender(mm7Config);
            MM7RSRes res = mm7Sender.send(submit);
            System.out.println("============================");
            System.out.println("res.statuscode=" + res.getStatusCode()
                    + ";" + "res.statusText=" + res.getStatusText() +
                    "version:" + res.getMM7Version());
           
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Test
    public void test()
    {
        // The config is loaded first, then the mixed message is sent; sendInRelated is not called
        // here.
        loadMmsConfig();
        sendMixedMMS();
        
    }
   


}
