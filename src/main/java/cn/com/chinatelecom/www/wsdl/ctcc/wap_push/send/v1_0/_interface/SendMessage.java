/*
 * Declares the remote port for sending WAP push messages and querying their delivery status, as a
 * java.rmi.Remote interface implemented by both the server binding class and the client stub that
 * the locator hands out.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0._interface;

import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference;
import cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation;
import cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.MessagePriority;

import java.rmi.Remote;

public interface SendMessage extends Remote {
    /**
     * Besides RemoteException for transport failures, both operations declare the schema's
     * PolicyException and ServiceException as the faults a call can raise.
     */
    public java.lang.String sendMessage(org.apache.axis.types.URI[] destAddress, org.apache.axis.types.URI addressType, java.lang.String senderAddress, java.lang.String creationTimestamp, MessagePriority priority, ChargingInformation Charging, SimpleReference ReceiptRequest) throws java.rmi.RemoteException, PolicyException, ServiceException;
    public DeliveryInformation[] getMessageDeliveryStatus(java.lang.String requestIdentifier) throws java.rmi.RemoteException, PolicyException, ServiceException;
}
