/*
 * Checked exception that adds no fields or constructors beyond the default.
 */
package com.calvolia.mip.wireless.mms.exception;

public class IllegalMimeException extends Exception {
  private static final long serialVersionUID = 5441562950358560059L;
}
