/*
 * Stand-in for cn.com.chinatelecom.www.wsdl.ctcc.sms.send.v2_1.service.SendSmsServiceLocator, the
 * client factory of SendSms stubs, in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay
 * X web-service classes that the first commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.sms.send.v2_1.service;

public class SendSmsServiceLocator extends org.apache.axis.client.Service {

    public SendSmsServiceLocator() {
    }

    private java.lang.String SendSmsWSDDServiceName = "SendSms";

    public SendSmsBindingStub getSendSms(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            SendSmsBindingStub _stub = new SendSmsBindingStub(portAddress, this);
            _stub.setPortName(SendSmsWSDDServiceName);
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/wsdl/ctcc/sms/send/v2_1/service", "SendSmsService");
    }
}
