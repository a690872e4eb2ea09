/*
 * Part of the stand-in China Telecom (CTCC) Parlay X client stubs (Axis 1.4, document/literal): what the four
 * binding stubs of this folder share. A stub gets its service (a new one when none is given), registers the
 * schema types it sends and receives, and makes each call on the endpoint, user, password, timeout and properties
 * set on it, with those type mappings registered on the first call. The operations' common faults
 * (PolicyException, ServiceException) are declared here once, and each operation is called through invoke.
 */
package cn.com.chinatelecom.www.wsdl.ctcc;

public abstract class CtccBindingStub extends org.apache.axis.client.Stub {
    private static final String COMMON = "http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1";

    private java.util.Vector cachedSerClasses = new java.util.Vector();
    private java.util.Vector cachedSerQNames = new java.util.Vector();
    private java.util.Vector cachedSerFactories = new java.util.Vector();
    private java.util.Vector cachedDeserFactories = new java.util.Vector();

    protected CtccBindingStub(javax.xml.rpc.Service service) {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
    }

    /** A schema type (de)serialised as a bean. */
    protected void addBeanType(String namespace, String localPart, java.lang.Class cls) {
        addType(namespace, localPart, cls, org.apache.axis.encoding.ser.BeanSerializerFactory.class,
                org.apache.axis.encoding.ser.BeanDeserializerFactory.class);
    }

    /** A schema type (de)serialised as an enumeration. */
    protected void addEnumType(String namespace, String localPart, java.lang.Class cls) {
        addType(namespace, localPart, cls, org.apache.axis.encoding.ser.EnumSerializerFactory.class,
                org.apache.axis.encoding.ser.EnumDeserializerFactory.class);
    }

    /** The common schema's ChargingInformation, SimpleReference and the two faults, which every stub sends or receives. */
    protected void addCommonTypes() {
        addBeanType(COMMON, "ChargingInformation", cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation.class);
        addBeanType(COMMON, "SimpleReference", cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference.class);
        addBeanType(COMMON, "PolicyException", cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException.class);
        addBeanType(COMMON, "ServiceException", cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException.class);
    }

    private void addType(String namespace, String localPart, java.lang.Class cls, java.lang.Class sf, java.lang.Class df) {
        cachedSerQNames.add(new javax.xml.namespace.QName(namespace, localPart));
        cachedSerClasses.add(cls);
        cachedSerFactories.add(sf);
        cachedDeserFactories.add(df);
    }

    /** The faults every operation declares. */
    protected static void addCommonFaults(org.apache.axis.description.OperationDesc oper) {
        for (String fault : new String[] { "PolicyException", "ServiceException" })
            oper.addFault(new org.apache.axis.description.FaultDesc(
                          new javax.xml.namespace.QName(COMMON, fault),
                          "cn.com.chinatelecom.www.schema.ctcc.common.v2_1." + fault,
                          new javax.xml.namespace.QName(COMMON, fault),
                          true
                         ));
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // The type mappings are registered in the service's registry on the first call.
            synchronized (this) {
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < cachedSerFactories.size(); ++i) {
                        java.lang.Class cls = (java.lang.Class) cachedSerClasses.get(i);
                        javax.xml.namespace.QName qName =
                                (javax.xml.namespace.QName) cachedSerQNames.get(i);
                        java.lang.Class sf = (java.lang.Class)
                                 cachedSerFactories.get(i);
                        java.lang.Class df = (java.lang.Class)
                                 cachedDeserFactories.get(i);
                        _call.registerTypeMapping(cls, qName, sf, df, false);
                    }
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Calls the operation (its name in the namespace given) with these arguments and gives back its answer as
     * resultClass (null: none). A fault whose detail is a RemoteException, as the declared faults are, is thrown as
     * that detail.
     */
    protected java.lang.Object invoke(org.apache.axis.description.OperationDesc operation, String namespace,
            java.lang.Object[] args, java.lang.Class resultClass) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(operation);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName(namespace, operation.getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            java.lang.Object _resp = _call.invoke(args);

            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            }
            extractAttachments(_call);
            if (resultClass == null || _resp == null || resultClass.isInstance(_resp)) {
                return _resp;
            }
            return org.apache.axis.utils.JavaUtils.convert(_resp, resultClass);
        } catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail != null) {
                if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                    throw (java.rmi.RemoteException) axisFaultException.detail;
                }
            }
            throw axisFaultException;
        }
    }
}
