/*
 * Stand-in for com.calvolia.wireless.sms.Command of the carriers' SMS gateway client library (not
 * published anywhere): a protocol command (submit, submit response, deliver/report) with its
 * header. The stand-in connection gives every submit its sequence id.
 */
package com.calvolia.wireless.sms;

public class Command {

	public Header header = new Header();

	/** Command header; sequenceId is the big-endian sequence number the connection gave it. */
	public static class Header {
		public byte[] sequenceId;
	}
}
