package any.core.service.schedule;

import any.core.config.NConfig;
import any.core.log.NLog;
import any.util.etc.NCommonUtil;

import java.util.TimerTask;

public class NScheduleTimerTask extends TimerTask {

	public void run() {

		// Books the next minute before doing work, so a long run does not shift the schedule.
		// Cancelling the timer from inside this task still lets this run finish.
		NScheduleTimer.schedule();
		// schedule() left no timer here; this skips the current tick too.
		if (!NConfig.getBoolean("/anyschedule/scheduler-enable")) return;
		try {

			new NScheduleService().doService();
		} catch (Exception e) {

			// A failed tick goes to the error log; the next tick is already booked.
			NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
		}
	}
}
