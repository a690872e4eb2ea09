/*
 * ToAttributedValueConverter maps the element's text to value, so a vo element needs no child
 * elements; any other field would be read from an attribute.
 */
package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * One entity class of a plugin, written as &lt;vo&gt;full.class.Name&lt;/vo&gt;; the text is the value.
 */
@XStreamAlias("vo")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class MipPluginVo {

	private String value;

	public String getValue() {
		return value;
	}
}
