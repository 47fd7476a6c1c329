/*
 * Checks how NMessage looks up message ids for a language code, fills positional parameters and
 * falls back when a text is missing. It also checks the escaping forms of NMessageString and the
 * map that NMessageMap.toJSON emits. All expected texts come from the test message table.
 */
package any.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NMessageTest {

	@Test
	public void getsTextWithParametersInTheLanguage() {
		// The code EN is expected to find the same text as en.
		assertEquals("Hello Kim, 3 new", new NMessage("EN").get("core3.hello", "Kim", "3").toString());
		assertEquals("안녕 Kim", new NMessage("ko").get("core3.hello", "Kim").toString());
		// Parameters holding $ or a backslash must be inserted as written, not read as replacement
		// syntax.
		assertEquals("Hello $5, C:\\dir new", new NMessage("en").get("core3.hello", "$5", "C:\\dir").toString());
	}

	@Test
	public void readsTheTableWhateverTheCaseOfItsLanguageCodes() {
		assertEquals("db ko", new NMessage("ko").get("core3.db").toString());
		assertEquals("db en", new NMessage("en").get("core3.db").toString());
	}

	@Test
	public void fallsBackToDefaultLanguageThenId() {
		// An id missing in the asked language falls back to the default language's text, and a
		// null code uses the default directly.
		assertEquals("한국어만", new NMessage("en").get("core3.ko").toString());
		assertEquals("한국어만", new NMessage(null).get("core3.ko").toString());
		// An unknown id comes back as the id itself, and the parameters are ignored.
		assertEquals("core3.none", new NMessage("en").get("core3.none", "x").toString());
	}

	@Test
	public void escapesForScriptHtmlAndJson() {
		NMessageString s = new NMessage("en").get("core3.html", "a&b");
		// toJS escapes only the double quotes, while toHTML turns the markup, quotes and ampersand
		// into entities.
		assertEquals("<b>\\\"a&b\\\"</b>", s.toJS());
		assertEquals("&lt;b&gt;&quot;a&amp;b&quot;&lt;/b&gt;", s.toHTML());
		String json = NMessageMap.toJSON("en");
		assertTrue(json, json.startsWith("{\"") && json.endsWith("\"}"));
		// toJSON emits the raw templates, with the {#1} placeholder left unfilled.
		assertTrue(json, json.contains("\"core3.html\":\"<b>\\\"{#1}\\\"</b>\""));
		// An unknown language code gets the same map as ko, the expected default.
		assertEquals(NMessageMap.toJSON("ko"), NMessageMap.toJSON("xx"));
	}
}
