/*
 * Keeps one process-wide link to the MCU: getInstance opens the port and starts readLoop on
 * ThreadManager, send builds a frame in the A64 or 8909 layout, appends a CRC16 and writes it, and
 * readLoop cuts incoming bytes into frames by their length field for onFrame. onFrame checks the
 * CRC, finds the command byte and pushes lock, door, DC and version reports into LockController,
 * DcController and McuCmdPacket. send reads Config.IS_A64 on every call, but the reader picks its
 * parser once at start, so the board flag must be set before the first getInstance. close ends the
 * link and clears the singleton so the next getInstance opens a new port.
 */
package device.sdk.internal.peripheral;

import app.net.packet.DataPacket;
import app.net.stick.LengthFieldParser;
import app.net.stick.PacketParser;
import app.util.BytesUtils;
import app.util.CrcUtils;
import app.util.ThreadManager;

import hardware.peripheral.DcController;
import hardware.peripheral.LockController;

import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.device.DState;
import com.alvetec.control.utils.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The MCU link: frames each command for the board in use (Config.IS_A64), writes it to the serial
 * port, and reads the MCU's answers on one reader thread into the controllers' states.
 */
public class SerialPort {
    private static final String TAG = "McuSerialPort";
    /**
     * volatile so a thread passing the unlocked check in getInstance sees a fully built instance;
     * close sets it back to null under the same class lock.
     */
    private static volatile SerialPort sInstance;
    private com.alvetec.control.serialport.SerialPort port;
    /**
     * Null when opening failed and again after close; send checks it and drops the frame while it
     * is null.
     */
    private OutputStream outputStream;
    /**
     * Read by the reader thread on each pass; close clears it so the loop ends once its current
     * parse returns.
     */
    private volatile boolean reading;
    /**
     * Used only in A64 frames; send advances it under its lock, and as a byte it wraps from 127 to
     * -128, repeating every 256 frames.
     */
    private byte sequence = McuCmdPacket.CMD_A64_SEQUENCE;

    /**
     * The unlocked check skips the lock once an instance exists; the locked check stops two racing
     * threads from opening the port twice.
     */
    public static SerialPort getInstance() {
        if (null == sInstance) {
            synchronized (SerialPort.class) {
                if (null == sInstance) {
                    sInstance = new SerialPort();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens Config.SERIAL_PATH at Config.SERIAL_BAUDRATE, or the board's default while those are
     * unset. A port that can't be opened is logged, and every frame sent to it is dropped.
     */
    private SerialPort() {
        // Path and baud rate fall back independently, so a set path can run at the board's default
        // baud rate.
        String path = Config.SERIAL_PATH != null ? Config.SERIAL_PATH
                : (Config.IS_A64 ? Config.SERIAL_PATH_A64 : Config.SERIAL_PATH_8909);
        int baudrate = Config.SERIAL_BAUDRATE != 0 ? Config.SERIAL_BAUDRATE
                : (Config.IS_A64 ? Config.SERIAL_BAUDRATE_A64 : Config.SERIAL_BAUDRATE_8909);
        try {
            port = new com.alvetec.control.serialport.SerialPort(new File(path), baudrate, 0);
            outputStream = port.getOutputStream();
            reading = true;
            // The reader starts only after opening succeeded and reading is set, so a failed open
            // leaves no reader.
            ThreadManager.getInstance().execute(this::readLoop);
        } catch (Exception e) {
            LogUtils.e(TAG, "open " + path + " failed: " + e);
        }
    }

    /**
     * Synchronized so concurrent senders don't share a sequence number or interleave frame bytes;
     * data must be non-null, and an empty array gives a frame with no data bytes.
     */
    public synchronized void send(byte msgId, byte[] data) {
        byte[] frame;
        if (Config.IS_A64) {
            // 24 LEN 01 SEQ CMD DATA..., LEN counting itself, version, SEQ, CMD and data
            frame = new byte[McuCmdPacket.CMD_A64_LENGTH + 1 + data.length];
            frame[0] = McuCmdPacket.CMD_A64_START;
            frame[1] = (byte) (McuCmdPacket.CMD_A64_LENGTH + data.length);
            frame[2] = McuCmdPacket.CMD_A64_VERSION;
            // Post-increment: this frame carries the current value and the next frame one more.
            frame[3] = sequence++;
            frame[4] = msgId;
            System.arraycopy(data, 0, frame, 5, data.length);
        } else {
            // 42 4B LEN 03 00 CMD DATA..., LEN counting the whole frame with its CRC
            frame = new byte[McuCmdPacket.CMD_LENGTH + 1 + data.length];
            frame[0] = McuCmdPacket.CMD_START_1;
            frame[1] = McuCmdPacket.CMD_START_2;
            // LEN is the array length plus two, so it already counts the two CRC bytes appended
            // below.
            frame[2] = (byte) (McuCmdPacket.CMD_LENGTH + 3 + data.length);
            frame[3] = McuCmdPacket.CMD_TYPE;
            frame[4] = McuCmdPacket.CMD_ADDRESS;
            frame[5] = msgId;
            System.arraycopy(data, 0, frame, 6, data.length);
        }
        // One CRC16 variant serves both layouts; onFrame checks answers with the same function.
        frame = CrcUtils.appendCrc16Alt(frame);
        // The frame is built and the sequence advanced even when the port is closed; only the
        // write is skipped.
        if (outputStream == null) {
            LogUtils.e(TAG, "serial port not open, drop " + BytesUtils.bytesToHex(frame));
            return;
        }
        try {
            outputStream.write(frame);
            outputStream.flush();
        } catch (Exception e) {
            // A failed write is only logged; the caller isn't told and the frame isn't retried.
            LogUtils.e(TAG, "send " + BytesUtils.bytesToHex(frame) + " failed: " + e);
        }
    }

    private void readLoop() {
        // A64: one-byte length at offset 1, frame length LEN plus 3 for the start byte and the two
        // CRC bytes LEN leaves out; 8909: one-byte length at offset 2 that is the whole frame.
        PacketParser parser = Config.IS_A64
                ? new LengthFieldParser(ByteOrder.BIG_ENDIAN, 1, 1, 3)
                : new LengthFieldParser(ByteOrder.BIG_ENDIAN, 1, 2, 0);
        InputStream inputStream = port.getInputStream();
        while (reading) {
            // A null result means no whole frame was cut; the loop simply tries again while
            // reading holds.
            DataPacket packet = parser.parse(inputStream, TAG);
            if (packet != null) {
                onFrame(packet.data);
            }
        }
    }

    private void onFrame(byte[] frame) {
        // end is where the two trailing CRC bytes start; a frame under two bytes makes it negative
        // and is dropped as a bad CRC.
        int end = frame.length - 2;
        if (end < 0 || !Arrays.equals(CrcUtils.crc16Alt(Arrays.copyOf(frame, end)),
                Arrays.copyOfRange(frame, end, frame.length))) {
            LogUtils.w(TAG, "bad crc, drop " + BytesUtils.bytesToHex(frame));
            return;
        }
        // A64 frames run start, LEN, version, SEQ, CMD; 8909 frames two start bytes, LEN, type,
        // address, CMD.
        int cmdIndex = Config.IS_A64 ? 4 : 5;
        // A frame ending at or before the command byte carries no command and is ignored without a
        // log.
        if (end <= cmdIndex) {
            return;
        }
        byte cmd = frame[cmdIndex];
        byte[] data = Arrays.copyOfRange(frame, cmdIndex + 1, end);
        // The version echo is matched before the empty-data check, so an echo with no data still
        // replaces MCU_VERSION.
        if (cmd == McuCmdPacket.ECHO_STM32) {
            McuCmdPacket.MCU_VERSION = new String(data, StandardCharsets.US_ASCII);
        } else if (data.length == 0) {
            LogUtils.w(TAG, "empty answer " + BytesUtils.bytesToHex(frame));
        } else if (cmd == McuCmdPacket.CMD_A64_DC12_REPORT) {
            // Matched on both boards with the A64 constant; a first data byte of 1 gives ON, any
            // other OFF.
            DcController.setDcState(data[0] == 1 ? DState.ON : DState.OFF);
        } else if (Config.IS_A64) {
            // Here each lock and door reports in its own frame; unknown commands are ignored
            // silently.
            if (cmd == McuCmdPacket.CMD_A64_LOCK_STATE_REPORT) {
                LockController.setLock1State(openOrClose(data[0]));
            } else if (cmd == McuCmdPacket.CMD_A64_LOCK2_STATE_REPORT) {
                LockController.setLock2State(openOrClose(data[0]));
            } else if (cmd == McuCmdPacket.CMD_A64_DOOR_STATE_REPORT) {
                LockController.setDoor1OpenState(openOrClose(data[0]));
            } else if (cmd == McuCmdPacket.CMD_A64_DOOR2_STATE_REPORT) {
                LockController.setDoor2OpenState(openOrClose(data[0]));
            }
        } else if (cmd == McuCmdPacket.CMD_LOCK_STATE && data.length >= 4) {
            // lock 1, lock 2, door 1, door 2
            LockController.setLock1State(openOrClose(data[0]));
            LockController.setLock2State(openOrClose(data[1]));
            LockController.setDoor1OpenState(openOrClose(data[2]));
            LockController.setDoor2OpenState(openOrClose(data[3]));
        }
    }

    private static DState openOrClose(byte state) {
        // Only 1 reads as OPEN; every other value, 0 included, reads as CLOSE.
        return state == 1 ? DState.OPEN : DState.CLOSE;
    }

    /**
     * Stops the reader and closes the port; the next getInstance opens it again.
     */
    public void close() {
        // Same lock as creation in getInstance, so a close and a new getInstance can't interleave.
        synchronized (SerialPort.class) {
            reading = false;
            if (port != null) {
                port.close();
            }
            outputStream = null;
            // Clears the singleton only if it still refers to this instance, so closing a stale
            // reference leaves a newer port open.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
