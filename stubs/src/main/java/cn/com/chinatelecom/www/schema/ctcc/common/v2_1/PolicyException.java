/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.common.v2_1.PolicyException, the Parlay X
 * policy fault (messageId such as POL0001, and its text), in Axis 1.4 wsdl2java style, of the
 * China Telecom (CTCC) Parlay X web-service classes that the first commit lacks; only the members
 * the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.common.v2_1;

public class PolicyException extends org.apache.axis.AxisFault implements java.io.Serializable {
    private java.lang.String messageId;

    private java.lang.String text;

    /**
     * This stub has only an empty constructor and no variables field. The Parlay X policy fault
     * also carries variables, a string array, which this class neither holds nor writes into the
     * fault detail.
     */
    public PolicyException() {
    }

    public java.lang.String getMessageId() {
        return messageId;
    }

    public void setMessageId(java.lang.String messageId) {
        this.messageId = messageId;
    }

    public java.lang.String getText() {
        return text;
    }

    public void setText(java.lang.String text) {
        this.text = text;
    }

    /** Writes this fault as the SOAP fault detail. */
    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        context.serialize(qname, null, this);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(PolicyException.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "PolicyException"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("messageId");
        elemField.setXmlName(new javax.xml.namespace.QName("", "messageId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("text");
        elemField.setXmlName(new javax.xml.namespace.QName("", "text"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
