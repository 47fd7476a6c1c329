/*
 * Checks NQueryDao on named queries taken from the query map: binding, added query fragments,
 * parameter errors, code-data columns, paging for each database generator, batch and
 * multi-statement updates, and charset conversion. setUp gives each test a fresh DAO_USER with
 * rows 1-5 on the connection "dao", and tearDown calls closeConnection on the shared resource.
 * table, ids and grid are also used by NProcedureDaoTest.
 */
package any.util.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.core.dataset.NJobTypeEnum;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAjaxRequest;
import any.util.dao.common.NCommonDao;
import any.util.dao.paging.NPagingInfo;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NQueryDaoTest {

	private final NServiceResource nsr = new NServiceResource();
	private final NQueryDao dao = new NQueryDao(nsr);

	/** Opens the connection and gives it DAO_USER with rows 1-5 (ID, NAME, SEX). */
	static Statement table(NServiceResource nsr, String name) throws Exception {
		nsr.openConnection(name);
		Statement st = nsr.getConnection(name).createStatement();
		st.execute("CREATE TABLE DAO_USER (ID INT, NAME VARCHAR(40), SEX VARCHAR(1))");
		st.execute("INSERT INTO DAO_USER VALUES (1, 'Kim', 'M'), (2, 'Lee', 'F'), (3, 'Park', 'M'), (4, 'Choi', 'F'), (5, 'Jung', 'M')");
		return st;
	}

	/**
	 * Joins the ID column with commas, giving "" when there are no rows.
	 */
	static String ids(NMultiData rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getRowSize(); i++)
			sb.append(i == 0 ? "" : ",").append(rows.getString(i, "ID"));
		return sb.toString();
	}

	static NSingleData grid(NQueryDao dao) throws NException {
		NSingleData page = new NSingleData();
		// Type 1 with size 2, page 2 and sort ID asks for rows 3 and 4 of 5; the result sits under
		// _RESULT_DATA_, holding totalCount and resultList.
		page.setString("_PAGING_TYPE_", "1");
		page.setString("_PAGING_SIZE_", "2");
		page.setString("_PAGING_NO_", "2");
		page.setString("_PAGING_SORT_", "ID");
		return (NSingleData) dao.executeQueryForGrid(new NPagingInfo(page)).get("_RESULT_DATA_");
	}

	@Before
	public void setUp() throws Exception {
		table(nsr, "dao");
	}

	@After
	public void tearDown() {
		nsr.closeConnection();
	}

	@Test
	public void namedQuery() throws Exception {
		dao.setQuery("/dao", "/list", true);
		dao.bind("ids", "1,2,3");
		dao.bind("n", "2");
		// With ids 1,2,3, n = 2 and the fragment "more" appended, only 2 and 3 remain, and the
		// second row's USER_NAME is Park.
		dao.addQuery("more");
		NMultiData rows = dao.executeQuery();
		assertEquals("2,3", ids(rows));
		assertEquals("Park", rows.getString(1, "USER_NAME"));

		dao.setQuery("/dao", "/list");
		dao.bind("ids", "1,2,3");
		dao.bind("name", "Lee");
		assertEquals("2", dao.executeQueryForString());
		dao.setQuery("/dao", "/list");
		dao.bind("ids", "4,5");
		assertEquals("Choi", dao.executeQueryForSingle().getString("USER_NAME"));
		dao.setQuery("/dao", "/list");
		dao.bind("ids", "1,3,5");
		assertEquals(3, dao.executeQueryForCount());
		// NCommonDao runs the same named query as a fluent chain of calls.
		assertEquals("3", new NCommonDao(nsr).query("/dao", "/list").bind("ids", "3").selectString());
		// {#name}: the program's value is SQL text, a request's value a parameter
		dao.setQuery("/dao", "/sort");
		dao.bind("sortCol", "ID");
		assertEquals("5,4,3,2,1", ids(dao.executeQuery()));
		// A request built without a servlet request, whose data is filled in by hand.
		NAjaxRequest xReq = new NAjaxRequest(null);
		xReq.getData().setString("name", "Kim");
		dao.setQuery("/dao", "/text");
		dao.bind(xReq);
		assertEquals("1", dao.executeQueryForString());
	}

	@Test
	public void missingParameterAndParameterCount() throws Exception {
		// /lost refers to x, which is never bound, so execution fails and names it.
		dao.setQuery("/dao", "/lost", true);
		try {
			dao.executeQuery();
			fail();
		} catch (NException e) {
			assertEquals("Query Statement Parameter [x] is not Available!", e.getMessage());
		}
		// /param has a placeholder and no bound value; the log still shows the SQL with its ?.
		dao.setQuery("/dao", "/param");
		try {
			dao.executeQuery();
			fail();
		} catch (NException e) {
			assertEquals("Binding Parameter Count is not Matched.", e.getMessage());
			assertTrue(dao.getLog(), dao.getLog().contains("WHERE ID = ?"));
		}
		dao.setQuery("/dao", "/param");
		// A NUMBER parameter fills the placeholder, and ID 4 comes back.
		dao.addParam("4", NParamTypeEnum.NUMBER);
		assertEquals("4", dao.executeQueryForString());
	}

	@Test
	public void codeDataColumnInUserLanguage() throws Exception {
		// langCode on the resource picks the language of the code-data name column.
		nsr.langCode = "en";
		dao.setQuery("/dao", "/sex");
		NMultiData rows = dao.executeQuery();
		assertEquals("Male", rows.getString(0, "SEX_NAME"));
		assertEquals("Female", rows.getString(1, "SEX_NAME"));
	}

	@Test
	public void pagingEachGenerator() throws Exception {
		// On "dao" all five rows come back, so paging leaves that query whole; the other three
		// connections cut page 2 down to 3,4. Each reports totalCount 5.
		String[][] cases = { { "dao", "1,2,3,4,5" }, { "daoora", "3,4" }, { "daorownum", "3,4" }, { "daomss", "3,4" } };
		for (int i = 0; i < cases.length; i++) {
			// "dao" already has its table from setUp; each other connection needs its own table.
			if (i > 0) table(nsr, cases[i][0]);
			dao.setQuery("/dao", "/all", cases[i][0]);
			NSingleData result = grid(dao);
			assertEquals(cases[i][0], "5", result.getString("totalCount"));
			assertEquals(cases[i][0], cases[i][1], ids((NMultiData) result.get("resultList")));
		}
	}

	@Test
	public void updatesAndBatch() throws Exception {
		NMultiData rows = new NMultiData();
		for (int id = 6; id <= 8; id++) {
			int r = rows.addRow();
			rows.setInt(r, "ID", id);
			rows.setString(r, "NAME", "N" + id);
			rows.setString(r, "SEX", "F");
			// Row 7 is marked UPDATE, so executeBatch with CREATE inserts only rows 6 and 8 and
			// returns two results.
			rows.setJobType(r, id == 7 ? NJobTypeEnum.UPDATE : NJobTypeEnum.CREATE);
		}
		dao.setQuery("/dao", "/add", true);
		assertEquals(2, dao.executeBatch(rows, NJobTypeEnum.CREATE).length);

		dao.setQuery("/dao", "/add", true);
		dao.bind("ID", "9");
		dao.bind("NAME", "Yoon");
		dao.bind("SEX", "M");
		assertEquals(1, dao.executeUpdate());
		dao.setQuery("/dao", "/two");
		dao.bind("name", "Cho");
		// The second statement of /two affects exactly one row.
		assertEquals(1, dao.executeUpdates()[1]);

		dao.setQuery("/dao", "/list");
		dao.bind("ids", "1,2,3,4,5,6,7,8,9");
		rows = dao.executeQuery();
		// 7 was never inserted and 2 was removed by /two; row 1 now carries the name Cho.
		assertEquals("1,3,4,5,6,8,9", ids(rows));
		assertEquals("Cho", rows.getString(0, "USER_NAME"));
	}

	@Test
	public void charsetConversion() throws Exception {
		Statement st = table(nsr, "daocs");
		dao.setQuery("/dao", "/two", "daocs");
		dao.bind("name", "한a");
		dao.executeUpdates();
		ResultSet rs = st.executeQuery("SELECT NAME FROM DAO_USER WHERE ID = 1");
		rs.next();
		// The daocs connection stores non-ASCII text as a numeric character reference, and the DAO
		// turns it back into text when reading.
		assertEquals("&#54620;a", rs.getString(1));
		dao.setQuery("/dao", "/list", "daocs");
		dao.bind("ids", "1");
		assertEquals("한a", dao.executeQueryForSingle().getString("USER_NAME"));
	}
}
