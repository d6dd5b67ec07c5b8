/*
 * Runs every test twice, once per board layout, against an MCU process that listens on a link at a
 * temporary path. Before each test, Config is pointed at that link, the lock, door, DC and version
 * state are set to values the MCU is expected to change, and a manager is built, which opens
 * SerialPort. Tests then wait for the controllers' state through the manager's whileCheck methods,
 * or for the "<board> cmd=<hex> data=<hex>" lines the MCU process logs for each frame, and assert
 * no frame failed its CRC there. Afterwards the port is closed and Config is put back.
 */
package com.alvetec.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.alvetec.control.constant.Config;
import com.alvetec.control.constant.McuCmdPacket;
import com.alvetec.control.device.DState;

import device.sdk.internal.peripheral.SerialPort;
import hardware.peripheral.DcController;
import hardware.peripheral.LockController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The serial-port jobs of HHClientManager, on each board, against the MCU stand-in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class McuJobsTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "a64={0}")
    public static Collection<Object[]> boards() {
        // false runs the 8909 layout and true the A64 layout; the test name shows which.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    private final boolean a64;
    private StubProcess mcu;
    private HHClientManager manager;

    public McuJobsTest(boolean a64) {
        this.a64 = a64;
    }

    @Before
    public void startMcu() throws Exception {
        Path link = Files.createTempDirectory("mcu").resolve("tty");
        // The MCU starts with DC off and a fixed version string, the values asserted later.
        mcu = StubProcess.start("mcu/mcu_stub.py", "--link", link.toString(), "--board", a64 ? "a64" : "8909",
                "--dc", "off", "--version", "GT-2.3.1");
        // Config must be set before the manager opens the port, since SerialPort reads path, baud
        // rate and board when it is built.
        Config.IS_A64 = a64;
        Config.SERIAL_PATH = link.toString();
        Config.SERIAL_BAUDRATE = 115200;
        // Locks, doors and DC start opposite to what the MCU reports, so a passing wait shows a
        // report arrived.
        LockController.setLock1State(DState.CLOSE);
        LockController.setLock2State(DState.CLOSE);
        LockController.setDoor1OpenState(DState.CLOSE);
        LockController.setDoor2OpenState(DState.CLOSE);
        DcController.setDcState(DState.ON);
        McuCmdPacket.MCU_VERSION = "0";
        manager = new HHClientManager();
    }

    @After
    public void stopMcu() throws Exception {
        manager.onDestroy();
        mcu.close();
        // Null and 0 make any later SerialPort fall back to the board defaults.
        Config.SERIAL_PATH = null;
        Config.SERIAL_BAUDRATE = 0;
        Config.IS_A64 = false;
    }

    @Test
    public void singleLocksOpenAndCloseAsTheMcuReports() throws Exception {
        manager.sendOpenLock(1);
        // Opening lock 1 must also show door 1 open, while lock 2 stays closed and its short wait
        // fails.
        assertTrue(manager.whileCheckLockState(1, DState.OPEN, 3));
        assertTrue(manager.whileCheckDoorState(1, DState.OPEN, 3));
        assertFalse(manager.whileCheckLockState(2, DState.OPEN, 1));
        manager.sendOpenLock(2);
        assertTrue(manager.whileCheckLockState(2, DState.OPEN, 3));
        manager.sendCloseLock(1);
        assertTrue(manager.whileCheckLockState(1, DState.CLOSE, 3));
        manager.sendCloseLock(2);
        assertTrue(manager.whileCheckLockState(2, DState.CLOSE, 3));
        assertTrue(manager.whileCheckDoorState(2, DState.CLOSE, 3));
        assertFalse(manager.whileCheckDoorState(2, DState.OPEN, 1));
        // Each board logs its own command code and data for a lock frame.
        assertTrue(mcu.await(a64 ? "a64 cmd=04 data=01" : "8909 cmd=03 data=00"));
        assertTrue(mcu.await(a64 ? "a64 cmd=13 data=00" : "8909 cmd=04 data=01"));
        assertFalse(mcu.log().contains("bad-crc"));
    }

    @Test
    public void allLocksOpenAndCloseAsTheMcuReports() {
        manager.sendOpenLockAll();
        assertTrue(manager.whileCheckLockStateAll(DState.OPEN, 3));
        assertTrue(manager.whileCheckDoorStateAll(DState.OPEN, 3));
        manager.businessCloseLockAll();
        assertTrue(manager.whileCheckLockStateAll(DState.CLOSE, 3));
        assertTrue(manager.whileCheckDoorStateAll(DState.CLOSE, 3));
        assertFalse(manager.whileCheckDoorStateAll(DState.OPEN, 1));
    }

    @Test
    public void dcStateAndMcuVersionComeFromTheMcu() throws Exception {
        // DC starts ON from setup; checkDCState is polled for up to 5 s for the MCU's off report.
        assertFalse(DcController.isDcOff());
        long end = System.currentTimeMillis() + 5000;
        boolean off;
        while (!(off = manager.checkDCState()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(off);
        // sendHeart makes the MCU answer with its version, which onFrame stores; the wait runs to
        // 10 s from the first poll.
        manager.sendHeart();
        while (!"GT-2.3.1".equals(manager.getMcuVersion()) && System.currentTimeMillis() < end + 5000) {
            Thread.sleep(50);
        }
        assertEquals("GT-2.3.1", manager.getMcuVersion());
    }

    @Test
    public void eachCommandFrameReachesTheMcu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        manager.ctlHeartCount();
        manager.restartCam();
        manager.resetHub();
        manager.resetBoard(context);
        manager.restartWirelessCard();
        manager.sendPowerOffUpsCmd();
        assertTrue(manager.setLedBrightnessValue(0, 60));
        assertTrue(manager.setLedBrightnessValue(1, 300));
        String[] expected = a64
                ? new String[]{"cmd=1b data=05", "cmd=0b data=00", "cmd=0b data=01", "cmd=12 data=02",
                "cmd=12 data=03", "cmd=0f data=00", "cmd=07 data=3c"}
                : new String[]{"cmd=09 data=01", "cmd=33 data=\n", "cmd=08 data=01", "cmd=31 data=00",
                "cmd=30 data=3c", "cmd=41 data=2c"};
        // Each expected line is looked for anywhere in the log, not in sending order.
        for (String frame : expected) {
            assertTrue(frame, mcu.await((a64 ? "a64 " : "8909 ") + frame));
        }
        // On A64, resetBoard also requests a reboot with reason "reboot", which Robolectric's
        // PowerManager shadow records.
        if (a64) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            assertTrue(Shadows.shadowOf(power).getRebootReasons().contains("reboot"));
        }
        assertFalse(mcu.log().contains("bad-crc"));
    }

    @Test
    public void onDestroyClosesThePort() throws Exception {
        // Keeps the instance the manager opened; after onDestroy, send on it finds no output
        // stream and drops the echo, so no cmd=10 line shows up.
        SerialPort port = SerialPort.getInstance();
        manager.onDestroy();
        port.send(McuCmdPacket.ECHO_STM32, new byte[0]);
        Thread.sleep(300);
        assertFalse(mcu.log().contains("cmd=10"));
        // getInstance after close builds a new port object, closed here since no manager owns it.
        SerialPort reopened = SerialPort.getInstance();
        assertNotSame(port, reopened);
        reopened.close();
    }
}
