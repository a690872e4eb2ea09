/*
 * Client-side view of the ReceiveMessage service: it exposes the configured endpoint address and
 * hands out ReceiveMessage proxies, either for that address or for a given URL.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service;

public interface ReceiveMessageService extends javax.xml.rpc.Service {

public String getReceiveMessageAddress();

public cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage getReceiveMessage() throws javax.xml.rpc.ServiceException;

public cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage getReceiveMessage(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
