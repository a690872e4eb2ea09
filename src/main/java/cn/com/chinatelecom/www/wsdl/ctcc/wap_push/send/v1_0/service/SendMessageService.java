/*
 * Typed JAX-RPC Service interface for reaching the SendMessage port: it exposes the default
 * endpoint address and returns a port bound either to that address or to a URL the caller gives.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0.service;

import cn.com.chinatelecom.www.wsdl.ctcc.wap_push.send.v1_0._interface.SendMessage;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SendMessageService extends Service {
    public String getSendMessageAddress();

    public SendMessage getSendMessage() throws ServiceException;

    public SendMessage getSendMessage(URL portAddress) throws ServiceException;
}
