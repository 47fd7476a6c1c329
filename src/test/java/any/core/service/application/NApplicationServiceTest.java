package any.core.service.application;

import static any.core.service.common.SvcTable.count;
import static any.core.service.common.SvcTable.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.core.exception.NBizException;
import any.core.service.application.act.NAbstractApplicationAct;
import any.core.service.common.NServiceResource;

import org.junit.Test;

public class NApplicationServiceTest {

	public static class Batch {
		public void run(NServiceResource nsr) throws Exception {
			nsr.openConnection("svc", true);
			insert(nsr, "svc", "app-method");
		}
	}

	static NAbstractApplicationAct act(final String v, final boolean fails) {
		return new NAbstractApplicationAct() {
			public void execute(NServiceResource nsr) throws Exception {
				nsr.openConnection("svc", true);
				insert(nsr, "svc", v);
				if (fails) throw new NBizException(7, "no stock");
			}
		};
	}

	@Test
	public void actIsCommitted() throws Exception {
		NApplicationService.execute(act("app-ok", false));
		assertEquals(1, count("app-ok"));
	}

	@Test
	public void throwingActIsRolledBackAndItsDescriptionComesOut() throws Exception {
		try {
			NApplicationService.execute(act("app-bad", true));
			fail();
		} catch (Exception e) {
			assertEquals("no stock", e.getMessage());
		}
		assertEquals(0, count("app-bad"));
	}

	@Test
	public void runsTheNamedMethod() throws Exception {
		NApplicationService.execute(new Batch(), "run");
		assertEquals(1, count("app-method"));
		try {
			NApplicationService.execute(new Batch(), "none");
			fail();
		} catch (Exception e) {
			assertEquals("NoSuchMethodException [" + Batch.class.getName() + "::none]", e.getMessage());
		}
	}
}
