/*
 * Checks that NScheduleService starts every enabled schedule whose timer matches the current time.
 * It also checks that a schedule run by name keeps a job file while it runs, which blocks a second
 * start. Job records each schedule name in the shared ran list. The svcSlow schedule waits on the
 * release latch so that its run can be held open.
 */
package any.core.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import any.core.service.common.NServiceResource;
import any.core.service.schedule.act.NAbstractScheduleAct;
import any.core.service.schedule.util.NScheduleUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class NScheduleServiceTest {

	/**
	 * Synchronized because schedule threads add to it while the test thread reads it.
	 */
	static final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Counted down once, near the end of the second test; after that, svcSlow no longer waits.
	 */
	static final CountDownLatch release = new CountDownLatch(1);

	/** The action of every schedule in conf/anyschedule.xml. */
	public static class Job implements NAbstractScheduleAct {
		public void execute(String scheduleName, NServiceResource nsr) throws Exception {
			ran.add(scheduleName);
			// Holds svcSlow for up to ten seconds, so its job file still exists when the second
			// start is tried.
			if (scheduleName.equals("svcSlow")) release.await(10, TimeUnit.SECONDS);
		}

		public void run(String scheduleName, NServiceResource nsr) {
			ran.add(scheduleName);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, for size entries, then waits 200 ms more
	 * so any extra runs would also show up.
	 */
	static void waitFor(int size) throws InterruptedException {
		for (int i = 0; i < 100 && ran.size() < size; i++) Thread.sleep(50);
		Thread.sleep(200);
	}

	@Before
	public void clear() {
		// Empties the list so runs from the previous test do not count.
		ran.clear();
	}

	@Test
	public void runsTheEnabledSchedulesWhoseTimerMatchesNow() throws Exception {
		Calendar now;
		NScheduleService service;
		// Repeats until now and the service are made within the same minute, so the expected list
		// is computed for the minute the service sees.
		do {
			now = Calendar.getInstance();
			service = new NScheduleService();
		} while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
		service.doService();
		waitFor(4);
		// svcNow has two threads; of each month and minute pair only the one matching now runs
		List<String> expected = new ArrayList<String>(Arrays.asList("svcNow", "svcNow",
				(now.get(Calendar.MONTH) + 1) % 2 == 1 ? "svcOddMonth" : "svcEvenMonth",
				now.get(Calendar.MINUTE) % 2 == 1 ? "svcOddMinute" : "svcEvenMinute"));
		List<String> got = new ArrayList<String>(ran);
		// Threads finish in any order, so both lists are sorted before they are compared.
		Collections.sort(expected);
		Collections.sort(got);
		assertEquals(expected, got);
	}

	@Test
	public void runsOneByNameAndSkipsASecondRunWhileItsJobFileStands() throws Exception {
		File job = new File(NScheduleUtil.getJobFilePath("svcSlow"));
		new NScheduleService().doService("svcSlow");
		waitFor(1);
		assertTrue(job.exists());
		Scanner in = new Scanner(job);
		// The job file's first token is expected to be today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), in.next());
		in.close();
		new NScheduleService().doService("svcSlow");
		// The second start should be skipped, so ran still holds a single entry.
		Thread.sleep(300);
		assertEquals(Arrays.asList("svcSlow"), ran);
		release.countDown();
		// After release, waits up to about five seconds for the finished run to delete its job
		// file.
		for (int i = 0; i < 100 && job.exists(); i++) Thread.sleep(50);
		assertFalse(job.exists());
	}
}
