/*
 * Management interface exposing sendCmdToSystem as a Spring JMX managed operation.
 */
package com.calvolia.mip.plugin.upgrade;

import org.springframework.jmx.export.annotation.ManagedOperation;

public interface ICommentMBeanManager {
	@ManagedOperation(description = "sendCmdToSystem")
	public void sendCmdToSystem();
}
