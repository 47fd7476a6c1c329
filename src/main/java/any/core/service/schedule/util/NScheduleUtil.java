/*
 * Builds paths inside the jobs directory under NConfig.HOME and can empty that directory; the
 * class cannot be instantiated.
 */
package any.core.service.schedule.util;

import any.core.config.NConfig;

import java.io.File;

public class NScheduleUtil {
	private NScheduleUtil() {
	}

	public static String getJobDirPath() {
		return new StringBuffer().append(NConfig.HOME).append("/jobs")
				.toString();
	}

	/**
	 * For "nightly" this gives HOME + "/jobs/working_nightly.txt".
	 */
	public static String getJobFilePath(String scheduleName) {
		return new StringBuffer().append(getJobDirPath()).append("/working_")
				.append(scheduleName).append(".txt").toString();
	}

	public static void clearJobDir() {
		File dir = new File(getJobDirPath());
		if (!dir.exists())
			return;

		File[] files = dir.listFiles();
		for (int i = 0, ii = files.length; i < ii; i++) {
			// Deletion results are ignored, and a non-empty subdirectory stays in place.
			files[i].delete();
		}
	}
}
