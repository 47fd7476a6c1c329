/*
 * Runs NProcedureDao and MySQL-style paging against MariaDB. setUp rebuilds DAO_USER with rows 1-5
 * plus two procedures: one returns a name through an OUT parameter, and one returns rows. tearDown
 * drops them again, so each test starts from the same state. The Maria manager opens a new driver
 * connection from system properties on every getConnection and closes it on release.
 */
package any.util.dao;

import static org.junit.Assert.assertEquals;

import any.core.connection.NAbstractConnectionManager;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.service.common.NServiceResource;
import any.util.dao.paging.NPagingInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs on MariaDB, at the address pom.xml passes as test.mariadb.url / user / password. */
public class NProcedureDaoTest {

	/** The connection-manager of the "daomaria" connection. */
	public static class Maria implements NAbstractConnectionManager {
		public Connection getConnection(String name) throws Exception {
			return DriverManager.getConnection(System.getProperty("test.mariadb.url"),
					System.getProperty("test.mariadb.user"), System.getProperty("test.mariadb.password", ""));
		}

		public void closeConnection(String name, Connection connection) throws Exception {
			connection.close();
		}
	}

	private final NServiceResource nsr = new NServiceResource();
	private Statement st;

	@Before
	public void setUp() throws Exception {
		nsr.openConnection("daomaria");
		st = nsr.getConnection("daomaria").createStatement();
		// Dropping first clears anything left from a run that did not reach tearDown, since table
		// uses a plain CREATE.
		drop();
		NQueryDaoTest.table(nsr, "daomaria");
		st.execute("CREATE PROCEDURE DAO_P_OUT(IN p_id INT, OUT p_name VARCHAR(40)) SELECT NAME INTO p_name FROM DAO_USER WHERE ID = p_id");
		st.execute("CREATE PROCEDURE DAO_P_ROWS(IN p_min INT) SELECT ID, NAME FROM DAO_USER WHERE ID >= p_min ORDER BY ID");
	}

	private void drop() throws Exception {
		st.execute("DROP TABLE IF EXISTS DAO_USER");
		st.execute("DROP PROCEDURE IF EXISTS DAO_P_OUT");
		st.execute("DROP PROCEDURE IF EXISTS DAO_P_ROWS");
	}

	@After
	public void tearDown() throws Exception {
		drop();
		nsr.closeConnection();
	}

	@Test
	public void procedures() throws Exception {
		NQueryDao dao = new NQueryDao(nsr);
		dao.setQuery("/dao", "/two", "daomaria");
		dao.bind("name", "한");
		// /two sets user 1's name to the bound value and removes row 2; the OUT procedure then
		// reads that name back for ID 1.
		dao.executeUpdates();

		NProcedureDao proc = new NProcedureDao(nsr);
		proc.setProcedure("/dao", "/out", true);
		proc.bind("id", "1");
		proc.executeUpdate();
		assertEquals("한", proc.getOutParam().getString("name"));

		proc.setProcedure("/dao", "/rows");
		proc.bind("min", "3");
		assertEquals("3,4,5", NQueryDaoTest.ids(proc.executeQuery()));
		proc.setProcedure("/dao", "/rows");
		proc.bind("min", "1");
		// With row 2 gone, the IDs from 1 are 1,3,4,5, so the second page of two rows is 4,5.
		assertEquals("4,5", NQueryDaoTest.ids(proc.executeQuery(new NPagingInfo(2, 2))));
	}

	@Test
	public void mySqlPaging() throws Exception {
		NQueryDao dao = new NQueryDao(nsr);
		dao.setQuery("/dao", "/all", "daomaria");
		NSingleData result = NQueryDaoTest.grid(dao);
		// grid asks for page 2 of size 2 sorted by ID: the total stays 5 and the page holds rows 3
		// and 4.
		assertEquals("5", result.getString("totalCount"));
		assertEquals("3,4", NQueryDaoTest.ids((NMultiData) result.get("resultList")));
	}
}
