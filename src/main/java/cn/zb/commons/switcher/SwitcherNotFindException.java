/*
 * Subclass of SwitcherException, so catching SwitcherException or RuntimeException also catches
 * it; each constructor only forwards its message and cause.
 */
package cn.zb.commons.switcher;

public class SwitcherNotFindException extends SwitcherException {

	private static final long serialVersionUID = -1279964914956915480L;

	public SwitcherNotFindException() {
		super();
	}

	public SwitcherNotFindException(String message) {
		super(message);
	}

	public SwitcherNotFindException(Throwable cause) {
		super(cause);
	}

	public SwitcherNotFindException(String message, Throwable cause) {
		super(message, cause);
	}

}
