/*
 * Checks how NServiceResource opens connections named in the configuration: by JDBC, under an
 * alias, through JNDI and through a connection-manager class. It also checks commit on close and
 * explicit rollback. Rows go through SvcTable into the shared in-memory svc database and are
 * counted on a separate connection.
 */
package any.core.service.common;

import static any.core.service.common.SvcTable.count;
import static any.core.service.common.SvcTable.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import any.core.config.NConfig;
import any.core.connection.NAbstractConnectionManager;
import any.core.exception.NSysException;

import java.sql.Connection;
import java.sql.DriverManager;

import org.eclipse.jetty.plus.jndi.Resource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class NServiceResourceTest {

	/**
	 * Read once from the configuration, so Manager and the JNDI data source reach the same
	 * database as connection svc.
	 */
	static final String URL = NConfig.getString("/anyworks/connection[@name=\"svc\"]/jdbc-info/url");

	/** The connection-manager class named by connection svcManager. */
	public static class Manager implements NAbstractConnectionManager {
		/**
		 * Static, so the count covers every Manager instance and can be read after the resource is
		 * closed.
		 */
		static int closed;

		public Connection getConnection(String name) throws Exception {
			return DriverManager.getConnection(URL, "sa", "");
		}

		public void closeConnection(String name, Connection connection) throws Exception {
			closed++;
			connection.close();
		}
	}

	@Test
	public void opensByNameAndAliasCommitsAndRollsBack() throws Exception {
		NServiceResource nsr = new NServiceResource();
		nsr.openConnection("svc", true);
		// Registers other as an alias of the already open svc connection; both names then return
		// the same Connection.
		nsr.openConnection("svc", "other");
		assertSame(nsr.getConnection("svc"), nsr.getConnection("other"));
		insert(nsr, "svc", "res-rollback");
		// Only res-rollback exists at this point, so it is undone, while res-commit, inserted
		// afterwards, is kept when the connection is closed through its alias.
		nsr.rollbackTrans("svc");
		insert(nsr, "other", "res-commit");
		nsr.closeConnection("other");
		assertEquals(0, count("res-rollback"));
		assertEquals(1, count("res-commit"));
	}

	@Test
	public void opensThroughJndiAndAConnectionManagerClass() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(URL);
		ds.setUser("sa");
		// Jetty's Resource binds the data source in JNDI under jdbc/svc, where connection svcJndi
		// is expected to find it.
		new Resource("jdbc/svc", ds);
		NServiceResource nsr = new NServiceResource();
		nsr.openConnection("svcJndi", true);
		nsr.openConnection("svcManager", true);
		insert(nsr, "svcJndi", "res-jndi");
		insert(nsr, "svcManager", "res-manager");
		// The no-argument close ends both connections, commits both inserts and calls
		// Manager.closeConnection once.
		nsr.closeConnection();
		assertEquals(1, count("res-jndi"));
		assertEquals(1, count("res-manager"));
		assertEquals(1, Manager.closed);
	}

	@Test
	public void undefinedNameIsRefused() throws Exception {
		try {
			new NServiceResource().openConnection("svcNone");
			fail();
		} catch (NSysException e) {
			// This message is expected for a name that has no connection entry in the
			// configuration.
			assertEquals("DB Connection Info [svcNone] is not defined.", e.getMessage());
		}
	}
}
