/*
 * Stand-in for
 * cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service.SendMessageBindingStub, the client
 * stub of the CTCC WAP push SendMessage port, which the first commit's SendMessageServiceLocator
 * makes, in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X web-service classes
 * that the first commit lacks: it really calls the SOAP endpoint it is given (document/literal,
 * wrapped), with the headers and attachments set on it; only the operations the code calls.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service;

public class SendMessageBindingStub extends cn.com.chinatelecom.www.wsdl.ctcc.CtccBindingStub implements cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0._interface.SendMessage {

    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[2];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1(){
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("sendMessage");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "destAddress"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"), org.apache.axis.types.URI[].class, false, false);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "addressType"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"), org.apache.axis.types.URI.class, false, false);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "senderAddress"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "creationTimestamp"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "priority"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/v1_0", "MessagePriority"), cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.MessagePriority.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "charging"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "ChargingInformation"), cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "receiptRequest"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "SimpleReference"), cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "result"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        addCommonFaults(oper);
        _operations[0] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("getMessageDeliveryStatus");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "requestIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/v1_0", "DeliveryInformation"));
        oper.setReturnClass(cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation[].class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", "result"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        addCommonFaults(oper);
        _operations[1] = oper;

    }

    public SendMessageBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         super.cachedEndpoint = endpointURL;
    }

    public SendMessageBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(service);
        addCommonTypes();
        addEnumType("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/v1_0", "MessagePriority", cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.MessagePriority.class);
        addBeanType("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/v1_0", "DeliveryInformation", cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation.class);
    }

    public java.lang.String sendMessage(org.apache.axis.types.URI[] destAddress, org.apache.axis.types.URI addressType, java.lang.String senderAddress, java.lang.String creationTimestamp, cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.MessagePriority priority, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation charging, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference receiptRequest) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        return (java.lang.String) invoke(_operations[0], "http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", new java.lang.Object[] {destAddress, addressType, senderAddress, creationTimestamp, priority, charging, receiptRequest}, java.lang.String.class);
    }

    public cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation[] getMessageDeliveryStatus(java.lang.String requestIdentifier) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        return (cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation[]) invoke(_operations[1], "http://www.chinatelecom.com.cn/schema/ctcc/wap_push/send/v1_0/local", new java.lang.Object[] {requestIdentifier}, cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation[].class);
    }

}
