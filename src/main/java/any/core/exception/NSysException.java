/*
 * NException subclass that NExceptionUtil also builds for an InvocationTargetException without a
 * cause; Object descriptions go through toString.
 */
package any.core.exception;

public class NSysException extends NException {
	private static final long serialVersionUID = -7297524548432012146L;

	public NSysException(String description) {
		super(description);
	}

	public NSysException(long number, String description) {
		super(number, description);
	}

	public NSysException(Object description) {
		super(description.toString());
	}

	public NSysException(long number, Object description) {
		super(number, description.toString());
	}
}
