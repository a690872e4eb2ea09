/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.common.v2_1.SimpleReference, where and under
 * which correlator a Parlay X server sends its notifications, in Axis 1.4 wsdl2java style, of the
 * China Telecom (CTCC) Parlay X web-service classes that the first commit lacks; only the members
 * the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.common.v2_1;

/**
 * equals and hashCode are Object's in this stub, so two references with the same endpoint,
 * interfaceName and correlator compare unequal. Beans generated by Axis wsdl2java compare these
 * fields instead.
 */
public class SimpleReference implements java.io.Serializable {
    private org.apache.axis.types.URI endpoint;

    private java.lang.String interfaceName;

    private java.lang.String correlator;

    public SimpleReference() {
    }

    public org.apache.axis.types.URI getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(org.apache.axis.types.URI endpoint) {
        this.endpoint = endpoint;
    }

    public java.lang.String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(java.lang.String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public java.lang.String getCorrelator() {
        return correlator;
    }

    public void setCorrelator(java.lang.String correlator) {
        this.correlator = correlator;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SimpleReference.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "SimpleReference"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("endpoint");
        elemField.setXmlName(new javax.xml.namespace.QName("", "endpoint"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("interfaceName");
        elemField.setXmlName(new javax.xml.namespace.QName("", "interfaceName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("correlator");
        elemField.setXmlName(new javax.xml.namespace.QName("", "correlator"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
