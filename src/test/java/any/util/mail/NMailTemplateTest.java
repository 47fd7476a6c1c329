/*
 * Fills the "/util-order" mail template with plain values and a two-row NMultiData list, then
 * compares the full rendered text. The expected text shows one TR block per row, with a TD for
 * each column in item, qty order.
 */
package any.util.mail;

import static org.junit.Assert.assertEquals;

import any.core.dataset.NMultiData;

import org.junit.Test;

public class NMailTemplateTest {

	@Test
	public void fillsMarkersRowsAndVelocity() throws Exception {
		NMultiData rows = new NMultiData();
		// addRow returns the new row's index, which is 0 here. That is why the next line can
		// address the row directly as 0.
		rows.setString(rows.addRow(), "item", "책");
		rows.setString(0, "qty", "2");
		rows.setString(rows.addRow(), "item", "펜");
		rows.setString(1, "qty", "3");
		NMailTemplate template = new NMailTemplate();
		template.init("/util-order");
		// The "##" stays literal in the output, so substituted values are not scanned again for
		// markers.
		template.setValue("name", "홍길동 ## 1");
		template.setValue("vip", "Y");
		template.setTRList("rows", rows);
		assertEquals("<p>홍길동 ## 1</p>\n<table>\n<TR>\n    <TD>책</TD>\n    <TD>2</TD>\n</TR>\n"
				+ "<TR>\n    <TD>펜</TD>\n    <TD>3</TD>\n</TR>\n</table>\nVIP", template.toString());
	}
}
