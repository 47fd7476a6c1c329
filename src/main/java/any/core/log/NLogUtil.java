/*
 * Builds an 80-character separator by repeating a string, "=" by default, and prefixes messages
 * with a bracketed timestamp.
 */
package any.core.log;

import any.util.etc.NDateUtil;
import any.util.etc.NTextUtil;

class NLogUtil {
	private NLogUtil() {
	}

	public static String getSeparator() {
		return getSeparator("=");
	}

	public static String getSeparator(String separator) {
		return NTextUtil.string(separator, 80);
	}

	public static String getFormatLog(String log) {
		// An empty message gets no space after the bracket; a null one appends the text "null".
		return new StringBuffer().append("[").append(NDateUtil.getTimestamp()).append("]")
				.append(log != null && !log.equals("") ? " " : "").append(log).toString();
	}
}
