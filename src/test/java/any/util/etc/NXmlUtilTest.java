/*
 * Checks NXmlUtil parsing XML from a string and from a file into a DOM. It maps child elements to
 * NMultiData rows or NSingleData fields. It also checks the CDATA escaping and the NSysException
 * thrown for malformed XML.
 */
package any.util.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.core.dataset.NMultiData;
import any.core.exception.NSysException;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class NXmlUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesStringIntoRows() throws Exception {
		Document doc = NXmlUtil.parse("<rows>\n <row><ID>1</ID><NAME><![CDATA[a<b]]></NAME></row>\n <row><ID>2</ID><NAME/></row>\n</rows>");
		// The whitespace text between the row elements does not become a row, so only the two row
		// elements count.
		NMultiData rows = NXmlUtil.nodeListToMultiData(doc.getDocumentElement().getChildNodes());
		assertEquals(2, rows.getRowSize());
		assertEquals("[ID, NAME]", rows.getKeySet().toString());
		assertEquals("a<b", rows.getString(0, "NAME"));
		assertEquals(2, rows.getInt(1, "ID"));
		// An empty element reads as an empty string.
		assertEquals("", rows.getString(1, "NAME"));
	}

	@Test
	public void parsesFileInConfigCharset() throws Exception {
		File file = tmp.newFile("x.xml");
		FileOutputStream os = new FileOutputStream(file);
		os.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b>한글 ]]&gt;</b></a>".getBytes("UTF-8"));
		os.close();
		Document doc = NXmlUtil.parse(file);
		// The file declares UTF-8, and the escaped ]]&gt; comes back as a literal ]]>.
		assertEquals("한글 ]]>", NXmlUtil.nodeToSingleData(doc.getDocumentElement()).getString("b"));
		// getCDataReplace splits "]]>" so that one CDATA section closes and the next opens, and
		// the text survives inside.
		assertEquals("<![CDATA[x]]]]><![CDATA[>]]>", "<![CDATA[" + NXmlUtil.getCDataReplace("x]]>") + "]]>");
	}

	@Test
	public void badXmlGivesSysException() throws Exception {
		try {
			NXmlUtil.parse("<a>");
			fail();
		} catch (NSysException e) {
			// The SAX error is wrapped in an NSysException with a fixed message.
			assertEquals("SAXException in NXmlUtil.parse", e.getMessage());
		}
	}
}
