/*
 * Checks the SQL text that each paging generator builds for a sample query with sort ID, size 2
 * and page 2. Also checks how NAbstractPagingQuery parses a sort string taken from a request.
 */
package any.util.dao.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NAbstractPagingQueryTest {

	private static final String Q = "SELECT ID FROM T";

	@Test
	public void temporaryTableGenerators() {
		// Page 2 of size 2 takes the TOP 4 rows and then keeps ROW_NUM above 2, which is rows 3
		// and 4.
		String mss = new NPagingQueryForMsSqlTempTable().getPagingQuery(Q, "ID", 2, 2);
		assertTrue(mss, mss.contains("SELECT TOP 4 TEMP__1.* FROM (") && mss.contains(") TEMP__1 ORDER BY [ID] ASC) TEMP__2;")
				&& mss.contains("SELECT * FROM #GRID_TEMP WHERE ROW_NUM > 2 ORDER BY ROW_NUM ASC;"));
		String syb = new NPagingQueryForSybase().getPagingQuery(Q, "ID", 2, 2);
		// Unlike the MS SQL generator, the Sybase generator leaves the sort column unbracketed.
		assertTrue(syb, syb.contains("SELECT TOP 4 ROW_NUM=IDENTITY(8), TEMP__1.* INTO #GRID_TEMP FROM (")
				&& syb.contains(") TEMP__1 ORDER BY ID ASC") && syb.contains("WHERE ROW_NUM > 2 ORDER BY ROW_NUM ASC"));
		String any = new NPagingQueryForSybaseAnywhere().getPagingQuery(Q, "ID", 2, 2);
		// Sybase Anywhere also bounds the page from above with ROW_NUM <= 4.
		assertTrue(any, any.contains("TOP 4 ROW_NUM=IDENTITY(8)") && any.contains("WHERE ROW_NUM > 2 AND ROW_NUM <= 4 ORDER BY ROW_NUM ASC"));
		// ROW_NUMBER() needs an order: without a sort the temp table is used
		assertEquals(new NPagingQueryForMsSqlTempTable().getPagingQuery(Q, null, 2, 2), new NPagingQueryForMsSqlRowNumber().getPagingQuery(Q, null, 2, 2));
	}

	@Test
	public void sortFromRequest() {
		NAbstractPagingQuery none = new NPagingQueryForNone();
		// A colon carries the direction, and a column without one gets ASC.
		assertEquals("ORDER BY NAME DESC, AGE ASC", none.getOrderByString("NAME:desc, AGE"));
		// A string that is not a plain column list, such as one with a semicolon, yields null.
		assertNull(none.getOrderByString("ID; DROP TABLE T"));
		// The None generator returns the query unchanged.
		assertEquals(Q, none.getPagingQuery(Q, "ID", 2, 2));
	}
}
