/*
 * Type-safe enumeration of message encodings in the Axis style. Each constant registers itself by
 * value in a static table, and fromValue looks constants up there. Axis gets an enum serializer, a
 * deserializer and an XML type description for the class. Identity is by instance and is kept
 * across Java serialization by readResolve.
 */
package com.calvolia.mip.util;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class MessageFormatUtil implements Serializable {
    private String _value_;
    /**
     * Maps each value string to its single instance. It is declared before the constants, so it
     * already exists when their constructors run.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected MessageFormatUtil(String value) {
        _value_ = value;
        // Because registration happens in the constructor, any new instance with an existing value
        // replaces the stored one.
        _table_.put(_value_, this);
    }

    public static final String _ASCII = "ASCII";
    public static final String _UCS2 = "UCS2";
    public static final String _GB18030 = "GB18030";
    public static final String _GB2312 = "GB2312";
    public static final String _Binary = "Binary";
    public static final MessageFormatUtil ASCII = new MessageFormatUtil(_ASCII);
    public static final MessageFormatUtil UCS2 = new MessageFormatUtil(_UCS2);
    public static final MessageFormatUtil GB18030 = new MessageFormatUtil(_GB18030);
    public static final MessageFormatUtil GB2312 = new MessageFormatUtil(_GB2312);
    public static final MessageFormatUtil Binary = new MessageFormatUtil(_Binary);

    public String getValue() {
        return _value_;
    }

    /**
     * Throws IllegalArgumentException, with no message, for any string that is not registered,
     * including null and values that differ only in letter case.
     */
    public static MessageFormatUtil fromValue(String value) throws IllegalArgumentException {
        MessageFormatUtil enumeration = (MessageFormatUtil) _table_.get(value);
        if (enumeration == null) {
            throw new java.lang.IllegalArgumentException();
        }
        return enumeration;
    }

    public static MessageFormatUtil fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Equality is identity, which holds because each value has one registered instance; hashCode
     * uses the value string.
     */
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Replaces a deserialized copy with the registered instance, so identity-based equals keeps
     * working.
     */
    public java.lang.Object readResolve() throws java.io.ObjectStreamException {
        return fromValue(_value_);
    }

    // Get Custom Serializer
    public static org.apache.axis.encoding.Serializer
            getSerializer(java.lang.String mechType,
                    java.lang.Class _javaType,
                    javax.xml.namespace.QName _xmlType) {
        return
                new org.apache.axis.encoding.ser.EnumSerializer(
                        _javaType, _xmlType);
    }

    // Get Custom Deserializer
    public static org.apache.axis.encoding.Deserializer
            getDeserializer(java.lang.String mechType,
                    java.lang.Class _javaType,
                    javax.xml.namespace.QName _xmlType) {
        return
                new org.apache.axis.encoding.ser.EnumDeserializer(
                        _javaType, _xmlType);
    }

    // Type metadata
    private static TypeDesc typeDesc =
            new TypeDesc(MessageFormatUtil.class);

    static {
        // Ties this class to the MessageFormat XML type in the schema namespace used for Axis
        // serialization.
        typeDesc.setXmlType(new QName("http://www.ctcc.com/schema/ema/sms", "MessageFormat"));
    }

    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
