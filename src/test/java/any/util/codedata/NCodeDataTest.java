/*
 * Checks that NCodeData reads code lists by path: an XML path gives rows with CODE and NAME, a
 * query path gives SQL text, and getCodeDataType tells the two kinds apart. Asking a path for the
 * wrong kind throws NSysException, whose message ends with that path.
 */
package any.util.codedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.core.dataset.NMultiData;
import any.core.exception.NSysException;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

public class NCodeDataTest {

	@Test
	public void readsXmlRowsQueryAndType() throws Exception {
		NMultiData rows = NCodeData.getCodeDataXmlRows("/core3/gender");
		assertEquals(Arrays.asList("CODE", "NAME"), new ArrayList(rows.getKeySet()));
		assertEquals(2, rows.getRowSize());
		assertEquals("남자", rows.getString(0, "NAME"));
		assertEquals("F", rows.getString(1, "CODE"));
		assertEquals("SELECT ID CODE, NAME FROM USERS", NCodeData.getCodeDataQuery("/core3/users"));
		// A trailing ",ELSE" after the path still resolves to the XML type.
		assertEquals(NCodeData.TYPE_XML, NCodeData.getCodeDataType("/core3/gender,ELSE"));
		assertEquals(NCodeData.TYPE_QUERY, NCodeData.getCodeDataType("/core3/users"));
		// A path that is defined neither way reports TYPE_UNKNOWN rather than throwing.
		assertEquals(NCodeData.TYPE_UNKNOWN, NCodeData.getCodeDataType("/core3/none"));
	}

	@Test
	public void missingPathNamesItself() throws Exception {
		try {
			NCodeData.getCodeDataXmlRows("/core3/users");
			fail();
		} catch (NSysException e) {
			assertEquals("CodeData XML Read Fail => /core3/users", e.getMessage());
		}
		try {
			NCodeData.getCodeDataQuery("/core3/gender");
			fail();
		} catch (NSysException e) {
			assertTrue(e.getMessage().endsWith("=> /core3/gender"));
		}
	}
}
