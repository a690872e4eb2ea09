/*
 * Stand-in for cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessagePriority, the
 * MMS priorities the code uses, in Axis 1.4 wsdl2java style, of the China Telecom (CTCC) Parlay X
 * web-service classes that the first commit lacks; only the members the code calls.
 */
package cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2;

public class MessagePriority implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected MessagePriority(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    /**
     * Only Default is defined in this stub, unlike the Parlay X multimedia messaging schema, which
     * also has Low, Normal and High, so fromValue throws IllegalArgumentException for those here.
     */
    public static final java.lang.String _Default = "Default";
    public static final MessagePriority Default = new MessagePriority(_Default);
    public java.lang.String getValue() { return _value_;}
    public static MessagePriority fromValue(java.lang.String value)
          throws java.lang.IllegalArgumentException {
        MessagePriority enumeration = (MessagePriority)
            _table_.get(value);
        if (enumeration==null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }
    public static MessagePriority fromString(java.lang.String value)
          throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(java.lang.Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public java.lang.String toString() { return _value_;}
    public java.lang.Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(MessagePriority.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.chinatelecom.com.cn/schema/ctcc/multimedia_messaging/v2_2", "MessagePriority"));
    }
    /** Return type metadata object */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
