/*
 * Tracks two locks and two doors as static DState fields that change only through the setters, and
 * sends open, close and status-query commands to the MCU over the serial port. Each command picks
 * one of two protocols from Config.IS_A64: the A64 one has per-item queries and combined all-lock
 * commands, while the other has per-lock commands and a single shared status query. The command
 * methods are synchronized on the class, so a compound call such as openLockAll holds the lock
 * through its sleeps and other commands wait. Status replies are not read here, and the log
 * methods print whatever the setters have stored.
 */
package hardware.peripheral;

import device.sdk.internal.peripheral.SerialPort;

import android.os.SystemClock;
import android.util.Log;

import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.device.DState;
import com.alvetec.control.utils.LogUtils;

/**
 * 锁控制
 *
 */

public class LockController {

    private static final String TAG = "OooO";
    /**
     * Until a setter runs, both locks read CLOSE, both doors ON and both door-open flags CLOSE, so
     * isDoor1Off and isDoor2Off start false.
     */
    private static DState lock1State = DState.CLOSE;
    private static DState lock2State = DState.CLOSE;

    private static DState door1State = DState.ON;
    private static DState door2State = DState.ON;

    private static DState door1OpenState = DState.CLOSE;
    private static DState door2OpenState = DState.CLOSE;


    public static boolean isDoor1Off() {
        return getDoor1State() == DState.OFF;
    }

    public static boolean isDoor2Off() {
        return getDoor2State() == DState.OFF;
    }

    public static DState getLock1State() {
        return lock1State;
    }

    public static void setLock1State(DState lock1State) {
        LockController.lock1State = lock1State;
    }

    public static DState getLock2State() {
        return lock2State;
    }

    public static void setLock2State(DState lock2State) {
        LockController.lock2State = lock2State;
    }

    public static DState getDoor1State() {
        return door1State;
    }

    public static void setDoor1State(DState door1State) {
        LockController.door1State = door1State;
    }

    public static DState getDoor2State() {
        return door2State;
    }

    public static void setDoor2State(DState door2State) {
        LockController.door2State = door2State;
    }

    public static DState getDoor1OpenState() {
        return door1OpenState;
    }

    public static void setDoor1OpenState(DState door1OpenState) {
        LockController.door1OpenState = door1OpenState;
    }

    public static DState getDoor2OpenState() {
        return door2OpenState;
    }

    public static void setDoor2OpenState(DState door2OpenState) {
        LockController.door2OpenState = door2OpenState;
    }





    /**
     * The data byte for open differs by protocol: CMD_DATA_1 on A64, CMD_DATA_0 otherwise. The
     * close methods use the reverse, so swapping the bytes flips the lock action.
     */
    public synchronized static void openLock1() {
        LogUtils.d(TAG, "send open lock1 cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_1;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK1, buff);
        } else {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_0;
            SerialPort.getInstance().send(McuCmdPacket.CMD_LOCK1, buff);
        }

    }

    public synchronized static void openLock2() {
        LogUtils.d(TAG, "send open lock2 cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_1;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK2, buff);
        } else {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_0;
            SerialPort.getInstance().send(McuCmdPacket.CMD_LOCK2, buff);
        }

    }


    public synchronized static void closeLock1() {
        LogUtils.d(TAG, "send close lock1 cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_0;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK1, buff);
        } else {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_1;
            SerialPort.getInstance().send(McuCmdPacket.CMD_LOCK1, buff);
        }

    }

    public synchronized static void closeLock2() {
        LogUtils.d(TAG, "send close lock2 cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_0;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK2, buff);
        } else {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_1;
            SerialPort.getInstance().send(McuCmdPacket.CMD_LOCK2, buff);
        }

    }


    /**
     * On A64 one combined command opens both locks; otherwise the two single opens go out 200 ms
     * apart. The nested calls take the same class lock again, which Java allows because monitors
     * are reentrant.
     */
    public synchronized static void openLockAll() {
        LogUtils.d(TAG, "send open lockAll cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_1;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK_ALL, buff);
        } else {
            openLock1();
            SystemClock.sleep(200);
            openLock2();
        }

    }

    /**
     * The non-A64 path waits 100 ms between the two closes, against 200 ms when opening.
     */
    public synchronized static void closeLockAll() {
        LogUtils.d(TAG, "send close lockAll cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[1];
            buff[0] = McuCmdPacket.CMD_DATA_0;
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK_ALL, buff);
        } else {
            closeLock1();
            SystemClock.sleep(100);
            closeLock2();
        }

    }


    /**
     * On A64 each single-item query sends its own command with an empty payload. Without A64 every
     * single-item query sends the same combined CMD_LOCK_STATE request.
     */
    public synchronized static void queryLock1Status() {
        LogUtils.v(TAG, "send Lock1Status  cmd");

        if (Config.IS_A64) {
            byte[] buff = new byte[0];
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK1_STATE, buff);
        } else {
            sendQueryStatus();
        }

    }

    public synchronized static void queryLock2Status() {
        LogUtils.v(TAG, "send Lock2tatus  cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[0];
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_LOCK2_STATE, buff);
        } else {
            sendQueryStatus();
        }

    }

    public synchronized static void queryDoor1Status() {
        LogUtils.v(TAG, "send Door1tatus  cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[0];
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_DOOR1_STATE, buff);
        } else {
            sendQueryStatus();
        }


    }

    public synchronized static void queryDoor2Status() {
        LogUtils.v(TAG, "send Door2tatus  cmd");
        if (Config.IS_A64) {
            byte[] buff = new byte[0];
            SerialPort.getInstance().send(McuCmdPacket.CMD_A64_DOOR2_STATE, buff);
        } else {
            sendQueryStatus();
        }

    }

    /**
     * On A64 the two queries go out 100 ms apart while the class lock is held; otherwise one
     * combined request covers both locks.
     */
    public synchronized static void queryLockAllStatus() {
        LogUtils.v(TAG, "send LockAlltatus  cmd");
        if (Config.IS_A64) {
            queryLock1Status();
            SystemClock.sleep(100);
            queryLock2Status();
        } else {
            sendQueryStatus();
        }

    }

    /**
     * Same pattern as queryLockAllStatus, for the two doors.
     */
    public synchronized static void queryDoorAllStatus() {
        LogUtils.v(TAG, "send DoorAlltatus  cmd");
        if (Config.IS_A64) {
            queryDoor1Status();
            SystemClock.sleep(100);
            queryDoor2Status();
        } else {
            sendQueryStatus();
        }

    }

    public synchronized static void sendQueryStatus() {
        byte[] buff = new byte[0];
        SerialPort.getInstance().send(McuCmdPacket.CMD_LOCK_STATE, buff);
    }


    /**
     * Not synchronized itself. It sends the queries, waits 100 ms, then prints all four lock and
     * door fields, which show a reply only if a setter stored it within that wait.
     */
    public static void logLockStatus(String from) {
        queryLockAllStatus();
        SystemClock.sleep(100);
        Log.i(TAG,
                "Lock1Status: " + getLock1State() + "\nLock2Status: " + getLock2State() + "\nDoor1Status: " + getDoor1State() + "\nDoor2Status: " + getDoor2State() + "\n");
    }

    /**
     * Differs from logLockStatus only in querying the doors; it prints the same four fields.
     */
    public static void logDoorStatus(String from) {
        queryDoorAllStatus();
        SystemClock.sleep(100);
        Log.i(TAG,
                "Lock1Status: " + getLock1State() + "\nLock2Status: " + getLock2State() + "\nDoor1Status: " + getDoor1State() + "\nDoor2Status: " + getDoor2State() + "\n");
    }

}
