/*
 * Checks that NApplicationService.execute runs an act, or a method named by string, with an
 * NServiceResource. It must commit the connections on success and roll them back when the act
 * throws or the commit fails. Each case inserts its own value into svc_item through SvcTable. It
 * then counts that value on a fresh connection, so only rows that were committed are seen.
 */
package any.core.service.application;

import static any.core.service.common.SvcTable.count;
import static any.core.service.common.SvcTable.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.core.config.NConfig;
import any.core.connection.NAbstractConnectionManager;
import any.core.exception.NBizException;
import any.core.service.application.act.NAbstractApplicationAct;
import any.core.service.common.NServiceResource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

public class NApplicationServiceTest {

	public static class Batch {
		/**
		 * Found by name through execute(object, "run"), and receives the NServiceResource that the
		 * service supplies.
		 */
		public void run(NServiceResource nsr) throws Exception {
			nsr.openConnection("svc", true);
			insert(nsr, "svc", "app-method");
		}
	}

	/** The connection-manager class of connection svcNoCommit: the database of svc, whose commit fails. */
	public static class NoCommit implements NAbstractConnectionManager {
		/**
		 * Opens the svc database directly and wraps it in a dynamic proxy, so every call except
		 * commit reaches the real connection.
		 */
		public Connection getConnection(String name) throws Exception {
			final Connection c = DriverManager.getConnection(NConfig.getString("/anyworks/connection[@name=\"svc\"]/jdbc-info/url"), "sa", "");
			return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
					// commit fails before reaching the real connection, so nothing inserted
					// through this connection can be committed.
					if (m.getName().equals("commit")) throw new SQLException("commit failed");
					try {
						return m.invoke(c, args);
					} catch (InvocationTargetException e) {
						// The SQLException is unwrapped so callers see it rather than the
						// reflective wrapper.
						throw e.getCause();
					}
				}
			});
		}

		public void closeConnection(String name, Connection connection) throws Exception {
			connection.close();
		}
	}

	/**
	 * Builds an act that inserts v and then, when fails is set, throws a business error after the
	 * insert, so rollback has a row to undo.
	 */
	static NAbstractApplicationAct act(final String v, final boolean fails) {
		return new NAbstractApplicationAct() {
			public void execute(NServiceResource nsr) throws Exception {
				nsr.openConnection("svc", true);
				insert(nsr, "svc", v);
				if (fails) throw new NBizException(7, "no stock");
			}
		};
	}

	@Test
	public void actIsCommitted() throws Exception {
		NApplicationService.execute(act("app-ok", false));
		assertEquals(1, count("app-ok"));
	}

	@Test
	public void throwingActIsRolledBackAndItsDescriptionComesOut() throws Exception {
		try {
			NApplicationService.execute(act("app-bad", true));
			fail();
		} catch (Exception e) {
			// The caller is expected to get only the description, without the number and separator
			// that the NBizException's own message carries.
			assertEquals("no stock", e.getMessage());
		}
		assertEquals(0, count("app-bad"));
	}

	@Test
	public void failedCommitIsAnError() throws Exception {
		try {
			NApplicationService.execute(new NAbstractApplicationAct() {
				public void execute(NServiceResource nsr) throws Exception {
					nsr.openConnection("svcNoCommit", true);
					insert(nsr, "svcNoCommit", "app-nocommit");
				}
			});
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("commit failed"));
		}
		// A count of zero means the insert did not survive the failed commit.
		assertEquals(0, count("app-nocommit"));
	}

	@Test
	public void runsTheNamedMethod() throws Exception {
		NApplicationService.execute(new Batch(), "run");
		assertEquals(1, count("app-method"));
		try {
			NApplicationService.execute(new Batch(), "none");
			fail();
		} catch (Exception e) {
			// A missing method surfaces with this message, which joins the class and the method
			// name with ::.
			assertEquals("NoSuchMethodException [" + Batch.class.getName() + "::none]", e.getMessage());
		}
	}
}
