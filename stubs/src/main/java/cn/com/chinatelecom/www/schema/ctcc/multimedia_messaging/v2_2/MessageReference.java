/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference, a
 * received MMS (its sender), in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X
 * web-service classes that the first commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2;

public class MessageReference implements java.io.Serializable {
    /**
     * Only the sender address is kept in this stub, unlike the Parlay X MessageReference, which
     * also carries the message identifier, subject and priority.
     */
    private org.apache.axis.types.URI senderAddress;

    public MessageReference() {
    }

    public org.apache.axis.types.URI getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(org.apache.axis.types.URI senderAddress) {
        this.senderAddress = senderAddress;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(MessageReference.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessageReference"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("senderAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("", "senderAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
