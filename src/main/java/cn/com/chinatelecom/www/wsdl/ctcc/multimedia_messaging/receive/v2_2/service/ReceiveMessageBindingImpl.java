/*
 * Server side of the ReceiveMessage pull interface that returns no data: both query methods return
 * null, and getMessage does nothing, whatever arguments are passed.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2.service;

import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI;
import cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface.ReceiveMessage;

import java.rmi.RemoteException;

/**
 * PULL的消息收取协议实现类,暂不支持
 * 
 *
 */
public class ReceiveMessageBindingImpl implements ReceiveMessage{

	/**
	 * Callers get null rather than an empty array, so they must check the result before iterating.
	 */
	@Override
	public MessageReference[] getReceivedMessages(String s,
			MessagePriority messagePriority) throws RemoteException,
			PolicyException, ServiceException {
		return null;
	}

	@Override
	public MessageURI getMessageURIs(String s) throws RemoteException,
			PolicyException, ServiceException {
		return null;
	}

	/**
	 * No exception is thrown; the call simply returns.
	 */
	@Override
	public void getMessage(String s) throws RemoteException, PolicyException,
			ServiceException {
		
	}

}
