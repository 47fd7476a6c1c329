/*
 * Checks that NScheduleTimer.start deletes leftover job files and creates a Timer, and that stop
 * cancels that Timer and sets the field to null. The private static timer field is read through
 * reflection.
 */
package any.core.service.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import any.core.service.schedule.util.NScheduleUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;

public class NScheduleTimerTest {

	@Test
	public void startClearsTheJobsAndBooksATickStopCancelsIt() throws Exception {
		File stale = new File(NScheduleUtil.getJobFilePath("svcStale"));
		stale.getParentFile().mkdirs();
		// A stale job file is made before start, which is expected to delete it.
		stale.createNewFile();
		Field field = NScheduleTimer.class.getDeclaredField("timer");
		field.setAccessible(true);
		NScheduleTimer.start();
		Timer timer = (Timer) field.get(null);
		NScheduleTimer.stop();
		assertFalse(stale.exists());
		assertNotNull(timer);
		assertNull(field.get(null));
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			// Timer.schedule throws IllegalStateException on a cancelled timer, so reaching fail
			// means stop did not cancel it.
			fail("the timer still runs");
		} catch (IllegalStateException e) {
		}
	}
}
