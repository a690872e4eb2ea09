/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryInformation,
 * the delivery state of an MMS, in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X
 * web-service classes that the first commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2;

public class DeliveryInformation implements java.io.Serializable {
    /**
     * deliveryStatus is the only field in this stub. The Parlay X MMS DeliveryInformation type
     * also carries the address the status is for, which is neither held nor serialized here.
     */
    private cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryStatus deliveryStatus;

    public DeliveryInformation() {
    }

    public cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeliveryInformation.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "DeliveryInformation"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deliveryStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("", "deliveryStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "DeliveryStatus"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
