package com.zendetra;

/**
 * Checked exception carrying only a message; no cause or error code is kept.
 */
public class AuthyException extends Exception {
  private static final long serialVersionUID = 565910994100643556L;

  public AuthyException(String message) {
    super(message);
  }
}
