/*
 * Takes gateway callbacks and passes each one to the chain from createCMFilterChain, fetched again
 * on every call. A numeric code marks the kind: 0 for an async submit id, 1 for an incoming
 * message, 2 for an error and 3 for a status report. OnCommandResp does nothing.
 */
package com.calvolia.mip.wireless.sms;

import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.wireless.sms.Command;
import com.calvolia.wireless.sms.IReceiver;
import com.calvolia.wireless.sms.Message;

public class SMSSenderDelegator extends BaseService implements IReceiver {

	@Override
	public void OnCommandResp() {

	}

	@Override
	public void OnError(Command cmd, Exception error) {
		// Only this path passes the exception. The others pass null.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(2, error, "", cmd);
	}

	@Override
	public void OnReceiveMessage(Message msg) {
		/**
		 * 将上行短信传送到责任链处理
		 */
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(1, null, "", msg);
	}

	@Override
	public void OnStateReportReceived(Command cmd) {
		/**
		 * 将状态报告传送到责任链上处理
		 */
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(3, null, "", cmd);

	}

	@Override
	public void OnAsyncSend(String cmccId, Command cmd) {
		/**
		 * 将SUBMIT的ID传送到责任链上处理
		 */
		log.debug("cmccid:" + cmccId);
		// Only this path passes a non-empty id string.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(0, null, cmccId, cmd);

	}
}
