/*
 * Holds the four message kinds as shared constants behind a private constructor, so they can be
 * compared with == and toString returns each label.
 */
package com.calvolia.mip.wireless.sms.smsrouter.vo;

public class SmsType {
	
	public final static SmsType Normal = new SmsType("Normal");
	
	public final static SmsType Instant = new SmsType("Instant");
	
	public final static SmsType Long = new SmsType("Long");
	
	public final static SmsType Structured = new SmsType("Structured");
	
	private String type = null;
	
	private SmsType(String type) {
		this.type = type;
	}
	
	public String toString() {
		return type;
	}

}
