/*
 * Level marker strings for log records, each padded with one space on both sides.
 */
package log.writer;

public class LogLevelTag {
    public static final String infoTag = " -I- ";
	public static final String errorTag = " -E- ";
	public static final String warnTag = " -W- ";
	public static final String debugTag = " -D- ";
	public static final String verboseTag = " -V- ";
}
