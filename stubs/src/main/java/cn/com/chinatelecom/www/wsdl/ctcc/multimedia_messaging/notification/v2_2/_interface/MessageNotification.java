/*
 * Stand-in for
 * cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.notification.v2_2._interface.MessageNotification,
 * the Parlay X multimedia messaging MessageNotification port (the operations a China Telecom ISAG
 * calls on the service provider; the MMS parts come as SOAP attachments), in Axis 1.4 wsdl2java
 * style, of the CTCC web-service classes that the first commit lacks. ISAGConfig serves it.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.notification.v2_2._interface;

public interface MessageNotification extends java.rmi.Remote {
    public void notifyMessageReception(java.lang.String registrationIdentifier, cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference message) throws java.rmi.RemoteException;
    public void notifyMessageDeliveryReceipt(java.lang.String correlator, cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryInformation deliveryStatus) throws java.rmi.RemoteException;
}
