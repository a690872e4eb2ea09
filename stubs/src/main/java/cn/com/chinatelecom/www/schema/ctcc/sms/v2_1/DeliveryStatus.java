/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.sms.v2_1.DeliveryStatus, the SMS delivery
 * states, in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X web-service classes
 * that the first commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.sms.v2_1;

public class DeliveryStatus implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected DeliveryStatus(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final java.lang.String _MessageWaiting = "MessageWaiting";
    public static final java.lang.String _DeliveredToTerminal = "DeliveredToTerminal";
    public static final java.lang.String _DeliveryImpossible = "DeliveryImpossible";
    public static final java.lang.String _DeliveryUncertain = "DeliveryUncertain";
    public static final java.lang.String _DeliveryNotificationNotSupported = "DeliveryNotificationNotSupported";
    /**
     * There is no DeliveredToNetwork state in this stub, unlike the Parlay X SMS schema, which
     * defines one, so fromValue("DeliveredToNetwork") throws IllegalArgumentException here instead
     * of returning a state.
     */
    public static final DeliveryStatus MessageWaiting = new DeliveryStatus(_MessageWaiting);
    public static final DeliveryStatus DeliveredToTerminal = new DeliveryStatus(_DeliveredToTerminal);
    public static final DeliveryStatus DeliveryImpossible = new DeliveryStatus(_DeliveryImpossible);
    public static final DeliveryStatus DeliveryUncertain = new DeliveryStatus(_DeliveryUncertain);
    public static final DeliveryStatus DeliveryNotificationNotSupported = new DeliveryStatus(_DeliveryNotificationNotSupported);
    public java.lang.String getValue() { return _value_;}
    public static DeliveryStatus fromValue(java.lang.String value)
          throws java.lang.IllegalArgumentException {
        DeliveryStatus enumeration = (DeliveryStatus)
            _table_.get(value);
        if (enumeration==null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }
    public static DeliveryStatus fromString(java.lang.String value)
          throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(java.lang.Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public java.lang.String toString() { return _value_;}
    public java.lang.Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeliveryStatus.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/sms/v2_1", "DeliveryStatus"));
    }
    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
