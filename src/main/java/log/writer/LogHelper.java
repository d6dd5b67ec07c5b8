/*
 * Logs messages to Logcat and, through HahaLogger, to the log file, with a separate threshold for
 * each: logLevel for Logcat and fileLogLevel for the file. A message of level L reaches Logcat
 * when logLevel is at most L, and reaches the file when fileLogLevel is at most L plus one. Box
 * helpers wrap one message in border lines. List and array helpers print one indexed line per item
 * between begin and end markers. start and logElapsed step time through a shared timestamp.
 */
package log.writer;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.List;

public class LogHelper {

    public static final String LINE_BREAK = "\n ";
    private static final char TOP_CORNER = '┌';
    private static final char BOTTOM_CORNER = '└';
    private static final char MIDDLE_CORNER = '├';
    private static final String HORIZONTAL_LINE = "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";
    private static final String HASH_LINE = "#################";
    private static final String HASH_BORDER = HASH_LINE;
    private static final String HASH_PREFIX = "# ";
    private static final String TOP_BORDER = TOP_CORNER + HORIZONTAL_LINE;
    private static final String BOTTOM_BORDER = BOTTOM_CORNER + HORIZONTAL_LINE;
    public static String DEFAULT_TAG = "HLog";
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_OFF = 5;
    /**
     * With the default LEVEL_DEBUG, verbose calls skip Logcat while debug and higher print.
     * LEVEL_OFF silences every Logcat branch.
     */
    public static int logLevel = LEVEL_DEBUG;
    /**
     * With the default LEVEL_INFO, debug reaches the file because 2 <= 2, but verbose does not
     * because 2 <= 1 fails. errorBox writes to the file unless this is raised above LEVEL_OFF.
     */
    public static int fileLogLevel = LEVEL_INFO;
    /**
     * Millisecond baseline shared by start and logElapsed; it is zero until either of them runs.
     */
    private static long lastTimestamp = 0;

    public static void verbose(String msg) {
        verbose(DEFAULT_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (logLevel < LEVEL_DEBUG) {
            Log.v(tag, msg);
        }
        if (fileLogLevel <= LEVEL_DEBUG) {
            HahaLogger.verbose(tag, msg);
        }
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (logLevel < LEVEL_INFO) {
            Log.d(tag, msg);
        }
        if (fileLogLevel <= LEVEL_INFO) {
            HahaLogger.debug(tag, msg);
        }
    }

    /**
     * Writes only to Logcat, never to the file. A 9000-character message is sent by recursion on
     * the remainder as chunks of 4000, 4000 and 1000.
     */
    public static void debugLong(String tag, String msg) {
        if (logLevel < LEVEL_INFO) {
            // Split into 4000-character chunks
            if (msg.length() > 4000) {
                Log.d(tag, msg.substring(0, 4000));
                debugLong(tag, msg.substring(4000));
            } else {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * Delegates to info with DEFAULT_TAG, so the text is sent whole with no 4000-character split,
     * and it also reaches the file when fileLogLevel allows.
     */
    public static void debugLong(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (logLevel < LEVEL_WARN) {
            Log.i(tag, msg);
        }
        if (fileLogLevel <= LEVEL_WARN) {
            HahaLogger.info(tag, msg);
        }
    }

    public static void warnBox(String msg) {
        warnBox(DEFAULT_TAG, msg);
    }

    /**
     * The file copy of these three lines is written with the verbose label, through verboseLog.
     */
    public static void warnBox(String tag, String msg) {
        if (logLevel < LEVEL_ERROR) {
            Log.w(tag, TOP_BORDER);
            Log.w(tag, MIDDLE_CORNER + msg);
            Log.w(tag, BOTTOM_BORDER);
        }
        if (fileLogLevel <= LEVEL_ERROR) {
            HahaLogger.verboseLog(tag, TOP_BORDER);
            HahaLogger.verboseLog(tag, MIDDLE_CORNER + msg);
            HahaLogger.verboseLog(tag, BOTTOM_BORDER);
        }
    }

    public static void warn(Throwable throwable) {
        if (logLevel < LEVEL_ERROR) {
            Log.w(DEFAULT_TAG, "", throwable);
        }
    }

    /**
     * Logs only to Logcat under DEFAULT_TAG and uses tag as the message text; a null tag skips the
     * call.
     */
    public static void warn(String tag, Throwable throwable) {
        if (logLevel < LEVEL_ERROR && tag != null) {
            Log.w(DEFAULT_TAG, tag, throwable);
        }
    }

    public static void errorBox(String msg) {
        errorBox(DEFAULT_TAG, msg);
    }

    /**
     * Prints to Logcat unless logLevel is LEVEL_OFF, and to the file for any fileLogLevel up to
     * LEVEL_OFF.
     */
    public static void errorBox(String tag, String msg) {
        if (logLevel < LEVEL_OFF) {
            Log.e(tag, HASH_BORDER);
            Log.e(tag, HASH_PREFIX + msg);
            Log.e(tag, HASH_BORDER);
        }
        if (fileLogLevel <= LEVEL_OFF) {
            HahaLogger.error(tag, HASH_BORDER);
            HahaLogger.error(tag, HASH_PREFIX + msg);
            HahaLogger.error(tag, HASH_BORDER);
        }
    }

    public static void errorBox(String tag, String msg, Throwable throwable) {
        if (logLevel < LEVEL_OFF) {
            Log.e(tag, HASH_BORDER);
            Log.e(tag, HASH_PREFIX + msg);
            // Gets an empty string for a null throwable or an UnknownHostException cause, which
            // leaves a blank line between the borders.
            Log.e(tag, stackTraceString(throwable));
            Log.e(tag, HASH_BORDER);
        }
        if (fileLogLevel <= LEVEL_OFF) {
            HahaLogger.error(tag, HASH_BORDER);
            HahaLogger.error(tag, HASH_PREFIX + msg);
            HahaLogger.error(tag, stackTraceString(throwable));
            HahaLogger.error(tag, HASH_BORDER);
        }
    }

    public static void error(String tag, Throwable throwable) {
        if (logLevel < LEVEL_OFF && tag != null) {
            Log.e(DEFAULT_TAG, tag, throwable);
        }
    }

    /**
     * Resets the baseline. A null or empty message records the time without logging anything.
     */
    public static void start(String message) {
        lastTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(message)) {
            errorBox("[Started：" + lastTimestamp + "]" + message);
        }
    }

    /**
     * Measures time since the previous start or logElapsed call and makes now the new baseline.
     * For example, calls at 1000 and 1250 ms log Elapsed 250. Before any start, elapsed counts
     * from zero.
     */
    public static void logElapsed(String message) {
        long timestamp = System.currentTimeMillis();
        long elapsed = timestamp - lastTimestamp;
        lastTimestamp = timestamp;
        errorBox("[Elapsed：" + elapsed + "]" + message);
    }

    /**
     * Goes through debugLong(String), and so through info. A null element throws
     * NullPointerException from toString.
     */
    public static <T> void printList(List<T> items) {
        if (items == null || items.size() < 1) {
            return;
        }
        int len = items.size();
        debugLong("---begin---");
        for (int n = 0; n < len; n++) {
            debugLong(n + ":" + items.get(n).toString());
        }
        debugLong("---end---");
    }

    public static <T> void printList(String tag, List<T> items) {
        if (items == null || items.size() < 1) {
            return;
        }
        int len = items.size();
        verbose(tag, "---begin---");
        for (int n = 0; n < len; n++) {
            // These lines use verbose, so with the default levels they reach neither Logcat nor
            // the file.
            verbose(tag, n + ":" + items.get(n).toString());
        }
        verbose(tag, "---end---");
    }

    public static <T> void printArray(T[] items) {
        if (items == null || items.length < 1) {
            return;
        }
        int len = items.length;
        debugLong("---begin---");
        for (int n = 0; n < len; n++) {
            debugLong(n + ":" + items[n].toString());
        }
        debugLong("---end---");
    }

    public static <T> void printArray(String tag, T[] items) {
        if (items == null || items.length < 1) {
            return;
        }
        int len = items.length;
        info(tag, "---begin---");
        for (int n = 0; n < len; n++) {
            info(tag, n + ":" + items[n].toString());
        }
        info(tag, "---end---");
    }

    public static void printBytes(String tag, byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        int len = data.length;
        // Caps output at the first 200 bytes. Values print as signed decimals, so bytes {1, -2}
        // give ---[1 ,-2 ,]---, and each of the three warnBox calls draws its own box.
        len = len > 200 ? 200 : len;
        String mystr = "---[";
        warnBox(tag, "---begin---");
        for (int n = 0; n < len; n++) {
            mystr += data[n] + " ,";
        }
        warnBox(tag, mystr + "]---");
        warnBox(tag, "---end---");
    }

    /**
     * Returns the printStackTrace text of throwable, including its causes, or an empty string for
     * null.
     */
    public static String stackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // No trace when any cause is an UnknownHostException
        Throwable t = throwable;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
