/*
 * Declares one method by which an implementer returns its signature value as text.
 */
package com.calvolia.mip.config;

public interface SignatureEnable
{
	public String returnSigntureValue();
}
