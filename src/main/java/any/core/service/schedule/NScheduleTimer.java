package any.core.service.schedule;

import any.core.config.NConfig;
import any.core.service.schedule.util.NScheduleUtil;
import any.util.etc.NDateUtil;

import java.util.Calendar;
import java.util.Timer;

public class NScheduleTimer {

	private static Timer timer;

	private NScheduleTimer() {

	}

	public static void start() {

		NScheduleUtil.clearJobDir();
		if (schedule()) System.out.println("[" + NDateUtil.getTimestamp()
											+ "] ScheduleTimer is started! => " + NConfig.HOME);
	}

	/**
	 * One-shot timer; each task calls this again to book the next tick. schedule, stop and cancel
	 * hold the class lock, so a stop during a tick's booking cancels the new timer.
	 */
	public static synchronized boolean schedule() {

		cancel();

		if (!NConfig.getBoolean("/anyschedule/scheduler-enable")) return false;

		timer = new Timer();
		Calendar calendar = Calendar.getInstance();
		// First run lands on the next whole minute, e.g. 10:15:42.300 becomes 10:16:00.000.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, 1);
		timer.schedule(new NScheduleTimerTask(), calendar.getTime());

		return true;
	}

	public static synchronized void stop() {

		if (cancel()) System.out.println("[" + NDateUtil.getTimestamp()
											+ "] ScheduleTimer is stopped! => " + NConfig.HOME);
	}

	public static synchronized boolean cancel() {

		if (timer == null) return false;
		timer.cancel();
		timer = null;

		return true;
	}
}
