/*
 * Byte codes for the RS485 weighing-board protocol: one frame marker used as both head and tail,
 * the device-source byte, request commands with their reply codes, and the sensor limit per board.
 */
package com.alvetec.control.constant;

public class CMD_RS485 {
    public static final byte CMD_HEAD = 0x7E;//数据头
    public static final byte CMD_TAIL = 0x7E;//数据尾

    public static final byte SOURCE_DEVICE = 0x00;//来源设备：0x00：设备端

    public static final byte REQUEST_WEIGHT_VALUE = 0x01;//请求全部物品重量值
    public static final byte GROSS_WEIGHT = 0x02;//出货
    public static final byte WEIGHT_SCALE_FACTORED = 0x03;// 请求全部重量标定
    public static final byte REBOOT = 0x14;// 重启所有重力板

    /**
     * Reply codes exceed the signed byte range, so they need the (byte) cast to compile.
     */
    public static final byte REPLY_REQUEST_WEIGHT_VALUE = (byte) 0x81;// 0x01的响应
    public static final byte REPLY_GROSS_WEIGHT = (byte) 0x82;//0x02的响应
    public static final byte REPLY_WEIGHT_SCALE_FACTORED = (byte) 0x83;// 0x03的响应

    //重力板最多传感器个数
    public static final int SENSOR_MAXIMUM = 8;

}
