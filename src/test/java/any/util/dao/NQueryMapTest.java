/*
 * Checks the static lookups of NQueryMap after a refresh: whether a query exists, its SQL text,
 * multi-statement queries, attributes such as the connection name, the text dump format, and the
 * NException for an unknown id.
 */
package any.util.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.core.exception.NException;

import org.junit.Test;

public class NQueryMapTest {

	@Test
	public void queryMapAfterLoad() throws Exception {
		// refresh loads the map before the static lookups read it.
		NQueryMap.getInstance().refresh();
		assertTrue(NQueryMap.getExists("/dao", "/all"));
		assertFalse(NQueryMap.getExists("/dao", "/none"));
		assertEquals("SELECT ID FROM DAO_USER", NQueryMap.getQuery("/dao", "/all"));
		assertEquals(2, NQueryMap.getQuerys("/dao", "/two").length);
		assertEquals("dao", NQueryMap.getAttribute("/dao", "/all", "connection"));
		assertEquals("daomaria", NQueryMap.getAttribute("/dao", "/out", "connection"));
		// The dump lists each query as "[group] id", a newline, then its SQL.
		assertTrue(NQueryMap.getMapString().contains("[/dao] /all\nSELECT ID FROM DAO_USER\n"));
		try {
			NQueryMap.getQuery("/dao", "/none");
			fail();
		} catch (NException e) {
			assertEquals("Query Statement Read Fail : /dao => /none", e.getMessage());
		}
	}
}
