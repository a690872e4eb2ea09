/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.SmsMessage, a received SMS, in Axis
 * 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X web-service classes that the first
 * commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.sms.v2_1;

/**
 * Unlike an Axis wsdl2java bean, this stub defines no equals or hashCode, so two messages with the
 * same fields are equal only when they are the same object.
 */
public class SmsMessage implements java.io.Serializable {
    private java.lang.String message;

    private org.apache.axis.types.URI senderAddress;

    private org.apache.axis.types.URI smsServiceActivationNumber;

    public SmsMessage() {
    }

    public java.lang.String getMessage() {
        return message;
    }

    public void setMessage(java.lang.String message) {
        this.message = message;
    }

    public org.apache.axis.types.URI getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(org.apache.axis.types.URI senderAddress) {
        this.senderAddress = senderAddress;
    }

    public org.apache.axis.types.URI getSmsServiceActivationNumber() {
        return smsServiceActivationNumber;
    }

    public void setSmsServiceActivationNumber(org.apache.axis.types.URI smsServiceActivationNumber) {
        this.smsServiceActivationNumber = smsServiceActivationNumber;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SmsMessage.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/sms/v2_1", "SmsMessage"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("message");
        elemField.setXmlName(new javax.xml.namespace.QName("", "message"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("senderAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("", "senderAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("smsServiceActivationNumber");
        elemField.setXmlName(new javax.xml.namespace.QName("", "smsServiceActivationNumber"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
