/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0.DeliveryInformation, the delivery
 * state of a WAP push (the code reads none of its members), in Axis 1.4 wsdl2java style, of the
 * China Telecom (CTCC) Parlay X web-service classes that the first commit lacks; only the members
 * the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.wap_push.v1_0;

public class DeliveryInformation implements java.io.Serializable {
    public DeliveryInformation() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeliveryInformation.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/wap_push/v1_0", "DeliveryInformation"));
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
