/*
 * Mutable value object for one SMS, either going out or coming in, with addressing, encoding,
 * report flag, message kind, body and identifiers. Only the no-argument constructor keeps the
 * field defaults below; the two full constructors overwrite format, type and report with whatever
 * is passed, including null.
 */
package com.calvolia.mip.wireless.sms.smsrouter.vo;

public class SmsMessage {
	private String sourceNumber;
	private String destNumber;
	/**
	 * GB2312 is the encoding a message gets when built with the no-argument constructor and no
	 * setFormat call.
	 */
	private SmsFormat format = SmsFormat.GB2312;
	/**
	 * A delivery report is requested by default; the full constructors replace this with their
	 * report argument.
	 */
	private boolean report = true;
	private SmsType type = SmsType.Normal;
	private String content;
	private String id;
	private String linkId;
	/**
	 * A plain int with no constants here, so an unset operator reads as 0 and no constructor sets
	 * it.
	 */
	private int operator;
	
	public SmsMessage() {
		super();
	}

	/**
	 * Leaves linkId null and operator 0; a null format or type passed here replaces the defaults
	 * rather than keeping them.
	 */
	public SmsMessage(String sourceNumber, String destNumber,
			SmsFormat format, SmsType type, boolean report, String content,
			String id) {
		super();
		this.sourceNumber = sourceNumber;
		this.destNumber = destNumber;
		this.format = format;
		this.report = report;
		this.type = type;
		this.content = content;
		this.id = id;
	}
	
    /**
     * Same as the seven-argument constructor, with linkId set as well; operator still stays 0.
     */
    public SmsMessage(String sourceNumber, String destNumber,
            SmsFormat format, SmsType type, boolean report, String content,
            String id, String linkId) {
        super();
        this.sourceNumber = sourceNumber;
        this.destNumber = destNumber;
        this.format = format;
        this.report = report;
        this.type = type;
        this.content = content;
        this.id = id;
        this.linkId = linkId;
    }

	public String getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(String sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	public String getDestNumber() {
		return destNumber;
	}

	public void setDestNumber(String destNumber) {
		this.destNumber = destNumber;
	}

	public SmsFormat getFormat() {
		return format;
	}

	public void setFormat(SmsFormat format) {
		this.format = format;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public SmsType getType() {
		return type;
	}

	public void setType(SmsType type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

	

}
