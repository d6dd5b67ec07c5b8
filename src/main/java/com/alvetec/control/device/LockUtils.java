/*
 * Blocking poll loops that wait for one or both doors or locks to reach a wanted DState. Each pass
 * sends a status query through LockController, sleeps briefly, then reads the state LockController
 * holds and compares it, returning true on a match and false once more than the timeout has
 * elapsed. Timeouts below one second are raised to one. The door waits also close the matching
 * lock or locks once CLOSE is seen. Every call blocks its thread for up to the timeout.
 */
package com.alvetec.control.device;

import hardware.peripheral.LockController;

import android.os.SystemClock;

import com.alvetec.control.utils.LogUtils;

public class LockUtils {

    private final static String TAG = LogUtils.class.getSimpleName();

    /**
     * @param index      模块第几个锁
     * @param doorState  该门的状态
     * @param timeoutSec 超时时间
     */
    public static boolean whileCheckDoorState(int index, DState doorState, int timeoutSec) {
        // Index 1 selects door 1; any other value selects door 2. A timeout of 0 becomes 1 second,
        // so at about 100 ms per pass the loop makes roughly ten queries before giving up.
        int sec = timeoutSec < 1 ? 1 : timeoutSec;
        LogUtils.d(TAG, "whileCheckDoorState index" + index);
        long t0;
        long t1;
        DState state;
        t0 = System.currentTimeMillis();
        while (true) {
            //查询门的状态
            if (index == 1) {
                LockController.queryDoor1Status();
            } else {
                LockController.queryDoor2Status();
            }
            // The state is read 100 ms after each query rather than immediately after it.
            SystemClock.sleep(100);
            if (index == 1) {
                state = LockController.getDoor1OpenState();
            } else {
                state = LockController.getDoor2OpenState();
            }
            t1 = System.currentTimeMillis();
            // The match is tested before the timeout, so a state that arrives on the last pass
            // still counts as success.
            if (state == doorState) {
                LogUtils.d(TAG, "whileCheckDoorState doorState : " + state + " = " + doorState + "  successed");
                // Reaching CLOSE also closes that door's lock and pauses 100 ms before returning;
                // waiting for OPEN changes no lock.
                if (doorState == DState.CLOSE) {
                    if (index == 1)
                        LockController.closeLock1();
                    else
                        LockController.closeLock2();
                    SystemClock.sleep(100);
                }
                return true;
            }
            // Elapsed time runs from before the first query; with timeoutSec 3 the loop gives up
            // on the first pass ending more than 3000 ms after t0.
            if (t1 - t0 > sec * 1000) {
                LogUtils.d(TAG, "whileCheckDoorState doorState : " + state + " != " + doorState + "  timeout");
                return false;
            }
        }
    }

    /**
     * Same polling scheme for one lock with 50 ms pauses; the first 50 ms pause comes before t0,
     * so it does not count against the timeout, and a match only reads state without driving the
     * lock.
     */
    public static boolean whileCheckLockState(int index, DState lockState, int timeoutSec) {
        int sec = timeoutSec < 1 ? 1 : timeoutSec;
        LogUtils.d(TAG, "whileCheckLockState index == " + index);
        SystemClock.sleep(50);
        long t0;
        long t1;
        DState state;
        t0 = System.currentTimeMillis();
        while (true) {
            if (index == 1)
                LockController.queryLock1Status();
            else
                LockController.queryLock2Status();
            SystemClock.sleep(50);
            // Here t1 is taken before the state read, unlike the door loop, but the order of
            // checks is the same: match first, then timeout.
            t1 = System.currentTimeMillis();
            if (index == 1)
                state = LockController.getLock1State();
            else
                state = LockController.getLock2State();
            if (state == lockState) {
                LogUtils.d(TAG, "whileCheckLockState lockState : " + state + " = " + lockState + "  successed");
                return true;
            } else if (t1 - t0 > sec * 1000) {
                LogUtils.d(TAG, "whileCheckLockState  lockState : " + state + " != " + lockState + "   timeout");
                return false;
            }

        }
    }

    /**
     * Waiting for OPEN succeeds when either door is open; any other wanted state needs both doors
     * to match. One query covers both doors on each pass.
     */
    public static boolean whileCheckDoorStateAll(DState doorState, int timeoutSec) {
        int sec = timeoutSec < 1 ? 1 : timeoutSec;
        LogUtils.d(TAG, "whileCheck2DoorState 5S ");
        long t0 = System.currentTimeMillis();
        while (true) {
            LockController.queryDoorAllStatus();
            SystemClock.sleep(100);
            long t1 = System.currentTimeMillis();
            DState door1State = LockController.getDoor1OpenState();
            DState door2State = LockController.getDoor2OpenState();
            if (doorState == DState.OPEN) {
                if (door1State == doorState || door2State == doorState) {
                    LogUtils.d(TAG, "whileCheckDoorAllState door1State: " + door1State + "  lock2State: " + door2State + " = " + doorState + "  successed");
                    return true;
                }
            } else {
                if (door1State == doorState && door2State == doorState) {
                    LogUtils.d(TAG, "whileCheckDoorAllState door1State: " + door1State + "  lock2State: " + door2State + " = " + doorState + "  successed");
                    // In this branch doorState is never OPEN, so the check only separates CLOSE
                    // from ON or OFF; both locks are closed only for CLOSE.
                    if (doorState == DState.CLOSE) {
                        LockController.closeLockAll();
                        SystemClock.sleep(100);
                    }
                    return true;
                }
            }
            if (t1 - t0 > sec * 1000) {
                LogUtils.d(TAG, "whileCheckDoorStateAll timeout");
                return false;
            }
        }
    }

    /**
     * Both locks must match the wanted state. The 100 ms pause after t0 counts against the
     * timeout, so a 1-second timeout leaves about 900 ms of polling.
     */
    public static boolean whileCheckLockStateAll(DState lockState, int timeoutSec) {
        int sec = timeoutSec < 1 ? 1 : timeoutSec;
        LogUtils.d(TAG, "whileCheck2LockState");
        long t0;
        long t1;
        DState state1;
        DState state2;
        t0 = System.currentTimeMillis();
        SystemClock.sleep(100);
        while (true) {
            LockController.queryLockAllStatus();
            SystemClock.sleep(100);
            t1 = System.currentTimeMillis();
            state1 = LockController.getLock1State();
            state2 = LockController.getLock2State();
            if (state1 == lockState && state2 == lockState) {
                LogUtils.d(TAG, "whileCheckLockStateAll lock1State: " + state1 + "  lock2State: " + state2 + " = " + lockState + "  successed");
                return true;
            }
            if (t1 - t0 > sec * 1000) {
                LogUtils.d(TAG, "whileCheckLockStateAll lock1State: " + state1 + "  lock2State: " + state2 + " != " + lockState + "  timeout");
                return false;
            }

        }
    }

}
