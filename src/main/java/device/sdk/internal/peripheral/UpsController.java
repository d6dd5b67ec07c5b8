package device.sdk.internal.peripheral;

import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.utils.LogUtils;

/**
 * UPS控制类
 */
public class UpsController {

    private static final String TAG = "UPS";

    /**
     * Sends the board's UPS command with 0, which takes the UPS out of battery discharge.
     */
    public static void powerOffUps() {
        LogUtils.d(TAG, "sendPowerOffUpsCmd");
        byte[] buff = new byte[1];
        buff[0] = McuCmdPacket.CMD_DATA_0;
        if (Config.IS_A64) {
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_UPS, buff);
        } else {
            SerialPort.getInstance().send(McuCmdPacket.CMD_UPS, buff);
        }
    }
}
