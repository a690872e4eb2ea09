/*
 * Stand-in for com.calvolia.wireless.sms.cmpp3.CMPP3Message of the carriers' SMS gateway client
 * library: a CMPP 3.0 short message, built with the CMPP_SUBMIT fields in protocol order.
 */
package com.calvolia.wireless.sms.cmpp3;

import com.calvolia.wireless.sms.Message;

import java.util.Date;

public class CMPP3Message extends Message {

	private int registered_Delivery;

	private int msg_Fmt;

	private String src_Terminal_Id;

	private String[] dest_Terminal_Id;

	private byte[] msg_Content;

	/**
	 * The fields the gateway acts on are kept (Registered_Delivery, Msg_Fmt, Src_Terminal_Id,
	 * Dest_Terminal_Id, Msg_Content); the charging, LinkID and scheduling fields are taken as given.
	 */
	public CMPP3Message(int pk_Total, int pk_Number, int registered_Delivery, int msg_Level, String service_Id,
			int fee_UserType, String fee_Terminal_Id, int tp_Pid, int tp_Udhi, int msg_Fmt, String msg_Src,
			String feeType, String feeCode, Date valid_Time, Date at_Time, String src_Terminal_Id,
			String[] dest_Terminal_Id, byte[] msg_Content, String linkID) {
		this.registered_Delivery = registered_Delivery;
		this.msg_Fmt = msg_Fmt;
		this.src_Terminal_Id = src_Terminal_Id;
		this.dest_Terminal_Id = dest_Terminal_Id;
		this.msg_Content = msg_Content;
		setBaseNum(src_Terminal_Id);
	}

	public int getRegistered_Delivery() {
		return registered_Delivery;
	}

	public int getMsg_Fmt() {
		return msg_Fmt;
	}

	public String getSrc_Terminal_Id() {
		return src_Terminal_Id;
	}

	public String[] getDest_Terminal_Id() {
		return dest_Terminal_Id;
	}

	public byte[] getMsg_Content() {
		return msg_Content;
	}
}
