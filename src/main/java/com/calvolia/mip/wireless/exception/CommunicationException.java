/*
 * Checked exception carrying only a message, raised when communication fails.
 */
package com.calvolia.mip.wireless.exception;

/**
 * 通信失败
 */
public class CommunicationException extends Exception
{

	private static final long serialVersionUID = -6989774198492364843L;

	public CommunicationException(String content)
	{
		super(content);
	}
}
