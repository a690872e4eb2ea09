/*
 * Stand-in for cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.send.v2_2.service.SendMessag
 * eServiceLocator, the client factory of multimedia messaging SendMessage stubs, in Axis 1.4
 * wsdl2java style, of the China Telecom (CTCC) Parlay X web-service classes that the first commit
 * lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.send.v2_2.service;

public class SendMessageServiceLocator extends org.apache.axis.client.Service {

    public SendMessageServiceLocator() {
    }

    private java.lang.String SendMessageWSDDServiceName = "SendMessage";

    public SendMessageBindingStub getSendMessage(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            SendMessageBindingStub _stub = new SendMessageBindingStub(portAddress, this);
            _stub.setPortName(SendMessageWSDDServiceName);
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/wsdl/ctcc/multimedia_messaging/send/v2_2/service", "SendMessageService");
    }
}
