/*
 * Stand-in for com.calvolia.wireless.sms.smgp.SMGPMessage of the carriers' SMS gateway client
 * library: an SMGP 3.0 short message (China Telecom), built with the SMGP Submit fields in protocol
 * order, then its optional TLVs (tag to value).
 */
package com.calvolia.wireless.sms.smgp;

import com.calvolia.wireless.sms.Message;

import java.util.Date;
import java.util.Map;

public class SMGPMessage extends Message {

	private int needReport;

	private int msgFormat;

	private String srcTermID;

	private String[] destTermID;

	private byte[] msgContent;

	/**
	 * The fields the gateway acts on are kept (NeedReport, MsgFormat, SrcTermID, DestTermID,
	 * MsgContent); the charging and scheduling fields and the TLVs are taken as given.
	 */
	public SMGPMessage(int msgType, int needReport, int priority, String serviceID, String feeType,
			String feeCode, String fixedFee, int msgFormat, Date validTime, Date atTime, String srcTermID,
			String chargeTermID, String[] destTermID, byte[] msgContent, Map<Integer, String> tlvs) {
		this.needReport = needReport;
		this.msgFormat = msgFormat;
		this.srcTermID = srcTermID;
		this.destTermID = destTermID;
		this.msgContent = msgContent;
		setBaseNum(srcTermID);
	}

	public int getNeedReport() {
		return needReport;
	}

	public int getMsgFormat() {
		return msgFormat;
	}

	public String getSrcTermID() {
		return srcTermID;
	}

	public String[] getDest_Terminal_Id() {
		return destTermID;
	}

	public byte[] getMsg_Content() {
		return msgContent;
	}
}
