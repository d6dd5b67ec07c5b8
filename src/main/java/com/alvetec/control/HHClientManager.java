/*
 * Gathers the MCU peripherals and the control PC's own settings behind one object. The constructor
 * loads the device ID and firmware version into Config and takes the SerialPort singleton. Log
 * setup reconfigures HahaLogger. Camera calls go to a CameraManager that exists only after
 * initCameraCount. Lock, DC, UPS and LED calls delegate to the hardware controllers. Reset calls
 * go through DeviceUtils, which chooses the path by Config.IS_A64. onDestroy closes the serial
 * port.
 */
package com.alvetec.control;

import app.util.DeviceUtils;
import app.util.FileUtils;

import hardware.peripheral.CameraManager;
import hardware.peripheral.DcController;
import hardware.peripheral.LedController;
import hardware.peripheral.LockController;
import device.sdk.internal.peripheral.SerialPort;
import device.sdk.internal.peripheral.UpsController;

import log.writer.HahaLogger;
import log.writer.LogConfig;
import log.writer.LogSettings;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alvetec.control.bean.CameraResult;
import com.alvetec.control.callback.CamStatusListener;
import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.device.DState;
import com.alvetec.control.device.IPCamera;
import com.alvetec.control.device.LockUtils;
import com.alvetec.control.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 关于单片机操作以及对工控机自身参数读取和设置
 */
public class HHClientManager {
    private static final String TAG = "HHClientManager";
    private static volatile HHClientManager sInstance;
    private SerialPort serialPort;
    private CameraManager ipCameraManager;

    /**
     * 获取单例
     */
    public static HHClientManager getInstance() {
        // Double-checked locking on a volatile field. The constructor is also public, so calling
        // new directly gives a separate instance that runs initDevParam again.
        if (null == sInstance) {
            synchronized (HHClientManager.class) {
                if (null == sInstance) {
                    sInstance = new HHClientManager();
                }
            }
        }
        return sInstance;
    }

    public HHClientManager() {
        initDevParam();
        serialPort = SerialPort.getInstance();
    }

    /**
     * 初始化设备ID
     */
    private void initDevParam() {
        try {
            // Expects a JSON object in Config.DEVICE_ID_FILE. A missing file or bad JSON lands in
            // the catch and leaves Config.DEVICE_ID unchanged, and so does JSON without a
            // device_id key.
            String deviceInfo = FileUtils.readFileText(Config.DEVICE_ID_FILE);

            JSONObject jsonObject = new JSONObject(deviceInfo);
            if (jsonObject.has("device_id")) {
                Config.DEVICE_ID = jsonObject.optString("device_id");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "DEVICE_ID = " + e);
            e.printStackTrace();
        }
        // Runs even when the ID step fails. An unset property or a reflection failure yields an
        // empty string.
        Config.FIRMWARE_VERSION = getSystemPropString("ro.product.firmware", "");
        LogUtils.d(TAG, "devID：" + Config.DEVICE_ID + "  firmwareVersion " + Config.FIRMWARE_VERSION);
    }

    private String getSystemPropString(String key, String defaultValue) {
        try {
            // android.os.SystemProperties is not in the public SDK, so its static get(key,
            // default) is looked up and invoked by reflection. The receiver is null because the
            // method is static.
            Class<?> propsClass = Class.forName("android.os.SystemProperties");
            Method getMethod = propsClass.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Reflect error: " + e);
            return defaultValue;
        }
    }

    /**
     * 设置是否打印debug日志
     *
     * @param debuggable true 打印日志  false 不打印日志
     */
    public void setLogState(boolean debuggable) {
        // The debug flag is a static field on LogUtils, so it affects every LogUtils caller in the
        // process.
        LogUtils.mDebuggable = debuggable;
        // Each call gives HahaLogger a new config built from LogSettings. saveLogcat does the same
        // with its own directory.
        HahaLogger.init(new LogConfig.Builder()
                .setDir(LogSettings.logDir) // 文件保存目录
                .setSuffix(LogSettings.folderName)// 文件保存后缀
                .setMaxFileSize(LogSettings.defaultCacheSize) // 单个文件最大大小
                .setMaxTotalSize(LogSettings.maxCacheSize) // 缓存总大小
                .build());
    }

    /**
     * 开启日志存储
     */
    public void saveLogcat(boolean isSaveLogcat, String logDir, String folderName) {
        LogUtils.isSaveLogcat = isSaveLogcat;
        // The directory is created before HahaLogger is initialised with it and with the size
        // limits from LogSettings.
        FileUtils.ensureDirectory(logDir);
        HahaLogger.init(new LogConfig.Builder()
                .setDir(logDir) // 文件保存目录
                .setSuffix(folderName)// 文件保存后缀
                .setMaxFileSize(LogSettings.defaultCacheSize) // 单个文件最大大小
                .setMaxTotalSize(LogSettings.maxCacheSize) // 缓存总大小
                .build());
    }

    /**
     * 设置日志最大天数
     */
    public void saveLogcatMaxDays(int days){
        // Values under 10 are logged and ignored, so 7 leaves LogConfig.backupCount as it was,
        // while 15 sets it to 15.
        if (days < 10){
            LogUtils.d("日志保存天数  设置不能低于10天");
            return;
        }
        LogConfig.backupCount = days;
    }

    /**
     * 获取设备ID
     */
    public String getDevId() {
        return Config.DEVICE_ID;
    }

    /**
     * 初始化相机路数
     * @param irCamCount     红外相机路数
     * @param rgbCamCount    RGB相机路数
     */
    public void initCameraCount(int irCamCount, int rgbCamCount){
        // The manager is created lazily. Later calls only update the counts. The camera methods
        // below return defaults until this has run: 201 for startRecord, "" for capture, 0 for
        // getCameraSize.
        if (ipCameraManager == null) {
            ipCameraManager = new CameraManager();
        }
        ipCameraManager.setCameraCounts(irCamCount, rgbCamCount);
    }

    /**
     * 设置相机状态回调监听
     */
    public void setCamStatusListener(CamStatusListener statusListener) {
        if (ipCameraManager == null) {
            LogUtils.e(TAG, "no initCameraCount");
            return;
        }
        ipCameraManager.setStatusListener(statusListener);
    }

    public int getCameraSize() {
        if (ipCameraManager == null) {
            LogUtils.e(TAG, "no initCameraCount");
            return 0;
        }
        return ipCameraManager.getCameraCount();
    }

    /**
     * 指定相机开始推流、录制
     */
    public CameraResult startRecord(int camId, String dirPath) {
        if (ipCameraManager == null) {
            LogUtils.e(TAG, "no initCameraCount");
            return new CameraResult(CameraResult.CAMERA_STATUS.StartRecord_Fail, "no initCameraCount");
        }
        return ipCameraManager.startRecord(camId, dirPath);
    }

    /**
     * 停止指定相机录制
     */
    public void stopRecord(int camId) {
        if (ipCameraManager == null) {
            LogUtils.e(TAG, "no initCameraCount");
            return;
        }
        ipCameraManager.stopRecord(camId);
    }

    /**
     * 停止全部相机推流
     */
    public void doStopRecordAll() {
        if (ipCameraManager == null) {
            LogUtils.e(TAG, "no initCameraCount");
            return;
        }
        ipCameraManager.stopAllRecords();
    }

    /**
     * 发送拍照指令
     */
    public String syncCapture(int camId, String filePath) {
        if (ipCameraManager == null) {
            LogUtils.e(TAG, "no initCameraCount");
            return "";
        }
        return ipCameraManager.captureSync(camId, filePath);
    }


    /**
     * 将h264转为MP4
     *
     * @param h264Path mp4Path
     * @return true成功， false 失败
     */
    public boolean h264ToMp4(String h264Path, String mp4Path) {
        if (TextUtils.isEmpty(h264Path) || TextUtils.isEmpty(mp4Path)) {
            LogUtils.e(TAG, "h264Path is nulll   or  mp4Path is null");
            return false;
        }
        File file = new File(mp4Path);
        // Only a regular file at mp4Path is removed. A directory with that name is left in place,
        // and the delete result is not checked before conversion.
        if (file.exists() && !file.isDirectory()) {
            //如果mp4文件已存在，则删除
            file.delete();
            LogUtils.w(TAG, "h264ToMp4: delete exists file: " + mp4Path);
        }
        return IPCamera.h264_to_mp4(h264Path, mp4Path);
    }

    /**
     * 发送单个开锁的命令
     *
     * @param lockNo 锁下标
     **/
    public synchronized void sendOpenLock(int lockNo) {
        // Any index other than 1, such as 0 or 3, drives lock 2. The method is synchronized on
        // this manager, so lock commands never interleave.
        if (lockNo == 1) {
            LockController.openLock1();
        } else {
            LockController.openLock2();
        }
    }

    /**
     * 发送单个关锁的命令
     *
     * @param lockNo 锁下标
     **/
    public synchronized void sendCloseLock(int lockNo) {
        if (lockNo == 1) {
            LockController.closeLock1();
        } else {
            LockController.closeLock2();
        }
    }

    public synchronized void sendOpenLockAll() {
        LockController.openLockAll();
    }

    public synchronized void businessCloseLockAll() {
        LockController.closeLockAll();
    }

    /**
     * 循环检测单个门锁的门的状态
     *
     * @param index              门锁的下标
     * @param expectLockState 期待的锁的状态
     * @param loopCount          循环次数
     * @return true 锁状态符合预期  false 锁的状态不符合预期
     */
    public synchronized boolean whileCheckDoorState(int index, DState expectLockState, int loopCount) {
        // Holds this manager's monitor for the whole polling loop, so other synchronized calls
        // here, such as sendHeart or sendOpenLock, wait until the check finishes.
        return LockUtils.whileCheckDoorState(index, expectLockState, loopCount);
    }

    /**
     * 循环检测单个门锁的锁舌的状态
     *
     * @param index              门锁的下标
     * @param expectLockState 期待的锁的状态
     * @param loopCount          循环次数
     * @return true 锁状态符合预期  false 锁的状态不符合预期
     */
    public synchronized boolean whileCheckLockState(int index, DState expectLockState, int loopCount) {
        return LockUtils.whileCheckLockState(index, expectLockState, loopCount);
    }

    /**
     * 循环检测机器的两个锁的门的状态
     *
     * @param expectLockState 期望的两个锁的状态
     * @param loopCount          循环次数
     * @return 如果两个在此期望内，会返回true
     */
    public synchronized boolean whileCheckDoorStateAll(DState expectLockState, int loopCount) {
        return LockUtils.whileCheckDoorStateAll(expectLockState, loopCount);
    }

    /**
     * 循环检测机器的两个锁的锁舌的状态
     *
     * @param expectLockState 期望的两个锁的状态
     * @param loopCount          循环次数
     * @return 如果两个在此期望内，会返回true， 其他情况会返回false
     */
    public synchronized boolean whileCheckLockStateAll(DState expectLockState, int loopCount) {
        return LockUtils.whileCheckLockStateAll(expectLockState, loopCount);
    }

    /**
     * 重启摄像机路由 （关闭，延迟5S在打开）
     */
    public void restartCam() {
        LogUtils.e(TAG, "restartCam !");
        // On A64 the cameras are powered off and on again with a 5 s sleep on the calling thread,
        // so this blocks its caller. Other boards reset the USB hub instead.
        if (Config.IS_A64) {
            DeviceUtils.closeAllCam();
            SystemClock.sleep(5 * 1000);
            DeviceUtils.openAllCam();
        } else {
            DeviceUtils.resetHub();
        }
    }

    /**
     * 更新bom板串口服务工控机心跳
     */
    public synchronized void ctlHeartCount() {
        // Heartbeat calls share the manager's monitor with the lock methods, so a running
        // whileCheck loop delays them.
        DeviceUtils.sendHeartCount();
    }

    /**
     * 发送心跳包
     */
    public synchronized void sendHeart() {
        DeviceUtils.sendHeart();
    }

    /**
     * 重启工控机
     */
    public void resetBoard(Context context) {
        // A64 boards reboot Android through PowerManager, whose failures are only logged. Other
        // boards ask the MCU to reboot with CMD_REBOOT.
        if (Config.IS_A64) {
            DeviceUtils.rebootSystem(context);
        } else {
            DeviceUtils.rebootMachine();
        }
    }

    /**
     * 重启无线模块
     */
    public void restartWirelessCard() {
        DeviceUtils.restartWirelessCard();
    }

    public void resetHub() {
        DeviceUtils.resetHub();
    }

    /**
     * 读取底槽电源状态
     *
     * @return 返回上传电源
     */
    public boolean checkDCState() {
        // The reply is not awaited directly. The 200 ms sleep gives it time to arrive, so the
        // value read from isDcOff depends on the reply coming within that time.
        DcController.sendGetDcState();
        SystemClock.sleep(200);
        return DcController.isDcOff();
    }

    /**
     * 发送串口指令，关闭ups
     */
    public void sendPowerOffUpsCmd() {
        UpsController.powerOffUps();
    }

    /**
     * 获取MCU的版本
     */
    public String getMcuVersion() {
        // Returns whatever McuCmdPacket.MCU_VERSION holds now; nothing here queries the MCU.
        return McuCmdPacket.MCU_VERSION;
    }

    /**
     * 获取固件版本
     */
    public String getFirmwareVersion() {
        return Config.FIRMWARE_VERSION;
    }

    /**
     * 设置灯带亮度
     */
    public boolean setLedBrightnessValue(int index, int value) {
        // Index and value are passed through unchecked, and the boolean is LedController's own
        // result.
        return LedController.setBrightness(index, value);
    }

    /**
     * 设置媒体音量
     *
     * @return 参数为空时返回false，否则返回true
     */
    public boolean setMusicVolSize(Context context, String volume) {
        // Returns false only for a null or empty string. Past this check it returns true, even
        // when parsing fails or vol is outside 0..max and the volume is left alone.
        if (volume == null || volume.isEmpty()) {
            LogUtils.e(TAG, "resetMusicVol: param is null!");
            return false;
        }
        try {
            int vol = Integer.parseInt(volume);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogUtils.d(TAG, "MUSIC VOLUME max: " + maxVolume + " current: " + current + " vol = " + vol);
            if (vol >= 0 && vol <= maxVolume) {
                // FLAG_SHOW_UI shows the volume panel and FLAG_PLAY_SOUND plays the change sound.
                // If max were 15, "20" would be skipped and "7" applied.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            LogUtils.d(TAG, "VOLUME current: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "setMusicVolSize = " + e);
        }
        return true;
    }

    public void onDestroy() {
        // Closes the port taken from SerialPort.getInstance() in the constructor. DeviceUtils also
        // sends through SerialPort.getInstance(), so this belongs at the end of the manager's use.
        if (serialPort != null) {
            serialPort.close();
        }
    }
}
