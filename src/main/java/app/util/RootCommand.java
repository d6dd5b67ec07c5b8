/*
 * Runs one command line through a shell process, by default "su": it writes the command followed
 * by exit to the process's input and waits for the process to end. It returns true whenever no
 * exception was thrown, without looking at the exit status. shell is a public static field, so
 * changing it affects every later call.
 */
package app.util;

import com.alvetec.control.utils.LogUtils;

import java.io.DataOutputStream;

public class RootCommand {
    private static final String TAG = "OooOOOO";
    public static String shell = "su";

    public static boolean runAsRoot(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            LogUtils.d(TAG, "rootCommand " + shell + " == " + command);
            process = Runtime.getRuntime().exec(shell);

            os = new DataOutputStream(process.getOutputStream());
            // The trailing exit ends the shell after the command, so waitFor can return instead of
            // waiting for more input.
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            LogUtils.d("*** command  fail ***" + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                // 忽略关闭时的异常
            }
        }
        LogUtils.d("*** command SUCCESS ***");
        return true;
    }
}
