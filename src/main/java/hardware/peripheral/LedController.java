/*
 * Caches the LED mode and each channel's brightness in static fields, and sends brightness as a
 * one-byte serial command whose code depends on Config.IS_A64 and the channel.
 */
package hardware.peripheral;

import device.sdk.internal.peripheral.SerialPort;

import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.utils.LogUtils;

/**
 * Led控制类
 */
public class LedController {

    private static final String TAG = "LED";
    public static final int CHANNEL_1 = 0;
    public static final int CHANNEL_2 = 1;
    public static int mode = 1;
    public static int brightness1 = 90;
    public static int brightness2 = 90;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        LedController.mode = mode;
    }

    //灯的亮度控制    通道, 亮度
    public static boolean setBrightness(int channel, int value) {
        LogUtils.d(TAG, channel+ " sendLedCtrlCmd value" + value);
        // Any channel other than CHANNEL_1 counts as channel 2. The value is cached before
        // sending, so on A64 a channel-2 value is stored but never sent, and the method still
        // returns true.
        if (channel == CHANNEL_1) {
            brightness1 = value;
        } else {
            brightness2 = value;
        }
        byte[] buff = new byte[1];
        // The cast keeps only the low eight bits: 90 stays 90, 200 becomes the byte -56, and 300
        // becomes 44.
        buff[0] = (byte) value;
        if (Config.IS_A64) {
            if (channel == CHANNEL_1) {
                SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LED_CTL, buff);
            }
        } else {
            SerialPort.getInstance().send(channel == CHANNEL_1 ? McuCmdPacket.LED_CTL : McuCmdPacket.LED_CTL_TO, buff);
        }
        return true;
    }

}
