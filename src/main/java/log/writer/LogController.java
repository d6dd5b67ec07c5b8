/*
 * Appends formatted log records to dated, numbered text files in one directory, and packs chosen
 * days of those files into split zip archives that are handed to a thread pool for upload. A
 * single instance is built from the first LogConfig passed to getInstance. It keeps the current
 * file path, its numeric index and the times of the last space and day checks. writeLog reaches
 * writeLogToFile, which at most once a minute rolls to a new file on a day change or when the file
 * passes maxFileSize, and rechecks free space. uploadLogsByDays picks files by the date in their
 * names, names the archive with getZipFileName, splits it into 1 MB volumes and queues each
 * volume. deleteExpiredLogs and compressFiles work on any directory or file list they are given,
 * without this state.
 */
package log.writer;

import app.util.FileUtils;
import app.util.TimeUtil;

import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class LogController {
   
    /**
     * 默认文件名前缀
     */
    private String filePrefix = "HahaLogControlCenter";
    /**
     * Tag for this class's own Android log output, kept apart from the records it writes to files.
     */
    private static final String	 logTag = "HahaLogControlCenter";
    /**
     * 检测sdcard剩余空间频率：1分钟
     */
    private static final int checkIntervalMillis = 1000 * 60;
    /**
     * 日志保存的目录
     */
    private String logDir = null;
    
    private String filePath;
    /**
     * 日志的保存时间
     * 单位为天
     */
    private long retainDays;
    /**
     * sdcard剩余空间的最小值
     */
    private long minSdcardSize;

    private long maxLineCount;
    
    /**
     * 当前日志文件超过这个值时创建一个新文件
     */
    private long maxFileSize;
    /**
     * 日志文件的格式
     */
    private String extension = ".txt";
    /**
     * 日志文件的数字标志
     */
    private int logIndex = 1;
    /**
     * 日志格式
     */
    private String format;
    private static final long oneDayMillis = 1000 * 60 * 60 * 24;
    
    private static final int kilobyte = 1024;
    /**
     * 1,048,576 bytes, used as the volume size of split archives in zipFilesWithPassword.
     */
    private static final long megabyte = 1024 * kilobyte;
    private static final int corePoolSize = 2;
    private static final int maxPoolSize = 4;
    private static final long keepAliveSeconds = 4;
    /**
     * Static bounded queue of 5 for uploadExecutor; with all 4 threads busy and 5 tasks waiting, a
     * further execute is refused with RejectedExecutionException by the executor's default policy.
     */
    private static ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(5);
    public ThreadPoolExecutor uploadExecutor;
    /**
     * log文件目录
     */
    public static final String logFolderName = "mainboard_logs";
    /**
     * 机器人id
     */
    public static final String mainboardIdKey = "mainboard_id";
    /**
     * 日志标记
     */
    public static final String markKey = "mark";
    /**
     * 输入流的buffer，字节为单位
     */
    public static final int bufferSize = 2048;

   
    /**
     * Gates the Android debug output of isDayChanged.
     */
    private boolean debugLogging = true;
    private boolean verboseEnabled = true;
    private static final String spaceSeparator = " ";
    private static final String openParen = " (";
    private static final String closeParen = ") ";
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd_HH:mm:ss");
    /**
     * Appended after every record, so each line ends with the host platform's newline sequence.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Replaced by a fresh StringBuilder for every record in writeLogToFile, so no text carries
     * over between lines.
     */
    private StringBuilder logBuffer;
    /**
     * Shared yyyy-MM-dd format, used both to parse dates out of log file names and to compare
     * calendar days in isDayChanged.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Month-and-day format for the two dates in archive names built by getZipFileName.
     */
    public static SimpleDateFormat fileDateFormat= new SimpleDateFormat("MMdd");
    
    /**
     * LogConfig.suffix becomes the file-name prefix and maxTotalSize the free-space threshold.
     * Both check timestamps start at now, so the first rollover and space check happen only on a
     * write more than a minute later.
     */
    private LogController (LogConfig logConfig) {
        logDir = logConfig.dir;
        filePrefix = logConfig.suffix;
        retainDays = logConfig.maxAge;
        minSdcardSize = logConfig.maxTotalSize;
        maxLineCount = logConfig.maxLineCount;
        maxFileSize = logConfig.maxFileSize;
        // Gives <dir>/<prefix>_<today>.txt.1 without checking for an existing file, so after a
        // restart on the same day writes append to index 1 until a size check moves past it.
        currentLogPath = logDir + "/" + filePrefix + "_" + TimeUtil.formatNow(TimeUtil.FORMAT_YMD_DASH) + extension + "." + logIndex;
        lastDayMillis = lastCheckMillis = System.currentTimeMillis();
        // 2 core and 4 maximum threads; threads above the core count exit after 4 idle seconds.
        uploadExecutor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                workQueue
        );
    }
    
    /**
     * 日志主控中心（单例）
     */
    private static volatile LogController instance = null;
    /**
     * The volatile field and the second null check inside the lock make concurrent first calls
     * build exactly one instance; a different config on later calls has no effect.
     */
    public static LogController getInstance(LogConfig logConfig) {
        if(instance == null) {
            synchronized (LogController.class) {
                if(instance == null) {
                    instance = new LogController(logConfig);
                }
            }
        }
        return instance;
    }
    
    /**
     * 压缩，可选密码，按1MB分卷
     * @param srcFiles 源文件路径
     * @param dest 目标zip路径
     * @param password 密码，为null时不加密
     * @return 分卷文件列表
     * @throws ZipException
     */
    public static  ArrayList zipFilesWithPassword(String[] srcFiles,
    		@NonNull String dest, String password) throws ZipException {
    	// Only the file at dest is deleted before building the new archive; split volumes left
    	// from an older archive are not removed here.
    	Log.d(logTag, "zip: dest = " + dest);
        if(dest != null) {
        	File destFile = new File(dest);
        	if (destFile.exists()) {
        		Log.d(logTag, "zip: file exists!" + destFile.getName());
        		destFile.delete();
        	}
        }
    	
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression

        //设置压缩级别
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        //设置密码
        if(password != null){
            // A null password leaves the volumes unencrypted; otherwise standard zip encryption is
            // set with the password's characters.
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword(password.toCharArray());
        }

        ZipFile zipFile = new ZipFile(dest);
        
        // Raw list of File objects, as zip4j's createZipFile takes them; source paths are not
        // checked for existence here.
        ArrayList srcFileList = new ArrayList();
        for (int i = 0; i < srcFiles.length; i++) {
        	srcFileList.add(new File(srcFiles[i]));
        	Log.d(logTag, "zip: srcFile = " + srcFiles[i]);
        }
        final long segmentMaxFileSize = megabyte;
        // true asks for a split archive whose volumes hold at most segmentMaxFileSize bytes; about
        // 2.5 MB of compressed data gives volumes of 1 MB, 1 MB and 0.5 MB.
        zipFile.createZipFile(srcFileList, zipParameters, true, segmentMaxFileSize);
        // Holds every volume's path, the final .zip included; uploadFiles turns each entry back
        // into a File through toString.
        ArrayList zipedFiles = zipFile.getSplitZipFiles();
        for (int i = 0, size = zipedFiles.size(); i < size; i++) {
        	Log.d(logTag, "zip: file " + zipedFiles.get(i));
        }
        return zipedFiles;
    }
    
    /**
     * 上传到网络端
     * @param mainboardId 机器人id
     * @param srcFiles 需要上传的文件
     */
    private void uploadFiles(String mainboardId, ArrayList srcFiles) {
    	// A null list arrives when zipping failed in uploadLogsByDays; volumes missing from disk
    	// are skipped with a warning and each remaining one is queued as its own task.
    	if (srcFiles == null || srcFiles.isEmpty()) {
    		Log.d(logTag, "uploadFile: no file need to upload");
    	} else {
    		for (int i = 0; i < srcFiles.size(); i++) {
    			File f = new File(srcFiles.get(i).toString());
    			if (!f.exists()) {
    				Log.w(logTag, "uploadFile: f = " + f.getPath() + " no exist!");
    				continue;
    			} else {
    				submitUpload(mainboardId, f);
    			}
    		}
    	}
    }
    private void submitUpload(final String id, final File f) {
    	// One task per file, so volumes may be handled concurrently and in any order, up to the
    	// pool's 4 threads.
    	uploadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				upload2Net(id, f);
			}
    	});
    }
    
    /**
     * 指定文件上传到服务端
     * @param f 指定文件
     */
    private void upload2Net(String id, File f) {
    	Log.d(logTag, "upload2Net: filePath = " + f.getPath());
    	
    }
    
    private void writeLogToFile(LogRecord record) {
    	if (HahaLogger.enabled) {
    		Log.d(logTag, "write start");
    	}
        // The local File shadows the logDir String field; mkdirs is retried on every write, so a
        // deleted directory is recreated.
        File logDir = getLogDir();
        if(!logDir.exists()) {
            logDir.mkdirs();
        }
        if(getCurrentLogPath() == null) {
        	Log.d(logTag, "doWriteLog2File: logFilePath = " + getCurrentLogPath());
            createNewLogFilePath();
        }
        
        //计算反复检测的时间是否可以大于需要检测的间隔时间
        if (System.currentTimeMillis() - lastCheckMillis > checkIntervalMillis) {
        		// A day change resets the index to 1 before a path is chosen, so numbering
        		// restarts each day; createNewLogFilePath still moves past indexes already on
        		// disk.
        		if (isDayChanged()) {
        			logIndex = 1;
        			createNewLogFilePath();
        		}
        		// Runs after any day switch, so it measures the newly chosen file. If the current
        		// .2 file exceeds maxFileSize, createNewLogFilePath starts at .2, finds it exists
        		// and settles on .3. As this runs at most once a minute, a file can pass
        		// maxFileSize by whatever is written in between.
        		long size = FileUtils.fileSize(getCurrentLogPath());
        		if (size > maxFileSize) {
        			createNewLogFilePath();
        		}
        		lastCheckMillis = System.currentTimeMillis();
        		// Recomputed only here, so a full or recovered disk is noticed on the first write
        		// after the interval, up to a minute late.
        		sdcardWritable = hasEnoughSdcardSpace();
        }
        // While space is low every record is dropped, until a later check finds room again.
        if (!sdcardWritable) {
        	Log.e(logTag, "doWriteLog2File: sdcard is full !");
        	return;
        }
        
        String current = getCurrentLogPath();
        File fileWrite = new File(current);

        // Only these five fields reach the file; timeMillis, className, lineNumber and isDebug are
        // not written.
        final String levelTag = record.levelTag;
		final String threadName = record.threadName;
		final String processId = String.valueOf(record.processId);
		final String methodName = record.methodName;
		final String msg = record.message;
		
       // With tag " -I- ", process 1234, thread main, method run and message hi, the line is " -I-
       // (1234) mainrun hi" plus the separator; the tag's own spaces add to the separators, and
       // thread and method name are joined with nothing between.
       logBuffer = new StringBuilder();
       logBuffer.append(levelTag);
       logBuffer.append(spaceSeparator);
       logBuffer.append(openParen);
       logBuffer.append(processId);
       logBuffer.append(closeParen);
       logBuffer.append(threadName);
       logBuffer.append(methodName);
       logBuffer.append(spaceSeparator);
       logBuffer.append(msg);
       logBuffer.append(lineSeparator);
       FileWriter fileWriter = null;
       try {
    	   // Opened in append mode for every record, using the platform default charset.
    	   // A failed write loses the record and is logged.
    	   fileWriter = new FileWriter(fileWrite, true);
    	   appendToWriter(fileWriter, logBuffer.toString());
    	   fileWriter.flush();
    	   fileWriter.close();
       } catch (IOException e) {
    	   Log.e(logTag, "doWriteLog2File: " + e);
       } finally {
    	   // The finally block flushes and closes again; on a writer already closed the flush
    	   // throws IOException, which the empty catch swallows, so the repeat matters only when
    	   // the try stopped early.
    	   try {
    		   if(fileWriter != null){
    			   fileWriter.flush();
    			   fileWriter.close();
    		   }
    	   } catch (IOException e) {
 
    	   }
       }
      
    }
    
    /**
     * A null argument throws NullPointerException, not IOException, which writeLogToFile's catch
     * would not handle; the text built there is never null.
     */
    private void appendToWriter(@NonNull FileWriter writer,
			@NonNull String info) throws IOException {
		Objects.requireNonNull(writer);
		Objects.requireNonNull(info);
        writer.append(info);
	}
    
    /**
     * 查看sdcard是否有足够的空间
     * @return true / false
     */
    private boolean hasEnoughSdcardSpace() {
        // Free bytes are block size times available blocks: 4096 bytes times 1,000 blocks gives
        // 4,096,000, which against a minSdcardSize of 5,000,000 yields false. The test is strictly
        // greater, so equality counts as full, and a path StatFs rejects with
        // IllegalArgumentException also gives false.
        boolean result = false;
        try {
            StatFs sf = new StatFs(logDir);
            long blockSizeLong = sf.getBlockSizeLong();
            long totalSdcardSize = blockSizeLong * sf.getAvailableBlocksLong();
            Log.d(logTag,
                    "isCanWriteSDCard: available size total = " + totalSdcardSize + " mMinSDCard = " + minSdcardSize);
            if (totalSdcardSize > minSdcardSize) {
                result = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts true, so records are written before the first space check, which comes only after the
     * one-minute interval.
     */
    private boolean sdcardWritable = true;
    /**
     * 上一次时间检测的时间
     * 单位为毫秒
     */
    private long lastCheckMillis;
    /**
     * 上一次检测日期变更的时间
     * 单位为毫秒
     */
    private long lastDayMillis;
    /**
     * 当前的log文件路径
     */
    private String currentLogPath;
    
    /**
     * Returns local midnight of the day daysBefore days ago; clear() zeroes every field,
     * milliseconds included, before the date is set again. 0 gives today at 00:00:00.000, 2 gives
     * midnight two days earlier; the logged month is 0-based as Calendar stores it.
     */
    public static Date getDateOfDaysBefore(int daysBefore) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DATE, -1 * daysBefore);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        Log.d(logTag, "getDateOfDaysBefore: year = " + year + " month = " + month + " day = " + day);
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTime();
    }
    
    /**
     * 删除过期的日志文件
     *
     * @param logDirName    日志将要被删除的目录
     * @param deleteDaysAgo 天数，只删除deleteDaysAgo天前的日志
     */
    public static void deleteExpiredLogs(String logDirName, int deleteDaysAgo) {
        String dateStr = TimeUtil.formatDateOffsetDays(-deleteDaysAgo);

        File dir = new File(logDirName);
        if (dir.isDirectory()) {
            String[] children = dir.list();

            if (children != null) {
                for (String child : children) {
                    try {
                        // Only names starting with LogSettings.folderName are considered; the date
                        // is the text between the first '_' and the first '.', so
                        // <name>_<day>.txt.3 yields <day>.
                        if (child.startsWith(LogSettings.folderName)) {
                            int start = child.indexOf("_");
                            int end = child.indexOf(".");
                            String fileDate = child.substring(start + 1, end);
                            // The file is deleted when TimeUtil.isTimeNotBefore returns false for
                            // the cutoff and that date. A name with no '.' or a '.' before the '_'
                            // makes substring throw, and the catch then skips only that entry.
                            if (!TimeUtil.isTimeNotBefore(dateStr, fileDate, TimeUtil.FORMAT_YMD_DASH)) {
                                //删除
                                new File(logDirName, child).delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 将数据写入到文件
     * @param record
     */
    public void writeLog(@NonNull LogRecord record) {
        //将日志写入到文件
        if (TextUtils.isEmpty(record.message)) {
            // A null or empty message is dropped before any file or space work; a null record
            // would throw NullPointerException on the field access.
            Log.e(logTag, "write: log is null");
            return;
        }
        writeLogToFile(record);
    }
    
    /**
     * 上传日志
     * @param mainboardId 日志id标记
     * @param startIndex 起始索引
     * @param endIndex 结束索引
     */
    public synchronized void uploadLogsByDays(String mainboardId, int startIndex, int endIndex) {
    	// synchronized serializes uploads, so two calls never build or delete the same archive at
    	// once; writeLog takes no lock, so writing goes on during zipping.
    	String[] uploadFiles;
    	Log.d(logTag, "uploadLog2NetByDays: startIndex = " + startIndex + " endIndex = " + endIndex);
 		// null, when start exceeds end, or an empty list ends the upload before any archive is
 		// created.
 		ArrayList<String> array = getLogFileNamesInDays(startIndex, endIndex);
 		if (array == null || array.size() == 0) {
 			return;
 		}
 		uploadFiles = new String[array.size()];
 		for (int i = 0; i < uploadFiles.length; i++) {
 			uploadFiles[i] = array.get(i);
 			Log.d(logTag, "uploadLog2NetByDays: uploadFiles i = " + i + " fileName = " + uploadFiles[i]);
 		}
 		
 		String dest = getZipFileName(mainboardId, startIndex, endIndex);

 		ArrayList result = null;
 		//无论压缩是否成功都调用uploadFiles
 		try {
 	 		// With a null password the volumes are unencrypted; on failure result stays null and
 	 		// the finally call only logs that there is nothing to upload.
 	 		result = zipFilesWithPassword(uploadFiles, dest, null);
 		}
 		catch (ZipException e) {
 			Log.e(logTag, "uploadLog2NetByDays:e = " + e.toString());
 		}
 		catch (Exception e) {
 			Log.e(logTag, "uploadLog2NetByDays: " + e.toString());
 			e.printStackTrace();	 			
 		}
 		finally {
 			uploadFiles(mainboardId, result);
 		}
    }
    
    /**
     * 压缩之后的文件名
     * @param mainboardId 机器人id
     * @param startIndex 开始日期
     * @param endIndex  结束日期
     * @return zip全路径
     */
    public  String getZipFileName(String mainboardId, int startIndex, int endIndex) {
    	// The older date comes first: start 0 and end 2 give <dir>/<id>-<MMdd two days ago>~<MMdd
    	// today>.zip. The archive lands in the log directory itself, which is why
    	// getLogFileNamesInDays skips names containing zip or .z.
    	String result = null;
    	Date date1 = getDateOfDaysBefore(startIndex);
    	Date date2 = getDateOfDaysBefore(endIndex);
   		String formatDate1 = fileDateFormat.format(date1);
   		String formatDate2 = fileDateFormat.format(date2);
    	result = getLogDir().getPath() + "/" + mainboardId 
   				+ "-" + formatDate2 + "~" + formatDate1 + ".zip";
    	Log.d(logTag, "getZipFileName: path = " + result);
    	return result;
    }
    
    /**
     * 压缩日志
     * @param files 文件列表
     * @param dest 目标地址
     */
    public  void compressFiles(String[] files, String dest) {
        // Builds one unsplit, unencrypted archive with the JDK zip classes. Entries take the name
        // after the last '/', so two sources with the same base name, or a missing source, throw,
        // end the loop and are logged by the outer catch. If dest cannot be opened, nothing is
        // written.
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dest);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out))) {
                int len;
                byte buffer[] = new byte[bufferSize];
                for (int i = 0; i < files.length; i++) {
                    Log.v(logTag, "zip " + files[i]);
                    FileInputStream fi = new FileInputStream(files[i]);
                    BufferedInputStream origin = new BufferedInputStream(fi, bufferSize);
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    zos.putNextEntry(entry);
                    // Copies in chunks of up to bufferSize, 2048 bytes; read returns -1 at end of
                    // file, which ends the entry.
                    while ((len = origin.read(buffer, 0, bufferSize)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                    origin.close();
                }
            }
            if(out != null){
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取在[startIndex ,endIndex]范围内的日志文件名列表
     *
     * @param startDaysAgo 日志文件名日期起始基点
     * @param endDaysAgo   日志文件名日期结束基点
     * @return 日期在指定范围内的日志文件列表
     */
    public ArrayList<String> getLogFileNamesInDays(int startDaysAgo, int endDaysAgo) {
        String openLog = "getLogFileInDays: ";
        Log.d(logTag, openLog + "startIndex = " + startDaysAgo + "endIndex = " + endDaysAgo);
        // startDaysAgo is the newer bound and must not exceed endDaysAgo; otherwise null is
        // returned, which callers must handle apart from an empty list.
        if (startDaysAgo > endDaysAgo) {
            Log.e(logTag, "getLogFileInDays: " + startDaysAgo + " " + endDaysAgo);
            return null;
        }
        Date startDate = getDateOfDaysBefore(startDaysAgo);
        Date endDate = getDateOfDaysBefore(endDaysAgo);

        File logRootPath = getLogDir();
        ArrayList<String> result = new ArrayList<String>();
        String parent = logRootPath.getPath();
        if (logRootPath.isDirectory()) {
            String[] children = logRootPath.list();
            if (children != null) {
                for (String item : children) {
                    try {
                        // Keeps names containing .txt and drops archives, split volumes included,
                        // whose suffix starts with .z.
                        if (!item.contains(".txt") || item.contains("zip") || item.contains(".z")) {
                            continue;
                        }
                        Log.d(logTag, "getLogFileInDays: item = " + item);
                        // <prefix>_YYYY-MM-DD.txt.1 splits on '_' to YYYY-MM-DD.txt.1, on '.' to
                        // YYYY-MM-DD, then on '-' into three parts rejoined for dayFormat. A
                        // prefix containing '_' shifts which piece is taken, so such files fail to
                        // parse or are skipped.
                        String[] array = item.split("_");
                        if (array != null) {
                            if (array.length < 2) {
                                continue;
                            }
                            array = array[1].split("\\.");
                            if (array != null) {
                                if (array.length < 2) {
                                    continue;
                                }
                                array = array[0].split("-");
                                if (array != null) {
                                    if (array.length < 3) {
                                        continue;
                                    }
                                    Log.d(logTag, "getLogFileInDays: array[0] = " + array[0]);
                                    Date date = dayFormat.parse(array[0] + "-" + array[1] + "-" + array[2]);
                                    // Parsed dates fall at midnight, so both bounds are inclusive:
                                    // start 0 and end 2 keep files from today, yesterday and the
                                    // day before.
                                    if (date.getTime() >= endDate.getTime() && date.getTime() <= startDate.getTime()) {
                                        result.add(parent + "/" + item);
                                        Log.d(logTag, openLog + "item = " + item);
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        // An unparsable date skips only that name.
                        Log.e(logTag, "getLogFileInDays: e = " + e.toString());
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }
    
    
    /**
     * 获取新的日志存储的路径
     * @return 新的日志文件路径
     */
    public String createNewLogFilePath() {
        //找到未被占用的log文件下标
        String path = logDir + "/" + filePrefix + "_" + TimeUtil.formatNow(TimeUtil.FORMAT_YMD_DASH) + extension + "." + logIndex;
        // The search starts at the current logIndex, not 1, and only moves up; callers reset the
        // index on a day change. The path is only chosen, not created, so the file appears with
        // the next write.
        File file = new File(path);
        Log.d(logTag, "getNewLogFilePath: mIndex = " + logIndex);
        while(file.exists()) {
            logIndex++;
            path = logDir + "/" + filePrefix + "_" + TimeUtil.formatNow(TimeUtil.FORMAT_YMD_DASH) + extension + "." + logIndex;
            file = new File(path);
        }
        // Setting the field here is what moves writeLogToFile to the new file.
        currentLogPath = path;
        return path;
    }

    /**
     * 获取当前日志文件的路径
     *
     * @return 日志文件全路径
     */
    public String getCurrentLogPath() {
        return currentLogPath;
    }

    public File getLogDir() {
        return new File(logDir);
    }

    /**
     * 检测日期是否变更
     * @return 日期变更时为true
     */
    public boolean isDayChanged() {
        // Compares the yyyy-MM-dd strings of now and lastDayMillis in the default time zone, and
        // on a change moves lastDayMillis to now so the next call returns false. As it runs only
        // from the once-a-minute check, records written just after midnight can still go to the
        // previous day's file.
        Date now = new Date(System.currentTimeMillis());
        //转换日期
        String currentFormatDate = dayFormat.format(now);
        String lastDate = dayFormat.format(lastDayMillis);
        if (debugLogging) {
            Log.d(logTag, "isDayChange: currentDay = " + currentFormatDate + " lastDay = " + lastDate);
        }
        if(!currentFormatDate.equals(lastDate)) {
            //备份新的时间
            lastDayMillis = System.currentTimeMillis();
            if (debugLogging) {
                Log.d(logTag, "isDayChange: currentDay.equals(lastDay) = " + false);
            }
            return true;
        }
        return false;
    }


}
