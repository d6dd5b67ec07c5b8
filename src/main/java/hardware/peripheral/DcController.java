/*
 * Holds the DC power state and the last DC value as static fields that only the setters change.
 * sendGetDcState sends the DC state query to the MCU over the serial port with an empty payload
 * and does not touch either field.
 */
package hardware.peripheral;

import device.sdk.internal.peripheral.SerialPort;

import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.device.DState;
import com.alvetec.control.utils.LogUtils;

/**
 * DC控制类
 */
public class DcController {
	
	private static final String TAG = "DC";
	
	//程控电源当前状态
	// dcState starts ON, so isDcOff is false until setDcState(DState.OFF) is called.
	private static DState dcState = DState.ON;
		
	//DC控制返回值
	private static long dcValue = 0;

	public static boolean isDcOff() {
		return dcState == DState.OFF;
	}

	public static void setDcState(DState dcState) {
		DcController.dcState = dcState;
	}


	public static long getDcValue() {
		return dcValue;
	}

	public static void setDcValue(long value) {
		DcController.dcValue = value;
	}

	public static void sendGetDcState() {
        LogUtils.d(TAG, "sendGetDcStateCmd");
        byte[] buff = new byte[0];
        SerialPort.getInstance().send(McuCmdPacket.CMD_A64_DC12_STATE, buff);
    }

}
