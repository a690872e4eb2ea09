/*
 * Holds the three submission states as shared constants behind a private constructor, so they can
 * be compared with == and nothing else can be built.
 */
package com.calvolia.mip.wireless.sms.smsrouter.vo;

public class SmsSendStatus {

    public final static SmsSendStatus SUCCESS = new SmsSendStatus("SUCCESS");

    /**
     * The label differs from the field name: toString on this constant returns "WAIT_SUBMIT_RSP",
     * not "WAIT_RSP".
     */
    public final static SmsSendStatus WAIT_RSP = new SmsSendStatus(
            "WAIT_SUBMIT_RSP");

    public final static SmsSendStatus FAIL = new SmsSendStatus("FAIL");

    private String smsStatus = null;

    private SmsSendStatus(String smsStatus){
        this.smsStatus = smsStatus;
    }

    public String toString(){
        return this.smsStatus;
    }
}
