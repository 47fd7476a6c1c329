/*
 * Checks the number-and-text message format of the framework exceptions and how
 * NExceptionUtil.parse turns a reflective InvocationTargetException into an NException. throwSys
 * and throwRuntime are public static, so invoke can find them by name through getMethod and call
 * them with a null target.
 */
package any.core.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class NExceptionUtilTest {
	static final NSysException SYS = new NSysException(7, "down");

	public static void throwSys() throws NException {
		throw SYS;
	}

	public static void throwRuntime() {
		throw new IllegalStateException("boom");
	}

	/**
	 * Calls the named no-argument method reflectively and returns the wrapper exception; reaching
	 * the end means the method did not throw, which fails the test.
	 */
	static InvocationTargetException invoke(String name) throws Exception {
		try {
			NExceptionUtilTest.class.getMethod(name).invoke(null);
		} catch (InvocationTargetException e) {
			return e;
		}
		throw new AssertionError(name);
	}

	@Test
	public void numberedMessageReadsBack() {
		String message = new NBizException(42, "bad").getMessage();
		// The message joins the number and the text with *$*, e.g. 42*$*bad; wrapping it in
		// NException keeps that message.
		assertEquals("42", message.substring(0, message.indexOf("*$*")));
		assertEquals("bad", message.substring(message.indexOf("*$*") + 3));
		assertEquals("42*$*bad", new NException(new NBizException(42, "bad")).getMessage());
	}

	@Test
	public void parseUnwrapsReflectionFailures() throws Exception {
		// An NException thrown inside the call comes back as the same instance, not a copy.
		assertSame(SYS, NExceptionUtil.parse(invoke("throwSys")));
		Exception e = invoke("throwSys");
		assertSame(SYS, NExceptionUtil.parse(e));

		// Any other cause is wrapped, keeping its message and keeping the original exception as
		// the cause.
		NException wrapped = NExceptionUtil.parse(invoke("throwRuntime"));
		assertEquals("boom", wrapped.getMessage());
		assertTrue(wrapped.getCause() instanceof IllegalStateException);
		// With no target exception at all, parse still yields an NSysException.
		assertTrue(NExceptionUtil.parse(new InvocationTargetException(null)) instanceof NSysException);
	}
}
