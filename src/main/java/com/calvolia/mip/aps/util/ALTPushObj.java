/*
 * Holds the retry state of one pushed message: the user id it was sent to, the time the object was
 * created or the time supplied, and how many times the message has been sent. DHAPSUtils keeps
 * these objects in a map keyed by message id and updates the count on each resend.
 */
package com.calvolia.mip.aps.util;

import java.util.Calendar;

public class ALTPushObj
{
    private Calendar pushTime;
    private int pushCount;
    private String uid;

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * The uid stays null with this constructor and with the Calendar constructor.
     * DHAPSUtils.timeout reads the uid to find the session to drop.
     */
    public ALTPushObj(int pushCount){
        this.pushTime = Calendar.getInstance();
        this.pushCount = pushCount;
    }
    
    public ALTPushObj(String uid,int pushCount){
        this.pushTime = Calendar.getInstance();
        this.uid = uid;
        this.pushCount = pushCount;
    }
    
    /**
     * The Calendar passed in is stored as it is, not copied, so later changes to it by the caller
     * show up here.
     */
    public ALTPushObj(Calendar pushTime,int pushCount){
        this.pushTime = pushTime;
        this.pushCount = pushCount;
    }
    public Calendar getPushTime()
    {
        return pushTime;
    }
    public void setPushTime(Calendar pushTime)
    {
        this.pushTime = pushTime;
    }
    public int getPushCount()
    {
        return pushCount;
    }
    public void setPushCount(int pushCount)
    {
        this.pushCount = pushCount;
    }
    
    
}
