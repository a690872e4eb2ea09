/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.common.v2_1.ChargingInformation, the charging
 * of a Parlay X request, in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X web-
 * service classes that the first commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.common.v2_1;

public class ChargingInformation implements java.io.Serializable {
    /**
     * description is the only field in this stub. The Parlay X ChargingInformation type also has
     * currency, amount and code, which are neither held nor serialized here.
     */
    private java.lang.String description;

    public ChargingInformation() {
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ChargingInformation.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1", "ChargingInformation"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
