/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageURI, the URIs
 * of a received MMS (the code reads none of its members), in Axis 1.4 wsdl2java style, of the
 * China Telecom (CTCC) Parlay X web-service classes that the first commit lacks; only the members
 * the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2;

/**
 * This stub has no members, unlike the Parlay X MessageURI, which has bodyText and fileReferences.
 */
public class MessageURI implements java.io.Serializable {
    public MessageURI() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(MessageURI.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessageURI"));
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
