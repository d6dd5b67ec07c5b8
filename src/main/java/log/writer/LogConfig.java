/*
 * Holds the settings for writing log files, filled in through the nested Builder. The Builder
 * edits one LogConfig and hands back that same object from build. The constructor sets defaults of
 * 10 MB per file, 500 lines and 50 MB in total. dir, fileName, suffix, header and footer stay
 * null, and maxAge stays zero, unless they are assigned.
 */
package log.writer;

/**
 * 日志配置类
 */
public class LogConfig {
    public static final int DEFAULT_COUNT = 10;
    /**
     * Static, so one backup count is shared by every config; it starts at DEFAULT_COUNT, which is
     * 10.
     */
    public static int backupCount = DEFAULT_COUNT;
    public String dir; //日志文件存储目录
    public String fileName; //日志文件名
    public String suffix;   //日志文件后缀
    public byte[] headerBytes;  //日志文件header
    public byte[] footerBytes;  //日志文件footer
    public long maxFileSize;    //日志文件最大size
    public long maxLineCount;   //日志最大行数
    public long maxTotalSize;   //日志文件总最大size
    public long maxAge;     //最大有效期时长


    /**
     * 1024 * 1024 is 1,048,576 bytes, so TEN_MB is 10,485,760 and FIFTY_MB is 52,428,800.
     */
    private static final long ONE_MB = 1024 * 1024;
    private static final long TEN_MB = 10 * ONE_MB;
    private static final long FIFTY_MB = 50 * ONE_MB;
    private static final int MAX_LINES = 500;

    public LogConfig() {
        maxFileSize = TEN_MB;
        maxLineCount = MAX_LINES;
        maxTotalSize = FIFTY_MB;
    }


    public static final class Builder {
        public LogConfig config;

        public Builder() {
            config = new LogConfig();
        }

        public Builder setDir(String dir) {
            config.dir = dir;
            return this;
        }

        public Builder setFileName(String fileName) {
            config.fileName = fileName;
            return this;
        }

        public Builder setSuffix(String suffix) {
            config.suffix = suffix;
            return this;
        }

        public Builder setHeaderBytes(byte[] headerBytes) {
            config.headerBytes = headerBytes;
            return this;
        }

        public Builder setFooterBytes(byte[] footerBytes) {
            config.footerBytes = footerBytes;
            return this;
        }

        public Builder setMaxTotalSize(long maxTotalSize) {
            config.maxTotalSize = maxTotalSize;
            return this;
        }

        public Builder setMaxFileSize(long maxFileSize) {
            config.maxFileSize = maxFileSize;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change it. maxLineCount and maxAge have no setter here and keep their constructor
         * values.
         */
        public LogConfig build() {
            return config;
        }
    }

}
