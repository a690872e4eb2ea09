/*
 * Stand-in for cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service.Receive
 * MessageBindingStub, the client stub of the Parlay X multimedia messaging ReceiveMessage port,
 * which the first commit's ReceiveMessageServiceLocator makes, in Axis 1.4 wsdl2java style, of the
 * China Telecom (CTCC) Parlay X web-service classes that the first commit lacks: it really calls
 * the SOAP endpoint it is given (document/literal, wrapped), with the headers and attachments set
 * on it; only the operations the code calls.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service;

public class ReceiveMessageBindingStub extends cn.com.chinatelecom.www.wsdl.ctcc.CtccBindingStub implements cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage {

    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[3];
        _initOperationDesc1();
    }

    private static void _initOperationDesc1(){
        org.apache.axis.description.OperationDesc oper;
        org.apache.axis.description.ParameterDesc param;
        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("getReceivedMessages");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", "registrationIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", "priority"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessagePriority"), cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority.class, false, false);
        param.setOmittable(true);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessageReference"));
        oper.setReturnClass(cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference[].class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", "result"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        addCommonFaults(oper);
        _operations[0] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("getMessageURIs");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", "messageRefIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessageURI"));
        oper.setReturnClass(cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI.class);
        oper.setReturnQName(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", "result"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        addCommonFaults(oper);
        _operations[1] = oper;

        oper = new org.apache.axis.description.OperationDesc();
        oper.setName("getMessage");
        param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", "messageRefIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false);
        oper.addParameter(param);
        oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        addCommonFaults(oper);
        _operations[2] = oper;

    }

    public ReceiveMessageBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         super.cachedEndpoint = endpointURL;
    }

    public ReceiveMessageBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(service);
        addCommonTypes();
        addEnumType("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessagePriority", cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority.class);
        addBeanType("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessageReference", cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference.class);
        addBeanType("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessageURI", cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI.class);
    }

    public cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference[] getReceivedMessages(java.lang.String registrationIdentifier, cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority priority) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        return (cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference[]) invoke(_operations[0], "http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", new java.lang.Object[] {registrationIdentifier, priority}, cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference[].class);
    }

    public cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI getMessageURIs(java.lang.String messageRefIdentifier) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        return (cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI) invoke(_operations[1], "http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", new java.lang.Object[] {messageRefIdentifier}, cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI.class);
    }

    public void getMessage(java.lang.String messageRefIdentifier) throws java.rmi.RemoteException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException {
        invoke(_operations[2], "http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/receive/v2_2/local", new java.lang.Object[] {messageRefIdentifier}, null);
    }

}
