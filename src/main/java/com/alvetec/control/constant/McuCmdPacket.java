/*
 * Byte constants for two serial command framings sent to the microcontroller. The first begins
 * with two start bytes and declares a length of five that counts the framing fields, alongside
 * type and address bytes, one of the command codes, and the CMD_DATA values as argument bytes. The
 * A64 framing begins with a single start byte, a length of four that excludes the payload, and
 * version and sequence bytes, with its own set of command and report codes. MCU_VERSION is the
 * only mutable field.
 */
package com.alvetec.control.constant;

public class McuCmdPacket {

    private static final String TAG = "McuCmdPacket";

    //串口协议包头
    public static final byte CMD_START_1 = 0x42;
    public static final byte CMD_START_2 = 0x4B;
    public static final int CMD_LENGTH = 0x05;//长度（包含：标志，长度，起始位，校验1，校验2）
    public static final byte CMD_TYPE = 0x03;//类型数据
    public static final byte CMD_ADDRESS = 0x00;//地址

    public static final byte CMD_DC = 0x02;//控制电源：0-关闭 1-打开
    public static final byte CMD_LOCK1 = 0x03;//控制门锁1：0-关闭 1-打开
    public static final byte CMD_LOCK2 = 0x04;//控制门锁2：0-关闭 1-打开
    public static final byte CMD_LOCK_STATE = 0x06;//锁状态查询
    public static final byte CMD_REBOOT = 0x08;//STM32软复位重启
    public static final byte HEARTBEAT_CTL = 0x09;//开启心跳包传输
    public static final byte ECHO_STM32 = 0x10;//点名回应

    public static final byte LED_CTL = 0x30;//led灯控制
    public static final byte CMD_UPS = 0x31;//控制UPS:0-正常输入模式 1-电池放电模式
    public static final byte CMD_RESET_USB_HUB = 0x32;//热插拔hub供电0关1开
    public static final byte CMD_RESET_HUB = 0x33;//拔插hub, 0断电后上电
    public static final byte CMD_CAMERA = 0x34;//拔插摄像头0,断电后上电
    public static final byte CMD_RESET_EXCHANGER = 0x35;
    public static final byte CMD_UPS_TIME = 0x40;//UPS 工作时间随电流变化曲线
    public static final byte LED_CTL_TO = 0x41;

    /**
     * Argument values for a command; the on/off commands use 0 and 1 as their comments state.
     */
    public static final byte CMD_DATA_0 = 0;
    public static final byte CMD_DATA_1 = 1;
    public static final byte CMD_DATA_2 = 2;
    public static final byte CMD_DATA_3 = 3;
    public static final byte CMD_DATA_5 = 5;
    public static final byte CMD_DATA_6 = 6;
    public static final byte CMD_DATA_7 = 7;


    //A64

    public static final byte CMD_A64_START = 0x24;
    /**
     * 表示发出命令的长度，不包括有效数据
     */
    public static final int CMD_A64_LENGTH = 0x04;
    /**
     * 版本号
     */
    public static final byte CMD_A64_VERSION = 0x01;
    /**
     * 递增的序列号
     */
    public static final byte CMD_A64_SEQUENCE = 0x01;


    public static final byte CMD_A64_LOCK1 = 0x04;//控制门锁1：0-关闭 1-打开
    public static final byte CMD_A64_LOCK2 = 0x13;//控制门锁2：0-关闭 1-打开
    public static final byte CMD_A64_LOCK_ALL = 0x17;// 控制两个仓的电锁的状态：0-关闭 1-打开

    public static final byte CMD_A64_LOCK1_STATE = 0x06;//锁状态查询
    public static final byte CMD_A64_LOCK2_STATE = 0x15;// lock2状态查询
    public static final byte CMD_A64_DOOR1_STATE = 0x05;//DOOR1状态查询
    public static final byte CMD_A64_DOOR2_STATE = 0x14;//DOOR2状态查询

    public static final byte CMD_A64_HEARTBEAT_CTL = 0x1B;//开启心跳包传输

    public static final byte CMD_A64_LED_CTL = 0x07;//led灯控制

    public static final byte CMD_A64_UPS = 0x0F;//控制UPS:0-正常输入模式 1-电池放电模式

    public static final byte CMD_A64_DC12_STATE = 0x0E;

    public static final byte CMD_A64_CAMERA = 0x0B;//拔插摄像头0,断电后上电

    public static final byte CMD_A64_REBOOT_DEVICE = 0x12;

    public static final byte CMD_A64_TEMP = 0x0a;

    public static final byte CMD_A64_MCU_LIFE_QUERY = 0x1c;

    /**
     * Values above 0x7F do not fit a signed Java byte, hence the cast; each is stored as a
     * negative byte.
     */
    public static final byte CMD_A64_DOOR_STATE_REPORT = (byte) 0x84;

    public static final byte CMD_A64_LOCK_STATE_REPORT = (byte) 0x85;


    public static final byte CMD_A64_DOOR2_STATE_REPORT = (byte) 0x93;
    public static final byte CMD_A64_LOCK2_STATE_REPORT = (byte) 0x94;

    public static final byte CMD_A64_LED_STATE_REPORT = (byte) 0x86;

    public static final byte CMD_A64_TEMP_REPORT = (byte) 0x87;

    public static final byte CMD_A64_DC12_REPORT = (byte) 0x88;

    public static final byte CMD_A64_MCU_LIFE_STATE_REPORT = (byte) 0x99;


    /**
     * Mutable default of "0", held here for other code to replace.
     */
    public static String MCU_VERSION = "0";

    /**
     * Enum with a single constant.
     */
    public enum MCUTYPE {GT}

}
