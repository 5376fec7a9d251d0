/*
 * Unchecked exception with the four standard RuntimeException constructors, each only forwarding
 * message and cause, so throwing it needs no throws clause.
 */
package cn.zb.commons.util;

public class IdCreateFalseException extends RuntimeException {

  private static final long serialVersionUID = 121321343545426426L;

  public IdCreateFalseException() {
    super();
  }

  public IdCreateFalseException(String message) {
    super(message);
  }

  public IdCreateFalseException(String message, Throwable cause) {
    super(message, cause);
  }

  public IdCreateFalseException(Throwable cause) {
    super(cause);
  }
}
