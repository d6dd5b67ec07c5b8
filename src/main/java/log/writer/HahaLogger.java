/*
 * Turns level-labelled calls into file log records. init stores the controller from
 * LogController.getInstance. Each debug, verbose, error, verboseLog and info call passes a label,
 * tag and message to writeEntry, which fills one shared static LogRecord and hands it to that
 * controller. Until init runs, writes, uploads and deletions are skipped without notice.
 */
package log.writer;

import app.util.TimeUtil;

public class HahaLogger {
    private static final String TAG = "HahaLog";
    private static LogController logger;
    public static boolean enabled = false;
    private static LogRecord entry = new LogRecord();

    public static void init(LogConfig config) {
        logger = LogController.getInstance(config);
    }

    /**
     * Synchronized because every caller refills the same entry object. The level label goes into
     * threadName and the formatted current time into levelTag.
     */
    private static synchronized void writeEntry(String type, String tag, String log) {
        if (logger == null) {
            return;
        }
        entry.processId = android.os.Process.myPid();
        entry.threadName = type;
        entry.levelTag = TimeUtil.formatNow(TimeUtil.FORMAT_YMDHMS_DASH);
        entry.methodName = tag;
        entry.message = log;
        logger.writeLog(entry);
    }

    public static void debug(String tag, String log) {
        writeEntry(" -D- ", tag, log);
    }

    public static void verbose(String tag, String log) {
        writeEntry(" -V- ", tag, log);
    }

    public static void error(String tag, String log) {
        writeEntry(" -E- ", tag, log);
    }

    public static void verboseLog(String tag, String log) {
        writeEntry(" -V- ", tag, log);
    }

    public static void info(String tag, String log) {
        writeEntry(" -I- ", tag, log);
    }

    public static void uploadLogsByDays(String mainboardId, int start, int end) {
        if (logger != null) logger.uploadLogsByDays(mainboardId, start, end);
    }

    public static void deleteExpiredLogs(String logDir, int days) {
        if (logger != null) LogController.deleteExpiredLogs(logDir, days);
    }
}
