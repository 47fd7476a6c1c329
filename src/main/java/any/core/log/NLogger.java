/*
 * Sends each log call to two writers, logger1 then logger2, each receiving the message with a
 * fresh timestamp prefix, so the two copies may differ in time. NLog pairs a console writer with a
 * file writer here, and either may discard everything.
 */
package any.core.log;

import any.util.etc.NCommonUtil;

public class NLogger implements NLoggerAbstract {
	private final NLoggerAbstract logger1;
	private final NLoggerAbstract logger2;

	public NLogger(NLoggerAbstract logger1, NLoggerAbstract logger2) {
		this.logger1 = logger1;
		this.logger2 = logger2;
	}

	public void write(String log) {
		this.logger1.write(NLogUtil.getFormatLog(log));
		this.logger2.write(NLogUtil.getFormatLog(log));
	}

	public void writeln(String log) {
		this.logger1.writeln(NLogUtil.getFormatLog(log));
		this.logger2.writeln(NLogUtil.getFormatLog(log));
	}

	/**
	 * When withLineSeparator is true, a separator line and the platform line separator come before
	 * the message in the same writeln call, so both parts reach the writer together.
	 */
	public void writeln(String log, boolean withLineSeparator) {
		this.logger1.writeln(
				new StringBuffer()
						.append(withLineSeparator
								? new StringBuffer().append(NLogUtil.getSeparator())
										.append(NCommonUtil.getLineSeparator()).toString()
								: "")
						.append(NLogUtil.getFormatLog(log)).toString());

		this.logger2.writeln(
				new StringBuffer()
						.append(withLineSeparator
								? new StringBuffer().append(NLogUtil.getSeparator())
										.append(NCommonUtil.getLineSeparator()).toString()
								: "")
						.append(NLogUtil.getFormatLog(log)).toString());
	}

	/**
	 * Writes an empty message, which still carries the timestamp prefix.
	 */
	public void writeln() {
		writeln("");
	}

	/**
	 * Separator lines are written without a timestamp.
	 */
	public void writeLineSeparator() {
		this.logger1.writeln(NLogUtil.getSeparator());
		this.logger2.writeln(NLogUtil.getSeparator());
	}

	public void writeLineSeparator(String separator) {
		this.logger1.writeln(NLogUtil.getSeparator(separator));
		this.logger2.writeln(NLogUtil.getSeparator(separator));
	}
}
