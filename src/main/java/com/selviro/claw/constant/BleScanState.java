/*
 * States a BLE scan moves through: idle, started and stopped.
 */
package com.selviro.claw.constant;

/**
 * BLE 扫描状态。
 */
public enum BleScanState {
    BLE_SCAN_IDLE,
    BLE_SCAN_START,
    BLE_SCAN_STOP
}
