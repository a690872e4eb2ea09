/*
 * Sends SMS and WAP push over the CMCC route's connection, building CMPP2 or CMPP3 submit messages
 * according to the stored SMS configuration type. Content is first split into parts by inherited
 * helpers, dividMessage for SMS and dividWap for WAP, and one message is sent per part in order.
 * Each part gets a fresh generated id, is sent, and yields a SmsSendResult marked WAIT_RSP
 * carrying that id, the part's content and the CMCC operator. Every submit sets its expiry two
 * days ahead of the send time.
 */
package com.calvolia.mip.wireless.router;

import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.wireless.SMS_HWCMPP2;
import com.calvolia.mip.config.wireless.SMS_HWCMPP3;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsFormat;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.mip.wireless.wap.vo.WapMessage;
import com.calvolia.wireless.sms.cmpp2.CMPP2Message;
import com.calvolia.wireless.sms.cmpp3.CMPP3Message;
import com.calvolia.wireless.sms.exception.SMSException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/** 
 * CMCCRoute.java
 * 中国移动的路由，用作发送短消息
 */
public class CMCCRouteWorker extends IRouteWorker {

    /**
     * Splits the text once, and every part then reuses the tpid, udhi and msgfmt that dividMessage
     * computed, so all parts share one encoding and header setting.
     */
    @Override
    public List<SmsSendResult> sendSms(SmsMessage smsMessage) throws SMSException {
        DividResult result = this.dividMessage(smsMessage);
        List<SmsSendResult> sendId = new ArrayList<SmsSendResult>();
        // Any configuration not of type CMPP2 takes the CMPP3 branch below, so the cast there
        // requires a CMPP3 configuration.
        if (smsConfig != null && smsConfig.getType().equals("CMPP2")) {
            SMS_HWCMPP2 cmpp2 = (SMS_HWCMPP2) smsConfig;
            SmsSendResult sresult;
            CMPP2Message smsg;

            // One submit per part. The report flag is 1 when the message asks for a report, and
            // the service id and SP id come from the configuration. Source and a single
            // destination come from the message. Expiry is now plus 2 * 24 * 60 * 60 * 1000 =
            // 172,800,000 ms, which fits in an int; the extra unary plus leaves the value
            // unchanged.
            for (int i = 0; i < result.list.size(); i++) {
                // 有效期为两天
                smsg = new CMPP2Message(
                		1,
                        1,
                        smsMessage.isReport() ? 1 : 0,
                                1, 
                                cmpp2.getServiceId(), 
                                2, 
                                "", 
                                result.tpid, 
                                result.udhi, 
                                result.msgfmt,
                        cmpp2.getSPId(), 
                        "01", 
                        "00",  
                        new Date(System.currentTimeMillis()+ + 2 * 24 * 60 * 60
                                        * 1000),
                        null, 
                        smsMessage.getSourceNumber(), new String[] { smsMessage.getDestNumber() },
                        result.list.get(i)
                     );
                // The id is set before sending, so the submitted message and the returned result
                // carry the same id.
                smsg.setSsoid(StringHelper.UUIDHexGenerator());
                connection.send(smsg);
                sresult = new SmsSendResult();
                sresult.setSendID(smsg.getSsoid());
                // WAIT_RSP records only that the part was handed to the connection.
                sresult.setStatus(SmsSendStatus.WAIT_RSP);
                // Content comes from the part's own bytes through getPartContent with the
                // message's format, so each result holds just its part.
                sresult.setContent(this.getPartContent(result.list.get(i),
                        smsMessage.getFormat()));
                sresult.setOperator(RouterFactory.CMCC);
                sendId.add(sresult);
            }
            return sendId;
        }
        else {
            // Same arguments as the CMPP2 branch, with a trailing empty string as the extra CMPP3
            // argument.
            SMS_HWCMPP3 cmpp3 = (SMS_HWCMPP3) smsConfig;
            SmsSendResult sresult;
            CMPP3Message smsg;

            for (int i = 0; i < result.list.size(); i++) {
                smsg = new CMPP3Message(
                        		1,
                                1,
                                smsMessage.isReport() ? 1 : 0,
                                        1, 
                                        cmpp3.getServiceId(), 
                                        2, 
                                        "", 
                                        result.tpid, 
                                        result.udhi, 
                                        result.msgfmt,
                                cmpp3.getSPId(), 
                                "01", 
                                "00",                                 
                                new Date(System.currentTimeMillis() + 2 * 24 * 60 * 60
                                                * 1000),
                                null,
                                smsMessage.getSourceNumber(),
                                new String[] { smsMessage.getDestNumber() },
                                result.list.get(i), 
                                ""
                             );
                smsg.setSsoid(StringHelper.UUIDHexGenerator());
                connection.send(smsg);
                sresult = new SmsSendResult();
                sresult.setSendID(smsg.getSsoid());
                sresult.setStatus(SmsSendStatus.WAIT_RSP);
                sresult.setContent(this.getPartContent(result.list.get(i),
                        smsMessage.getFormat()));
                sresult.setOperator(RouterFactory.CMCC);
                sendId.add(sresult);
            }
            return sendId;
        }
    }

    @Override
    public List<SmsSendResult> sendWap(WapMessage wapMessage)
            throws SMSException {

        // Normalises the sender against the SMS configuration's base number before the type check
        // below, so a configuration must already be stored. With base 10657, sender 99 becomes
        // 1065799, and a blank sender becomes 10657.
        if (StringUtils.isEmpty(wapMessage.getSrouceNumber())) {
            wapMessage.setSrouceNumber(smsConfig.getBaseNumber());
        } else if (!wapMessage.getSrouceNumber().startsWith(
                smsConfig.getBaseNumber())) {
            wapMessage.setSrouceNumber(smsConfig.getBaseNumber()
                    + wapMessage.getSrouceNumber());
        }

        // 将WAP PUSH消息进行拆分
        ArrayList<ByteArrayOutputStream> waps = dividWap(wapMessage);
        List<SmsSendResult> sendId = new ArrayList<SmsSendResult>();
        if (smsConfig != null && smsConfig.getType().equals("CMPP2")) {
            SMS_HWCMPP2 cmpp2 = (SMS_HWCMPP2) smsConfig;
            SmsSendResult sresult;
            CMPP2Message smsg;
            // Where SMS passes tpid, udhi and msgfmt, WAP parts use the fixed values 0, 1 and 4.
            // The content is the raw bytes of each split part.
            for (int i = 0; i < waps.size(); i++) {
                smsg = null;
                try {
                    smsg = new CMPP2Message(
                    		1,
                                    1,
                                    wapMessage.isNeedreport() ? 1 : 0, 
                                            1, 
                                                cmpp2.getServiceId(), 
                                                2, 
                                                "",
                                       0, 
                                       1, 
                                       4, 
                                       cmpp2.getSPId(), 
                                       "01", 
                                       "00",                                       
                                        new Date(System.currentTimeMillis()+ 2 * 24 * 60 * 60
                                                * 1000), 
                                        null, 
                                        wapMessage.getSrouceNumber(),
                                        new String[] { wapMessage.getMobile() },
                                        waps.get(i).toByteArray()
                                      );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                smsg.setSsoid(StringHelper.UUIDHexGenerator());
                connection.send(smsg);
                sresult = new SmsSendResult();
                sresult.setSendID(smsg.getSsoid());
                sresult.setStatus(SmsSendStatus.WAIT_RSP);
                // Result content is always rendered as SmsFormat.Binary, because WAP parts are
                // bytes rather than text in a chosen format.
                sresult.setContent(this.getPartContent(waps.get(i)
                        .toByteArray(), SmsFormat.Binary));
                sresult.setOperator(RouterFactory.CMCC);
                sendId.add(sresult);
            }
            return sendId;
        } else {
            // Mirrors the CMPP2 WAP branch but has no try/catch, so any exception from message
            // construction propagates to the caller.
            SMS_HWCMPP3 cmpp3 = (SMS_HWCMPP3) smsConfig;
            SmsSendResult sresult;
            CMPP3Message smsg;
            for (int i = 0; i < waps.size(); i++) {
                smsg = new CMPP3Message(
                        		1,
                                1,
                                wapMessage.isNeedreport() ? 1 : 0, 
                                        1, 
                                                cmpp3.getServiceId(), 
                                                2, 
                                                "",
                                   0, 
                                   1, 
                                   4, 
                                   cmpp3.getSPId(), 
                                   "01", 
                                   "00",                                    
                                    new Date(System.currentTimeMillis()+ 2 * 24 * 60 * 60
                                            * 1000), 
                                    null, 
                                    wapMessage.getSrouceNumber(),
                                    new String[] { wapMessage.getMobile() },
                                    waps.get(i).toByteArray(), 
                                    ""
                                  );
                smsg.setSsoid(StringHelper.UUIDHexGenerator());
                connection.send(smsg);
                sresult = new SmsSendResult();
                sresult.setSendID(smsg.getSsoid());
                sresult.setStatus(SmsSendStatus.WAIT_RSP);
                sresult.setContent(this.getPartContent(waps.get(i)
                        .toByteArray(), SmsFormat.Binary));
                sresult.setOperator(RouterFactory.CMCC);
                sendId.add(sresult);
            }
            return sendId;
        }

    }

}
