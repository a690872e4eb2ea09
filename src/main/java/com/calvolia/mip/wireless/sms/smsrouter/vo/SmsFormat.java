/*
 * Keeps a fixed set of message encodings as shared constants. The private constructor stops other
 * code from making more, so two formats can be compared with == and toString gives back the label
 * each constant was built with.
 */
package com.calvolia.mip.wireless.sms.smsrouter.vo;

public class SmsFormat {
    public final static SmsFormat ASCII = new SmsFormat("ASCII");

    public final static SmsFormat UCS2 = new SmsFormat("UCS2");

    public final static SmsFormat GB18030 = new SmsFormat("GB18030");

    public final static SmsFormat GB2312 = new SmsFormat("GB2312");

    public final static SmsFormat Binary = new SmsFormat("Binary");

    private String format = null;

    private SmsFormat(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return this.format;
    }

}
