/*
 * Routes outbound SMS, MMS and WAP push messages for one enterprise to the operator route worker
 * chosen by destination number, and installs per-operator configuration into those workers.
 * Instances are cached per enterprise id in a static map, and each holds its enterprise's
 * RouterFactory, which owns the workers. Send methods validate input, look up the worker, reject
 * missing or disabled routes, prefix the sender with the configured base number and hand off to
 * the worker. The saveAndStart overloads pick a worker by operator or protocol type and start,
 * restart, reconfigure or stop its connection, and every SMS connection shares one static
 * receiver.
 */
package com.calvolia.mip.wireless.router;

import com.calvolia.mip.config.wireless.IMMSBaseConfig;
import com.calvolia.mip.config.wireless.ISMSBaseConfig;
import com.calvolia.mip.config.wireless.IWAPBaseConfig;
import com.calvolia.mip.config.wireless.MMSConfig;
import com.calvolia.mip.config.wireless.SMS_HWCMPP2;
import com.calvolia.mip.config.wireless.SMS_HWCMPP3;
import com.calvolia.mip.config.wireless.SMS_SGIP;
import com.calvolia.mip.config.wireless.SMS_SMGP;
import com.calvolia.mip.config.wireless.WAPConfig;
import com.calvolia.mip.wireless.exception.NoRouteExcetion;
import com.calvolia.mip.wireless.mms.DHMMSObject;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;
import com.calvolia.mip.wireless.mms.vo.MmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.impl.SMSReceiver;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.wap.vo.WapMessage;
import com.calvolia.wireless.sms.SMSConnection;
import com.calvolia.wireless.sms.SMSServerConfig;
import com.calvolia.wireless.sms.cmpp2.CMPP2Connection;
import com.calvolia.wireless.sms.cmpp3.CMPP3Connection;
import com.calvolia.wireless.sms.exception.InvalidUsernamePasswordException;
import com.calvolia.wireless.sms.exception.SMSConnectionRunningException;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.sgip.SGIPConnection;
import com.calvolia.wireless.sms.smgp.SMGPConnection;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/** 
 * ApsRouter.java
 * Aps短信路由，主要实现读取相关配置，并根据发送至根据不同运营商，将短信发送出去
 */
public class ApsRouter {

    // APS路由工厂
    private RouterFactory rf = null;

    private Logger log = Logger.getLogger(ApsRouter.class);

    /**
     * One receiver instance is handed to every SMS connection that saveAndStart starts, across all
     * enterprises and operators.
     */
    private static SMSReceiver recevicer = new SMSReceiver();

    // 每个企业对应一个路由
    private static HashMap<String, ApsRouter> mapApsRouter = null;

    /**
     * Returns the cached router for the enterprise id, creating and storing one on first request.
     * The static map is itself created lazily on the very first call, so both creating branches
     * end by reading back the entry just stored.
     */
    public static ApsRouter getApsRouter(String enterpriseid) {
        if (mapApsRouter == null) {
            mapApsRouter = new HashMap<String, ApsRouter>();
            mapApsRouter.put(enterpriseid, new ApsRouter(enterpriseid));
            return mapApsRouter.get(enterpriseid);
        } else {
            if (mapApsRouter.containsKey(enterpriseid)) {
                return mapApsRouter.get(enterpriseid);
            } else {
                mapApsRouter.put(enterpriseid, new ApsRouter(enterpriseid));
                return mapApsRouter.get(enterpriseid);
            }
        }
    }

    /**
     * Private, so routers come only from getApsRouter. The field initializer has just set rf to
     * null, so this test always passes and the factory is always fetched for the given enterprise
     * id.
     */
    private ApsRouter(String enterpriseid) {
        if (rf == null) {
            rf = RouterFactory.getRouterFactory(enterpriseid);
        }

    }

    public static SMSReceiver getSMSReceiver() {
        return recevicer;
    }

    /** 
     * sendSms(发送短信)
     * result:List<SmsSendResult>返回发送结果集合
     */

    public List<SmsSendResult> sendSms(SmsMessage smsMessage)
            throws IllegalArgumentException, SMSException,
            NoRouteExcetion {

        // Destination, format and type are required. The destination is also the only input used
        // to pick the route.
        if (StringUtils.isEmpty(smsMessage.getDestNumber()))
            throw new IllegalArgumentException("destNumber is NULL!");
        if (smsMessage.getFormat() == null)
            throw new IllegalArgumentException("format is NULL!");
        if (smsMessage.getType() == null)
            throw new IllegalArgumentException("type is NULL!");
        IRouteWorker worker = rf.getRouteWorker(smsMessage.getDestNumber());
        // A missing worker, a worker with no SMS configuration, or one whose configuration is
        // disabled all raise NoRouteExcetion instead of sending.
        if (worker == null || worker.getSmsConfig() == null) {
            throw new NoRouteExcetion();
        } else if (!worker.getSmsConfig().isEnable()) {
            throw new NoRouteExcetion();
        }
        // Makes the sender always begin with the route's base number, changing the message in
        // place. A blank sender becomes the base number itself. With base 10657, sender 88 becomes
        // 1065788, while 1065788 is left as it is.
        if (StringUtils.isBlank(smsMessage.getSourceNumber())) {
            smsMessage.setSourceNumber(worker.getSmsConfig().getBaseNumber());
        } else if (!smsMessage.getSourceNumber().startsWith(
                worker.getSmsConfig().getBaseNumber())) {
            smsMessage.setSourceNumber(worker.getSmsConfig().getBaseNumber()
                    + smsMessage.getSourceNumber());
        }
        return worker.sendSms(smsMessage);
    }

    /**
     * 发送彩信
     */

    public MmsSendResult sendMms(DHMMSObject mms)
            throws IllegalArgumentException, NoRouteExcetion, DHMMSSendException {
        // Only the first recipient decides the route, so every recipient of one MMS goes through
        // the same operator worker.
        if (mms.getTo() == null || mms.getTo().isEmpty()) {
            throw new IllegalArgumentException("destNumber is NULL!");
        }
        IRouteWorker worker = rf.getRouteWorker(mms.getTo().get(0));
        if (worker == null || worker.getMmsConfig() == null) {
            throw new NoRouteExcetion();
        } else if (!worker.getMmsConfig().isEnable()) {
            throw new NoRouteExcetion();
        }
        // Same sender prefixing as for SMS, but against the MMS configuration's base number, and
        // the MMS object is changed in place.
        if (StringUtils.isBlank(mms.getSenderAddress())) {
            mms.setSenderAddress(worker.getMmsConfig().getBaseNumber());
        } else if (!mms.getSenderAddress().startsWith(
                worker.getMmsConfig().getBaseNumber())) {
            mms.setSenderAddress(worker.getMmsConfig().getBaseNumber()
                    + mms.getSenderAddress());
        }
        return worker.sendMms(mms);
    }

    /** 
     * sendWap(发送wap)
     * result:List<SmsSendResult>返回发送结果集合
     */

    public List<SmsSendResult> sendWap(WapMessage wapMessage)
            throws IllegalArgumentException, NoRouteExcetion, SMSException {

        // No sender prefixing happens here; the CMCC worker does it itself against its SMS
        // configuration's base number.
        if (StringUtils.isEmpty(wapMessage.getMobile())) {
            throw new IllegalArgumentException("destNumber is NULL!");
        }
        IRouteWorker worker = rf.getRouteWorker(wapMessage.getMobile());
        // A WAP route needs a worker whose WAP configuration is set and enabled. SMS saveAndStart
        // installs such a configuration for CMPP and SGIP connections.
        if (worker == null || worker.getWapConfig() == null) {
            throw new NoRouteExcetion();
        } else if (!worker.getWapConfig().isEnable()) {
            throw new NoRouteExcetion();
        }
        return worker.sendWap(wapMessage);
    }

    /** 
     * saveAndStart(保存彩信配置并启动)
     * 根据不同的配置，选择不同的运营商路由
     * route:参数:配置
     * result:void
     */

    public void saveAndStart(IMMSBaseConfig mmsConfig) {
        // Operator code 1, or type ISAG whatever the code, selects the CTCC worker. Code 0 selects
        // CMCC, and any other code selects UNIOM.
        IRouteWorker routeWorker = null;
        if (mmsConfig.getOperators() == 1
                || mmsConfig.getType().equals("ISAG")) {
            // 电信
            routeWorker = rf.getRouteByOperator(RouterFactory.CTCC);
        } else if (mmsConfig.getOperators() == 0) {
            // 移动
            routeWorker = rf.getRouteByOperator(RouterFactory.CMCC);
        } else {
            // 联通
            routeWorker = rf.getRouteByOperator(RouterFactory.UNIOM);
        }
        // A disabled configuration stops the worker's MMS receiver. An enabled one starts the
        // receiver only when it has no configuration yet and the type is MM7, so a receiver that
        // is already configured is not restarted. The cast requires an MM7 configuration to be an
        // MMSConfig.
        if (!mmsConfig.isEnable()) {
            routeWorker.getMmsReceiver().stop();
        } else if (routeWorker.getMmsReceiver().getMmsConfig() == null && mmsConfig.getType().equals("MM7")) {
            routeWorker.getMmsReceiver().startReceiceMms((MMSConfig) mmsConfig);
        }
        // The configuration is stored even when disabled, so sendMms then finds it present but
        // disabled and raises NoRouteExcetion.
        routeWorker.setMmsConfig(mmsConfig);
    }

    /** 
     * saveAndStart(保存WAP配置)
     * 根据不同的配置，选择不同的运营商路由
     * route:参数:配置
     * result:void
     */

    public void saveAndStart(IWAPBaseConfig wapConfig) {
        // Here the operator code goes straight to the factory, without the type-based mapping used
        // for MMS and SMS.
        IRouteWorker routeWorker = rf
                .getRouteByOperator(wapConfig.getOperators());
        // Clearing the configuration makes sendWap raise NoRouteExcetion for this operator.
        if (!wapConfig.isEnable()) {
            routeWorker.setWapConfig(null);
        } else {
            routeWorker.setWapConfig(wapConfig);
        }
    }

    /** 
     * saveAndStart(保存短信配置并启动连接)
     * 根据不同的配置，选择不同的运营商路由
     * route:参数:配置
     * result:void
     */

    public void saveAndStart(ISMSBaseConfig smsConfig) throws IllegalArgumentException, SMSConnectionRunningException, InvalidUsernamePasswordException, IOException, SMSException {

        // Every path that reaches the connection step below sets this to 2 to 5. ISAG returns
        // before it, so the initial 1 is never used to build a connection.
        int type = 1; // 2:CMPP2 3:CMPP3 4:SMGP 5:SGIP
        IRouteWorker routeWorker = null;
        SMSConnection connection = null;
        SMSServerConfig config = null;

        // Set only for SGIP, when the stored configuration's listen port differs from the new one.
        // It forces a new connection instead of reSetConfig.
        boolean restart = false;

        // The config object is cast to the class that matches its type string, so a mismatch
        // throws ClassCastException. Ports are parsed with Integer.parseInt, so a non-numeric port
        // throws NumberFormatException before any connection is touched.
        if (smsConfig.getType().equals("CMPP2")
                || smsConfig.getType().equals("CMPP3")) {

            routeWorker = rf.getRouteByOperator(RouterFactory.CMCC);
            if (smsConfig.getType().equals("CMPP2")) {
                type = 2;

                SMS_HWCMPP2 cmpp2 = (SMS_HWCMPP2) smsConfig;
                config = CMPP2Connection.getSMSServerConfig(
                        cmpp2.getSPId(),
                        cmpp2.getSPPasswd(),
                        cmpp2.getInfoXServerAddr(),
                        Integer.parseInt(cmpp2.getInfoXServerPort()),
                        smsConfig.getBaseNumber()
                );
            } else {

                type = 3;

                SMS_HWCMPP3 cmpp3 = (SMS_HWCMPP3) smsConfig;
                config = CMPP3Connection.getSMSServerConfig(
                        cmpp3.getSPId(),
                        cmpp3.getSPPasswd(),
                        cmpp3.getInfoXServerAddr(),
                        Integer.parseInt(cmpp3.getInfoXServerPort()),
                        smsConfig.getBaseNumber()
                );
            }

        } else if (smsConfig.getType().equals("SMGP") ||
                smsConfig.getType().equals("ISAG")) {
            // 电信
            routeWorker = rf.getRouteByOperator(RouterFactory.CTCC);

            if (smsConfig.getType().equals("SMGP")) {
                type = 4;
                SMS_SMGP smgp = (SMS_SMGP) smsConfig;

                config = SMGPConnection.getSMSServerConfig(
                        smgp.getLoginName(),
                        smgp.getLoginPasswd(),
                        smgp.getInfoXServerAddr(),
                        Integer.parseInt(smgp.getInfoXServerPort()),
                        smsConfig.getBaseNumber());
            } else {
                // ISAG builds no SMS connection. It only stores or removes the configuration on
                // the CTCC worker and returns early.
                if (!smsConfig.isEnable()) {
                    removeSmsConfig(smsConfig);
                    return;
                } else {
                    routeWorker.setSmsConfig(smsConfig);
                    return;
                }
            }
        } else {

            // 联通
            routeWorker = rf.getRouteByOperator(RouterFactory.UNIOM);
            // Any type not matched above is treated as SGIP on the UNIOM worker. The node number
            // is narrowed to int, and the listen port is parsed as well.
            type = 5;
            SMS_SGIP sgip = (SMS_SGIP) smsConfig;

            config = SGIPConnection.getSMSServerConfig(
                    sgip.getLoginName(),
                    sgip.getLoginPasswd(),
                    sgip.getInfoXServerAddr(),
                    Integer.parseInt(sgip.getInfoXServerPort()),
                    (int) sgip.getNodeNum(),
                    smsConfig.getBaseNumber(),
                    Integer.parseInt(sgip.getListenport()));

            // Compares the listen port with the configuration already on the worker. For example,
            // 8801 stored and 8802 new sets restart, while a first-time save leaves it false.
            if (routeWorker.getSmsConfig() != null) {
                restart = !((SMS_SGIP) routeWorker.getSmsConfig()).getListenport().equals(sgip.getListenport());
            }

        }

        // Disabling is checked only after the server config is built, so a disabled entry still
        // needs a parseable port. removeSmsConfig stops the connection and clears the
        // configuration.
        if (!smsConfig.isEnable()) {
            removeSmsConfig(smsConfig);
            return;
        }

        // A new connection is built when the port changed, when there is no connection or stored
        // configuration yet, or when the protocol differs from the stored one, such as CMPP2 to
        // CMPP3. Otherwise the running connection is updated in place.
        if (restart || routeWorker.getSmsConnection() == null ||
                routeWorker.getSmsConfig() == null ||
                !smsConfig.getType().equals(routeWorker.getSmsConfig().getType())) {

            // The old connection is stopped before its replacement is created and started.
            if (routeWorker.getSmsConnection() != null) {
                routeWorker.getSmsConnection().stop();
            }

            if (type == 2) {
                connection = new CMPP2Connection(config);
            } else if (type == 3) {
                connection = new CMPP3Connection(config);
            } else if (type == 4) {
                connection = new SMGPConnection(config);
            } else if (type == 5) {
                connection = new SGIPConnection(config);
            }
            // Retry count and the shared receiver are set before start.
            connection.setRetryCount(smsConfig.getRetryCount());
            connection.setReceiver(recevicer);
            connection.start();

            // CMPP and SGIP connections get an enabled default WAP configuration so sendWap can
            // route over them. SMGP gets none.
            if (type == 2 || type == 3 || type == 5) {
                WAPConfig wap = new WAPConfig();
                wap.setEnable(true);
                routeWorker.setWapConfig(wap);
            }

            routeWorker.setSmsConnection(connection);

        } else {
            // Same protocol and port, so only the retry count and server settings are pushed into
            // the live connection.
            routeWorker.getSmsConnection().setRetryCount(smsConfig.getRetryCount());
            routeWorker.getSmsConnection().reSetConfig(config);
        }
        // Stored last, so an exception while creating or starting a connection leaves the previous
        // configuration on the worker.
        routeWorker.setSmsConfig(smsConfig);
    }

    /**
     * stopSmsRouter(停止所用的收取短信服务)
     * result:void
     */

    public void stopSmsRouter() {
        // Nothing to stop if no factory was obtained.
        if (rf == null) {
            return;
        }
        Collection<IRouteWorker> list = rf.getAllRoutes();
        // Stops the SMS connection of every route the factory holds and skips workers without one.
        // Configurations are left in place.
        for (IRouteWorker worker : list) {
            SMSConnection c = worker.getSmsConnection();
            if (c != null)
                c.stop();
        }
    }

    /**
     * Uses the same type-to-worker mapping as saveAndStart. CMCC and UNIOM also lose their WAP
     * configuration, matching the default that saveAndStart installs for CMPP and SGIP, while CTCC
     * keeps its own.
     */
    private void removeSmsConfig(ISMSBaseConfig smsConfig) {

        IRouteWorker routeWorker = null;
        if (smsConfig.getType().equals("CMPP2")
                || smsConfig.getType().equals("CMPP3")) {
            // 移动
            routeWorker = rf.getRouteByOperator(RouterFactory.CMCC);
            routeWorker.setWapConfig(null);
        } else if (smsConfig.getType().equals("SMGP") ||
                smsConfig.getType().equals("ISAG")) {
            // 电信
            routeWorker = rf.getRouteByOperator(RouterFactory.CTCC);

        } else {
            routeWorker = rf.getRouteByOperator(RouterFactory.UNIOM);
            routeWorker.setWapConfig(null);
        }
        if (routeWorker.getSmsConnection() != null) {
            routeWorker.getSmsConnection().stop();
        }
        routeWorker.setSmsConfig(null);
    }

}
