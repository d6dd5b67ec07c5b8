/*
 * Abstract base for an IP camera that records an RTSP stream through native code, leaving snapshot
 * and download to subclasses. Loading the class loads three native libraries. startRecord first
 * stops any running recording, then asks native code to start one, passing the callback last given
 * to setAsyncResultCallBack; the returned CameraInfo holds the native session pointer. stopRecord
 * hands that pointer to the native stop call and clears both cameraInfo and the recording flag, so
 * the two fields change together as the state both methods share.
 */
package com.alvetec.control.device;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.alvetec.control.utils.LogUtils;

public abstract class IPCamera {

    public static final String TAG = "IPCamera";
    private CameraInfo cameraInfo;
    /**
     * Public and also read through isRecording; within this class only startRecord sets it true
     * and stopRecord sets it false.
     */
    public boolean recording = false;


    static {
        try {
            System.loadLibrary("mp3lame");
            System.loadLibrary("x264");
            System.loadLibrary("rtsp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native void test();

    public static native void test2();

    public static native boolean h264_to_mp4(String h264, String output);

    public abstract String snapSync(String savePath);

    public abstract void download(String url, String savePath, DownloadListener downloadListener);

    public boolean isRecording() {
        return recording;
    }

    /**
     * A nativeDataPtr of 0 means no native session was created; msg carries text from native code
     * and is logged when present.
     */
    public class CameraInfo {
        public long nativeDataPtr = 0;
        public String msg;

    }

    public native CameraInfo rtspStartAsyncRecvVideoData(String url,
                                                         String userName,
                                                         String password,
                                                         String savedRecVideoFilePath,
                                                         String tempH264Name,
                                                         boolean recordAudio,
                                                         AsyncResultCallBack asyncResultCallBack);

    public native void rtspStopRecordAndCloseSocket(long ptr);

    /**
     * 设置回调函数
     *
     * @param ptr                    录像设备的进程地址
     * @param asyncResultCallBackObj 回调类对象
     */
    public native void rtspSetAsyncResultCallBack(long ptr, AsyncResultCallBack asyncResultCallBackObj);

    /**
     * 异步回调类
     */
    public interface AsyncResultCallBack {
        int FAILED = 0;
        int SUCCESSED = 1;
        int BACK_CHANGED = 2;
        int ERROR = 3;

        /**
         * 在录像结果已经生成结果后回调这个方法给java层
         *
         * @param result 0为失败,1为成功,该如何处理由用户自行决定
         */
        void onEndRecordResult(int result, String msg);

        /**
         * native层记录log时的回调方法
         */
        void onLogDump(boolean isDump, String log);
    }

    /**
     * Read only when startRecord runs, so a callback set afterwards does not reach a recording
     * already started.
     */
    private AsyncResultCallBack asyncResultCallBack = null;

    public void setAsyncResultCallBack(AsyncResultCallBack back) {
        asyncResultCallBack = back;
    }

    /**
     * A recording still running is stopped first, so its stream is released before cameraInfo is
     * replaced. On failure it returns false with recording false.
     */
    public boolean startRecord(String url, String account, String password, String path, String tempH264Name, boolean recordAudio) {
        stopRecord();
        cameraInfo = rtspStartAsyncRecvVideoData(url, account, password, path, tempH264Name, recordAudio, asyncResultCallBack);
        // A null CameraInfo or a zero pointer both count as failure; cameraInfo is then kept, but
        // recording stays false, so stopRecord will not touch it.
        if (cameraInfo == null || cameraInfo.nativeDataPtr == 0) {
            return false;
        } else {
            recording = true;
            if (!TextUtils.isEmpty(cameraInfo.msg)) {
                LogUtils.d(TAG, cameraInfo.nativeDataPtr + " ===  " + cameraInfo.msg);
            }
        }
        return true;
    }

    public boolean stopRecord() {
        if (recording) {
            // Recording was flagged but no session pointer exists, so nothing native is stopped;
            // the fields are still reset below.
            if (cameraInfo == null || cameraInfo.nativeDataPtr == 0) {
                LogUtils.v(TAG, "this.cameraInfo == null || this.cameraInfo.nativeDataPtr == 0");
            } else {
                rtspStopRecordAndCloseSocket(cameraInfo.nativeDataPtr);
                cameraInfo.msg = null;
            }
            cameraInfo = null;
            recording = false;
        }
        // Returns true on every path, including when nothing was recording.
        return true;
    }


}
