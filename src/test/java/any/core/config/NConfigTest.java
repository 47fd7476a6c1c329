/*
 * Checks that NConfig reads the home configuration named by the any.home system property. It
 * answers XPath-like keys as strings, booleans, ints, key-name lists, attributes and resolved
 * paths, and gives defaults for missing keys. Every expected value must be present in the test
 * configuration under that home.
 */
package any.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class NConfigTest {

	@Test
	public void readsHomeConfigIntoKeys() throws Exception {
		// HOME is compared with the canonical path, so a relative or symlinked any.home still
		// matches.
		assertEquals(new File(System.getProperty("any.home")).getCanonicalPath(), NConfig.HOME);
		assertEquals("AnyWorks Test", NConfig.getString("/anyworks/test/title"));
		assertTrue(NConfig.getBoolean("/anyworks/test/enabled"));
		assertEquals(42, NConfig.getInt("/anyworks/test/count"));
		// Names come back in document order, one per anyjsp node's name attribute.
		assertEquals(Arrays.asList("home", "admin"), NConfig.getKeyNameList("/anyworks/anyjsp"));
		assertEquals("/admin.jsp", NConfig.getString("/anyworks/anyjsp[@name=\"admin\"]/url"));
		// A relative folder value is resolved under HOME with the platform file separator.
		assertEquals(NConfig.HOME + File.separator + "jobs", NConfig.getPathName("/anyworks/test/folder"));
		assertEquals("UTF-8", NConfig.getCharsetName());
	}

	@Test
	public void attributeAfterAttributesOfEarlierNodes() {
		// The predicate on the earlier anyjsp node must not change which node's attribute is read;
		// the result is the menu's own name.
		assertEquals("users", NConfig.getKeyAttribute("/anyworks/anyjsp[@id=\"a\"]/menu[@name=\"users\"]/url", "name"));
		assertEquals(Arrays.asList("users"), NConfig.getKeyNameList("/anyworks/anyjsp[@name=\"admin\"]/menu"));
	}

	@Test
	public void missingKeyGivesDefault() {
		assertFalse(NConfig.getExists("/anyworks/test/none"));
		// Without a default, a missing key reads as an empty string rather than null.
		assertEquals("", NConfig.getString("/anyworks/test/none"));
		assertEquals("x", NConfig.getString("/anyworks/test/none", "x"));
		assertEquals(7, NConfig.getInt("/anyworks/test/none", 7));
		assertTrue(NConfig.getBoolean("/anyworks/test/none", true));
	}
}
