/*
 * Plain holder for four categories of web push items (oa, calendar, sms and mms), each stored as a
 * count plus a list of MipWebPush entries. Each count and its list are set by separate setters,
 * and nothing here keeps a count equal to its list's size.
 */
package com.calvolia.mip.dataaccess.vo;

import java.util.List;

public class MipWebPushUtil {

    /**
     * Each count may differ from the size of the matching list, since the setters never compare
     * them.
     */
    private int oacount;
    private int calendarcount;
    private int smscount;
    private int mmscount;
    /**
     * Lists are stored and returned as the same references, so changes made through a getter are
     * seen by every holder of this object.
     */
    private List<MipWebPush> oalist;
    private List<MipWebPush> calendarlist;
    private List<MipWebPush> smslist;
    private List<MipWebPush> mmslist;
	public int getOacount() {
		return oacount;
	}
	public void setOacount(int oacount) {
		this.oacount = oacount;
	}
	public int getCalendarcount() {
		return calendarcount;
	}
	public void setCalendarcount(int calendarcount) {
		this.calendarcount = calendarcount;
	}
	public int getSmscount() {
		return smscount;
	}
	public void setSmscount(int smscount) {
		this.smscount = smscount;
	}
	public int getMmscount() {
		return mmscount;
	}
	public void setMmscount(int mmscount) {
		this.mmscount = mmscount;
	}
	public List<MipWebPush> getSmslist() {
		return smslist;
	}
	public void setSmslist(List<MipWebPush> smslist) {
		this.smslist = smslist;
	}
	public List<MipWebPush> getMmslist() {
		return mmslist;
	}
	public void setMmslist(List<MipWebPush> mmslist) {
		this.mmslist = mmslist;
	}
	public List<MipWebPush> getOalist() {
		return oalist;
	}
	public void setOalist(List<MipWebPush> oalist) {
		this.oalist = oalist;
	}
	public List<MipWebPush> getCalendarlist() {
		return calendarlist;
	}
	public void setCalendarlist(List<MipWebPush> calendarlist) {
		this.calendarlist = calendarlist;
	}


}
