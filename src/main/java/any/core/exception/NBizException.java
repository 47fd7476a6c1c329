/*
 * NException subclass that NExceptionUtil.parse returns unchanged; Object descriptions are turned
 * into text with toString, so a null one throws NullPointerException.
 */
package any.core.exception;

public class NBizException extends NException {
	private static final long serialVersionUID = -1831657099148783475L;

	public NBizException(String description) {
		super(description);
	}

	public NBizException(long number, String description) {
		super(number, description);
	}

	public NBizException(Object description) {
		super(description.toString());
	}

	public NBizException(long number, Object description) {
		super(number, description.toString());
	}
}
