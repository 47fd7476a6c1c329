/*
 * Turns any Exception into an NException: any NException, including both subclasses, is returned
 * as is, an InvocationTargetException is replaced by its cause, and anything else is wrapped in a
 * new NException.
 */
package any.core.exception;

import java.lang.reflect.InvocationTargetException;

public class NExceptionUtil {
	public static NException parse(Exception e) {
		if ((e instanceof NBizException))
			return (NBizException) e;
		
		if ((e instanceof NSysException))
			return (NSysException) e;
		
		if ((e instanceof NException))
			return (NException) e;
		
		if ((e instanceof InvocationTargetException))
			return parse((InvocationTargetException) e);
		
		return new NException(e);
	}

	public static NException parse(InvocationTargetException e) {
		Throwable cause = e.getCause();

		// With no cause, an NSysException with a fixed message is returned instead of wrapping
		// null.
		if (cause == null)
			return new NSysException(
					"Got InvocationTargetException, but the cause is null.");
		if ((cause instanceof NBizException))
			return (NBizException) cause;
		
		if ((cause instanceof NSysException))
			return (NSysException) cause;
		
		if ((cause instanceof NException))
			return (NException) cause;
		
		// For an InvocationTargetException this is the same throwable as getCause.
		return new NException(e.getTargetException());
	}
}
