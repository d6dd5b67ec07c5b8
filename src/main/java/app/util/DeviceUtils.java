/*
 * Sends one-shot control commands to the MCU through the SerialPort singleton, plus a PowerManager
 * reboot and a root shell write. Most methods build a payload of zero or one byte. Many of them
 * choose the command by Config.IS_A64, so the same call maps to different packets on the two board
 * types. No method here reads or writes a shared field, and none waits for a reply. The one
 * exception to not waiting is pulseBoardPower, which blocks its caller for 200 ms.
 */
package app.util;

import hardware.peripheral.DcController;
import device.sdk.internal.peripheral.SerialPort;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.utils.LogUtils;

/**
 * 记录一些硬件操作相关工具类
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static int retryCount;

    /**
     * The cast keeps only the low 8 bits, so 300 becomes 0x2C. That byte is turned into a hex
     * string and back into the byte array sent under CMD_UPS_TIME.
     */
    public static void sendByte(int data) {
        byte[] data1 = BytesUtils.hexToByteArray(BytesUtils.byteToHex((byte) data));
        SerialPort.getInstance().send(McuCmdPacket.CMD_UPS_TIME, data1);
    }

    /**
     * 更新bom板串口服务工控机心跳
     */
    public static void sendHeartCount() {
        LogUtils.d(TAG, "ctlHeartCount");
        if (Config.IS_A64) {
            byte[] data = new byte[1];
            data[0] = McuCmdPacket.CMD_DATA_5;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_HEARTBEAT_CTL, data);
        } else {
            byte[] data = new byte[1];
            data[0] = McuCmdPacket.CMD_DATA_1;
            SerialPort.getInstance().send(McuCmdPacket.HEARTBEAT_CTL, data);
        }
    }


    /**
     * 发送心跳包
     */
    public static void sendHeart() {
        LogUtils.v(TAG, "send Heart");
        byte[] dataMcu = new byte[0];
        SerialPort.getInstance().send(McuCmdPacket.ECHO_STM32, dataMcu);
    }

    /**
     * 重启无线模块
     */
    public static void restartWirelessCard() {
        LogUtils.w(TAG, "restartWirelessCard: ");
        // On A64 the MCU restarts the module through CMD_A64_REBOOT_DEVICE. Other boards restart
        // the modem subsystem by writing to a kernel debugfs node, which needs root on the device.
        if (Config.IS_A64) {
            byte[] dataMcu = new byte[1];
            dataMcu[0] = McuCmdPacket.CMD_DATA_3;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_REBOOT_DEVICE, dataMcu);
        } else {
            RootCommand.runAsRoot("echo restart > /sys/kernel/debug/msm_subsys/modem");
        }
    }

    /**
     * 重启网口
     */
    public static void resetEth() {
        LogUtils.d(TAG, "resetEth");
        // Unlike its neighbours, this sends the A64 reboot command whatever Config.IS_A64 holds.
        // Within that command the payload byte selects the target: CMD_DATA_6 here, CMD_DATA_3 for
        // the wireless card and CMD_DATA_2 for the hub.
        byte[] datas = new byte[1];
        datas[0] = McuCmdPacket.CMD_DATA_6;
        SerialPort.getInstance().send(McuCmdPacket.CMD_A64_REBOOT_DEVICE, datas);
    }

    /**
     * 重启USB HUB
     */
    public static void resetHub() {
        LogUtils.w(TAG, "resetHub");
        if (Config.IS_A64) {
            byte[] datas = new byte[1];
            datas[0] = McuCmdPacket.CMD_DATA_2;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_REBOOT_DEVICE, datas);
        } else {
            byte[] dataMcu = new byte[0];
            SerialPort.getInstance().send(McuCmdPacket.CMD_RESET_HUB, dataMcu);
        }
    }

    public static void openAllCam() {
        LogUtils.d(TAG, "openAllCam:");
        // openAllCam and closeAllCam send the same CMD_A64_CAMERA command and differ only in the
        // payload, CMD_DATA_1 versus CMD_DATA_0.
        byte[] data2 = new byte[1];
        data2[0] = McuCmdPacket.CMD_DATA_1;
        SerialPort.getInstance().send(McuCmdPacket.CMD_A64_CAMERA, data2);
    }

    public static void closeAllCam() {
        LogUtils.d(TAG, "closeAllCam !");
        byte[] data2 = new byte[1];
        data2[0] = McuCmdPacket.CMD_DATA_0;
        SerialPort.getInstance().send(McuCmdPacket.CMD_A64_CAMERA, data2);
    }

    /**
     * 通过PowerManager重启工控机系统
     */
    public static void rebootSystem(Context mContext) {
        LogUtils.w(TAG, "rebootSystem: ");
        try {
            // PowerManager.reboot needs the REBOOT permission. A SecurityException or any other
            // failure is caught and only logged, so the caller gets no sign that the reboot did
            // not happen.
            PowerManager pManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            pManager.reboot("reboot");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "rebootSystem: e = " + e.toString());
        }
    }

    public static void rebootMachine() {
        LogUtils.d(TAG, " rebootMachine");
        byte[] dataMcu = new byte[1];
        dataMcu[0] = McuCmdPacket.CMD_DATA_1;
        SerialPort.getInstance().send(McuCmdPacket.CMD_REBOOT, dataMcu);
    }

    public static void pulseBoardPower() {
        // Sends the DC state query and waits 200 ms but reads no result.
        // HHClientManager.checkDCState does the same and then reads DcController.isDcOff().
        DcController.sendGetDcState();
        SystemClock.sleep(200);
    }

    public static void getMcuLife() {
        LogUtils.d(TAG, "send get mcu life command");
        byte[] dataMcu = new byte[0];
        SerialPort.getInstance().send(McuCmdPacket.CMD_A64_MCU_LIFE_QUERY, dataMcu);
    }

}
