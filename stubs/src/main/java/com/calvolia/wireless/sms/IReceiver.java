/*
 * Stand-in for com.calvolia.wireless.sms.IReceiver of the carriers' SMS gateway client library: the
 * callbacks a connection hands its events to.
 */
package com.calvolia.wireless.sms;

public interface IReceiver {

	/** The gateway accepted a submit: cmccId is the gateway's message id, cmd the submit. */
	void OnAsyncSend(String cmccId, Command cmd);

	/** A command response arrived. */
	void OnCommandResp();

	/** The gateway refused cmd (a submit response with a non-zero result), or the connection failed. */
	void OnError(Command cmd, Exception error);

	/** A short message sent by a handset to the service number. */
	void OnReceiveMessage(Message msg);

	/** A status report for an earlier submit. */
	void OnStateReportReceived(Command cmd);
}
