/*
 * Runs the configured schedules against one clock reading taken when the service is built.
 * doService walks every schedule name in the configuration, skips disabled ones and those whose
 * timer fields do not match that reading, then starts the configured number of ActionThread
 * workers. Each worker loads the action class by reflection and calls the named method with the
 * schedule name and a fresh NServiceResource. When duplicates are not allowed, a job file per
 * schedule name acts as a lock that holds the start time and is removed once the action ends.
 * Failures are written to the schedule and error logs, not thrown to the caller.
 */
package any.core.service.schedule;

import any.core.config.NConfig;
import any.core.log.NLog;
import any.core.service.common.NServiceResource;
import any.core.service.common.NServiceUtil;
import any.core.service.schedule.util.NScheduleUtil;
import any.util.etc.NCommonUtil;
import any.util.etc.NDateUtil;
import any.util.etc.NTextUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

public class NScheduleService {

	/**
	 * These six fields are read once, so the timer check and every job file of one run use the
	 * same instant, even if threads start later.
	 */
	private final int tYear;
	private final int tMonth;
	private final int tDate;
	private final int tHour;
	private final int tMinute;
	private final int tSecond;

	public NScheduleService() {

		Calendar calendar = Calendar.getInstance();
		this.tYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based; one is added so timer/month and the job file use 1-12.
		this.tMonth = calendar.get(Calendar.MONTH) + 1;
		this.tDate = calendar.get(Calendar.DATE);
		this.tHour = calendar.get(Calendar.HOUR_OF_DAY);
		this.tMinute = calendar.get(Calendar.MINUTE);
		this.tSecond = calendar.get(Calendar.SECOND);
	}

	/**
	 * Timer-checked entry point: each name found under the schedule node is tried, and only
	 * enabled ones with a matching timer start.
	 */
	public void doService() throws Exception {

		NLog.system.writeln("NScheduleService start!");

		ArrayList scheduleList = NConfig.getKeyNameList("/anyschedule/schedule");
		int ii = scheduleList.size();
		for (int i = 0; i < ii; i++) executeSchedule((String) scheduleList.get(i), true);

	}

	/**
	 * Runs one schedule now without looking at its timer, though the enable flag is still
	 * required.
	 */
	public void doService(String scheduleName) throws Exception {

		executeSchedule(scheduleName, false);

	}

	private void executeSchedule(String scheduleName, boolean isCheckTimer) {

		if (!NConfig.getBoolean("/anyschedule/schedule[@name=\"" + scheduleName + "\"]/enable")) return;
		if (isCheckTimer && !checkTimer(scheduleName)) return;

		NLog.system.writeln("NScheduleService [" + scheduleName + "] start!");

		ActionThread actionThread = null;
		Thread th = null;
		// Defaults to one thread and is capped at 999, which keeps the three-digit padded suffix
		// in each id unique; a value of zero or less starts no thread.
		int threads = Math.min(
									999, NConfig.getInt(
															"/anyschedule/schedule[@name=\""
																+ scheduleName
																+ "\"]/threads", 1));
		// With several threads all of them would compete for the one job file, so more than one
		// thread forces duplicates to be allowed.
		boolean duplicateAllow = threads > 1 ? true : NConfig.getBoolean("/anyschedule/schedule[@name=\""
																			+ scheduleName
																			+ "\"]/duplicate-allow");
		String actionPath = NConfig.getString("/anyschedule/schedule[@name=\""
												+ scheduleName
												+ "\"]/path");

		// Shared by every thread of this run; thread 3 of 5 gets this timestamp followed by "003".
		String timestamp = NDateUtil.getTimestampWithoutSymbol();

		for (int j = 0; j < threads; j++) {

			actionThread = new ActionThread(timestamp
												+ NTextUtil.lpad(Integer.toString(j + 1), 3, "0"),
											scheduleName,
											actionPath,
											duplicateAllow);
			th = new Thread(actionThread);
			th.start();
		}

	}

	/**
	 * Each of the five fields defaults to "*", and seconds are never compared, so a schedule can
	 * match at most once per minute of the captured time.
	 */
	private boolean checkTimer(String name) {

		String sYear = NConfig.getString("/anyschedule/schedule[@name=\""
											+ name
											+ "\"]/timer/year", "*");
		String sMonth = NConfig.getString("/anyschedule/schedule[@name=\""
											+ name
											+ "\"]/timer/month", "*");
		String sDate = NConfig.getString("/anyschedule/schedule[@name=\""
											+ name
											+ "\"]/timer/date", "*");
		String sHour = NConfig.getString("/anyschedule/schedule[@name=\""
											+ name
											+ "\"]/timer/hour", "*");
		String sMinute = NConfig.getString("/anyschedule/schedule[@name=\""
											+ name
											+ "\"]/timer/minute", "*");

		if (!checkTimeValue(sYear, this.tYear)) return false;
		if (!checkTimeValue(sMonth, this.tMonth)) return false;
		if (!checkTimeValue(sDate, this.tDate)) return false;
		if (!checkTimeValue(sHour, this.tHour)) return false;
		if (!checkTimeValue(sMinute, this.tMinute)) return false;

		return true;
	}

	/**
	 * Accepts "*" or a comma list of decimal numbers; for example "0,30" matches minute 30.
	 * Entries with spaces or non-digits make parseInt throw NumberFormatException, which leaves
	 * through executeSchedule and doService.
	 */
	private boolean checkTimeValue(String timeValue, int checkValue) {

		if (timeValue.equals("*")) return true;
		String[] timeValues = timeValue.split(",");
		int ii = timeValues.length;
		for (int i = 0; i < ii; i++)
			if (Integer.parseInt(timeValues[i], 10) == checkValue) return true;
		return false;
	}

	/**
	 * One worker per requested thread; it owns its job file only if it created it.
	 */
	private class ActionThread implements Runnable {

		private final String scheduleId;
		private final String scheduleName;
		private final String actionPath;
		private final boolean duplicateAllow;

		private ActionThread(String scheduleId,
								String scheduleName,
								String actionPath,
								boolean duplicateAllow) {

			this.scheduleId = scheduleId;
			this.scheduleName = scheduleName;
			this.actionPath = actionPath;
			this.duplicateAllow = duplicateAllow;
		}

		public void run() {

			// A missing id, name or action path ends the worker silently, before any lock or log
			// entry.
			if (this.scheduleId == null || this.scheduleId.equals("")) return;
			if (this.scheduleName == null || this.scheduleName.equals("")) return;
			if (this.actionPath == null || this.actionPath.equals("")) return;

			String classPath = NServiceUtil.getClassPath(this.actionPath);
			String methodName = NServiceUtil.getMethodName(this.actionPath);
			File file = null;
			FileWriter fw = null;

			try {

				if (!this.duplicateAllow) {

					// job file marks this schedule as running, so a second run is skipped
					file = new File(NScheduleUtil.getJobFilePath(this.scheduleName));
					if (file.exists()) {

						writeScheduleLog("running.");
						// the job file belongs to the running job; leave it in place
						file = null;
						return;
					}

					// createNewFile is atomic, so if another worker created the file between the
					// exists check and here, this one returns false and stops.
					file.getParentFile().mkdirs();
					if (!file.createNewFile()) {

						writeScheduleLog("running!");
						file = null;
						return;
					}
					// Covers a JVM exit while the action is still running, so the lock does not
					// outlive the process.
					file.deleteOnExit();

					// The lock file holds the captured start time as yyyy-MM-dd HH:mm:ss with
					// two-digit padding.
					fw = new FileWriter(file, true);
					fw.write(Integer.toString(tYear));
					fw.write("-");
					fw.write(NTextUtil.lpad(Integer.toString(tMonth), 2, "0"));
					fw.write("-");
					fw.write(NTextUtil.lpad(Integer.toString(tDate), 2, "0"));
					fw.write(" ");
					fw.write(NTextUtil.lpad(Integer.toString(tHour), 2, "0"));
					fw.write(":");
					fw.write(NTextUtil.lpad(Integer.toString(tMinute), 2, "0"));
					fw.write(":");
					fw.write(NTextUtil.lpad(Integer.toString(tSecond), 2, "0"));
					fw.flush();
				}

				runAction(classPath, methodName);

			} catch (IOException e) {

				writeError(e, "Check IOException Access [" + this.actionPath + "]");
			} catch (Exception e) {

				writeError(e, "Check Exception Access [" + this.actionPath + "]");
			} finally {

				if (fw != null) try {

					fw.close();
				} catch (Exception e) {

				}
				// file is still set only when this worker created the lock, so a skipped worker
				// never deletes another run's file.
				if (file != null && file.exists()) try {

					file.delete();
				} catch (Exception e) {

				}
			}
		}

		/**
		 * On success closeConnection() is called and then the finally block calls
		 * closeConnection(true) again; each failure branch calls closeConnection(true) and then
		 * the finally block repeats it.
		 */
		private void runAction(String classPath, String methodName) throws Exception {

			NServiceResource nsr = new NServiceResource(this.actionPath);
			try {

				writeScheduleLog("start!");

				// The action class needs a public no-argument constructor; otherwise
				// InstantiationException or IllegalAccessException is logged as a failure.
				Object instance = Class.forName(classPath).newInstance();
				// The action method must be public and take (String scheduleName, NServiceResource).
				Method method = instance.getClass().getMethod(methodName,
																new Class[] { String.class,
																				NServiceResource.class, });
				method.invoke(instance,
								new Object[] { this.scheduleName,
												nsr, });

				nsr.closeConnection();

				writeScheduleLog("success!");
			} catch (ClassNotFoundException e) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				writeError(e, "Action Class Not Found [" + classPath
						+ "]");
			} catch (InstantiationException e) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				writeError(e, "Action Class Could not Instantiation [" + classPath
						+ "]");
			} catch (NoSuchMethodException e) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				writeError(e, "No Such Method [" + this.actionPath + "]");
			} catch (IllegalAccessException e) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				writeError(e, "Action Class Illegaliy Access [" + this.actionPath
						+ "]");
			} catch (InvocationTargetException e) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				// The exception thrown inside the action arrives wrapped, so its cause is
				// unwrapped and logged with its own message.
				Throwable cause = e.getCause();
				if (cause == null) writeError(
												new IllegalStateException(
																			"Got InvocationTargetException, but the cause is null ["
																				+ this.actionPath
																				+ "]"),
												null);
				else writeError(cause, cause.getMessage());
			} catch (Exception e) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				writeError(e, NCommonUtil.getExceptionMessage(e));
			} catch (Throwable t) {

				nsr.closeConnection(true);
				writeScheduleLog("failure!");
				writeError(t, NCommonUtil.getExceptionMessage(t));
			} finally {

				nsr.closeConnection(true);
			}
		}

		private void writeScheduleLog(String log) {

			NLog.schedule.writeln("ScheduleService [" + this.scheduleId + " : " + scheduleName + "] "
									+ log);
		}

		/**
		 * Text after the first "*$*" marker becomes the description, but it is used only when t is
		 * null; when NConfig.HOME is null the configuration error message is logged instead of the
		 * exception.
		 */
		private void writeError(Throwable t, String message) {

			String description = null;
			if (message == null && t != null) message = t.getMessage();
			if (message == null) message = "";
			if (message.indexOf("*$*") == -1) description = message;
			else description = message.substring(message.indexOf("*$*") + "*$*".length());

			if (NConfig.HOME == null) NLog.error.writeln(this.scheduleId + " : " + this.scheduleName
															+ NCommonUtil.getLineSeparator()
															+ NConfig.getErrorMessage());
			else NLog.error.writeln(this.scheduleId + " : " + this.scheduleName
										+ NCommonUtil.getLineSeparator()
										+ (t == null ? description : NCommonUtil.getExceptionMessage(t)));

		}
	}
}
