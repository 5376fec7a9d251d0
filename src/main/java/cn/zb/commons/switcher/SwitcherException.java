/*
 * Unchecked base exception for switcher errors; its four constructors pass the message and cause
 * straight to RuntimeException, so no throws clause is needed.
 */
package cn.zb.commons.switcher;

public class SwitcherException extends RuntimeException {

	private static final long serialVersionUID = -2968779530742478292L;

	public SwitcherException() {
		super();
	}

	public SwitcherException(String message) {
		super(message);
	}

	public SwitcherException(Throwable cause) {
		super(cause);
	}

	public SwitcherException(String message, Throwable cause) {
		super(message, cause);
	}
}
