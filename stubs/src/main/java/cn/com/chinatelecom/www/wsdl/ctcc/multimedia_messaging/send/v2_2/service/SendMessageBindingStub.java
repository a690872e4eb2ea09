/*
 * Stand-in for
 * cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.send.v2_2.service.SendMessageBindingStub,
 * the client stub of the Parlay X multimedia messaging SendMessage port (the MMS parts go as SOAP
 * attachments), in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X web-service
 * classes that the first commit lacks: it really calls the SOAP endpoint it is given
 * (document/literal, wrapped), with the headers and attachments set on it; only the operations the
 * code calls.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.send.v2_2.service;

public class SendMessageBindingStub extends cn.com.chinatelecom.www.wsdl.ctcc.CtccBindingStub {

    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[1];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1(){
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("sendMessage");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "addresses"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"), org.apache.axis.types.URI[].class, false, false);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "senderAddress"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "subject"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "priority"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessagePriority"), cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "charging"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "ChargingInformation"), cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "receiptRequest"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "SimpleReference"), cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", "result"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        addCommonFaults(oper);
        _operations[0] = oper;

    }

    public SendMessageBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         super.cachedEndpoint = endpointURL;
    }

    public SendMessageBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(service);
        addCommonTypes();
        addEnumType("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessagePriority", cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority.class);
    }

    public java.lang.String sendMessage(org.apache.axis.types.URI[] addresses, java.lang.String senderAddress, java.lang.String subject, cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority priority, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation charging, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference receiptRequest) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        return (java.lang.String) invoke(_operations[0], "http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/send/v2_2/local", new java.lang.Object[] {addresses, senderAddress, subject, priority, charging, receiptRequest}, java.lang.String.class);
    }

}
