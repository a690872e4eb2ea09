/*
 * Plain holder for an outgoing MMS: a type that is either MMS_TYPE_MIXED or MMS_TYPE_RELATED, a
 * SMIL document used by the related type, and the list of sub-contents that MipMmsService turns
 * into message parts.
 */
package com.calvolia.mip.wireless.mms;

import java.util.List;

import org.dom4j.Document;

public class DHMMContent {
    public static final int  MMS_TYPE_MIXED   = 0;
    public static final int  MMS_TYPE_RELATED = 1;

    private int              type;
    private Document         smil;
    private List<DHMMSubContent> contents;

    public List<DHMMSubContent> getContents() {
        return contents;
    }

    public void setContents(List<DHMMSubContent> contents) {
        this.contents = contents;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Document getSmil() {
        return smil;
    }

    public void setSmil(Document smil) {
        this.smil = smil;
    }

}
