/*
 * Stand-in for cn.com.chinatelecom.www.wsdl.ctcc.sms.notification.v2_1._interface.SmsNotification,
 * the Parlay X SmsNotification port (the operations a China Telecom ISAG calls on the service
 * provider), in Axis 1.4 wsdl2java style, of the CTCC web-service classes that the first commit
 * lacks. ISAGConfig serves it.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.sms.notification.v2_1._interface;

public interface SmsNotification extends java.rmi.Remote {
    public void notifySmsReception(java.lang.String registrationIdentifier, cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.SmsMessage message) throws java.rmi.RemoteException;
    public void notifySmsDeliveryReceipt(java.lang.String correlator, cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.DeliveryInformation deliveryStatus) throws java.rmi.RemoteException;
}
