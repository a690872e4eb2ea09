/*
 * Server-side implementation of the SendMessage port interface; both operations ignore their
 * arguments and return null.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service;

import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference;

public class SendMessageBindingImpl implements cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0._interface.SendMessage{
    public java.lang.String sendMessage(org.apache.axis.types.URI[] destAddress, org.apache.axis.types.URI addressType, java.lang.String senderAddress, java.lang.String creationTimestamp, cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.MessagePriority priority, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation charging, SimpleReference receiptRequest) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        // Callers receive null here, not an empty string or an exception, whatever destinations or
        // charging data they pass.
        return null;
    }

    public cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation[] getMessageDeliveryStatus(java.lang.String requestIdentifier) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        // The result is null rather than an empty array, so a caller that iterates over it must
        // test for null first.
        return null;
    }

}
