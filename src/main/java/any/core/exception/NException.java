package any.core.exception;

/**
 * Checked base of NBizException and NSysException. A numbered exception carries its message as
 * number + "*$*" + description, which NServletServiceUtil splits again.
 */
public class NException extends Exception {
	private static final long serialVersionUID = 4923476592348523489L;

	public NException(String description) {
		super(description);
	}

	public NException(long number, String description) {
		super(number + "*$*" + description);
	}

	/**
	 * Keeps the cause's message, so a numbered message inside it survives.
	 */
	public NException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
