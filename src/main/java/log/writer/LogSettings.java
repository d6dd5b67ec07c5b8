package log.writer;

import com.alvetec.control.constant.Config;

/**
 * Static defaults. logDir is read from Config once, at class load. The cache sizes are in bytes.
 */
public class LogSettings {

    /**
     * The log file base path.
     */
    public static String logDir = Config.HAHA_LOG_DIR;

    /** Log folder name. */
    public static String folderName = "hahaSDk";

    /** 20 MB. */
    public static int defaultCacheSize = 20 * 1024 * 1024;

    /** 50 MB. */
    public static int maxCacheSize = 50 * 1024 * 1024;

}
