/*
 * Door, lock and power states compared by LockUtils polling loops.
 */
package com.alvetec.control.device;

public enum DState {
    OPEN,
    CLOSE,
    ON, //供电
    OFF
}
