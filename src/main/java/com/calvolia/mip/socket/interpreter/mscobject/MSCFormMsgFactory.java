/*
 * Picks the form class by output type, case-insensitively: "MSC3" yields MSC3FormMsg, anything
 * else the base MSCFormMsg; outputType must be non-null.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

public class MSCFormMsgFactory {
	public static MSCFormMsg CreateMSCFormMsg(String outputType) {
		if (outputType.equalsIgnoreCase("MSC") || outputType.equalsIgnoreCase("MSC2")) {
			return new MSCFormMsg();
		} else if (outputType.equalsIgnoreCase("MSC3")) {
			return new MSC3FormMsg();
		} else {
			return new MSCFormMsg();
		}
	}
}
