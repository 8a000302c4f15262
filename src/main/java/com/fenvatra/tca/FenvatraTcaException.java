/*
 * Checked exception for the TCA package, created with or without a detail message.
 */
package com.fenvatra.tca;

public class FenvatraTcaException extends Exception {

  private static final long serialVersionUID = 5518102385341138497L;

  /**
   * Constructor
   */
  public FenvatraTcaException() {
    super();
  }

  /**
   * Constructor
   */
  public FenvatraTcaException(String message) {
    super(message);
  }
}
