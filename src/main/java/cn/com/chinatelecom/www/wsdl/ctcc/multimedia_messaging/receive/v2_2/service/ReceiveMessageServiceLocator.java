/*
 * Builds client proxies for the ReceiveMessage port. The endpoint address and the WSDD port name
 * are mutable fields that are read each time a stub is made, so the setters affect only stubs
 * created afterwards. Every factory method constructs a ReceiveMessageBindingStub with this
 * locator as its service, and only the port named ReceiveMessage is known.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service;

public class ReceiveMessageServiceLocator extends org.apache.axis.client.Service implements cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service.ReceiveMessageService {

    public ReceiveMessageServiceLocator() {
    }


    public ReceiveMessageServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Reads the service description from the given WSDL location and service QName; a failure
     * surfaces as ServiceException.
     */
    public ReceiveMessageServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ReceiveMessage
    private java.lang.String ReceiveMessage_address = "http://localhost:9080/ReceiveMessageService/services/ReceiveMessage";

    /**
     * Returns the built-in localhost URL until one of the endpoint setters replaces it.
     */
    public java.lang.String getReceiveMessageAddress() {
        return ReceiveMessage_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ReceiveMessageWSDDServiceName = "ReceiveMessage";

    public java.lang.String getReceiveMessageWSDDServiceName() {
        return ReceiveMessageWSDDServiceName;
    }

    /**
     * The new name applies only to stubs created after this call.
     */
    public void setReceiveMessageWSDDServiceName(java.lang.String name) {
        ReceiveMessageWSDDServiceName = name;
    }

    /**
     * A malformed stored address turns into a ServiceException here, before any stub is built.
     */
    public cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage getReceiveMessage() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(ReceiveMessage_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getReceiveMessage(endpoint);
    }

    /**
     * Unlike getPort, this method returns null instead of throwing when an AxisFault occurs while
     * building the stub, so callers must check the result.
     */
    public cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage getReceiveMessage(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service.ReceiveMessageBindingStub _stub = new cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service.ReceiveMessageBindingStub(portAddress, this);
            _stub.setPortName(getReceiveMessageWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * The address is not validated here; a malformed value fails only when the next stub is
     * requested.
     */
    public void setReceiveMessageEndpointAddress(java.lang.String address) {
        ReceiveMessage_address = address;
    }


    // Use to get a proxy class for ReceiveMessage
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts ReceiveMessage or any subtype of it. Anything thrown while building the
            // stub, including a malformed address or a null argument, is wrapped in
            // ServiceException, and any other interface reaches the final throw.
            if (cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage.class.isAssignableFrom(serviceEndpointInterface)) {
                cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service.ReceiveMessageBindingStub _stub = new cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service.ReceiveMessageBindingStub(new java.net.URL(ReceiveMessage_address), this);
                _stub.setPortName(getReceiveMessageWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to selecting the stub by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace is ignored and the interface argument
        // is not used for this name.
        if ("ReceiveMessage".equals(inputPortName)) {
            return getReceiveMessage();
        }
        else  {
            // Any other name still needs a supported interface, and the stub is then relabelled
            // with the given QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/wsdl/ctcc/multimedia_messaging/receive/v2_2/service", "ReceiveMessageService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is created on the first call and reused afterwards; it holds the single
        // ReceiveMessage port.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/wsdl/ctcc/multimedia_messaging/receive/v2_2/service", "ReceiveMessage"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the plain name ReceiveMessage is accepted; any other name raises ServiceException and
// leaves the address unchanged.
if ("ReceiveMessage".equals(portName)) {
            setReceiveMessageEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is passed on, so the namespace of the port name has no effect.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
