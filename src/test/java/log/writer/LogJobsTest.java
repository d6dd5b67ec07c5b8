/*
 * Robolectric tests drive the SDK's logging through HHClientManager, LogUtils, DateChangeReceiver
 * and HahaLogger, then check logcat through ShadowLog and the dated log files on disk. setUp
 * empties the log folder before each test, and tearDown resets the static logging switches and
 * calls onDestroy, because that state is shared between tests. Log files are named folderName, an
 * underscore, a dash date and ".txt.1". logFileDaysAgo and todaysLog build that same name, so old
 * files can be planted to test deletion on date change and zipping by day range.
 */
package log.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import app.util.TimeUtil;

import com.alvetec.control.HHClientManager;
import com.alvetec.control.constant.Config;
import com.alvetec.control.receiver.DateChangeReceiver;
import com.alvetec.control.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The SDK's file log jobs, from HHClientManager, LogUtils, the date-change broadcast and HahaLogger.
 */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {
    private HHClientManager manager;
    private File logDir;

    @Before
    public void setUp() {
        manager = new HHClientManager();
        logDir = new File(Config.HAHA_LOG_DIR);
        // mkdirs comes first so that listFiles sees a directory; clearing the folder keeps files
        // from earlier tests out of each test's checks.
        logDir.mkdirs();
        for (File old : logDir.listFiles()) {
            old.delete();
        }
    }

    @After
    public void tearDown() {
        // These fields are static, so a test that turns saving or debug on, or changes the backup
        // count or file level, would otherwise leak that setting into the next test.
        LogUtils.isSaveLogcat = false;
        LogUtils.mDebuggable = false;
        LogConfig.backupCount = LogConfig.DEFAULT_COUNT;
        LogHelper.fileLogLevel = LogHelper.LEVEL_INFO;
        manager.onDestroy();
    }

    private File logFileDaysAgo(int days) throws Exception {
        // With days 0 this gives the same name as todaysLog, and a negative offset gives a file
        // dated that many days back.
        File file = new File(logDir, LogSettings.folderName + "_" + TimeUtil.formatDateOffsetDays(-days) + ".txt.1");
        Files.writeString(file.toPath(), "line\n");
        return file;
    }

    @Test
    public void setLogStateSendsLinesToLogcat() {
        manager.setLogState(true);
        LogUtils.d("Tag1", "to logcat");
        assertEquals("to logcat", ShadowLog.getLogsForTag("Tag1").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Tag1").get(0).type);
        manager.setLogState(false);
        LogUtils.d("Tag2", "dropped");
        assertTrue(ShadowLog.getLogsForTag("Tag2").isEmpty());
    }

    @Test
    public void saveLogcatWritesTheLevelsThatLogHelperLets() throws Exception {
        manager.saveLogcat(true, LogSettings.logDir, LogSettings.folderName);
        LogUtils.v("T", "verbose line");
        LogUtils.d("T", "debug line");
        LogUtils.i("T", "info line");
        LogUtils.w("T", "warn line");
        LogUtils.e("T", "error line");
        LogHelper.fileLogLevel = LogHelper.LEVEL_ERROR;
        LogUtils.i("T", "gated line");
        LogHelper.debugLong("T", "long line");
        String text = Files.readString(todaysLog().toPath());
        // The expected line is the date and time, two spaces, a parenthesised number, two spaces,
        // the level marker, the tag and the message.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  \\(\\d+\\)  -D- T debug line\n.*"));
        assertTrue(text.contains(" -I- T info line"));
        // Warn lines carry the -V- marker with a ├ prefix, and error lines carry -E- with a "# "
        // prefix, as the file output is expected to show.
        assertTrue(text.contains(" -V- T ├warn line"));
        assertTrue(text.contains(" -E- T # error line"));
        assertFalse(text.contains("verbose line"));
        // After fileLogLevel becomes LEVEL_ERROR, an info line no longer reaches the file.
        assertFalse(text.contains("gated line"));
        List<String> logcat = new ArrayList<>();
        ShadowLog.getLogsForTag("T").forEach(item -> logcat.add(item.msg));
        assertTrue(logcat.toString(), logcat.containsAll(List.of("debug line", "info line", "long line")));
        assertFalse(logcat.contains("verbose line"));
    }

    @Test
    public void lowStorageDropsEveryRecordUntilACheckFindsRoom() throws Exception {
        manager.saveLogcat(true, LogSettings.logDir, LogSettings.folderName);
        LogController controller = LogController.getInstance(null);
        Field lastCheck = LogController.class.getDeclaredField("lastCheckMillis");
        lastCheck.setAccessible(true);
        // the once-a-minute check is made due; no room is registered for the log folder
        lastCheck.setLong(controller, 0);
        LogUtils.i("T", "low line one");
        LogUtils.i("T", "low line two");
        ShadowStatFs.registerStats(LogSettings.logDir, 100_000, 100_000, 100_000);
        // Once stats with room are registered, the check time is reset again so that the next
        // write checks anew and is kept.
        lastCheck.setLong(controller, 0);
        LogUtils.i("T", "room line");
        String text = Files.readString(todaysLog().toPath());
        assertFalse(text.contains("low line"));
        assertTrue(text.contains("room line"));
    }

    private static File todaysLog() {
        return new File(LogSettings.logDir, LogSettings.folderName + "_"
                + TimeUtil.formatNow(TimeUtil.FORMAT_YMD_DASH) + ".txt.1");
    }

    @Test
    public void saveLogcatMaxDaysKeepsTenOrMore() {
        manager.saveLogcatMaxDays(12);
        assertEquals(12, LogConfig.backupCount);
        // A value of 9 is refused and the earlier 12 stays.
        manager.saveLogcatMaxDays(9);
        assertEquals(12, LogConfig.backupCount);
    }

    @Test
    public void dateChangeDeletesLogsOlderThanBackupCount() throws Exception {
        manager.setLogState(false);
        // With the default backupCount restored by tearDown, the test expects an 11-day-old file
        // to be deleted and a 10-day-old one to be kept.
        File expired = logFileDaysAgo(11);
        File kept = logFileDaysAgo(10);
        // A time change delivered straight to the receiver must not delete anything; the short
        // sleep gives any background deletion time to show up.
        new DateChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_CHANGED));
        Thread.sleep(300);
        assertTrue(expired.exists());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Idling the main looper delivers the broadcast, and the deletion is then polled for up to
        // five seconds, since it may finish off the test thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        while (expired.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(expired.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void uploadLogsByDaysZipsTheLogsOfTheDayRange() throws Exception {
        manager.setLogState(false);
        File today = logFileDaysAgo(0);
        File threeDaysAgo = logFileDaysAgo(3);
        logFileDaysAgo(4);
        HahaLogger.uploadLogsByDays("S0001", 0, 3);
        String range = new java.text.SimpleDateFormat("MMdd").format(LogController.getDateOfDaysBefore(3))
                + "~" + new java.text.SimpleDateFormat("MMdd").format(LogController.getDateOfDaysBefore(0));
        File zip = new File(logDir, "S0001-" + range + ".zip");
        List<String> names = new ArrayList<>();
        for (Object header : new ZipFile(zip).getFileHeaders()) {
            names.add(((FileHeader) header).getFileName());
        }
        names.sort(null);
        // Only the day-0 and day-3 files fall in the range; the day-4 file is left out, and
        // sorting puts the older dash date first.
        assertEquals(List.of(threeDaysAgo.getName(), today.getName()), names);

        // A reversed range, start 3 and end 0, is expected to make no zip and no other S0002 file.
        HahaLogger.uploadLogsByDays("S0002", 3, 0);
        assertFalse(new File(logDir, "S0002-" + range.replace("~", "") + ".zip").exists());
        for (String name : logDir.list()) {
            assertFalse(name, name.startsWith("S0002"));
        }
    }
}
