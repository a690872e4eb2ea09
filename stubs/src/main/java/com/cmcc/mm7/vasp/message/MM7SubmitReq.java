/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7SubmitReq of China Mobile's MM7 VASP SDK: the
 * SubmitReq a VASP sends to the MMSC (recipients, sender, subject, report requests, content).
 * Charging, class and priority fields are kept as given.
 */
package com.cmcc.mm7.vasp.message;

import com.cmcc.mm7.vasp.common.MMContent;

import java.util.ArrayList;
import java.util.List;

public class MM7SubmitReq {

	private String transactionID;

	private String vasID;

	private String vaspID;

	private String serviceCode;

	private String senderAddress;

	private List<String> to = new ArrayList<String>();

	private List<String> cc = new ArrayList<String>();

	private List<String> bcc = new ArrayList<String>();

	private String messageClass;

	private boolean deliveryReport;

	private boolean readReply;

	private byte priority;

	private String subject;

	private MMContent content;

	private String chargedPartyID;

	private byte chargedParty;

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public void setVASID(String vasID) {
		this.vasID = vasID;
	}

	public void setVASPID(String vaspID) {
		this.vaspID = vaspID;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public List<String> getTo() {
		return to;
	}

	public void setTo(List<String> to) {
		this.to = to;
	}

	public void addTo(String address) {
		to.add(address);
	}

	public List<String> getCc() {
		return cc;
	}

	public void setCc(List<String> cc) {
		this.cc = cc;
	}

	public List<String> getBcc() {
		return bcc;
	}

	public void setBcc(List<String> bcc) {
		this.bcc = bcc;
	}

	public void setMessageClass(String messageClass) {
		this.messageClass = messageClass;
	}

	public boolean getDeliveryReport() {
		return deliveryReport;
	}

	public void setDeliveryReport(boolean deliveryReport) {
		this.deliveryReport = deliveryReport;
	}

	public boolean getReadReply() {
		return readReply;
	}

	public void setReadReply(boolean readReply) {
		this.readReply = readReply;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public MMContent getContent() {
		return content;
	}

	public void setContent(MMContent content) {
		this.content = content;
	}

	public void setChargedPartyID(String chargedPartyID) {
		this.chargedPartyID = chargedPartyID;
	}

	public void setChargedParty(byte chargedParty) {
		this.chargedParty = chargedParty;
	}
}
