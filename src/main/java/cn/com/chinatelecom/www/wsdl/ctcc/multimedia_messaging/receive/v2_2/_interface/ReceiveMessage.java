/*
 * Declares the remote pull operations for received multimedia messages: listing received message
 * references by priority, getting message URIs, and fetching a single message. Each operation can
 * fail with a remote, policy or service exception.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.receive.v2_2._interface;

import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException;
import cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ServiceException;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI;

public interface ReceiveMessage extends java.rmi.Remote {

	MessageReference[] getReceivedMessages(String s,
			MessagePriority messagePriority) throws java.rmi.RemoteException,
			PolicyException, ServiceException;

	MessageURI getMessageURIs(String s) throws java.rmi.RemoteException,
			PolicyException, ServiceException;

	void getMessage(String s) throws java.rmi.RemoteException,
			PolicyException, ServiceException;
}
