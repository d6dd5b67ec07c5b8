/*
 * Process-wide settings held in static fields: storage directories built on the external storage
 * root, device identity, the camera list and counts, and serial port paths with baud rates. Final
 * fields are fixed constants, while non-final ones such as DEVICE_ID, IS_A64, CAMERAS and
 * SERIAL_PATH are defaults that any class can read and overwrite at runtime.
 */
package com.alvetec.control.constant;

import hardware.peripheral.NetCamera;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class Config {
    /**
     * Resolved once when the class loads, so both roots follow the external storage directory at
     * that moment.
     */
    public static final String HAHA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/haha";

    public static final String HAHACONF_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hahaconf";


    public static String DEVICE_ID = "S00000";
    /**
     * The id file and the log directory are placed under these two roots.
     */
    public static final String DEVICE_ID_FILE = HAHACONF_DIR + "/id.json";
    public static final String HAHA_LOG_DIR = HAHA_DIR + "/sdklog";

    public static boolean IS_A64 = false;
    public static String FIRMWARE_VERSION = "";
    /**
     * One shared mutable list; nothing in this class fills it.
     */
    public static List<NetCamera> CAMERAS = new ArrayList<>();
    /**
     * Address prefix of the IP cameras; a camera's node number completes it.
     */
    public static String IPC_IP_PREFIX = "192.168.199.";
    public static final int IPC_START_IP_NODE = 31;
    public static final int IPC_MASTER_INDEX = 0;
    public static int IPC_COUNT=1;
    public static int CAMERA_MAIN_COUNT=1;
    public static int CAMERA_SECONDARY_COUNT;
    public static final String GRAVITY_SERIAL_PORT =  "/dev/ttyS2";
    public static final int GRAVITY_BAUDRATE = 38400;
    /**
     * Left null and 0 here; this class never assigns them.
     */
    public static String SERIAL_PATH;
    public static int SERIAL_BAUDRATE = 0;
    public static final String SERIAL_PATH_A64 = "/dev/ttyS1";
    public static final int SERIAL_BAUDRATE_A64 = 115200;
    public static final String SERIAL_PATH_8909 = "/dev/ttyHSL1";
    public static final int SERIAL_BAUDRATE_8909 = 19200;

    public static final int FRAME_LOST_FLAG = 66666;
}
