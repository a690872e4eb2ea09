/*
 * Client-side JAX-RPC locator for the SendMessage port, built on the Axis client Service. It keeps
 * a mutable endpoint address and port name, and turns them into a SendMessageBindingStub tied to
 * this service, either at the stored address or at a URL the caller passes. Lookups by interface
 * or by port QName lead to the same stub type, and setEndpointAddress changes the stored address
 * only for the port named SendMessage.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service;

import cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0._interface.SendMessage;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class SendMessageServiceLocator extends org.apache.axis.client.Service implements SendMessageService {
    public SendMessageServiceLocator() {
    }    
    public SendMessageServiceLocator(EngineConfiguration config) {
        super(config);
    }
    public SendMessageServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }
    /**
     * Default endpoint read by getSendMessage() and getPort(Class) each time a stub is built, so
     * replacing it through either setter only affects stubs created afterwards.
     */
    private java.lang.String SendMessage_address = "http://localhost:9080/SendMessageService/services/SendMessage";
    public java.lang.String getSendMessageAddress() {
        return SendMessage_address;
    }
    /**
     * Port name applied to every stub built by getSendMessage(URL) and getPort(Class).
     */
    private java.lang.String SendMessageWSDDServiceName = "SendMessage";
    public java.lang.String getSendMessageWSDDServiceName() {
        return SendMessageWSDDServiceName;
    }
    public void setSendMessageWSDDServiceName(java.lang.String name) {
        SendMessageWSDDServiceName = name;
    }
    /**
     * A malformed stored address is reported as a ServiceException wrapping the
     * MalformedURLException, before any stub is attempted.
     */
    public SendMessage getSendMessage() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(SendMessage_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getSendMessage(endpoint);
    }
    /**
     * Returns null instead of throwing when the stub constructor raises an AxisFault, so callers
     * must check the result.
     */
    public SendMessage getSendMessage(java.net.URL portAddress) throws ServiceException {
        try {
            SendMessageBindingStub _stub = new SendMessageBindingStub(portAddress, this);
            _stub.setPortName(getSendMessageWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }
    public void setSendMessageEndpointAddress(java.lang.String address) {
        SendMessage_address = address;
    }
    /**
     * Accepts SendMessage itself or any type that SendMessage is assignable from; every failure
     * while building the stub, including a malformed address or a null argument, is wrapped in a
     * ServiceException.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (SendMessage.class.isAssignableFrom(serviceEndpointInterface)) {
                SendMessageBindingStub _stub = new SendMessageBindingStub(new java.net.URL(SendMessage_address), this);
                _stub.setPortName(getSendMessageWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }
    /**
     * A null port name falls back to lookup by interface; the local part SendMessage returns the
     * stub at the stored address and ignores the namespace and the interface argument.
     */
    public java.rmi.Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        if ("SendMessage".equals(inputPortName)) {
            return getSendMessage();
        }
        else  {
            // Any other port name still builds the stub from the interface, then renames its port
            // to the requested QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }
    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/wsdl/ctcc/wap_push/send/v1_0/service", "SendMessageService");
    }
    /**
     * Created on the first getPorts call and holding the single SendMessage port QName.
     */
    private java.util.HashSet ports = null;
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/wsdl/ctcc/wap_push/send/v1_0/service", "SendMessage"));
        }
        return ports.iterator();
    }
    /**
     * Only the exact name SendMessage is accepted; any other name, including a different case,
     * raises a ServiceException.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        
if ("SendMessage".equals(portName)) {
            setSendMessageEndpointAddress(address);
        }else {
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }
    /**
     * Only the local part is compared, so a QName in any namespace whose local part is SendMessage
     * updates the address.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }
}
