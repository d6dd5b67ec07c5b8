/*
 * File helpers that read a whole file as text, report a file's size and create a directory. A
 * missing path gives "" or -1 instead of an exception.
 */
package app.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alvetec.control.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
    private static final String TAG = "OooOo";

    /*
     * 读取文件的全部文本内容，文件不存在或出错时返回空字符串
     * */
    public static String readFileText(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // The array is sized from available(), and the bytes are decoded with the platform
            // default charset.
            int length = inputStream.available();
            byte[] bytes = new byte[length];
            inputStream.read(bytes);
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "redFileContent " + fileName + " : " + e.toString());
        }
        return "";
    }

    public static long fileSize(@NonNull String fileFullName) {
        File file = new File(fileFullName);
        if (!file.exists() || !file.isFile()) {
            // -1 marks a missing path or a directory, which keeps it apart from the 0 of an empty
            // file.
            return -1;
        }
        long size = file.length();
        Log.d(TAG, "getFileSize: file.length = " + size);
        return size;
    }

    public static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {

            // mkdir creates only the last path component, so the parent must already exist; its
            // result is ignored.
            file.mkdir();
        }
    }
}
