/*
 * A schedule action that only writes one line naming the schedule to the schedule log; it never
 * uses nsr.
 */
package app;

import any.core.log.NLog;
import any.core.service.common.NServiceResource;
import any.core.service.schedule.act.NAbstractScheduleAct;

/**
 * Runs for the schedule "tick" of anyschedule.xml.
 */
public class TickAct implements NAbstractScheduleAct {

	public void execute(String scheduleName, NServiceResource nsr) throws Exception {
		NLog.schedule.writeln("TickAct [" + scheduleName + "] tick");
	}
}
