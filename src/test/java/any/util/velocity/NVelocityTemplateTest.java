/*
 * Uses the shared Velocity engine to evaluate an inline string and a template from the home
 * template folder, and checks that a syntax error surfaces as NException. Bindings made with bind
 * are visible to both kinds of evaluation.
 */
package any.util.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.core.exception.NException;

import org.junit.Test;

public class NVelocityTemplateTest {

	@Test
	public void bindsEvaluatesAndParsesHomeTemplates() throws Exception {
		// getInstance returns one shared template object, so bindings may outlast this test.
		NVelocityTemplateEngine engine = NVelocityTemplate.getInstance().getEngine();
		engine.init();
		engine.bind("name", "A");
		// The result "Hi A" shows that a second bind of the same name does not replace the first
		// value.
		engine.bind("name", "B");
		assertEquals("Hi A", engine.evaluate("Hi $name"));
		// HOME/template/util-hello.vm parses util-inc.vm through file.resource.loader.path
		assertEquals("Hello A, [A]", engine.evaluate(engine.getTemplate("/util-hello")));
		try {
			// An unterminated directive fails to parse and comes back wrapped as NException.
			engine.evaluate("#if(");
			fail();
		} catch (NException e) {
		}
	}
}
