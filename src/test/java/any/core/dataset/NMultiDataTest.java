/*
 * Exercises NMultiData, a named table of rows keyed by column name, through the emp rows: typed
 * reads by key or index, null handling, error messages and copying. Each row is an NSingleData
 * named from the table id and row index. The expected key order follows the order in which keys
 * were first set.
 */
package any.core.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class NMultiDataTest {

	/**
	 * Row 0 sets all three keys, and row 1 sets only AGE with the non-numeric "x", so the data
	 * holds both a missing value and an unconvertible one.
	 */
	static NMultiData emp() {
		NMultiData d = new NMultiData("emp");
		int r = d.addRow();
		d.setString(r, "AGE", "42");
		d.setBigDecimal(r, "PAY", new BigDecimal("1234.50"));
		d.setString(r, "NAME", " Kim ");
		r = d.addRow();
		d.setString(r, "AGE", "x");
		return d;
	}

	@Test
	public void rowsReadBackConverted() {
		NMultiData d = emp();
		// Keys keep first-set order, so index 0 is AGE and index 1 is PAY in the index-based reads
		// below.
		assertEquals("[AGE, PAY, NAME]", d.getKeySet().toString());
		assertEquals(42, d.getInt(0, "AGE"));
		assertEquals(42L, d.getLong(0, 0));
		assertEquals("1234.50", d.getString(0, "PAY"));
		assertEquals(1234.5, d.getDouble(0, 1), 0);
		assertEquals(new BigDecimal("42"), d.getBigDecimal(0, "AGE"));
		// Row -1 is expected to read the last row, here row 1 holding "x".
		assertEquals("x", d.getString(-1, "AGE"));
		// trim() returns data whose string values have surrounding whitespace removed, so " Kim "
		// reads "Kim".
		assertEquals("Kim", d.trim().getString(0, "NAME"));
	}

	@Test
	public void nullReadsAsEmptyUnlessUseNull() {
		NMultiData d = emp();
		// Row 1 never set PAY; with useNull off, the missing value reads as "", 0 or
		// BigDecimal.ZERO.
		assertEquals("", d.getString(1, "PAY"));
		assertEquals(0, d.getInt(1, "PAY"));
		assertEquals(BigDecimal.ZERO, d.getBigDecimal(1, "PAY"));
		d.setUseNull(true);
		assertNull(d.getString(1, "PAY"));
		assertNull(d.getBigDecimal(1, "PAY"));
	}

	@Test
	public void badNumberNamesIdRowAndKey() {
		NMultiData d = emp();
		try {
			d.getInt(1, "AGE");
			fail();
		} catch (RuntimeException e) {
			assertEquals("NMultiData[emp] Row [1] Key [AGE] : Value [x] can not be converted to int.", e.getMessage());
		}
		try {
			// The row's own NSingleData names itself emp_1 and reports the key index instead of
			// the key name.
			d.getSingleData(1).getDouble(0);
			fail();
		} catch (RuntimeException e) {
			assertEquals("NSingleData[emp_1] Key Index [0] : Value [x] can not be converted to double.", e.getMessage());
		}
		try {
			// Only rows 0 and 1 were added, so index 2 is out of range.
			d.getString(2, "AGE");
			fail();
		} catch (RuntimeException e) {
			assertEquals("NMultiData[emp] Row Index [2] is out of Bounds.", e.getMessage());
		}
	}

	@Test
	public void copyAllSharesRowsAndAddsKeys() {
		NMultiData d = emp();
		NMultiData copy = new NMultiData("copy").copyAll(d);
		assertEquals(2, copy.getRowSize());
		assertEquals("[AGE, PAY, NAME]", copy.getKeySet().toString());
		// copyAll shares the row objects instead of copying them, so a change made through one
		// table shows in the other.
		assertSame(d.getSingleData(0), copy.getSingleData(0));
		assertEquals("NMultiData[copy]={\nKeySet=[AGE, PAY, NAME]\n"
				+ "NSingleData[emp_0][N]={AGE=42, PAY=1234.50, NAME= Kim }\n"
				+ "NSingleData[emp_1][N]={AGE=x}\n}", copy.toString());
	}
}
