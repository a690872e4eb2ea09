/*
 * Creates server messages by output type and fills their common fields.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

public class MSCServerMsgFactory {
	public static MSCServerMsg CreateMSCServerMsg(String outputType) {
		// Case-insensitive: "MSC3" gives MSC3ServerMsg, every other non-null value the base class;
		// a null outputType throws.
		if (outputType.equalsIgnoreCase("MSC") || outputType.equalsIgnoreCase("MSC2")) {
			return new MSCServerMsg();
		} else if (outputType.equalsIgnoreCase("MSC3")) {
			return new MSC3ServerMsg();
		} else {
			return new MSCServerMsg();
		}
	}
	
	/**
	 * Sets the four fields on the given object and returns that same object, not a copy.
	 */
	public static MSCServerMsg getInstance(MSCServerMsg serverMsg, boolean isactionsuccess
			, String next_action, boolean show_msg , String msg) {
		serverMsg.set_isactionsucces(isactionsuccess);
		serverMsg.set_next_action(next_action);
		serverMsg.set_show_msg(show_msg);
		serverMsg.set_msg(msg);
		
		return serverMsg;
	}
}
